/*
 * Writes a Spring Errors object as one "allErrors" property. Getter and field auto-detection are
 * off, so only the explicitly annotated list of every ObjectError is written.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;

@JsonAutoDetect(
		getterVisibility=JsonAutoDetect.Visibility.NONE, 
		fieldVisibility=JsonAutoDetect.Visibility.NONE
)
public abstract class ErrorsMixin implements Errors
{
	@JsonProperty
	public abstract List< ObjectError > getAllErrors();
}

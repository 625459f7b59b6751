/*
 * Turns off field detection for Specimen, overriding the mapper-wide field visibility of ANY.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class SpecimenMixin
{
}

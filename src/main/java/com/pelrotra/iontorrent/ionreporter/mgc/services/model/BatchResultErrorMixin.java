/*
 * Makes Jackson write and read BatchResult.Error with a "_type" property holding its minimal class
 * name.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.MINIMAL_CLASS, include=JsonTypeInfo.As.PROPERTY, property="_type")
public abstract class BatchResultErrorMixin
{

}

/*
 * Jackson annotations for Directory: auto-detection picks up only public getters, not fields,
 * is-getters or setters, and deserializing a Directory builds a DirectoryStub.
 */
package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonAutoDetect(getterVisibility = Visibility.PUBLIC_ONLY, fieldVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonDeserialize(as = DirectoryStub.class)
public interface DirectoryMixin extends Directory {
}

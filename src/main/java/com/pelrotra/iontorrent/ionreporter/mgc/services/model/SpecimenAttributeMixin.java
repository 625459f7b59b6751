/*
 * Keeps an attribute's owning specimen out of its JSON.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class SpecimenAttributeMixin
{
    @JsonIgnore
    abstract com.taldetec.ionreporter.mgc.services.model.Specimen getSpecimen();
}

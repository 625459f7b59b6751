/*
 * Omits the owning specimen from specimen metadata JSON, as SpecimenAttributeMixin does for
 * attributes.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class SpecimenMetaDataMixin extends com.taldetec.ionreporter.mgc.services.model.SpecimenMetaData
{
    @JsonIgnore
    public abstract com.taldetec.ionreporter.mgc.services.model.Specimen getSpecimen();
}

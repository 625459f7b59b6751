/*
 * Rewraps a page of specimen files as a concrete PageImpl. It keeps the source page's content and
 * total element count, but takes page number and size from the given pageable rather than from the
 * page.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

public class SpecimenFilePage extends PageImpl< com.taldetec.ionreporter.common.services.model.SpecimenFile >
{
    public SpecimenFilePage( Page< com.taldetec.ionreporter.common.services.model.SpecimenFile > page, Pageable pageable )
    {
        super( page.getContent(), pageable, page.getTotalElements() );
    }
}

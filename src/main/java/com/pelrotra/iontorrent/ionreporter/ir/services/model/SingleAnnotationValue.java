package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.Displayable;
import com.taldetec.ionreporter.mgc.services.model.Linkable;

/**
 * One annotation value: the text shown for it and, where there is one, the link out to its
 * source.
 */
public interface SingleAnnotationValue extends AnnotationValue, Displayable, Linkable {

}

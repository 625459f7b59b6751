/*
 * A Collection of Identifiable items that is itself a ServiceModel, bounding BatchAction's type.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.io.Serializable;
import java.util.Collection;

public interface Identifiables<T extends Identifiable<? extends Serializable>>
    extends Collection<T>, ServiceModel {

}

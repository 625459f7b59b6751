/*
 * Marker interface extending Serializable, implemented by the model types here.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.io.Serializable;

public interface ServiceModel extends Serializable {

}

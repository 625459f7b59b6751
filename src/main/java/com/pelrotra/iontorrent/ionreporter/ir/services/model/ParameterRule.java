package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * Rule for the values a module parameter accepts, drawn from the parameter's data type.
 */
public interface ParameterRule extends Serializable {

}

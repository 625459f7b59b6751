package com.taldetec.ionreporter.mgc.services.model;

import java.util.LinkedHashSet;

/**
 * Convenience class to define a collection of Specimens
 */
public class Specimens extends LinkedHashSet<Specimen> implements Identifiables<Specimen> {

	/**
	 * Changing this breaks deserialization of earlier serialized sets; as a LinkedHashSet,
	 * iteration follows insertion order.
	 */
	private static final long serialVersionUID = 1432436704922024327L;

}

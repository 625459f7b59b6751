package com.taldetec.ionreporter.mgc.services.model;

/**
 * Batch actions on Specimens
 */
public enum SpecimensAction implements BatchAction<Specimens> {
	/**
	 * DELETE is the only batch action defined for a Specimens set.
	 */
	DELETE
}

package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * The sex of a sample as called from its sequencing data.
 */
public enum CalledGender {
	MALE,
	FEMALE
}

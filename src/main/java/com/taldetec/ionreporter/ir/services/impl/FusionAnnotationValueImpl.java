/*
 * Holds a pair of SingleAnnotationValue objects and hands them back unchanged through getFirst and
 * getSecond, as FusionAnnotationValue requires.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleAnnotationValue;

public class FusionAnnotationValueImpl implements FusionAnnotationValue {
	
	private SingleAnnotationValue firstAnnoationValue; 
	private SingleAnnotationValue secondAnnoationValue;
	
	/**
	 * Both values stay null, so getFirst and getSecond return null.
	 */
	public FusionAnnotationValueImpl() {
	}

	/**
	 * Stores both references as passed, with no null check, so either may be null.
	 */
	public FusionAnnotationValueImpl(
			SingleAnnotationValue firstAnnoationValue, 
			SingleAnnotationValue secondAnnoationValue) {
		
		this.firstAnnoationValue = firstAnnoationValue;
		this.secondAnnoationValue = secondAnnoationValue;
	}
	
	@Override
	public SingleAnnotationValue getFirst() {
		return firstAnnoationValue;
	}

	@Override
	public SingleAnnotationValue getSecond() {
		return secondAnnoationValue;
	}
}

/*
 * Pairs a Variome with an int index, both set only by the constructor and read back through two
 * getters.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ngs.decisionsupport.Variome;

public class VariomeIndex{

	private Variome variome = null;
	
	private int index = 0;

	public VariomeIndex(Variome variome, int index) {
		this.variome = variome;
		this.index = index;
	}

	public Variome getVariome() {
		return variome;
	}

	public int getIndex() {
		return index;
	}
	
}

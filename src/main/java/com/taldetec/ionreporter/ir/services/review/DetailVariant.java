package com.taldetec.ionreporter.ir.services.review;

import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.Variome;

/*
 * Holds a variant, its variome and whether the variant is hidden.
 */
 
public class DetailVariant {

	/**
	 * No null checks are made, so variant and variome may be null.
	 */
	private Variant variant = null;
	private Variome variome = null;
	private boolean isHidden=false;

	/**
	 * @param variant
	 * @param variome
	 * @param isHidden
	 */
	public DetailVariant(Variant variant, Variome variome, boolean isHidden) {
		this.variant = variant;
		this.variome = variome;
		// isHidden defaults to false, but the only constructor always sets it from its argument.
		this.isHidden = isHidden;
	}

	/**
	 * @return the variant
	 */
	public Variant getVariant() {
		return variant;
	}

	/**
	 * @param variant the variant to set
	 */
	public void setVariant(Variant variant) {
		this.variant = variant;
	}

	/**
	 * @return the variome
	 */
	public Variome getVariome() {
		return variome;
	}

	/**
	 * @param variome the variome to set
	 */
	public void setVariome(Variome variome) {
		this.variome = variome;
	}

	/**
	 * @return the isHidden
	 */
	public boolean isHidden() {
		return isHidden;
	}

	/**
	 * @param isHidden the isHidden to set
	 */
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}	
	
}

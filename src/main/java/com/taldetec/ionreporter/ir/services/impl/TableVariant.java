package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ngs.decisionsupport.Variant;

import java.util.Random;

/*
 * This class holds a single variant or a list of variants that should be displayed on one row in a table.
 */

public class TableVariant{
	
	private Variant[] variantRow = null;

	public TableVariant(Variant[] variantRow){
		for(int i=0; i<variantRow.length; i+=1){
			
			if(variantRow[i] == null){
				variantRow[i] = getBlankVariant();
			}
		}
		this.variantRow = variantRow;
	}
	
	public Variant getBlankVariant(){
		Variant blankVariant = new Variant("-1", -1);
		blankVariant.put("magic", new Random().nextInt());
		return blankVariant;
		
	}
	
	public TableVariant(Variant variant){
		this.variantRow = new Variant[]{variant};
	}
	
	public Variant[] getVariantRow(){
		return this.variantRow;
	}
	
	public Variant getPrimaryVariant(){
		return variantRow[0];
	}

}

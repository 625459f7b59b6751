/*
 * Converts between a variant ID string of the form keys:values, each side a #-separated list, and
 * an ordered map from key to value. Values for keys p, c and ep become Integer when parsed from a
 * string; all other values stay strings.
 */
package com.taldetec.ionreporter.ir.services.model.impl;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class VariantIdGenerator {
	
	
	
	private String keys =  null;

	private Object values =  null;
	
	private Map<String, Object> variantIdMap = new LinkedHashMap<String, Object>();

	/**
	 * Example: c#p:7#1200 yields the map c=7, p=1200, with keys c-p and values 7-1200. Only text
	 * up to a second colon is read; a missing colon, fewer values than keys, or a non-numeric p, c
	 * or ep throws.
	 */
	public VariantIdGenerator(String keyValuePair) {

		String stringKeys = keyValuePair.split(":")[0];
		String stringValues = keyValuePair.split(":")[1];
		
		
		String[] mapKeys =  stringKeys.split("#");
		String[] mapValues =  stringValues.split("#");
		for(int i=0;i<mapKeys.length;i++) {
			if(null!=keys&&null!=values) {
				keys = keys +"-"+ mapKeys[i];
				values = values +"-"+ mapValues[i];
			}else {
				keys=mapKeys[i];
				values = mapValues[i];
			}
			// "p", "c" and "ep" hold numeric values
			if(mapKeys[i].equals("p") || mapKeys[i].equals("c") || mapKeys[i].equals("ep")) {
				variantIdMap.put(mapKeys[i], Integer.parseInt(mapValues[i]));
			}else {
				variantIdMap.put(mapKeys[i], mapValues[i].toString());
			}
			
		}
	}
	
	public Map<String, Object> getVariantIdMap() {
		return variantIdMap;
	}

	public void setVariantIdMap(Map<String, Object> variantIdMap) {
		this.variantIdMap = variantIdMap;
	}

	/**
	 * Joins keys and values with # in the map's iteration order, which a LinkedHashMap keeps as
	 * insertion order; the given map is stored as is, not copied.
	 */
	public VariantIdGenerator(Map<String, Object> variantIdMap) {
		
		Set<String> keySet = variantIdMap.keySet();
		
		
		Iterator<String> itrKeys =  keySet.iterator();
		String keyString = "";
		while(itrKeys.hasNext()) {
			if("".equals(keyString)) {
				keyString =  itrKeys.next();
			}else {
				keyString = keyString + "#"+ itrKeys.next();
			}
			keys = keyString;
			
		}
		
		Object values = "";
		Iterator<String> itrKeys1 =  keySet.iterator();
		while(itrKeys1.hasNext()) {
			String key =  itrKeys1.next();
			if("".equals(values)) {
				values = variantIdMap.get(key);
			}else {
				values = values + "#"+variantIdMap.get(key);
			}
			
			
		}
		
		this.values = values;
		
		this.variantIdMap = variantIdMap;
		
		

		
	}
	
	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public Object getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	@Override
	public String toString() {
		
		return keys+":"+values.toString();
	}
	
	
	
	

}

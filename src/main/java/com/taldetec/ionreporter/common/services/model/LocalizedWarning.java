package com.taldetec.ionreporter.common.services.model;

/**
 * A concrete warning class.
 * 
 */
public class LocalizedWarning extends LocalizedMessage {
			
}

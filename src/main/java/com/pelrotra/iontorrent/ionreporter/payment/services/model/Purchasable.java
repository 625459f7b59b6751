package com.pelrotra.iontorrent.ionreporter.payment.services.model;

/**
 * Represents the ability for an object to be 
 * purchased
 * 
 *
 */
public interface Purchasable {
	
}

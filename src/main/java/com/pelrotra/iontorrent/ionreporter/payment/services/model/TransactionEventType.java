package com.pelrotra.iontorrent.ionreporter.payment.services.model;

/**
 * Enum representing the event type that a purchase may affect
 * 
 *
 */

public enum TransactionEventType {
	
	/**
	 * Invoice and purchase entries report their event type with these two values.
	 */
	PRE_PURCHASED_TOKEN, UTILIZATION

}

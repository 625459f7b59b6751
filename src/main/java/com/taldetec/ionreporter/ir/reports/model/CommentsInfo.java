/*
 * Declares a plain class whose only state is one private comment string.
 */
package com.taldetec.ionreporter.ir.reports.model;

public class CommentsInfo {
	
	private String comment;
}

/*
 * Single-method contract for types that render themselves as display text.
 */
package com.taldetec.ionreporter.common.services.model;

public interface Displayable {

	 String getAsDisplayableString();
}

/*
 * Visibility levels: a default level plus private and public.
 */
package com.taldetec.ionreporter.mgc.services.model;

public enum Visibility {
	DEFAULT,
	PRIVATE,
	PUBLIC
}

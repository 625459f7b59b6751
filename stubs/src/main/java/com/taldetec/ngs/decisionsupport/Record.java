/*
 * Part of the stand-in for the variant decision-support library
 * (com.taldetec.ngs.decisionsupport), which no registry serves: what expressions are evaluated on.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.List;

/**
 * Something filters select from: a variant of a variome, or an entry of a knowledge base.
 */
interface Record {

	/** The values of the key; empty when the record has none. */
	List<String> valuesOf(String key);
}

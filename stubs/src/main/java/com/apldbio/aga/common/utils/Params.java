/*
 * Stand-in for Params of the analysis framework library (com.apldbio.aga.common.utils), which no
 * registry serves: a small working replacement written from its callers.
 */
package com.apldbio.aga.common.utils;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Named parameters read from a properties text ("key=value" lines, "#" comments).
 */
public class Params {

	private final Properties values = new Properties();

	public static Params load(Reader reader) throws IOException {
		Params params = new Params();
		params.values.load(reader);
		return params;
	}

	/** The value of the named parameter, or null when it is not set. */
	public Object get(String name) {
		return values.get(name);
	}
}

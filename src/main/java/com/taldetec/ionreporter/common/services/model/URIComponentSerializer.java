/*
 * Writes a string form-URL-encoded as UTF-8, so "a b/c" becomes "a+b%2Fc"; for a null value this
 * method writes nothing.
 */
package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.net.URLEncoder;

public class URIComponentSerializer extends JsonSerializer<String> {

	@Override
	public void serialize(String value, JsonGenerator generator,
			SerializerProvider provider) throws IOException {
		if (value != null) {
        	generator.writeString(URLEncoder.encode(value, "UTF-8"));
        }

	}

}

package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

/**
 * Reads back a string written by Base64Serializer: Base64 (URL-safe or standard) of UTF-8 bytes.
 */
public class Base64Deserializer extends JsonDeserializer<String> {

	@Override
	public String deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		String encoded = parser.getValueAsString();
		if (encoded == null) {
			return null;
		}
		return new String(Base64.decodeBase64(encoded), "UTF-8");
	}

}

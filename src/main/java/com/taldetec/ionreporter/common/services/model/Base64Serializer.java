package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

/**
 * Writes a string (a file id, which is a path) as URL-safe Base64 of its UTF-8 bytes, without
 * padding, so it can travel in a URL. Base64Deserializer reads it back.
 */
public class Base64Serializer extends JsonSerializer<String> {

	@Override
	public void serialize(String value, JsonGenerator generator, SerializerProvider provider)
			throws IOException {
		if (value == null) {
			generator.writeNull();
		} else {
			generator.writeString(Base64.encodeBase64URLSafeString(value.getBytes("UTF-8")));
		}
	}

}

/*
 * Lets Jersey send any Number entity as text/plain. isWriteable accepts every Number subclass,
 * getSize reports the UTF-8 byte length of the number's toString, and writeTo writes exactly those
 * bytes, so the declared length matches the body.
 */
package com.taldetec.ionreporter.server;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.springframework.stereotype.Component;

/**
 * Writes a number entity as plain text (the workflow cost, the available storage space): Jersey 1
 * has no writer for numbers of its own.
 */
@Component
@Provider
@Produces(MediaType.TEXT_PLAIN)
public class NumberTextWriter implements MessageBodyWriter<Number> {

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return Number.class.isAssignableFrom(type);
	}

	@Override
	public long getSize(Number number, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// For example, the Long 2048 becomes "2048", which gives a size of 4; this must use the
		// same conversion as writeTo, or the length would not match the body.
		return number.toString().getBytes(StandardCharsets.UTF_8).length;
	}

	@Override
	public void writeTo(Number number, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException {
		entityStream.write(number.toString().getBytes(StandardCharsets.UTF_8));
	}
}

package com.taldetec.ngs.dataaccess.util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers for entities: deep copies and date text.
 */
public final class EntityUtils {

	private EntityUtils() {
	}

	/**
	 * A deep copy of a serializable entity, made by serializing and reading it back, so the copy
	 * shares no collection or child object with the original.
	 *
	 * @throws IllegalArgumentException when the entity cannot be serialized
	 */
	public static <T> T clone(Object entity, Class<T> type) {
		try {
			return type.cast(Serializer.deserialize(Serializer.serialize(entity)));
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("Cannot copy " + type.getName(), e);
		}
	}

	/**
	 * The date in the given SimpleDateFormat pattern; a null date gives "", a null or empty
	 * pattern the date's default text.
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		if (pattern == null || pattern.trim().isEmpty()) {
			return date.toString();
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}

package com.taldetec.ngs.dataaccess.spring.util;

import java.io.Serializable;

/**
 * One sort key of a search: the entity property, the type its values sort as, and the direction
 * (ASC or DESC, as Sort.Direction names it).
 */
public class IRSortField implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String property;
	private final Class<?> type;
	private final String direction;

	public IRSortField(String property, Class<?> type, String direction) {
		this.property = property;
		this.type = type;
		this.direction = direction;
	}

	public String getProperty() {
		return property;
	}

	public Class<?> getType() {
		return type;
	}

	public String getDirection() {
		return direction;
	}

	public boolean isDescending() {
		return direction != null && "DESC".equalsIgnoreCase(direction.trim());
	}

	@Override
	public String toString() {
		return property + " " + direction;
	}
}

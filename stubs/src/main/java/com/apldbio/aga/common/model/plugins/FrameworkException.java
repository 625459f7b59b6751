/*
 * Stand-in for FrameworkException of the analysis framework library
 * (com.apldbio.aga.common.model.plugins), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.apldbio.aga.common.model.plugins;

/**
 * Unchecked failure of the analysis framework itself (configuration, templates).
 */
public class FrameworkException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FrameworkException(Throwable cause) {
		super(cause);
	}
}

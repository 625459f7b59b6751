/*
 * Stand-in for ModuleException of the analysis framework library
 * (com.apldbio.aga.common.model.plugins), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.apldbio.aga.common.model.plugins;

/**
 * Unchecked failure of an analysis module.
 */
public class ModuleException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ModuleException(String message) {
		super(message);
	}

	public ModuleException(String message, Throwable cause) {
		super(message, cause);
	}

	public ModuleException(Throwable cause) {
		super(cause);
	}
}

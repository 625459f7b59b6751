package com.taldetec.ionreporter.ir.services.model.impl;

/**
 * Answers a plugin EULA request when the plugin needs no agreement: a licence file with no id,
 * name or content.
 */
public class NoRequiredEULAFileImpl extends ThirdPartyEULAImpl {

	private static final long serialVersionUID = -4540925719163591735L;

}

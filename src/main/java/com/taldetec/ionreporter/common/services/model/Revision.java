package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseNameable;

/**
 * A revision of a versioned item, named by its revision number.
 */
public class Revision extends BaseNameable {

	private static final long serialVersionUID = -3301958711094683672L;

}

/*
 * Exposes the static EasyStorage lookups of Util as an injectable Spring bean, so callers can get
 * storage by user and organization or by file path through injection.
 */
package com.taldetec.ionreporter.ir.services.ezstorage.wrapper;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.ezstorage.EasyStorage;

import org.springframework.stereotype.Service;

/**
 * Delegates EasyStorage lookups to <code>Util</code>.
 */
@Service("ezStorageWrapper")
public class EZStorageWrapper {

	public EasyStorage getEasyStorage(String userName, String organizationName){
		return Util.getEasyStorage(userName, organizationName);
	}
	
	public EasyStorage getAppropriateEasyStorage(String filePath) {
		return Util.getAppropriateEasyStorage(filePath);
		
	}
}

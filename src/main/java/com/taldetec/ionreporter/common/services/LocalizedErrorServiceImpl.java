/*
 * The Spring bean "errorService" resolves an ErrorCode to a LocalizedError for a locale by
 * delegating to Util.getLocalizedError with both middle arguments null. It runs in a read-only
 * transaction that joins any transaction already open.
 */
package com.taldetec.ionreporter.common.services;

import com.taldetec.ionreporter.common.services.model.ErrorCode;
import com.taldetec.ionreporter.common.services.model.LocalizedError;
import com.taldetec.ionreporter.services.util.Util;

import java.util.Locale;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service( "errorService" )
public class LocalizedErrorServiceImpl implements LocalizedErrorService {

	@Override
	@Transactional( readOnly = true, propagation = Propagation.REQUIRED )
	public LocalizedError get( ErrorCode code, Locale locale ) {

		return Util.getLocalizedError( code, null, null, locale );
	}

}

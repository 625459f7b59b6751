/*
 * Looks up the LocalizedError for an ErrorCode in a given Locale through a single method that
 * carries no PreAuthorize rule.
 */
package com.taldetec.ionreporter.common.services;

import com.taldetec.ionreporter.common.services.model.ErrorCode;
import com.taldetec.ionreporter.common.services.model.LocalizedError;

import java.util.Locale;

import org.springframework.stereotype.Service;

@Service("errorService")
public interface LocalizedErrorService {
   
   LocalizedError get(ErrorCode errorCode, Locale locale);
}

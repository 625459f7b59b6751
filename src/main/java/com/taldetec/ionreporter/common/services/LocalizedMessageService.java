package com.taldetec.ionreporter.common.services;

import com.taldetec.ionreporter.common.services.model.LocalizedMessage;
import com.taldetec.ionreporter.mgc.services.model.Identifiable;

import java.util.Set;

/**
 * Interface for operations dealing with localized errors and warnings.
 *
 *
 */
public interface LocalizedMessageService {
	
	/**
	 * Get a set of localized error and warning messages for the given entity.
	 * 
	 * @param e a reference to the entity associated with the error/warning messages.
	 * @return the error and warning messages for the given entity.
	 */
	Set<LocalizedMessage> getMessages(Identifiable e);

}

/*
 * Declares the lookup of an uploader record by its session tracking number, on top of the
 * GenericDAO operations.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.IRUploader;

public interface IRUploaderDAO extends GenericDAO {

	IRUploader getIRUploaderBySessionTrackingNo(String sessionTrackingNo)
			throws GRDatabaseException, GREntityNotFoundException;
}

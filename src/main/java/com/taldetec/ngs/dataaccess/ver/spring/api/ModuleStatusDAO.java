package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.ModuleStatus;

/**
 * Statuses of the pipeline modules of analyses.
 */
public interface ModuleStatusDAO extends GenericDAO {

	/**
	 * The status of the analysis' module of that name.
	 * @throws GREntityNotFoundException when the module has no status yet
	 */
	ModuleStatus getModuleStatusByName(String analysisId, String moduleName) throws GRDatabaseException,
			GREntityNotFoundException;
}

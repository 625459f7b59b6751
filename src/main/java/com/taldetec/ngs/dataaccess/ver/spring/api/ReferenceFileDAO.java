package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ReferenceFile;

/**
 * Reference files: genome references, target and hotspot regions, fusion panels, ...
 */
public interface ReferenceFileDAO extends GenericDAO {

	/**
	 * @throws GREntityNotFoundException when no file has that id
	 */
	ReferenceFile getReferenceFileById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * All reference files that match the parameter map (see GenericDAO.getList); a database
	 * fault surfaces as Hibernate's unchecked exception.
	 */
	List<ReferenceFile> getReferenceFileList(Map<String, Object> params);

	/**
	 * The files of the user's organization and the shipped ones that match the parameter map.
	 */
	List<ReferenceFile> getReferenceFileList(Map<String, Object> params, String userId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * The files of the type, status and application version of the user's organization, and the
	 * shipped ones too when includeFactoryProvided is true, by name.
	 */
	List<ReferenceFile> getReferenceFiles(String status, String fileType, String userId, boolean includeFactoryProvided,
			Version appVersion) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Whether a workflow that is not deleted uses the file.
	 */
	boolean isReferenceFileAssociateWithWorkflow(String referenceFileId) throws GRDatabaseException;

	/**
	 * Saves the file; a new one is stamped as created by the user, now, in the user's
	 * organization and default folder.
	 */
	void saveReferenceFile(ReferenceFile referenceFile, String userId) throws GRDatabaseException,
			GREntityNotFoundException;
}

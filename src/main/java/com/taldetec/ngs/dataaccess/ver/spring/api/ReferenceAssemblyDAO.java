package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;

/**
 * Reference assemblies (annotation sets).
 */
public interface ReferenceAssemblyDAO extends GenericDAO {

	/**
	 * A new, unsaved copy of the stored assembly under the new name, owned by the user. A stored
	 * assembly that is not factory provided is marked deleted, so that the copy takes its place;
	 * workflows that use it keep it.
	 * @throws GREntityNotFoundException when no assembly has that id
	 */
	ReferenceAssembly copyCloneReferenceAssembly(String referenceAssemblyId, String newName, String userId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * @throws GREntityNotFoundException when no assembly has that id
	 */
	ReferenceAssembly getReferenceAssemblyById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The assembly of that name and application version that is (or is not) factory provided and
	 * not deleted.
	 * @throws GREntityNotFoundException when there is none
	 */
	ReferenceAssembly getReferenceAssemblyByName(String name, Version appVersion, boolean factoryProvided)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The organization's assembly of that name and application version that is not deleted, or
	 * null when there is none.
	 */
	ReferenceAssembly getReferenceAssemblyByNameForOrganization(String name, String organizationId, Version appVersion)
			throws GRDatabaseException;

	/**
	 * The assemblies of the user's organization and the shipped ones that match the parameter
	 * map (see GenericDAO.getList).
	 */
	List<ReferenceAssembly> getReferenceAssemblyList(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Whether a workflow that is not deleted uses the assembly.
	 */
	boolean isReferenceAssemblyAssociateWithWorkflow(String referenceAssemblyId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Saves the assembly; a new one is stamped as created by the user, now, in the user's
	 * organization and default folder.
	 */
	void saveReferenceAssembly(ReferenceAssembly referenceAssembly, String userId) throws GRDatabaseException,
			GREntityNotFoundException;
}

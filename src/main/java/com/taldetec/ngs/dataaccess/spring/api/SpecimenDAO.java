package com.taldetec.ngs.dataaccess.spring.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;

/**
 * Samples (Specimen) and what hangs on them: attributes, read sets, uploader details.
 */
public interface SpecimenDAO extends GenericDAO {

	Specimen getSpecimenById(String specimenId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The live sample with this name in the user's organization; ionDefault tells whether an Ion
	 * default (demo) sample is meant.
	 */
	Specimen getSpecimenByName(String name, String userId, Boolean ionDefault)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The live sample with this name in the organization.
	 */
	Specimen getSpecimenByNameForOrganization(String name, String organizationId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The live sample with this name in the organization of the user; the flags, when given,
	 * restrict the kind: demo (Ion default) samples for true, the organization's own for false.
	 */
	Specimen getSpecimenByNameForOrganization(String name, String userId, boolean[] demoSpecimen)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The samples of the user's organization that match the parameter map (see
	 * GenericDAO.getList), sorted and paged as it says.
	 */
	List<Specimen> getSpecimens(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException;

	int getTotalCount(Map<String, Object> params, String userId) throws GRDatabaseException, GREntityNotFoundException;

	List<Specimen> getSpecimens(Set<String> specimenIds) throws GRDatabaseException;

	/**
	 * Saves the sample, stamping who created or changed it.
	 */
	void saveUpdateSpecimen(Specimen specimen, String userId) throws GRDatabaseException;

	/**
	 * Removes the values of the attribute from every sample.
	 */
	void detachedAttributeFromSpecimenAttribute(String attributeId) throws GRDatabaseException;

	/**
	 * Removes the given value of the attribute from every sample.
	 */
	void detachedAttributeFromSpecimenAttribute(String attributeId, String value) throws GRDatabaseException;

	/**
	 * The uploader details of the samples uploaded as one set, for launching their analysis.
	 */
	List<SpecimenUploaderDetail> getSpecimenUploaderDetails(String setId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * How many upload sets of the samples have a sample in the relation.
	 */
	int getSpecimenUploaderDetailCountGroupByRelation(Set<String> specimenIds, String relation)
			throws GRDatabaseException;

	/**
	 * One page of the upload sets of the samples that have a sample in the relation, each set
	 * with all its uploader details.
	 */
	List<Set<SpecimenUploaderDetail>> getSpecimenUploaderDetailGroupByRelation(Set<String> specimenIds, String relation,
			int pageNumber, int pageSize) throws GRDatabaseException;

	/**
	 * Whether a live sample other than the given ones has a read set with this file path.
	 */
	boolean getSpecimenUsingReadsetFile(String filePath, Set<String> specimenIds) throws GRDatabaseException;

	/**
	 * Ids of the samples the user sees that are in an analysis (container) with one of the
	 * statuses.
	 */
	List<String> getSpecimensIdsForContainerStatus(String[] containerStatuses, String userId) throws GRDatabaseException;

	/**
	 * Whether the sample is in an analysis (container) with one of the statuses that the user
	 * sees.
	 */
	boolean isAnalyzedSpecimen(String[] containerStatuses, String specimenId, String userId) throws GRDatabaseException;

	/**
	 * Ids of the samples in the folders (comma separated ids, see FolderAccessMap) that are not
	 * in the excluded statuses and not among the analyzed ids.
	 */
	Set<String> getUnAnalyzedSpecimens(String folderIds, String[] excludedStatuses, Set<String> analyzedSpecimenIds)
			throws GRDatabaseException;
}

package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.FilterChain;

/**
 * Filter chains. The lists for a user hold the chains of the user's organization and the
 * shipped (factory provided) ones.
 */
public interface FilterChainDAO extends GenericDAO {

	/** Name prefix of the filter chains made for second opinions. */
	String SECOND_OPINION_PREFIX = "SecOp";

	/**
	 * @throws GREntityNotFoundException when no chain has that id
	 */
	FilterChain getAnalysisFilterById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The chain of that name and application version: a shipped one when factoryProvided is
	 * true, else one of the user's organization; null when there is none.
	 */
	FilterChain getAnalysisFilterByNameForUserOrganization(String name, String userId, Version appVersion,
			boolean factoryProvided) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The chains for the user that match the parameter map (see GenericDAO.getList).
	 */
	List<FilterChain> getAnalysisFilterList(Map<String, Object> params, String userId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * As getAnalysisFilterList, without the second-opinion chains (names starting with "SecOp")
	 * and narrowed by the extra criteria.
	 */
	List<FilterChain> getNonSecOpAnalysisFilterList(Map<String, Object> params, String userId, Criterion... criterions)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * How many chains getAnalysisFilterList would give without its paging.
	 */
	int getTotalCount(Map<String, Object> params, String userId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Whether a workflow that is not deleted uses the chain.
	 */
	boolean isFilterChainAssociateWithWorkflow(String filterChainId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Saves the chain; a new one is stamped as created by the user, now, in the user's
	 * organization and default folder.
	 */
	void saveAnalysisFilter(FilterChain filterChain, String userId) throws GRDatabaseException, GREntityNotFoundException;
}

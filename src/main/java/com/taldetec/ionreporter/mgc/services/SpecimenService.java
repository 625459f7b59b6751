/*
 * Declares the role-gated specimen operations: paging and searching, single and batch save and
 * delete, flagging, locking, audit logs and batch-file import. Each method carries a Spring
 * Security @PreAuthorize role check. Read methods admit ROLE_IMPORT, ROLE_ANALYZE or
 * ROLE_ORGADMIN. Saving, flagging, locking and batch-file methods admit only ROLE_IMPORT or
 * ROLE_ANALYZE. Deletions and batch-action listing admit ROLE_ANALYZE or ROLE_ORGADMIN.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.BatchSpecimenFile;
import com.taldetec.ionreporter.mgc.services.model.BatchSpecimenResult;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAuditLog;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAuditLogFile;
import com.taldetec.ionreporter.mgc.services.model.SpecimenDefinitionAction;
import com.taldetec.ionreporter.mgc.services.model.Specimens;
import com.taldetec.ionreporter.mgc.services.model.SpecimensAction;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service("specimenService")
public interface SpecimenService extends SecureIRService, CrudService<Specimen>, BatchCrudService<Specimens, BatchSpecimenResult, SpecimensAction>, FlagableService<Specimen> {
	
	/**
	 * Default number of specimens on one requested page.
	 */
	public final static int DEFAULT_PAGE_SIZE = 10;
	/**
	 * Spring Data page numbers start at zero, so 0 selects the first page.
	 */
	public final static int DEFAULT_PAGE_NUMBER = 0;

	/**
	 * Default ordering, ascending on the name property.
	 */
	public final static Sort DEFAULT_SORT = new Sort(new Sort.Order(Sort.Direction.ASC, "name"));
	
	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE','ROLE_ORGADMIN')")
	public Page<Specimen> findAll(Pageable request);
	
	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE','ROLE_ORGADMIN')")
	public Page<Specimen> findByCriteria(SpecimenSearchCriteria criteria, Pageable request);

	
	/**
	 * Unlike save, deletion admits ROLE_ORGADMIN and refuses ROLE_IMPORT.
	 */
	@Override
	@PreAuthorize("hasAnyRole('ROLE_ANALYZE','ROLE_ORGADMIN')")
	public void delete(Specimen specimen);
	
	@Override
	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE','ROLE_ORGADMIN')")
	public Specimen findOne(Specimen specimen);

	/**
	 * Save Specimen
	 * @param specimen
	 * @return Specimen
	 */
	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE')")
	public Specimen save(Specimen specimen);

	/**
	 * Flagging and unflagging return the updated specimen and need the same roles as save.
	 */
	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE')")
	public Specimen setFlag(Specimen specimen);

	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE')")
	public Specimen unsetFlag(Specimen specimen);

	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE','ROLE_ORGADMIN')")
	public SpecimenAuditLog getAuditLog(Specimen sample);
	
	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE','ROLE_ORGADMIN')")
	public SpecimenAuditLogFile getAuditLogFile(Specimen sample);

	/**
	 * Returns the specimen after locking; ROLE_ORGADMIN is not admitted here.
	 */
	@PreAuthorize("hasAnyRole('ROLE_IMPORT', 'ROLE_ANALYZE')")
	public Specimen lock(Specimen specimen);
	
	@PreAuthorize("hasAnyRole('ROLE_IMPORT', 'ROLE_ANALYZE')")
	public BatchSpecimenFile getBatchImportFileExample();
	
	
	/**
	 * Older batch entry point that returns Specimens rather than the BatchSpecimenResult given by
	 * processBatch.
	 */
	@Deprecated
	@PreAuthorize("hasAnyRole('ROLE_IMPORT', 'ROLE_ANALYZE')")
	public Specimens process(BatchSpecimenFile batchSampleFile);

	/**
	 * Process the batch file and return a {@link BatchSpecimenResult} for the processing operation
	 * 
	 * @param batchSpecimenFile
	 */
	@PreAuthorize("hasAnyRole('ROLE_IMPORT', 'ROLE_ANALYZE')")
	public BatchSpecimenResult processBatch(BatchSpecimenFile batchSpecimenFile);

	@PreAuthorize("hasAnyRole('ROLE_IMPORT', 'ROLE_ANALYZE')")
	public BatchSpecimenFile getBatchSpecimenFile(BatchSpecimenFile batchSpecimenFile);

	/**
	 * Batch counterpart of save, reporting the outcome as a BatchSpecimenResult.
	 */
	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE')")
	public BatchSpecimenResult save(Specimens models);

	/**
	 * Batch delete keeps the single delete's roles, ROLE_ANALYZE or ROLE_ORGADMIN.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ANALYZE','ROLE_ORGADMIN')")
	public BatchSpecimenResult delete(Specimens models);

	/**
	 * Listing batch actions shares the delete roles, so ROLE_IMPORT users cannot fetch them even
	 * though they may batch-save.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ANALYZE', 'ROLE_ORGADMIN')")
	public List<SpecimensAction> getBatchActions(Specimens models);

	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE','ROLE_ORGADMIN')")
	public List<SpecimenDefinitionAction> getSpecimenDefinitionActions();
	
}

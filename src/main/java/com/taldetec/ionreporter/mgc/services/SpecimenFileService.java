/*
 * Uploads and validates VCF specimen files, fetches a single specimen file, searches them page by
 * page using SpecimenFileCriteria, and lists folders. Every method admits callers holding any one
 * of ROLE_ANALYZE, ROLE_IMPORT or ROLE_ORGADMIN.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;

import java.io.InputStream;
import java.util.LinkedHashSet;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service("specimenFileService")
public interface SpecimenFileService extends SecureIRService {
	
	/**
	 * Takes the file's metadata and its content stream together, and returns a VcfSpecimenFile.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ANALYZE', 'ROLE_IMPORT', 'ROLE_ORGADMIN')")
	VcfSpecimenFile uploadAndValidate(VcfSpecimenFile specimenFile, InputStream inputStream);

	@PreAuthorize("hasAnyRole('ROLE_ANALYZE', 'ROLE_IMPORT', 'ROLE_ORGADMIN')")
	SpecimenFile getSpecimenFile(SpecimenFile specimenFile);

	@PreAuthorize("hasAnyRole('ROLE_ANALYZE', 'ROLE_IMPORT', 'ROLE_ORGADMIN')")
	Page<SpecimenFile> findByCriteria(SpecimenFileCriteria searchCriteria, Pageable pageable);

	/**
	 * Returns folders as a LinkedHashSet, which keeps the insertion order of its elements.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ANALYZE', 'ROLE_IMPORT', 'ROLE_ORGADMIN')")
	LinkedHashSet<Directory> getFolders();

}

/*
 * Declares role-restricted search, paging, save and delete for Attribute entities, along with
 * shared paging defaults, a default sort and attribute-name constants. Each method carries its own
 * PreAuthorize rule naming the roles allowed to call it.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.Attribute;

import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.domain.Sort.Direction;
import org.springframework.data.domain.Sort.Order;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service("attributeService")
public interface AttributeService extends SecureIRService, CrudService<Attribute> {
	
	/**
	 * PAGE_NUMBER 0 names the first page, since Spring Data page indexes start at zero; with
	 * PAGE_SIZE 10, that page holds items 0 to 9.
	 */
	public static final int PAGE_SIZE = 10;
	public static final int PAGE_NUMBER = 0;
    public static final String ATTRIBUTE_NAME_SAMPLENAME = "Sample Name";
    public static final String ATTRIBUTE_NAME_FILEPATH = "File Path";
    public static final String ATTRIBUTE_NAME_GENDER = "Gender";
    public static final String ATTRIBUTE_NAME_ROLE = "Role";
    public static final String ATTRIBUTE_NAME_TYPE = "Type";
	/**
	 * Orders by factoryProvided first, so name only decides the order among attributes whose
	 * factoryProvided values are equal.
	 */
	public static final Sort DEFAULT_SORT = 
		new Sort(new Order(Direction.ASC,"factoryProvided"),
				 new Order(Direction.ASC,"name"));

	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE','ROLE_ORGADMIN')")
	Set<Attribute> findByCriteria(AttributeCriteria searchCriteria, Sort sort);
	
	/**
	 * Unlike the Sort overload above, this paged search does not admit ROLE_IMPORT.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ANALYZE','ROLE_ORGADMIN')")
	Page<Attribute> findByCriteria(AttributeCriteria searchCriteria, Pageable pageable);

	@PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE','ROLE_ORGADMIN')")
	Page<Attribute> findAll(Pageable pageable);
	
	/**
	 * save and delete are redeclared from CrudService, where they are denyAll; save admits only
	 * ROLE_ANALYZE. exists and findOne are declared only in CrudService.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ANALYZE')")
	Attribute save(Attribute transientEntity);
	
	@PreAuthorize("hasAnyRole('ROLE_ANALYZE','ROLE_ORGADMIN')")
	void delete(Attribute detachedEntity);
}

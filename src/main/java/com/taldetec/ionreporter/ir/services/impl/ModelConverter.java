package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToDSE;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.decisionsupport.FilterChain;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;

public class ModelConverter {

    /**
     * 
     * @param  container  Analysis to generate spec group for
     * @return SpecimenGroup  SpecimenGroup applicable to an analysis
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    public SpecimenGroup getSpecimenGroup(Container container) throws GREntityNotFoundException, GRDatabaseException{
        return EntityToServiceObject.getSpecimenGroup(container);
    }

    /**
     * 
     * @param  organizationId  organization id for which the vkb is to be returned
     * @return VariantKnowledgeBase  The VariantKnowledgeBase object for an organization
     */

    public VariantKnowledgeBase getOrganizationVKB (String organizationId){
        return DSEToServiceObject.getOrganizationVKB (organizationId);
    }

    /**
     * 
     * @param  filterChain  filterChain object to be converted
     * @return FilterChain  The FilterChain object for DSE
     */
    public FilterChain convertModelFilterChainToDSEFilterChain(com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain){
        return ServiceObjectToDSE.serviceObjectToDSEFilterChainWithParentDSEFilters(filterChain);
    }

    /**
     * 
     * @param  filterChain  filterChain object to be converted
     * @return FilterChain  The FilterChain object for DSE
     */
    public FilterChain serviceObjectToDSEFilterChainWithParentDSEFilters(com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain){
        return ServiceObjectToDSE.serviceObjectToDSEFilterChainWithParentDSEFilters(filterChain);
    }

}

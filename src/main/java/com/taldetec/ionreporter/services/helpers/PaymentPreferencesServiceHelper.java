/*
 * Looks up the credential linked to an organization through the credential DAO, inside a
 * transaction that joins any caller's. A missing credential yields null, while database and other
 * failures are logged and rethrown as error-code exceptions built by Util.
 */
package com.taldetec.ionreporter.services.helpers;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("paymentPreferencesServiceHelper")
public class PaymentPreferencesServiceHelper {

    private static final Logger logger = Logger.getLogger(PaymentPreferencesServiceHelper.class);
    @Autowired
    private LTCredentialDAO ltCredentialDAO;

    /**
     * Propagation.REQUIRED joins a transaction already open in the caller, or starts a new one if
     * none exists.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public LTCredential getLinkedPaymentAccount(String organizationId) {
        // Blank ids such as "   " are rejected before any DAO call, along with null and "".
        if (organizationId == null || organizationId.trim().isEmpty()) {
            throw new IllegalArgumentException("OrganizationId is null or empty");
        }

        LTCredential ltCredential = null;

        try {
            // The catch branches are tried in order, so the general Exception branch only sees
            // failures that are neither not-found nor database exceptions.
            ltCredential = ltCredentialDAO.getLTCredentialForOrganization(organizationId);
        } catch (GREntityNotFoundException ex) {
            // no linked credential: return null
        } catch (GRDatabaseException e) {
            logger.error("GRDatabaseException  " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (Exception e) {
            logger.error("Exception occured " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }

        // Null here means the organization has no linked credential.
        return ltCredential;
    }
}

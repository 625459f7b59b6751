/*
 * Declares how a payment account is linked with username and password credentials or unlinked, how
 * to check whether one is linked, and how payment preferences are saved and read.
 */
package com.pelrotra.iontorrent.ionreporter.payment.services;

import com.taldetec.ionreporter.mgc.services.SecureIRService;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PaymentPreferences;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * Represents services for payment preferences.
 *
 */
@Service("paymentPreferenceService")
public interface PaymentPreferencesService extends SecureIRService {

	/**
	 * Changing the link requires ROLE_ORGADMIN, and so does saving preferences further down.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	void linkPaymentAccount(UsernamePasswordCredentials credentials);
	
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	void unlinkPaymentAccount();
	
	/**
	 * Read-only calls such as this one and get also admit the analyze, import and report roles.
	 */
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN', 'ROLE_ANALYZE', 'ROLE_IMPORT', 'ROLE_REPORT')")
	boolean isPaymentAccountLinked();
	
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
	void save(PaymentPreferences preferences);
	
	@PreAuthorize("hasAnyRole('ROLE_ORGADMIN', 'ROLE_ANALYZE', 'ROLE_IMPORT', 'ROLE_REPORT')")
	PaymentPreferences get();
}

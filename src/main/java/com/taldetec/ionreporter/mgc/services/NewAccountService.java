/*
 * Supplies the country list and a default country, and submits a NewAccountRequest. It extends
 * COIRService rather than SecureIRService and carries no PreAuthorize rules.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.Country;
import com.taldetec.ionreporter.mgc.services.model.NewAccountRequest;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("newAccountService")
public interface NewAccountService extends COIRService {
	List<Country> getCountries();
	Country getDefaultCountry();
	NewAccountRequest requestAccount(NewAccountRequest accountRequest);
}

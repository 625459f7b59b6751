/*
 * An ordered set of TSSpecimen that drops any element equal to one already present. It also
 * carries a TSLinkedAccount reference.
 */
package com.taldetec.ionreporter.ts.services.model;

import com.taldetec.ionreporter.mgc.services.model.Identifiables;

import java.util.LinkedHashSet;

/**
 * Collection of TSSpecimen object
 *
 */
public class TSSpecimens extends LinkedHashSet<TSSpecimen> implements Identifiables<TSSpecimen> { 

	private TSLinkedAccount linkedAccount;

	public TSLinkedAccount getLinkedAccount() {
		return linkedAccount;
	}

	public void setLinkedAccount(TSLinkedAccount linkedAccount) {
		this.linkedAccount = linkedAccount;
	}
}

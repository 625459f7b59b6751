/*
 * Adds a list of ControlledVocabularyTerm to its factory-provided base class; getTerms returns the
 * stored list itself, which is null until setTerms is called.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.util.List;

public class ControlledVocabulary extends
		BaseIdentifiableNameableDescribableFactoryProvidable {
	private static final long serialVersionUID = 2306759044298296492L;

	private List<ControlledVocabularyTerm> terms;

	public List<ControlledVocabularyTerm> getTerms() {
		return this.terms;
	}

	public void setTerms(List<ControlledVocabularyTerm> terms) {
		this.terms = terms;
	}
}

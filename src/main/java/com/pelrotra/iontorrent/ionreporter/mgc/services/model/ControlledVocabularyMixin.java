/*
 * Marks a vocabulary's term list as the forward side of the vocabulary–term link, so Jackson
 * writes the terms in full and, on reading, sets each term's back-reference.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.List;

public abstract class ControlledVocabularyMixin extends com.taldetec.ionreporter.mgc.services.model.ControlledVocabulary
{
	/**
	 * @see com.taldetec.ionreporter.mgc.services.model.ControlledVocabulary#getTerms()
	 */
	@JsonManagedReference
	public abstract List<com.taldetec.ionreporter.mgc.services.model.ControlledVocabularyTerm> getTerms();
}

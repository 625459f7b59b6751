/*
 * Pairs with ControlledVocabularyMixin: each term's vocabulary is the back side, so it is left out
 * of the term's JSON and restored from the enclosing vocabulary on reading. This breaks the
 * vocabulary→term→vocabulary cycle. Setters are not auto-detected for terms.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonBackReference;

@JsonAutoDetect(setterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class ControlledVocabularyTermMixin extends com.taldetec.ionreporter.mgc.services.model.ControlledVocabularyTerm
{

	/**
	 * @see com.taldetec.ionreporter.mgc.services.model.ControlledVocabularyTerm#getControlledVocabulary()
	 */
	@JsonBackReference
	public abstract com.taldetec.ionreporter.mgc.services.model.ControlledVocabulary getControlledVocabulary();


}

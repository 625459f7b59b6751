/*
 * Maps between the application's MyVariantsState values and the knowledge base's label types, and
 * creates knowledge bases and labeled-variant iterators. getMyVariantStateFilter turns a requested
 * state into labels and then into a label filter. getMyVariantState maps a variant's label back to
 * a state.
 */
package com.taldetec.ionreporter.ir.services.decisionsupport.wrapper;

import com.taldetec.ngs.decisionsupport.Annotation;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.MyVariant;
import com.taldetec.ngs.decisionsupport.MyVariantIterator;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase.labelType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Service class to wrap VariantKnowledgeBase APIs.
 * </p>
 */
@Service("variantKnowledgeBaseWrapper")
public class VariantKnowledgeBaseWrapper {

	public void addVariant(VariantKnowledgeBase organizationVKB, Variant dssVariant, String specimenId, String analysisId) throws Exception {
		// Each added variant gets the EITHER label, and there is no parameter to choose another.
		organizationVKB.addVariant(dssVariant, specimenId, analysisId, VariantKnowledgeBase.labelType.EITHER);
	}
	
	public Filter getMyVariantStateFilter(MyVariantsState variantsState, VariantKnowledgeBase organizationVKB) {

		labelType[] label = null;
		labelType[] variantState;
		List<labelType> labels = new ArrayList<>();

		// A null state means no restriction, so all three labels go into the filter. Otherwise
		// exactly one label is chosen, and any state other than IMPORTANT or IGNORE maps to
		// EITHER.
		if (null != variantsState) {
			if (variantsState.equals(MyVariantsState.IMPORTANT)) {
				labels.add(VariantKnowledgeBase.labelType.IMPORTANT);
			} else if (variantsState.equals(MyVariantsState.IGNORE)) {
				labels.add(VariantKnowledgeBase.labelType.IGNORE);
			} else {
				labels.add(VariantKnowledgeBase.labelType.EITHER);
			}
		} else {
			labels.add(VariantKnowledgeBase.labelType.IMPORTANT);
			labels.add(VariantKnowledgeBase.labelType.IGNORE);
			labels.add(VariantKnowledgeBase.labelType.EITHER);
		}

		label = new VariantKnowledgeBase.labelType[labels.size()];
		variantState = labels.toArray(label);
		return organizationVKB.getLabelFilter(variantState);
	}

	public MyVariantsState getMyVariantState(MyVariant variant) {

		labelType type = variant.getLabel();

		// The mapping is not symmetric. A null label and EITHER both give null, so a state that
		// the filter maps to EITHER does not come back as that state.
		if (null != type) {
			if (type.equals(labelType.IMPORTANT)) {
				return MyVariantsState.IMPORTANT;
			} else if (type.equals(labelType.IGNORE)) {
				return MyVariantsState.IGNORE;
			}
		}
		return null;
	}
	
	public VariantKnowledgeBase getVariantKnowledgeBase(List<String> variomeIds, String tableName) throws Exception{
		return new VariantKnowledgeBase(variomeIds, tableName);
	}
	
	public MyVariantIterator getVariantKnowledgeBaseIterator(Iterator<Annotation> annotationIterator, VariantKnowledgeBase vkb) throws Exception {
		return new MyVariantIterator(annotationIterator, vkb);
	}
}

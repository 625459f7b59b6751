package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Actionable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiable;
import com.taldetec.ionreporter.mgc.services.model.Commentable;

import java.util.List;

/**
 * A variant of an analysis as shown to users: its classification, its state in My Variants and
 * the actions offered on it. The id identifies the variant within its analysis.
 */
public class Variant extends BaseIdentifiable implements Commentable, Actionable<List<VariantAction>, VariantAction> {

	private static final long serialVersionUID = 1L;

	private VariantClassification classification;
	private MyVariantsState myVariantsState;
	private List<VariantAction> actions;

	public VariantClassification getClassification() {
		return classification;
	}

	public void setClassification(VariantClassification classification) {
		this.classification = classification;
	}

	public MyVariantsState getMyVariantsState() {
		return myVariantsState;
	}

	public void setMyVariantsState(MyVariantsState myVariantsState) {
		this.myVariantsState = myVariantsState;
	}

	@Override
	public List<VariantAction> getActions() {
		return actions;
	}

	@Override
	public void setActions(List<VariantAction> actions) {
		this.actions = actions;
	}

	/**
	 * @deprecated Use {@link #setActions(List)} instead; both set the same list.
	 */
	@Deprecated
	public void setAllowedActions(List<VariantAction> allowedActions) {
		this.actions = allowedActions;
	}
}

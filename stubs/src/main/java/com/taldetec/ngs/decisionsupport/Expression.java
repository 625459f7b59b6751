/*
 * Stand-in for Expression of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

/**
 * A condition on variants: a simple comparison of one value, or a logical combination of
 * conditions. A disabled condition sets no constraint (it lets every variant through). A
 * condition marked as a group is shown to users as one filter rather than by its parts.
 */
public abstract class Expression {

	private final String name;

	private final boolean group;

	private boolean enabled;

	protected Expression(String name, boolean group, boolean enabled) {
		this.name = name;
		this.group = group;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public boolean getGroup() {
		return group;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The condition as a query document in the MongoDB query language, for the analysis programs
	 * that read variomes; an empty document when it sets no constraint.
	 */
	public abstract JsonObject evaluate();

	/** True when the record meets the condition. */
	abstract boolean matches(Record record);

	/** True when the condition sets a constraint, that is when some record may fail it. */
	abstract boolean constrains();

	/** Adds the keys that enabled parts of the condition compare. */
	abstract void collectKeys(Set<String> keys);

	/** Enables or disables the parts with the given name. */
	abstract void setEnabledFor(String expressionName, boolean value);

	/** Sets the compared value of the simple parts on the given key. */
	abstract void setValueFor(String key, Object value);

	abstract void setGeneModels(List<String> models);

	/** The condition's structure, for storing it. */
	abstract JsonObject describe();

	/** The condition that describe gave. */
	static Expression read(JsonObject description) {
		return description.has("op") && description.has("geneModel") ? LogicalExpression.read(description)
				: SimpleExpression.read(description);
	}
}

/*
 * Stand-in for Filter of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A named, typed condition on variants (its expression). A disabled filter, or one without an
 * expression, lets every variant through.
 */
public class Filter {

	/** How users set a filter: pick values, give a range, or choose one option. */
	public enum FilterType {
		DynamicMultipleSelectFilter, RangeFilter, SingleSelectFilter
	}

	/** Whether users may also choose to include or exclude every value of a multiple-select filter. */
	public enum MultipleValueSelectionFilterOption {
		Applicable, Nonapplicable
	}

	private String name;

	private String type;

	private boolean enabled = true;

	private Expression expression;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The kind of filter (such as the annotation source type it comes from). */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Expression getExpression() {
		return expression;
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	/** How users set this filter, from the kind of value its (simple) expression compares; null otherwise. */
	public FilterType getFilterType() {
		if (!(expression instanceof SimpleExpression)) {
			return null;
		}
		SimpleExpression simple = (SimpleExpression) expression;
		ValueType valueType = simple.type;
		if (valueType == null) {
			Object value = simple.value;
			if (value instanceof ToggleState) {
				return FilterType.SingleSelectFilter;
			}
			if (value instanceof Number || (value instanceof List && !((List<?>) value).isEmpty()
					&& ((List<?>) value).get(0) instanceof Number)) {
				return FilterType.RangeFilter;
			}
			return FilterType.DynamicMultipleSelectFilter;
		}
		switch (valueType) {
		case NUMERIC:
			return FilterType.RangeFilter;
		case TOGGLE:
			return FilterType.SingleSelectFilter;
		default:
			return FilterType.DynamicMultipleSelectFilter;
		}
	}

	/**
	 * Applicable for a selection among the values of an annotation source (where "all of them"
	 * means annotated by it at all), Nonapplicable otherwise.
	 */
	public MultipleValueSelectionFilterOption getMultipleValueSelectionFilterOption() {
		if (expression instanceof SimpleExpression) {
			SimpleExpression simple = (SimpleExpression) expression;
			if ((simple.type == ValueType.DICTIONARY || simple.type == ValueType.ONTOLOGY) && simple.key != null
					&& FilterKey.getSrcName(simple.key) != null) {
				return MultipleValueSelectionFilterOption.Applicable;
			}
		}
		return MultipleValueSelectionFilterOption.Nonapplicable;
	}

	/**
	 * A filter that lets through what passes both this filter and the other one. A disabled or
	 * missing filter adds no condition.
	 */
	public Filter getCombinedFilter(Filter other) {
		if (other == null || !other.enabled || other.expression == null) {
			return this;
		}
		if (!enabled || expression == null) {
			return other;
		}
		Filter combined = new Filter();
		combined.setName(name == null ? other.name : (other.name == null ? name : name + " AND " + other.name));
		combined.setExpression(new LogicalExpression(combined.getName(), LogicalExpression.LogicalOperation.AND,
				expression, other.expression));
		return combined;
	}

	/** Enables or disables the parts of the expression with the given name. */
	public void setEnabledForExpression(String expressionName, boolean value) {
		if (expression != null) {
			expression.setEnabledFor(expressionName, value);
		}
	}

	/** Sets the compared value of the parts of the expression on the given key. */
	public void setValueForKey(String key, Object value) {
		if (expression != null) {
			expression.setValueFor(key, value);
		}
	}

	/** Sets the gene models whose genes the gene parts of the expression compare. */
	public void setGeneModels(ArrayList<String> geneModels) {
		if (expression != null) {
			expression.setGeneModels(geneModels);
		}
	}

	boolean matches(Record record) {
		return !enabled || expression == null || expression.matches(record);
	}

	/** True when an enabled part of the filter compares the key. */
	static boolean uses(Filter filter, String key) {
		if (filter == null || !filter.enabled || filter.expression == null) {
			return false;
		}
		Set<String> keys = new HashSet<String>();
		filter.expression.collectKeys(keys);
		return keys.contains(key);
	}

	@Override
	public String toString() {
		return (name == null ? "" : name + " ") + (expression == null || !enabled ? "{}" : expression.evaluate().toString());
	}
}

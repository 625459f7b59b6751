/*
 * Stand-in for LogicalExpression of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * AND or OR of two conditions (left, right; either may be null), or NOT of the left one (NOT of
 * nothing lets no variant through). Disabled parts set no constraint. A gene model expression compares the genes of the gene models it is
 * given (see Filter.setGeneModels), or of all gene models when it is given none.
 */
public class LogicalExpression extends Expression {

	public enum LogicalOperation {
		AND, OR, NOT
	}

	public Expression left;

	public Expression right;

	private LogicalOperation op = LogicalOperation.AND;

	private boolean geneModel;

	private List<String> geneModels = Collections.emptyList();

	/** A new, enabled expression with no parts; group marks it as shown whole. */
	public LogicalExpression(String name, boolean group) {
		super(name, group, true);
	}

	LogicalExpression(String name, LogicalOperation op, Expression left, Expression right) {
		super(name, false, true);
		this.op = op;
		this.left = left;
		this.right = right;
	}

	public LogicalOperation getOp() {
		return op;
	}

	public void setOp(LogicalOperation op) {
		this.op = op;
	}

	public void setLeft(Expression left) {
		this.left = left;
	}

	public boolean getGeneModel() {
		return geneModel;
	}

	public void setGeneModel(boolean geneModel) {
		this.geneModel = geneModel;
	}

	private Record view(final Record record) {
		if (!geneModel || geneModels.isEmpty()) {
			return record;
		}
		return new Record() {
			@Override
			public List<String> valuesOf(String key) {
				if (!Variant.KEY_GENES.equals(key)) {
					return record.valuesOf(key);
				}
				List<String> genes = new ArrayList<String>();
				for (String model : geneModels) {
					genes.addAll(record.valuesOf(FilterKey.makeAnnotationKey(model, "g")));
				}
				return genes;
			}
		};
	}

	@Override
	boolean matches(Record record) {
		if (!getEnabled()) {
			return true;
		}
		Record seen = view(record);
		if (op == LogicalOperation.NOT) {
			return left != null && !left.matches(seen);
		}
		boolean constrained = false;
		for (Expression part : parts()) {
			if (!part.constrains()) {
				continue;
			}
			boolean result = part.matches(seen);
			if (op == LogicalOperation.AND && !result) {
				return false;
			}
			if (op == LogicalOperation.OR && result) {
				return true;
			}
			constrained = true;
		}
		return op == LogicalOperation.AND || !constrained;
	}

	@Override
	boolean constrains() {
		if (!getEnabled()) {
			return false;
		}
		if (op == LogicalOperation.NOT) {
			return true;
		}
		for (Expression part : parts()) {
			if (part.constrains()) {
				return true;
			}
		}
		return false;
	}

	private List<Expression> parts() {
		List<Expression> parts = new ArrayList<Expression>();
		if (left != null) {
			parts.add(left);
		}
		if (right != null) {
			parts.add(right);
		}
		return parts;
	}

	@Override
	void collectKeys(Set<String> keys) {
		if (getEnabled()) {
			for (Expression part : parts()) {
				part.collectKeys(keys);
			}
		}
	}

	@Override
	void setEnabledFor(String expressionName, boolean enabled) {
		if (expressionName != null && expressionName.equals(getName())) {
			setEnabled(enabled);
		}
		for (Expression part : parts()) {
			part.setEnabledFor(expressionName, enabled);
		}
	}

	@Override
	void setValueFor(String key, Object value) {
		for (Expression part : parts()) {
			part.setValueFor(key, value);
		}
	}

	@Override
	void setGeneModels(List<String> models) {
		if (geneModel) {
			geneModels = new ArrayList<String>(models);
		}
		for (Expression part : parts()) {
			part.setGeneModels(models);
		}
	}

	@Override
	public JsonObject evaluate() {
		if (!getEnabled()) {
			return new JsonObject();
		}
		JsonArray conditions = new JsonArray();
		for (Expression part : parts()) {
			JsonObject condition = part.evaluate();
			if (geneModel && !geneModels.isEmpty()) {
				condition = expandGenes(condition);
			}
			if (condition.size() > 0) {
				conditions.add(condition);
			}
		}
		JsonObject result = new JsonObject();
		if (op == LogicalOperation.NOT) {
			if (conditions.size() == 0) {
				JsonObject nothing = new JsonObject();
				nothing.addProperty("$exists", false);
				result.add("_id", nothing);
			} else {
				result.add("$nor", conditions);
			}
			return result;
		}
		if (conditions.size() == 1) {
			return conditions.get(0).getAsJsonObject();
		}
		if (conditions.size() > 1) {
			result.add(op == LogicalOperation.OR ? "$or" : "$and", conditions);
		}
		return result;
	}

	private JsonObject expandGenes(JsonObject condition) {
		if (!condition.has(Variant.KEY_GENES)) {
			return condition;
		}
		JsonArray either = new JsonArray();
		for (String model : geneModels) {
			JsonObject copy = new JsonObject();
			copy.add(FilterKey.makeAnnotationKey(model, "g"), condition.get(Variant.KEY_GENES));
			either.add(copy);
		}
		JsonObject result = new JsonObject();
		result.add("$or", either);
		return result;
	}

	@Override
	JsonObject describe() {
		JsonObject description = new JsonObject();
		description.addProperty("name", getName());
		description.addProperty("group", getGroup());
		description.addProperty("enabled", getEnabled());
		description.addProperty("op", op.name());
		description.addProperty("geneModel", geneModel);
		if (left != null) {
			description.add("left", left.describe());
		}
		if (right != null) {
			description.add("right", right.describe());
		}
		return description;
	}

	/** The expression that describe gave. */
	static LogicalExpression read(JsonObject description) {
		LogicalExpression expression = new LogicalExpression(SimpleExpression.text(description, "name"),
				description.get("group").getAsBoolean());
		expression.setEnabled(description.get("enabled").getAsBoolean());
		expression.op = LogicalOperation.valueOf(description.get("op").getAsString());
		expression.geneModel = description.get("geneModel").getAsBoolean();
		if (description.has("left")) {
			expression.left = Expression.read(description.getAsJsonObject("left"));
		}
		if (description.has("right")) {
			expression.right = Expression.read(description.getAsJsonObject("right"));
		}
		return expression;
	}

	@Override
	public String toString() {
		return getName() + " " + evaluate();
	}
}

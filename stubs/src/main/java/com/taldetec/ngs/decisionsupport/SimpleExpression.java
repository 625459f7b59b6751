/*
 * Stand-in for SimpleExpression of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A comparison of one value of a variant (its key) with the expression's value. A variant that
 * has no value for the key passes only when includeMissing is set. For IN and NIN, a value "*"
 * means any value at all, a [from, to] pair of numbers a range (whose bounds count only when
 * includeBoundaries is set) and any other list a set of values. A TOGGLE expression tests whether
 * the variant has the key at all: ON keeps those that have it, OFF those that do not. Text
 * compares without case, and chromosomes by their number.
 */
public class SimpleExpression extends Expression {

	public enum SimpleOperation {
		EQ, NE, LT, LE, GT, GE, IN, NIN
	}

	public String key;

	public SimpleOperation op = SimpleOperation.EQ;

	public ValueType type;

	public Object value;

	public boolean includeMissing;

	public boolean includeBoundaries = true;

	private String src;

	private boolean addInNotInOptions;

	private boolean enableIncludeMissingOption;

	/** A new, disabled expression; group marks it as shown whole. */
	public SimpleExpression(String name, boolean group) {
		super(name, group, false);
	}

	SimpleExpression(String name, String key, ValueType type, SimpleOperation op, Object value, boolean enabled) {
		super(name, false, enabled);
		this.key = key;
		this.type = type;
		this.op = op;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public SimpleOperation getOp() {
		return op;
	}

	public void setOp(SimpleOperation op) {
		this.op = op;
	}

	public ValueType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	/** Sets the compared value: a text, a number, a toggle state or a list of them. */
	public void setValue(Object value) {
		this.value = value instanceof List ? new ArrayList<Object>((List<?>) value) : value;
	}

	/** The name of the annotation source the key belongs to, or null for a value of the variant itself. */
	public String getSrc() {
		return src;
	}

	void setSrc(String src) {
		this.src = src;
	}

	/** True when users choose between "in" and "not in" for this expression. */
	public boolean getAddInNotInOptions() {
		return addInNotInOptions;
	}

	void setAddInNotInOptions(boolean addInNotInOptions) {
		this.addInNotInOptions = addInNotInOptions;
	}

	/** True when users may choose whether variants without a value pass. */
	public boolean getEnableIncludeMissingOption() {
		return enableIncludeMissingOption;
	}

	public void setEnableIncludeMissingOption(boolean enableIncludeMissingOption) {
		this.enableIncludeMissingOption = enableIncludeMissingOption;
	}

	private boolean isRange() {
		if (!(value instanceof List) || ((List<?>) value).size() != 2) {
			return false;
		}
		for (Object bound : (List<?>) value) {
			if (Values.number(bound) == null) {
				return false;
			}
		}
		return type == ValueType.NUMERIC || type == null;
	}

	private boolean isToggle() {
		return type == ValueType.TOGGLE || value instanceof ToggleState;
	}

	@Override
	boolean matches(Record record) {
		if (!getEnabled() || key == null) {
			return true;
		}
		List<String> values = record.valuesOf(key);
		if (isToggle()) {
			boolean present = !values.isEmpty();
			return ToggleState.OFF.equals(toggle()) ? !present : present;
		}
		if (value == null) {
			return true;
		}
		if (values.isEmpty()) {
			return includeMissing;
		}
		switch (op) {
		case EQ:
			return anyEquals(values, value);
		case NE:
			return !anyEquals(values, value);
		case IN:
			if ("*".equals(value)) {
				return true;
			}
			if (isRange()) {
				for (String v : values) {
					if (inRange(v)) {
						return true;
					}
				}
				return false;
			}
			return anyIn(values);
		case NIN:
			if ("*".equals(value)) {
				return false;
			}
			if (isRange()) {
				for (String v : values) {
					if (inRange(v)) {
						return false;
					}
				}
				return true;
			}
			return !anyIn(values);
		default:
			Double limit = Values.number(value);
			if (limit == null) {
				return false;
			}
			for (String v : values) {
				Double number = Values.number(v);
				if (number != null && compare(number, limit)) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	boolean constrains() {
		return getEnabled() && key != null && (value != null || isToggle());
	}

	private ToggleState toggle() {
		if (value instanceof ToggleState) {
			return (ToggleState) value;
		}
		return value != null && "OFF".equalsIgnoreCase(value.toString()) ? ToggleState.OFF : ToggleState.ON;
	}

	private boolean compare(double number, double limit) {
		switch (op) {
		case LT:
			return number < limit;
		case LE:
			return number <= limit;
		case GT:
			return number > limit;
		default:
			return number >= limit;
		}
	}

	private boolean inRange(String v) {
		Double number = Values.number(v);
		if (number == null) {
			return false;
		}
		double from = Values.number(((List<?>) value).get(0));
		double to = Values.number(((List<?>) value).get(1));
		return includeBoundaries ? number >= from && number <= to : number > from && number < to;
	}

	private boolean anyIn(List<String> values) {
		List<?> wanted = value instanceof List ? (List<?>) value : Collections.singletonList(value);
		for (Object target : wanted) {
			if (anyEquals(values, target)) {
				return true;
			}
		}
		return false;
	}

	private boolean anyEquals(List<String> values, Object target) {
		for (String v : values) {
			if (same(v, target)) {
				return true;
			}
		}
		return false;
	}

	private boolean same(String v, Object target) {
		if (target == null) {
			return false;
		}
		if (Variant.KEY_CHROMOSOME.equals(key)) {
			int number = Chromosomes.number(target.toString());
			return number != 0 ? number == Chromosomes.number(v) : Chromosomes.same(v, target.toString());
		}
		if (target instanceof Number) {
			Double number = Values.number(v);
			return number != null && number.doubleValue() == ((Number) target).doubleValue();
		}
		return v.equalsIgnoreCase(target.toString());
	}

	@Override
	void collectKeys(Set<String> keys) {
		if (getEnabled() && key != null) {
			keys.add(key);
		}
	}

	@Override
	void setEnabledFor(String expressionName, boolean enabled) {
		if (expressionName != null && expressionName.equals(getName())) {
			setEnabled(enabled);
		}
	}

	@Override
	void setValueFor(String valueKey, Object newValue) {
		if (valueKey != null && valueKey.equals(key)) {
			setValue(newValue);
		}
	}

	@Override
	void setGeneModels(List<String> models) {
		// a simple expression compares one key and has no gene models of its own
	}

	private static JsonElement json(Object object) {
		if (object == null) {
			return JsonNull.INSTANCE;
		}
		if (object instanceof List) {
			JsonArray array = new JsonArray();
			for (Object item : (List<?>) object) {
				array.add(json(item));
			}
			return array;
		}
		if (object instanceof Number) {
			return new JsonPrimitive((Number) object);
		}
		if (object instanceof Boolean) {
			return new JsonPrimitive((Boolean) object);
		}
		return new JsonPrimitive(object.toString());
	}

	private static JsonObject condition(String key, String operator, JsonElement operand) {
		JsonObject test = new JsonObject();
		test.add(operator, operand);
		JsonObject condition = new JsonObject();
		condition.add(key, test);
		return condition;
	}

	@Override
	public JsonObject evaluate() {
		if (!getEnabled() || key == null || (value == null && !isToggle())) {
			return new JsonObject();
		}
		JsonObject condition;
		if (isToggle()) {
			return condition(key, "$exists", new JsonPrimitive(!ToggleState.OFF.equals(toggle())));
		}
		switch (op) {
		case EQ:
			condition = new JsonObject();
			condition.add(key, json(value));
			break;
		case NE:
			condition = condition(key, "$ne", json(value));
			break;
		case LT:
			condition = condition(key, "$lt", json(value));
			break;
		case LE:
			condition = condition(key, "$lte", json(value));
			break;
		case GT:
			condition = condition(key, "$gt", json(value));
			break;
		case GE:
			condition = condition(key, "$gte", json(value));
			break;
		case IN:
			if ("*".equals(value)) {
				condition = condition(key, "$exists", new JsonPrimitive(true));
			} else if (isRange()) {
				JsonObject test = new JsonObject();
				test.add(includeBoundaries ? "$gte" : "$gt", json(((List<?>) value).get(0)));
				test.add(includeBoundaries ? "$lte" : "$lt", json(((List<?>) value).get(1)));
				condition = new JsonObject();
				condition.add(key, test);
			} else {
				condition = condition(key, "$in", json(value instanceof List ? value : Collections.singletonList(value)));
			}
			break;
		default:
			if ("*".equals(value)) {
				return condition(key, "$exists", new JsonPrimitive(false));
			} else if (isRange()) {
				JsonArray either = new JsonArray();
				either.add(condition(key, includeBoundaries ? "$lt" : "$lte", json(((List<?>) value).get(0))));
				either.add(condition(key, includeBoundaries ? "$gt" : "$gte", json(((List<?>) value).get(1))));
				condition = new JsonObject();
				condition.add("$or", either);
			} else {
				condition = condition(key, "$nin", json(value instanceof List ? value : Collections.singletonList(value)));
			}
		}
		if (includeMissing) {
			JsonArray either = new JsonArray();
			either.add(condition);
			either.add(condition(key, "$exists", new JsonPrimitive(false)));
			JsonObject withMissing = new JsonObject();
			withMissing.add("$or", either);
			return withMissing;
		}
		return condition;
	}

	@Override
	JsonObject describe() {
		JsonObject description = new JsonObject();
		description.addProperty("name", getName());
		description.addProperty("group", getGroup());
		description.addProperty("enabled", getEnabled());
		description.addProperty("key", key);
		description.addProperty("op", op == null ? null : op.name());
		description.addProperty("type", type == null ? null : type.name());
		description.add("value", json(value));
		description.addProperty("includeMissing", includeMissing);
		description.addProperty("includeBoundaries", includeBoundaries);
		description.addProperty("src", src);
		description.addProperty("addInNotInOptions", addInNotInOptions);
		description.addProperty("enableIncludeMissingOption", enableIncludeMissingOption);
		return description;
	}

	/** The expression that describe gave. */
	static SimpleExpression read(JsonObject description) {
		SimpleExpression expression = new SimpleExpression(text(description, "name"),
				description.get("group").getAsBoolean());
		expression.setEnabled(description.get("enabled").getAsBoolean());
		expression.key = text(description, "key");
		String op = text(description, "op");
		expression.op = op == null ? null : SimpleOperation.valueOf(op);
		String type = text(description, "type");
		expression.type = type == null ? null : ValueType.valueOf(type);
		expression.setValue(value(description.get("value")));
		if (expression.type == ValueType.TOGGLE && expression.value != null) {
			expression.value = ToggleState.valueOf(expression.value.toString());
		}
		expression.includeMissing = description.get("includeMissing").getAsBoolean();
		expression.includeBoundaries = description.get("includeBoundaries").getAsBoolean();
		expression.src = text(description, "src");
		expression.addInNotInOptions = description.get("addInNotInOptions").getAsBoolean();
		expression.enableIncludeMissingOption = description.get("enableIncludeMissingOption").getAsBoolean();
		return expression;
	}

	static String text(JsonObject description, String name) {
		JsonElement element = description.get(name);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private static Object value(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonArray()) {
			List<Object> values = new ArrayList<Object>();
			for (JsonElement item : element.getAsJsonArray()) {
				values.add(value(item));
			}
			return values;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			String number = primitive.getAsString();
			if (number.contains(".") || number.contains("e") || number.contains("E")) {
				return primitive.getAsDouble();
			}
			return primitive.getAsLong();
		}
		return primitive.getAsString();
	}

	@Override
	public String toString() {
		return getName() + " " + evaluate();
	}
}

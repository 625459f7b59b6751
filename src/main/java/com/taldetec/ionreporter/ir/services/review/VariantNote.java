package com.taldetec.ionreporter.ir.services.review;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.taldetec.ngs.ver.entities.Container;

import java.util.Date;

/**
 * A user comment on a variant: its id ("variantId#n"), message, the ids of the users who created
 * and last updated it, and when. It is kept in the variome's comment array in its text form,
 * toString(), a JSON object, and read back with VariantNote(String). A stored text that is not
 * such an object is read as a note whose message is the whole text.
 */
public class VariantNote {

	private static final String ID = "id";
	private static final String MESSAGE = "message";
	private static final String CREATED_BY = "createdBy";
	private static final String UPDATED_BY = "updatedBy";
	private static final String CREATED_ON = "createdOn";
	private static final String UPDATED_ON = "updatedOn";

	private String id;

	private String message;

	private String createdByUserId;

	private String updatedByUserId;

	private Date createdOn;

	private Date updatedOn;

	/**
	 * The container of the variant; not part of the stored text.
	 */
	private Container container;

	public VariantNote(String id, String message, String createdByUserId, String updatedByUserId,
			Date createdOn, Date updatedOn) {
		this.id = id;
		this.message = message;
		this.createdByUserId = createdByUserId;
		this.updatedByUserId = updatedByUserId;
		this.createdOn = createdOn;
		this.updatedOn = updatedOn;
	}

	/**
	 * Reads a note from its stored text (see toString).
	 */
	public VariantNote(String storedNote) {
		JsonObject json = parse(storedNote);
		if (json == null) {
			this.message = storedNote;
			return;
		}
		this.id = getString(json, ID);
		this.message = getString(json, MESSAGE);
		this.createdByUserId = getString(json, CREATED_BY);
		this.updatedByUserId = getString(json, UPDATED_BY);
		this.createdOn = getDate(json, CREATED_ON);
		this.updatedOn = getDate(json, UPDATED_ON);
	}

	private static JsonObject parse(String storedNote) {
		if (storedNote == null) {
			return null;
		}
		String text = storedNote.trim();
		if (!text.startsWith("{")) {
			return null;
		}
		try {
			JsonElement element = JsonParser.parseString(text);
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (JsonParseException e) {
			return null;
		}
	}

	private static String getString(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return (value == null || value.isJsonNull()) ? null : value.getAsString();
	}

	private static Date getDate(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return (value == null || value.isJsonNull()) ? null : new Date(value.getAsLong());
	}

	/**
	 * @return the stored text of this note: a JSON object of id, message, user ids and dates (as
	 *         milliseconds)
	 */
	@Override
	public String toString() {
		JsonObject json = new JsonObject();
		json.addProperty(ID, id);
		json.addProperty(MESSAGE, message);
		json.addProperty(CREATED_BY, createdByUserId);
		json.addProperty(UPDATED_BY, updatedByUserId);
		if (createdOn != null) {
			json.addProperty(CREATED_ON, createdOn.getTime());
		}
		if (updatedOn != null) {
			json.addProperty(UPDATED_ON, updatedOn.getTime());
		}
		return json.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreatedByUserId() {
		return createdByUserId;
	}

	public void setCreatedByUserId(String createdByUserId) {
		this.createdByUserId = createdByUserId;
	}

	public String getUpdatedByUserId() {
		return updatedByUserId;
	}

	public void setUpdatedByUserId(String updatedByUserId) {
		this.updatedByUserId = updatedByUserId;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public Date getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
}

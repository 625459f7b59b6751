/*
 * Flattens the parameter sections of three variant-caller tools into a string map, like the plan
 * reader, but here the JSON root holds those sections directly, with no plan, version or choice
 * nesting. The caller sets the file path and turns processRequest on; readJsonPlan then fills
 * parameterValues with keys prefixed "vc.tvc.", "vc.fb." or "vc.lia.", and
 * getValueFromFactoryShippedPlan reads them back. JSON null parameters are stored as null entries
 * instead of being skipped.
 */
package com.taldetec.ionreporter.ir.services.ampliseq.services.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.taldetec.ionreporter.ir.services.util.Util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class FactoryShippedParameterReader {

	private Logger logger = Logger.getLogger(FactoryShippedParameterReader.class);
	private String filePath;	
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * While false, readJsonPlan does nothing and lookups return null.
	 */
	private boolean processRequest;

	public boolean isProcessRequest() {
		return processRequest;
	}

	public void setProcessRequest(boolean processRequest) {
		this.processRequest = processRequest;
	}

	//values from json file
	private Map<String, String> parameterValues;

	public FactoryShippedParameterReader(){
		setProcessRequest(false);
		parameterValues =  new HashMap<String, String>();
	}

	/**
	 * Failures of the three caught exception types are logged but not rethrown, so entries stored
	 * before the failure stay in the map.
	 */
	public void readJsonPlan(){
		logger.info("Reading json plan file :: at location ::"+filePath);
		//fetch variant caller values from the json file
		if(isProcessRequest()) {
			try {
				String jsonData = new String(Files.readAllBytes(Paths.get(filePath)));

				Properties versionProperties = Util.getVersionProperties();
				// Key names come from the version properties and fall back to the literals shown.
				String planVersionJsonKey40tvc = versionProperties.getProperty("factoryShipped.services.plan.version.4.0.tvc.json.key", "torrent_variant_caller");
				String planVersionJsonKey40fb = versionProperties.getProperty("factoryShipped.services.plan.version.4.0.fb.json.key", "freebayes");
				String planVersionJsonKey40lia = versionProperties.getProperty("factoryShipped.services.plan.version.4.0.lia.json.key", "long_indel_assembler");
				
				logger.info("readJsonPlan - planVersionJsonKey40tvc - "+planVersionJsonKey40tvc);
				logger.info("readJsonPlan - planVersionJsonKey40fb - "+planVersionJsonKey40fb);
				logger.info("readJsonPlan - planVersionJsonKey40lia - "+planVersionJsonKey40lia);
				
				// The root must be a JSON object; a non-object root throws IllegalStateException,
				// which is not caught here.
				JsonObject objectJsonObject = new JsonParser().parse(jsonData).getAsJsonObject();
				logger.info("Found variant caller in Json file for 4.0.");
				// Calling getAsJsonObject on a JsonObject returns that same object, so the tool
				// sections are looked up on the root.
				JsonObject vcObject = objectJsonObject.getAsJsonObject();
				JsonElement tvcJsonElement = vcObject.get(planVersionJsonKey40tvc);
				JsonElement fbJsonElement = vcObject.get(planVersionJsonKey40fb);
				JsonElement liaJsonElement = vcObject.get(planVersionJsonKey40lia);
				
				// A section that is missing or JSON null only logs a warning; the other two
				// sections are still processed.
				if (tvcJsonElement != null && !(tvcJsonElement instanceof JsonNull)) {
					logger.info("Found torrent variant caller section. Fetching map of paramerters..");
					JsonObject tvcObject = tvcJsonElement.getAsJsonObject();
					// Jackson turns nested objects into maps and arrays into lists, and their
					// toString forms become the stored values.
					Map<String, Object> map = new ObjectMapper().readValue(tvcObject.toString(),new TypeReference<HashMap<String, Object>>(){});	
					mapHelper(map,"vc.tvc.");
				} else {
					logger.warn("No torrent variant caller seciton found in Json file..");
				}
			
				if (fbJsonElement != null && !(fbJsonElement instanceof JsonNull)) {
					logger.info("Found freebayes section. Fetching map of paramerters..");
					JsonObject fbObject = fbJsonElement.getAsJsonObject();
					Map<String, Object> map = new ObjectMapper().readValue(fbObject.toString(),new TypeReference<HashMap<String, Object>>(){});
					mapHelper(map,"vc.fb.");
				} else {
					logger.warn("No freebayes seciton found in Json file..");
				}

				if (liaJsonElement != null && !(liaJsonElement instanceof JsonNull)) {
					logger.info("Found long indel assembler section. Fetching map of paramerters..");
					JsonObject liaObject = liaJsonElement.getAsJsonObject();
					Map<String, Object> map = new ObjectMapper().readValue(liaObject.toString(),new TypeReference<HashMap<String, Object>>(){});
					mapHelper(map,"vc.lia.");
				} else {
					logger.warn("No long indel assembler seciton found in Json file..");
				}	
			}catch (JsonSyntaxException e) {
				logger.error("Failed to parse json with exception JsonSyntaxException :: ", e);
			}catch (JsonIOException e) {
				logger.error("Failed to parse json with exception JsonIOException :: ", e);
			}catch (IOException e) {
				logger.error("Failed to parse json with exception IOException :: ", e);
			}
		}
	}

	/**
	 * Every entry is passed on, including those with null values, so a JSON null overwrites an
	 * earlier value with a null entry.
	 */
	private void mapHelper(Map<String, Object> map, String prefix) {
		if(map != null && map.size()>0){
            Set<String> keys = map.keySet();
            for(String key : keys){
                Object value = map.get(key);
                addModuleIniKeyValue(key,value, prefix);
            }
        }
	}

	/**
	 * Underscores become dots. For example, "hp_max_length" under "vc.fb." becomes
	 * "vc.fb.hp.max.length". A null value is stored as null, and a lookup of it looks the same as
	 * a missing key.
	 */
	private void addModuleIniKeyValue(String key, Object value, String prefix) {
		String iniKey = prefix+key.replaceAll("_", ".");
		logger.info("Adding key :: "+iniKey +":: with value ::"+value);
		parameterValues.put(iniKey, value == null ? null : value.toString());
	}

	/**
	 * Returns null when processing is off, when the key is null, when the key is absent, or when
	 * the stored value is null.
	 */
	public String getValueFromFactoryShippedPlan(String key) {
		String value = null;
		if(isProcessRequest()) {
			logger.info("Inside getValueFromFactoryShippedPlan");
			if(null != key && null != parameterValues){
				value = parameterValues.get(key);
			}
			logger.info("Value from factoryShipped is ::"+value);
		}
		return value;
	}
}

/*
 * Reads a JSON plan file and flattens the parameter sections of three variant-caller tools into
 * one string map that callers query by dotted key. Before calling readJsonPlan, the caller sets
 * the file path, the configuration-choice key and the version key, and sets processRequest to
 * true. While processRequest is false, readJsonPlan does nothing and getValueFromAmpliseqPlan
 * returns null. readJsonPlan walks from plan to version, then to configuration choices, the chosen
 * choice and the variant caller. It passes each tool section to mapHelper, which stores entries
 * through addModuleIniKeyValue under a tool-specific prefix. Entries build up in a single map, so
 * a later read overwrites any equal keys.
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

public class AmpliseqParameterReader {

	private Logger logger = Logger.getLogger(AmpliseqParameterReader.class);
	private String filePath;	
	/**
	 * Name of the single entry read from the configuration-choices object.
	 */
	private String trccKey;
	/**
	 * Key of the version block inside the plan object; readJsonPlan reads it without checking it
	 * for null.
	 */
	private String version;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setTrccKey(String trccKey){
        this.trccKey = trccKey;
    }

	public void setVersion(String version){
        this.version = version;
    }

	/**
	 * Gate for both readJsonPlan and getValueFromAmpliseqPlan; while false, neither touches the
	 * file or the map.
	 */
	private boolean processRequest;

	public boolean isProcessRequest() {
		return processRequest;
	}

	public void setProcessRequest(boolean processRequest) {
		this.processRequest = processRequest;
	}

	//values from json file
	private Map<String, String> parameterValues =  new HashMap<String, String>();

	/**
	 * Starts with processing off, so a caller must opt in before any read or lookup takes effect.
	 */
	public AmpliseqParameterReader(){
		setProcessRequest(false);
	}

	/**
	 * Returns early with a warning when the version, configuration-choices, chosen-choice or
	 * variant-caller element is absent or JSON null. Read and parse failures of the three caught
	 * types are logged but not rethrown, and entries already stored in the map stay.
	 */
	public void readJsonPlan(){
		logger.info("Reading json plan file :: at location ::"+filePath);

		logger.info("input target region configuration choice::"+trccKey);

		//fetch values from configuration choice
		if(isProcessRequest()) {
			try {
				// Reads the whole file into memory and decodes it with the platform default
				// charset.
				String jsonData = new String(Files.readAllBytes(Paths.get(filePath)));

				// Each JSON key name comes from the version properties; the literal shown is used
				// when the property is not set.
				Properties versionProperties = Util.getVersionProperties();
				String planJsonKey = versionProperties.getProperty("ampliseq.services.plan.json.key", "plan");
				String planVersionJsonKey40cc = versionProperties.getProperty("ampliseq.services.plan.version.4.0.cc.json.key", "configuration_choices");
				String planVersionJsonKey40vc = versionProperties.getProperty("ampliseq.services.plan.version.4.0.vc.json.key", "variant_caller");
				String planVersionJsonKey40tvc = versionProperties.getProperty("ampliseq.services.plan.version.4.0.tvc.json.key", "torrent_variant_caller");
				String planVersionJsonKey40fb = versionProperties.getProperty("ampliseq.services.plan.version.4.0.fb.json.key", "freebayes");
				String planVersionJsonKey40lia = versionProperties.getProperty("ampliseq.services.plan.version.4.0.lia.json.key", "long_indel_assembler");

				logger.info("readJsonPlan - planJsonKey - "+planJsonKey);
				logger.info("readJsonPlan - planVersionJsonKey40 - "+version);
                logger.info("readJsonPlan - planVersionJsonKey40cc - "+planVersionJsonKey40cc);
				logger.info("readJsonPlan - planVersionJsonKey40vc - "+planVersionJsonKey40vc);
				logger.info("readJsonPlan - planVersionJsonKey40tvc - "+planVersionJsonKey40tvc);
				logger.info("readJsonPlan - planVersionJsonKey40fb - "+planVersionJsonKey40fb);
				logger.info("readJsonPlan - planVersionJsonKey40lia - "+planVersionJsonKey40lia);
				
				// The document root and the plan value must be JSON objects; otherwise
				// getAsJsonObject throws IllegalStateException, which this method does not catch.
				JsonObject objectJsonObject = new JsonParser().parse(jsonData).getAsJsonObject();
				JsonObject planJsonObject = objectJsonObject.get(planJsonKey).getAsJsonObject();

                //Selecting JSON 4.0 block
                JsonElement jsonElement40 = planJsonObject.get(version);
                // Gson returns null for a missing key and JsonNull for an explicit JSON null; this
                // check treats both as absent, and the same pattern repeats below.
                if (jsonElement40 != null && !(jsonElement40 instanceof JsonNull)) {
                    //Found section in Json file
                    logger.info("Using 4.0 Block");
                    JsonObject jsonObject40 = jsonElement40.getAsJsonObject();

				    //Selecting target region configuration choice block from config choices
                    JsonElement ccJsonElement = jsonObject40.get(planVersionJsonKey40cc);
                    if (ccJsonElement == null || ccJsonElement instanceof JsonNull) {
                        logger.warn("No configuration choices section found in Json file.. ");
                        return;
                    }
                    JsonObject configurationChoicesJsonObject = ccJsonElement.getAsJsonObject();
                    JsonElement trccJsonElement = configurationChoicesJsonObject.get(trccKey);
                    if (trccJsonElement != null && !(trccJsonElement instanceof JsonNull)) {
                        logger.info("Found :: " + trccKey + " section in Json file for 4.0., Fetching variant caller details..");
                    } else {
                        logger.warn("No target region configuration choice seciton found in Json file.. ");
                        return;
                    }
                    
				    //selecting variant caller from trcc choices
                    JsonObject trccObject = trccJsonElement.getAsJsonObject();
				    JsonElement vcJsonElement = trccObject.get(planVersionJsonKey40vc);
					if (vcJsonElement != null && !(vcJsonElement instanceof JsonNull)) {
						logger.info("Found variant caller in Json file for 4.0.");
					} else {
						logger.warn("No variant caller seciton found in Json file.. ");
						return;
					}
				
					JsonObject vcObject = vcJsonElement.getAsJsonObject();
					// The three tool sections are handled independently: a missing one only logs a
					// warning, and the others are still read.
					JsonElement tvcJsonElement = vcObject.get(planVersionJsonKey40tvc);
					JsonElement fbJsonElement = vcObject.get(planVersionJsonKey40fb);
					JsonElement liaJsonElement = vcObject.get(planVersionJsonKey40lia);
                    
					if (tvcJsonElement != null && !(tvcJsonElement instanceof JsonNull)) {
						logger.info("Found torrent variant caller section. Fetching map of paramerters..");
						JsonObject tvcObject = tvcJsonElement.getAsJsonObject();
						// Converts the section through Jackson into a plain map. Nested objects
						// become maps and arrays become lists, so their toString forms are what
						// get stored.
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
                }
                else{
                    logger.warn("No version 4.0 seciton found in Json file.. ");
                    return;
                }    
  			} catch (JsonSyntaxException e) {
				logger.error("Failed to parse json with exception JsonSyntaxException :: ", e);
			}catch (JsonIOException e) {
				logger.error("Failed to parse json with exception JsonIOException :: ", e);
			}catch (IOException e) {
				logger.error("Failed to parse json with exception IOException :: ", e);
			}
		}
	}

	/**
	 * Entries with a null value are skipped, so a JSON null parameter leaves any earlier value for
	 * that key unchanged.
	 */
	private void mapHelper(Map<String, Object> map, String prefix) {
		if(map != null && map.size()>0){
            Set<String> keys = map.keySet();
            for(String key : keys){
                Object value = map.get(key);
                if (value != null) {
                    addModuleIniKeyValue(key,value, prefix);
                }
            }
        }
	}

	/**
	 * Turns every underscore into a dot. For example, key "min_allele_freq" with prefix "vc.tvc."
	 * becomes "vc.tvc.min.allele.freq". A Jackson number such as 0.1 is stored as "0.1", and true
	 * is stored as "true".
	 */
	private void addModuleIniKeyValue(String key, Object value, String prefix) {
		String iniKey = prefix+key.replaceAll("_", ".");
		logger.info("Adding key :: "+iniKey +":: with value ::"+value.toString());
		parameterValues.put(iniKey, value.toString());
	}

	/**
	 * Returns null when processing is off, when the key is null, or when no entry exists. Keys
	 * must be in the dotted, prefixed form built by addModuleIniKeyValue.
	 */
	public String getValueFromAmpliseqPlan(String key) {
		String value = null;
		if(isProcessRequest()) {
			logger.info("Inside getValueFromAmpliseqPlan");
			if(null != key && null != parameterValues){
				value = parameterValues.get(key);
			}
			logger.info("Value from ampliseq is ::"+value);
		}
		return value;
	}
}

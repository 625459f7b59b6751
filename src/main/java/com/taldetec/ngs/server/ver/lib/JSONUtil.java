/*
 * Reads and writes JSON through one shared Jackson ObjectMapper, which the static block sets up
 * once to ignore properties unknown to the target class. The two file readers check up to ten
 * times, 300 ms apart, for the file to exist before parsing it. The two file writers go through a
 * LineWriter and the default pretty printer. The string methods convert in memory without that
 * formatting.
 */
package com.taldetec.ngs.server.ver.lib;

import com.apldbio.aga.common.utils.LineWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JSONUtil {
	private static Log log = LogFactory.getLog(JSONUtil.class);
	static private ObjectMapper jsonMapper = new ObjectMapper();
	static private JsonFactory jf;
	static {
		// Without this, any JSON property that has no matching field or setter in the target class
		// would make deserialization fail.
		jsonMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		jf = new JsonFactory(); // use default JsonFactory
	}
	
	/**
	 * Waits about 3 seconds at most (10 tries of 300 ms). If the file still does not exist,
	 * readValue runs anyway and its exception reaches the caller.
	 */
	public static Map<String, Object> readMapFromFile(File outputFile) throws Exception {
		// Wait a few times for the file to appear before reading it
		int tries = 10;
		int delay = 300;
		for (int j = 0; j < tries; j++) {
			if (!outputFile.exists()) {
				Thread.sleep(delay);
			} else
				break;
		}
		return jsonMapper.readValue(outputFile, new HashMap<String, Object>().getClass());
	}

	/**
	 * Unlike writeObjectToFile, this method does not create missing parent directories. The writer
	 * is closed in finally even when serialization throws.
	 */
	public static void writeMapToFile(File ini, Map<String, Object> map) throws Exception {
		LineWriter pw = new LineWriter(ini);
		try {
			JsonGenerator jg = jf.createJsonGenerator(pw);
			jg.useDefaultPrettyPrinter();
			jsonMapper.writeValue(jg, map);
			pw.flush();
		} finally {
			pw.close();
		}
	}

	public static <T> T readObjectFromFile(File outputFile, Class<T> klass) throws Exception {
		// Wait a few times for the file to appear before reading it
		int tries = 10;
		int delay = 300;
		for (int j = 0; j < tries; j++) {
			log.debug("Check that file exists");
			if (!outputFile.exists()) {
				Thread.sleep(delay);
			} else
				break;
		}
		log.debug("Read the object");
		log.debug("Using " + jsonMapper.getClass().getName());
		T value = jsonMapper.readValue(outputFile, klass);
		log.debug("Return it");
		return value;
	}
	
	public static void writeObjectToFile(File file, Object object) throws Exception {
		log.debug("Make directory");
		File parent = file.getParentFile();
		if (parent != null)
			parent.mkdirs();
		// Declared before the try so that finally can reach it. It is null-checked there because
		// the LineWriter constructor may throw before the assignment.
		LineWriter pw = null;
		try {
			log.debug("Create LineWriter");
			pw = new LineWriter(file);
			log.debug("Create JsonGenerator");
			JsonGenerator jg = jf.createJsonGenerator(pw);
			jg.useDefaultPrettyPrinter();
			log.debug("Write value");
			jsonMapper.writeValue(jg, object);
			log.debug("Flush");
			pw.flush();
		} finally {
			log.debug("Close");
			if (pw != null)
				pw.close();
		}
	}
	
	public static String getJSON(Object object) throws Exception {
		return jsonMapper.writeValueAsString(object);
	}

	public static <T> T getObject(String json, Class<T> type) throws Exception {
		return jsonMapper.readValue(json, type);
	}
}

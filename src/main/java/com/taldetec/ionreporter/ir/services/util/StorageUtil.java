/*
 * Reads an organization name and a user name from a storage file path and opens the EasyStorage
 * set up from the configuration file for them. Both names come from splitFilePath, so each of the
 * three getters parses the path afresh.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EZStorageFactory;
import com.taldetec.ngs.ezstorage.EasyStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class StorageUtil {
	
	public static EasyStorage getEasyStorage(String filePath) {
		final EZSConfig config = EZSConfig.fromFile();
		final EZStorageFactory factory = EZStorageFactory.getFactory(config);
		factory.setOrganizationName(getOrganizationName(filePath));
		factory.setUserName(getUserName(filePath));
		return factory.getStorage();
	}
	
	public static String getOrganizationName(String filePath) {
		String[] splitFilePath = splitFilePath(filePath);
		// With assertions off, an empty split result fails on the index instead.
		assert splitFilePath.length > 0;
		return splitFilePath[0];
	}
	
	/**
	 * Walks the path from the root, skips components until "IR" or "shared", then until "data",
	 * and keeps the next two; for /x/IR/data/org1/user1/f.txt this gives ["org1", "user1"], and a
	 * path without those markers gives an empty array.
	 */
	public static String[] splitFilePath(String filePath) {
		// getParentFile walks from the leaf upward, so the stack pops components root first.
		final Stack<String> fields = new Stack<String>();
		File left = new File(filePath);
		while(left != null) {
			fields.push(left.getName());
			left = left.getParentFile();
		}
		
		final List<String> parts = new ArrayList<String>();
		int state = 0;
		int counter = 0;
		while(!fields.isEmpty()) {
			String field = fields.pop();
			switch(state) {
			case 0:
				// looking for 'IR' or 'shared'
				if("IR".equals(field) || "shared".equals(field))
					state = 1;
				continue;
			case 1: 
				// looking for 'data'
				if("data".equals(field) && state != 0)
					state = 2;
				continue;
			// counter counts the kept components; the third and any later one are skipped.
			case 2:
				// only the first two fields after 'data' are kept
				if (counter > 1)
					continue;
				break;
			default:
				break;
			}
			
			parts.add(field);
			++counter;
		}
		
		return parts.toArray(new String[parts.size()]);
	}
	
	public static String getUserName(String filePath) {
		String[] splitFilePath = splitFilePath(filePath);
		assert splitFilePath.length > 1;
		return splitFilePath[1];
	}
}

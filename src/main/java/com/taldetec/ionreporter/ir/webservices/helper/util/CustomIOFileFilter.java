package com.taldetec.ionreporter.ir.webservices.helper.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A custom implementation of the FileFilter interface
 *
 */

public class CustomIOFileFilter implements FileFilter {

	/**
	 * The filter keeps state: patterns registered as find-once are removed after their first
	 * match, so reusing an instance gives different results.
	 */
	private List<String> ends = new ArrayList<String>();
	private Set<String> findOnce = new HashSet<String>();
	private boolean findDirectories;
	private String containsString;
	private Set<String> contains = new HashSet<String>();

	@Override
	public boolean accept(File file) {
		boolean toAccept = false;
		String used = null;
		boolean usingContains = false;
		// No break here, so when several endings match, the last one in the list is recorded as
		// the one used.
		for(String end: ends)
		if(file.getName().endsWith(end)) {
			toAccept = true;
			used = end;
		}
		if(!toAccept) {
			// The single containsString is tried before the contains set, and the set is only
			// tried when containsString does not match.
			if(containsString != null && file.getName().contains(containsString)) {
				toAccept = true;
				used = containsString;
				usingContains = true;
			} else {
				for(String substring: contains) {
					if(file.getName().contains(substring)) {
						toAccept = true;
						used = substring;
						usingContains = true;
						break;
					}
				}
			}
		}
		// A name match is still rejected when the file's directory-ness differs from
		// findDirectories.
		if(toAccept && file.isDirectory() != findDirectories) toAccept = false;
		// Patterns registered to be found once are dropped after their first match
		if(toAccept && findOnce.contains(used)) {
			if(usingContains) {
				if(used.equals(containsString))
					containsString = null;
				else
					contains.remove(used);
			} else {
				ends.remove(used);
			}
		}
		return toAccept;
	}

	/**
	 * Set if files or directories should be found. Defaults to only files, i.e. false. 
	 * If set to true, only directories will be found
	 * @param findDirectories
	 */
	public void setFindDirectories(boolean findDirectories) {
		this.findDirectories = findDirectories;
	}

	/**
	 * Accept file names ending with this string
	 * @param endsWithString
	 */
	public void setEndsWithString(String endsWithString) {
		this.ends.add(endsWithString);
	}

	/**
	 * Set file names having this string in them
	 * @param containsString
	 */
	public void setContainsString(String containsString) {
		// Replaces any earlier value; only one string is held here, unlike findContains.
		this.containsString = containsString;
	}

	/**
	 * Set files ending in any of the strings in this array
	 * @param endsWithStrings
	 */
	public void setEndsWithStrings(String[] endsWithStrings) {
		for(String s: endsWithStrings)
			this.ends.add(s);
	}


	/**
	 * Accept files ending with any of the strings given
	 * @param ends
	 */
	public void findEndsWith(String... ends) {
		for(String end: ends)
			this.ends.add(end);
	}

	/**
	 * Accept files ending with any of the strings given; each ending is only matched once
	 * @param ends
	 */
	public void findEndsWithOnce(String... ends) {
		// Endings are not added twice, so removing one after its first match leaves no other copy
		// that could still match.
		for(String end: ends) {
			if(!this.ends.contains(end))
				this.ends.add(end);
			findOnce.add(end);
		}
	}

	public void findContains(String... contains) {
		for(String substring: contains)
			this.contains.add(substring);
	}

}

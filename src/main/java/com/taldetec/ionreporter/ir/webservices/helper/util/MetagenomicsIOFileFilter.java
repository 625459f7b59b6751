/*
 * Decides per file whether it passes a name filter: the name must end with or contain a configured
 * pattern, and a flag can let every directory through regardless of its name. Setters store the
 * patterns and the flag, and accept reads them on each call.
 */
package com.taldetec.ionreporter.ir.webservices.helper.util;

import java.io.File;
import java.io.FileFilter;

/**
 * A custom implementation of the FileFilter interface
 *
 */

public class MetagenomicsIOFileFilter implements FileFilter {

	/**
	 * Only the first pattern that is set is consulted: endsWithString, then containsString, then
	 * endsWithStrings.
	 */
	private String endsWithString;
	private String containsString;
	private String[] endsWithStrings;
	/**
	 * When true, any directory passes under whichever pattern branch is active; when false, a
	 * directory must match the pattern by name like a file.
	 */
	private boolean isDirectory;

	@Override
	public boolean accept(File file) {
		boolean toAccept = false;

		if(null != endsWithString) {
			if (file.isDirectory() && isDirectory) {
				toAccept = true;
			} else if (file.getName().endsWith(endsWithString)) {
				toAccept = true;
			}
		} else if(null != containsString) {
			if (file.isDirectory() && isDirectory) {
				toAccept = true;
			} else if (file.getName().contains(containsString)) {
				toAccept = true;
			}
		} else if ( null != endsWithStrings && endsWithStrings.length > 0) {
			// With suffixes {".fa", ".fq"}, "reads.fq" fails the first suffix and passes on the
			// second.
			for (String filter : endsWithStrings) {
				if (file.isDirectory() && isDirectory) {
					toAccept = true;
					break;
				} else if (file.getName().endsWith(filter)) {
					toAccept = true;
					break;
				}
			}
		} else {
			// With no pattern set at all, every file is accepted.
			toAccept = true;
		}

		return toAccept;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public String getEndsWithString() {
		return endsWithString;
	}

	public void setEndsWithString(String endsWithString) {
		this.endsWithString = endsWithString;
	}

	public String getContainsString() {
		return containsString;
	}

	public void setContainsString(String containsString) {
		this.containsString = containsString;
	}

	public String[] getEndsWithStrings() {
		return endsWithStrings;
	}

	public void setEndsWithStrings(String[] endsWithStrings) {
		this.endsWithStrings = endsWithStrings;
	}

}

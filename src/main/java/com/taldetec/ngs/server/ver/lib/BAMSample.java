package com.taldetec.ngs.server.ver.lib;

import java.io.File;
import java.util.List;

/**
 * 
 * BAM sample is a collection of BAM files from one sample. 
 * Function provides List of BAM file for a sample.
 * 
 */
public class BAMSample {
	private List<File> bamFiles;
	/**
	 * Keeps the given list itself, so later changes to it show through getBamFiles.
	 */
	public BAMSample(List<File> bamFiles) {
			this.bamFiles=bamFiles;
	}
	public List<File> getBamFiles() {
		return bamFiles;
	}
}

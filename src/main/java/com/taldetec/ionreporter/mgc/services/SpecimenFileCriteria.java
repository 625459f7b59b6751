/*
 * Mutable holder of specimen-file search filters: folders, a file type and free text. All three
 * fields stay null until set, and the setters store the caller's references as given.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.common.services.model.Directory;

import java.util.Set;

public class SpecimenFileCriteria implements ServiceCriteria {
    private Set<Directory> directory;
    private SpecimenFileType fileType;
    private String searchText;

    /**
     * The two file types a search can name.
     */
    public enum SpecimenFileType {
    	BAM, VCF
    }

	public Set<Directory> getDirectory() {
		return directory;
	}
	public void setDirectory(Set<Directory> directory) {
		this.directory = directory;
	}
	public SpecimenFileType getFileType() {
		return fileType;
	}
	public void setFileType(SpecimenFileType fileType) {
		this.fileType = fileType;
	}
	public String getSearchText() {
		return searchText;
	}
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
	
}

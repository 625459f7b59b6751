/*
 * Maps one row of IR_ANNOTATION_SOURCE_FILE, a named file path that belongs to one
 * AnnotationSource. Its annotationSource field is the owning side of
 * AnnotationSource.annotationSourceFiles and writes ANNOTATION_SOURCE_ID.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A file that belongs to an annotation source.
 */
@Entity
@Table(name = "IR_ANNOTATION_SOURCE_FILE")
public class AnnotationSourceFile implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Allows up to 1000 characters, longer than the source's own name column.
	 */
	@Column(name = "NAME", length = 1000)
	private String name;

	@Column(name = "FILE_PATH", length = 2000)
	private String filePath;

	/**
	 * Eager and owning, so setting this field is what links the file to its source on save. Adding
	 * the file only to the source's set leaves the column null.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ANNOTATION_SOURCE_ID")
	private AnnotationSource annotationSource;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public AnnotationSource getAnnotationSource() {
		return annotationSource;
	}

	public void setAnnotationSource(AnnotationSource annotationSource) {
		this.annotationSource = annotationSource;
	}
}

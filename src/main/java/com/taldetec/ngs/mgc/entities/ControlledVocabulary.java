/*
 * Maps a named vocabulary in IR_CONTROLLED_VOCABULARY together with its VocabularyDetails rows,
 * which load with it and follow it through every persist, merge and delete. The link is written
 * from each detail's controlledVocabulary field, not from the list here, so that field must point
 * back to this vocabulary when a detail is added.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * The list of allowed values of an attribute.
 */
@Entity
@Table(name = "IR_CONTROLLED_VOCABULARY")
public class ControlledVocabulary implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Column(name = "STATUS", length = 50)
	private String status;

	/**
	 * Boolean rather than boolean, so it is null when the column is empty, giving three states
	 * instead of two.
	 */
	@Column(name = "FACTORY_PROVIDED")
	private Boolean factoryProvided;

	/**
	 * Eager with FetchMode.SELECT, so loading a vocabulary runs a second query for its details
	 * instead of joining them. No orphan removal is set, so taking a detail out of the list does
	 * not delete its row.
	 */
	@OneToMany(mappedBy = "controlledVocabulary", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private List<VocabularyDetails> vocabDetailsLI = new ArrayList<VocabularyDetails>();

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getFactoryProvided() {
		return factoryProvided;
	}

	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	public List<VocabularyDetails> getVocabDetailsLI() {
		return vocabDetailsLI;
	}

	/**
	 * Replaces the list reference only; details left out keep their rows and their link unless
	 * their own controlledVocabulary field is changed.
	 */
	public void setVocabDetailsLI(List<VocabularyDetails> vocabDetailsLI) {
		this.vocabDetailsLI = vocabDetailsLI;
	}
}

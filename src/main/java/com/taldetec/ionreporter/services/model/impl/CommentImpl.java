/*
 * Holds a comment's identity, audit fields, message, allowed actions and the item it is attached
 * to. getCommentable rewrites an AnalysesVariant target into a new one limited to a single
 * analysis, built from the Container passed to setContainer. setContainer must therefore be called
 * before getCommentable whenever the target is an AnalysesVariant, because the container's id and
 * name are read there.
 */
package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.mgc.services.model.Comment;
import com.taldetec.ionreporter.mgc.services.model.Commentable;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class CommentImpl implements Comment {
	
	private static final long serialVersionUID = 6346939017901929051L;

	private static transient Logger logger = Logger.getLogger(CommentImpl.class);

	private String id = null;
	
	private User createdBy = null;
	
	private DateTime createdOn = null;
	
	private User lastModifiedBy = null;
	
	private DateTime lastModifiedOn = null;
	
	private Commentable commentable = null;
	
	private String message = null;
	
	private List<CommentAction> actions = null;
	
	public CommentImpl() {
		// Starts with an empty action list so getAllowedActions returns a list rather than null.
		actions = new ArrayList<CommentAction>();
	}
	
	public CommentImpl(String id, User createdBy, DateTime createdOn,
			User lastModifiedBy, DateTime lastModifiedOn,
			Commentable commentable, String message,
			List<CommentAction> actions) {
		this.id = id;
		this.createdBy = createdBy;
		this.createdOn = createdOn;
		this.lastModifiedBy = lastModifiedBy;
		this.lastModifiedOn = lastModifiedOn;
		this.commentable = commentable;
		this.message = message;
		// Keeps the caller's list itself, so later changes to that list show up in
		// getAllowedActions; a null argument is stored as null.
		this.actions = actions;
	}

	@Override
	public String getId() {
		 return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public User getCreatedBy() {
		return createdBy;
	}

	@Override
	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public DateTime getCreatedOn() {
		 return createdOn;
	}

	@Override
	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}

	@Override
	public User getLastModifiedBy() {
		 return lastModifiedBy;
	}

	@Override
	public void setLastModifiedBy(User lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;

	}

	@Override
	public DateTime getLastModifiedOn() {
		 return lastModifiedOn;
	}

	@Override
	public void setLastModifiedOn(DateTime lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}

	/**
	 * Each call builds a new AnalysesVariant rather than returning the stored one, so changes to
	 * the returned object never reach the stored commentable. Targets of any other type are
	 * returned unchanged.
	 */
	public Commentable getCommentable() {
		if (commentable instanceof AnalysesVariant) {
			AnalysesVariant analysesVariant = (AnalysesVariant) commentable;
			Util.logInfo(logger, "Found Analyses variant. Returning Analyses variant for single analysis.");
			Variant variant = analysesVariant.getVariant();
			AnalysesVariant analysisVariant = new AnalysesVariant();
			analysisVariant.setVariant(variant);
			// The new variant takes the id of the wrapped Variant, not the id of the stored
			// AnalysesVariant.
			analysisVariant.setId(variant.getId());
			Analyses analyses = new Analyses();
			Analysis analysis = new Analysis();
			analysis.setId(container.getId());
			analysis.setName(container.getName());
			// Only this one Analysis is added, so any other analyses on the stored variant are
			// left out of the result.
			analyses.add(analysis);
			analysisVariant.setAnalyses(analyses);
			return analysisVariant;
		}
		return commentable;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
	    this.message = message;
	}

	public List<CommentAction> getAllowedActions() {
		// Returns the stored list itself, not a copy.
		return actions;
	}
	
	/**
	 * Transient, so it is not serialized and is null after deserialization until setContainer is
	 * called again.
	 */
	transient private Container container = null;
	
	public void setContainer(Container container) {
		this.container = container;
	}

}

/*
 * A Comment implementation that only holds data: the object being commented on, the message text,
 * who created and last changed it and when, and the actions allowed on it. CommentMixin tells
 * Jackson to build this class whenever a Comment is read, and because the mapper's field
 * visibility is ANY, its private fields are read and written directly. No method checks or derives
 * anything: each getter returns what its setter last stored, and every field except allowedActions
 * starts as null.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiable;
import com.taldetec.ionreporter.mgc.services.model.Comment;
import com.taldetec.ionreporter.mgc.services.model.Commentable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Def of a Stub for a Comment (has reference to a Comment-able Object) .
 *
 * @param <T> The type of Object that is being commented on
 */

public class StubComment< T extends Commentable > extends BaseIdentifiable implements Comment
{

	private static final long	serialVersionUID	= 1L;
	private T									commentable;
	private String								message;
	private User								createdBy;
	private DateTime							createdOn;
	private User								lastModifiedBy;
	private DateTime							lastModifiedOn;
	/**
	 * Starts with every CommentAction value in enum order. Arrays.asList gives a fixed-size list
	 * backed by the array, so add or remove on it throws UnsupportedOperationException until
	 * setAllowedActions replaces it; that setter stores the caller's own list, not a copy.
	 */
	private List< com.taldetec.ionreporter.mgc.services.model.Comment.CommentAction >	allowedActions		= Arrays.asList( com.taldetec.ionreporter.mgc.services.model.Comment.CommentAction.values() );

	/**
	 * Returns the field as Commentable rather than T, so callers lose the generic type set through
	 * setCommentable.
	 */
	public Commentable getCommentable()
	{
		return commentable;
	}

	public void setCommentable( T commentable )
	{
		this.commentable = commentable;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage( String message )
	{
		this.message = message;
	}

	public List<com.taldetec.ionreporter.mgc.services.model.Comment.CommentAction> getAllowedActions()
	{
		return allowedActions;
	}

	public void setAllowedActions( List<com.taldetec.ionreporter.mgc.services.model.Comment.CommentAction> allowedActions )
	{
		this.allowedActions = allowedActions;
	}

	@Override
	public User getCreatedBy()
	{
		return createdBy;
	}

	@Override
	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public DateTime getCreatedOn()
	{
		return createdOn;
	}

	@Override
	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}

	@Override
	public User getLastModifiedBy()
	{
		return lastModifiedBy;
	}

	@Override
	public void setLastModifiedBy(User lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	@Override
	public DateTime getLastModifiedOn()
	{
		return lastModifiedOn;
	}

	@Override
	public void setLastModifiedOn(DateTime lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}

}

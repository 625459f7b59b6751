/*
 * Declares a comment attached to a Commentable, with a String id, audit fields over User and
 * DateTime, an editable message and its allowed CommentActions.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.util.List;

import org.joda.time.DateTime;

public interface Comment extends Identifiable<String>, Auditable<User, DateTime> {

  public enum CommentAction {
    EDIT, DELETE
  }

  Commentable getCommentable();

  String getMessage();

  void setMessage(final String message);

  List<CommentAction> getAllowedActions();
}

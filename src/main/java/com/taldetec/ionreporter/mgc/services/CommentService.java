/*
 * Lists a Commentable's comments page by page, and adds, updates or deletes single Comment
 * entries. Every method is marked denyAll, so calls are rejected under the rules declared here.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.Comment;
import com.taldetec.ionreporter.mgc.services.model.Commentable;
import com.taldetec.ionreporter.mgc.services.model.Identifiable;

import java.io.Serializable;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.access.prepost.PreAuthorize;

public interface CommentService<T extends Identifiable<? extends Serializable>> {

   @PreAuthorize("denyAll")
   Page<Comment> findAllForCommentable(Commentable commentable, Pageable p);

   @PreAuthorize("denyAll")
   Comment addComment(Commentable commentable, Comment transientEntity);

   @PreAuthorize("denyAll")
   Comment updateComment(Comment detachedEntity);

   @PreAuthorize("denyAll")
   void deleteComment(Comment detachedEntity);
}

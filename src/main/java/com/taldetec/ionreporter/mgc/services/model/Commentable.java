/*
 * Marks an Identifiable with String ids that a Comment can refer to.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface Commentable extends Identifiable<String> {
}

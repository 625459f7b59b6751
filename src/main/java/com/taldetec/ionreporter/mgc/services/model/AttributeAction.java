/*
 * Lists the three actions an Attribute can report: edit, lock, delete.
 */
package com.taldetec.ionreporter.mgc.services.model;

public enum AttributeAction implements Action {
    EDIT,
    LOCK,
    DELETE
}

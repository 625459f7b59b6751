/*
 * DirectoryTree subclass whose Jackson annotation routes serialization through
 * DirectoryTreeSerializer to produce nested JSON.
 */
package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@SuppressWarnings("serial")
@JsonSerialize(using = DirectoryTreeSerializer.class)
public class DirectoryTreeMixin extends DirectoryTree {

}

/*
 * Writes a DirectoryTree as a JSON array with one object per root, in root order. Each object has
 * id, name and a leaf flag, and a non-leaf node also gets an items array holding its children,
 * written the same way.
 */
package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;

public class DirectoryTreeSerializer extends JsonSerializer<DirectoryTree> {

	@Override
	public void serialize(DirectoryTree tree,  JsonGenerator jgen, SerializerProvider provider) throws IOException {
		jgen.writeStartArray();
		
		List<Integer> roots = tree.getRoots();
		for (Integer root : roots) {
			writeNode(tree.at(root), tree, jgen);
		}
		
		jgen.writeEndArray();
	}

	
	/**
	 * Recurses along the node's pointers, so JSON nesting depth matches tree depth; a leaf is
	 * written as {"id":…,"name":…,"leaf":true} with no items field.
	 */
	private void writeNode(DirectoryTree.Node node, DirectoryTree tree, JsonGenerator jgen) throws IOException {
		Directory dir = node.getDirectory();
		
		jgen.writeStartObject();
		jgen.writeStringField("id", dir.getId());
		jgen.writeStringField("name", dir.getName());
		jgen.writeBooleanField("leaf", node.isLeaf());
		if (!node.isLeaf()) {
			jgen.writeFieldName("items"); 			//If not leaf
			jgen.writeStartArray();
			for (Integer pointer : node.getPointers()) {
				writeNode(tree.at(pointer), tree, jgen);
			}
			jgen.writeEndArray();
		}
		jgen.writeEndObject();
		
	}

}

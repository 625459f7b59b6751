/*
 * Holds directories in a flat list of nodes linked by integer indices into that list, plus a map
 * from directory id to directory and a list of root indices. createNode appends a node and, when
 * the directory has a non-empty path, attaches it as a child of the node whose directory equals
 * the last path entry. That parent must already be in the tree, so parents have to be added before
 * their children. iterator walks nodes in pre-order from each root, and leaves yields only the
 * childless nodes; both fix their order when they are created.
 */
package com.taldetec.ionreporter.common.services.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DirectoryTree implements Iterable<DirectoryTree.Node> {

	public final class Node {

		private Directory directory;

		/**
		 * Indices into the tree's node list of this node's children, in the order they were
		 * attached.
		 */
		private List<Integer> pointers;

		public Node(Directory directory) {
			this.directory = directory;
			this.pointers = new ArrayList<Integer>();
		}

		public Directory getDirectory() {
			return directory;
		}

		public List<Integer> getPointers() {
			return pointers;
		}

		public void addPointer(int index) {
			pointers.add(index);
		}

		public boolean isLeaf() {
			return pointers.isEmpty();
		}

	}

	private class DepthFirstIterator implements Iterator<Node> {

		/**
		 * Filled completely in the constructor, so a traversal reflects the tree as it was when
		 * the iterator was made; next then takes nodes from the front.
		 */
		private LinkedList<Node> queue = new LinkedList<Node>();

		public DepthFirstIterator(List<Node> tree, List<Integer> roots) {
			for (Integer root : roots) {
				buildQueue(tree, root);
			}
		}

		/**
		 * Pre-order walk: enqueue the node, then recurse into each child in pointer order. For
		 * root A with children B and C, and B with child D, the queue becomes A, B, D, C.
		 */
		protected void buildQueue(List<Node> tree, int index) {
			queue.add(tree.get(index));
			List<Integer> forwardPointers = tree.get(index).getPointers();
			for (Integer forwardPointer : forwardPointers) {
				buildQueue(tree, forwardPointer);
			}
		}

		@Override
		public boolean hasNext() {
			return !queue.isEmpty();
		}

		@Override
		public Node next() {
			return queue.poll();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		protected LinkedList<Node> getQueue() {
			return queue;
		}

	}

	private final class LeafIterator extends DepthFirstIterator {

		public LeafIterator(List<Node> tree, List<Integer> roots) {
			super(tree, roots);
		}

		@Override
		protected void buildQueue(List<Node> tree, int index) {
			// Same walk as the parent class but enqueues only childless nodes; for the A, B, D, C
			// example the queue is D, C.
			Node node = tree.get(index);
			if (node.isLeaf()) {
				getQueue().add(node);
			}
			List<Integer> forwardPointers = tree.get(index).getPointers();
			for (Integer forwardPointer : forwardPointers) {
				buildQueue(tree, forwardPointer);
			}
		}

	}

	private List<Node> nodes;

	/**
	 * A later directory with the same id replaces the earlier entry in this map, but both keep
	 * their own nodes.
	 */
	private Map<String, Directory> byId;

	private List<Integer> roots;

	private static final int NOT_FOUND = -1;

	public DirectoryTree() {
		this.nodes = new ArrayList<Node>();
		this.byId = new HashMap<String, Directory>();
		this.roots = new ArrayList<Integer>();
	}

	public Node createNode(Directory directory) {
		byId.put(directory.getId(), directory);
		Node node = new Node(directory);
		nodes.add(node);
		Directory parent = null;
		// A null or empty path marks a root; otherwise the parent is the last element of the path
		// in its iteration order.
		if (directory.getPath() == null || directory.getPath().isEmpty()) {
			roots.add(nodes.size() - 1);
		} else {
			parent = directory.getPath().toArray(new Directory[0])[directory
					.getPath().size() - 1];
		}
		setPointer(directory, parent);
		return node;
	}

	public List<Integer> getRoots() {
		return roots;
	}

	public Node at(int index) {
		return nodes.get(index);
	}

	@Override
	public Iterator<Node> iterator() {
		return new DepthFirstIterator(nodes, roots);
	}

	public Iterator<Node> leaves() {
		return new LeafIterator(nodes, roots);
	}

	public Directory get(String id) {
		return byId.get(id);
	}

	/**
	 * Linear scan with equals that returns the first match or -1, so each createNode call costs
	 * time proportional to the tree size.
	 */
	private int indexOf(Directory directory) {
		int result = NOT_FOUND;
		int index = 0;
		for (Node node : nodes) {
			if (node.getDirectory().equals(directory)) {
				result = index;
				break;
			}
			index++;
		}
		return result;
	}

	private void setPointer(Directory directory, Directory parent) {
		if (parent != null) {
			int parentIndex = indexOf(parent);
			// indexOf(directory) finds the first node whose directory is equal, which is the node
			// just appended unless an equal directory was added earlier.
			nodes.get(parentIndex).addPointer(indexOf(directory));
		}
	}

}

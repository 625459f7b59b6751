/*
 * Stand-in for DaemonThread of the analysis framework library (com.apldbio.aga.common.utils),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.apldbio.aga.common.utils;

/**
 * Makes daemon threads, which do not keep the program running.
 */
public class DaemonThread {

	public static final Factory factory = new Factory();

	public static class Factory {

		/** A new, not yet started daemon thread with the given name that runs the task. */
		public Thread newThread(String name, Runnable task) {
			Thread thread = new Thread(task, name);
			thread.setDaemon(true);
			return thread;
		}
	}
}

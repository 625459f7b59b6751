/*
 * Tracks which processes use an input file through a ".status" properties file next to it, so a
 * local copy fetched from easy storage is removed once its last live user unregisters. register
 * and unregister each take a lock file in the same directory and read or create the status. They
 * then rewrite its comma-separated process list and release the lock in a finally block.
 * Registering a file that is missing locally first retrieves it, or its directory, from storage.
 * Unregistering drops this process and every listed process without a /proc entry; when none
 * remain, it deletes the unprotected local copy of a storage file and the status file.
 */
package com.taldetec.ngs.server.ver;

import com.apldbio.aga.common.utils.IOUtil;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EZStorageFactory;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ezstorage.StorageUsage;
import com.taldetec.ngs.ezstorage.util.FilesUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages registration of input file(s) to a particular process. When, if ever,
 * they should be deregistered. And which files can be pulled back from the
 * easy.storage service
 */
public class InputFileStatus {

	private EasyStorage storage;
	private static Log log = LogFactory.getLog(InputFileStatus.class);
	static final String IN_EZS = "in.easy.storage";
	static final String PROCESSES = "process.list";
	static final String IS_DIRECTORY = "is.directory";
	
	/** file ending of the lock files */
	private static final String Q = ".q";
	 /**
	  * Selects lock files for one stem: names that start with the stem and end in ".q".
	  */
	 static final FileFilter FILTER(final String path) {
		return new FileFilter(){
			 @Override
			public boolean accept(File name) {
				String candidate = name.getName();
				return candidate.startsWith(path ) && candidate.endsWith(Q);
			}};
	}
	
	/** sorts lock files by the timestamp in the middle of their name */
	private static final Comparator<File> AGE_COMPARATOR = new Comparator<File>(){
		@Override
		public int compare(File o1, File o2) {
			long t1 = getAge(o1);
			long t2 = getAge(o2);
			if (t1 > t2) {
				return 1;
			} else if (t2 > t1) {
				return -1;
			}
			
			return 0;
		} };
	/**
	 * Reads the second dot-separated part of a lock name, its creation time in milliseconds; e.g.
	 * "in_bam_status.1000.42.7.q" gives 1000.
	 */
	private static long getAge(File o1) {
		String name = o1.getName();
		String[] parts = name.split("\\.");
		return Long.parseLong(parts[1]);
	}
	
	
	public InputFileStatus() {
	}

	public InputFileStatus(EZSConfig ezsc) {
		EZStorageFactory factory = EZStorageFactory.getFactory(ezsc);
		storage = factory.getStorage();
	}

	public InputFileStatus(EasyStorage storage2) {
		storage = storage2;
	}

	/**
	 * Registers this process as a user of the specified input file.
	 */
	public File register(File toRegister) throws Exception {
		// For a storage file, whether it is a directory comes from storage, because the local copy
		// may not exist yet.
		boolean inEzs = storage.isInEzs(toRegister);
		boolean exists = toRegister.exists();
		boolean isDirectory = inEzs ? storage.directoryExists(toRegister)
				: toRegister.isDirectory();
		return updateStatusFile(toRegister, inEzs, exists, isDirectory);
	}
	
	/**
	 * Keeps track of the state of the specified input file.
	 */
	public File updateStatusFile(File toRegister, boolean inEzs, boolean exists,
			boolean isDirectory) throws FileNotFoundException, IOException,
			Exception {
		Properties p = new Properties();
		File status = makeStatusFile(toRegister);
		File lock = lock(status);
		try {
		// The cases are checked in this order: an existing local file keeps its status or starts a
		// new one, then a missing directory is fetched, then a missing storage file; anything else
		// is not found.
		if (exists) {
			if (status.exists()) {
				p = getStatus(status);
			} else {
				p = new Properties();
				p.put(IS_DIRECTORY, Boolean.toString(toRegister.isDirectory()));
			}
		} else if (isDirectory) {
			storage.retrieveDirectory(toRegister);
			p.put(IS_DIRECTORY, "true");
		} else if (inEzs) {
			storage.retrieveFile(toRegister);
			p.put(IS_DIRECTORY, "false");
		} else {
			throw new FileNotFoundException(toRegister.getPath());
		}
		String pids = p.getProperty(PROCESSES);
		if (pids != null) {
			String[] pidlist = pids.split(",");
			// This process's id goes first, followed by the old ids; e.g. "12,7" registered by 30
			// becomes "30,12,7", and a second registration by 30 lists it twice.
			StringBuilder b = new StringBuilder(getProcessId());
			for (String pid : pidlist) {
				b.append(",").append(pid);
			}
			pids = b.toString();
		} else {
			pids = getProcessId();
		}
		// The storage flag is rewritten from this call every time, replacing any stored value.
		p.setProperty(IN_EZS, Boolean.valueOf(inEzs).toString());
		writeStatus(p, status, pids);
		} finally {
			unlock(lock);
		}
		
		return status;
	}

	void writeStatus(Properties p, File status, String pids)
			throws FileNotFoundException, IOException {
		p.setProperty(PROCESSES, pids);
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(status);
			p.store(output, "");
		} finally {
			IOUtil.closeQuietly(output);
		}
	}

	/**
	 * Creates a lock file next to the given file and waits until it is the
	 * oldest one; lock files older by more than five seconds are removed.
	 */
	static synchronized File lock (File file) throws IOException {
		// The static synchronized method keeps threads of this JVM apart; other processes are kept
		// apart by the lock files themselves.
		long time = System.currentTimeMillis();
		long threadid = Thread.currentThread().getId();
		String pid = getProcessId();
		File parentFile = file.getParentFile();
		// Dots are replaced so the stem cannot add parts to the split, which keeps getAge reading
		// the time at index 1.
		String stem = file.getName().replace('.', '_');
		// Time, process id and thread id make each lock name distinct; e.g.
		// "in_bam_status.1000.42.7.q".
		File lock = new File(parentFile, String.format("%s.%d.%s.%d%s", stem, time, pid, threadid, Q));
		lock.getParentFile().mkdirs();
		lock.createNewFile();
		while(true) {
			File[] files = parentFile.listFiles(FILTER(stem));
			if (files==null) {
				continue;
			}
			// Locks are sorted oldest first. A lock more than 5000 ms older than ours is deleted
			// as stale, e.g. ours 10000 and another 4000 differ by 6000. If ours is the oldest
			// left, the method returns; otherwise the loop lists the files again until the older
			// holder unlocks.
			Arrays.sort(files, AGE_COMPARATOR);
			for(File next:files) {
			long lockAge = getAge(lock);
			long nextAge = getAge(next);
				if (lockAge - nextAge > (5L * 1000L)) {
					next.delete();
				} else if (lock.getPath().equals(next.getPath())) {
					return lock;
				} else {
					break;
				}
			}
		}
	}
	
	static void unlock(File lock ) {
		lock.delete();
	}
	
	public static File makeStatusFile(File toRegister) {
		File status = new File(toRegister.getPath() + ".status");
		return status;
	}

	private Properties getStatus(File status) throws FileNotFoundException,
			IOException {
		Properties p = new Properties();
		FileInputStream input = null;
		try {
			input = new FileInputStream(status);
			p.load(input);
		} finally {
			IOUtil.closeQuietly(input);
		}
		return p;
	}

	/**
	 * Isolates the process-id of this program.
	 */
	static String getProcessId() {
		// On common JVMs the runtime name is "pid@host", so "4321@node1" gives "4321".
		String name = ManagementFactory.getRuntimeMXBean().getName();
		String[] pid2 = name.split("@");
		String pid = "?";
		if (pid2.length >= 1) {
			pid = pid2[0];
		}
		return pid.trim();
	}

	public void unregister(File toUnRegister) throws IOException {
		log.debug("unregister file");log.debug(toUnRegister);
		File status = makeStatusFile(toUnRegister);
		File lock = lock(status);
		try {
		// If the status file is missing, the call returns without changes, and the finally block
		// still releases the lock.
		Properties p = null;
		try {
			p = getStatus(status);
		} catch (FileNotFoundException e) {
			log.error("A bug - Not finding the status file for deregisteration: "+status.getAbsolutePath());
			return;
		}
		String proclist = p.getProperty(PROCESSES);
		log.debug("Processes using this file:");log.debug(proclist);
		String[] pids = proclist.split(",");
		StringBuilder b = null;
		String myId = getProcessId();
		log.debug("my id = " + myId);
		// The rebuilt list leaves out this process and any process whose /proc entry is gone, so
		// users that died without unregistering no longer keep the file.
		for (String pid : pids) {
			pid = pid.trim();
			if (pid.equals(myId)) {
				continue;
			}
			if (isProcessRunning(pid)) {
				if (b == null) {
					log.debug("At least one other process");
					b = new StringBuilder(pid);
				} else {
					log.debug("Add another process");
					b.append(",").append(pid);
				}
			}
		}
		
		// A null builder means no other live process uses the file.
		if (b == null) {
			log.info("no other processes:");
			// remove the local file, if appropriate
			if ("true".equals(p.getProperty(IN_EZS))) {
				log.info(" remove the local file;");
				// IS_DIRECTORY defaults to "false", so a status without it is treated as a single
				// file.
				if ("false".equals(p.getProperty(IS_DIRECTORY, "false")) && !StorageUsage.isProtected(toUnRegister)) {
					if (!toUnRegister.delete()) {
						log.warn("Unable to delete " + toUnRegister);
					}
				} else {
					// a directory: delete its unprotected contents
					if (!StorageUsage.isProtected(toUnRegister)) {
						FilesUtil.deleteAllExceptQuietly(toUnRegister, StorageUsage.PROTECT);
						if (FilesUtil.notAllDeleted(toUnRegister, StorageUsage.PROTECT)) {
							log.warn("Unable to delete all contents of "
									+ toUnRegister);
						}
					}
				}
			}
			log.info(" clean up.");
			// clean up, not even the status file is needed anymore.
			if (!status.delete()) {
				log.warn("Unable to delete " + status);
			}

		} else {
			// Other users remain, so only their ids are written back and the files are kept.
			writeStatus(p, status, b.toString());
		}
		} finally {
			unlock(lock);
		}
	
	}

	/**
	 * Checks for the process in the proc filesystem.
	 * 
	 * @param hisPid
	 *            other processes id.
	 * @return true if the other process appears to be running.
	 */
	public static boolean isProcessRunning(String hisPid) {
		// Depends on a /proc filesystem; where there is none, every other process counts as not
		// running.
		File procfile = new File("/proc", hisPid);
		boolean exists = procfile.exists();
		return exists;

	}
}

/*
 * Queues upload work by file: enqueueThread appends each UploaderThread to a FIFO list keyed by
 * its file id, records the file's length when that id has no queue yet, and makes sure a
 * background runner thread is alive. The runner fetches a ThreadProcessor from the Spring context
 * and hands it the file DAO. The queues and sizes are exposed through the two getters as the live
 * maps, and updateFileObj persists file changes in a transaction of its own.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.mgc.entities.IRFile;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class QueueManager {
	private static final Log Log = LogFactory.getLog(QueueManager.class);

	@Autowired
	private IRFileDAO<File> irFileDAO;
	
	@Autowired
    private FileTransferServiceHelper fileTransferServiceHelper;

	/* LinkedList is implementation of interface Queue (FIFO First In First Out). */
	private Map<String, LinkedList<UploaderThread>> fileWiseThreadsMap = new HashMap<String, LinkedList<UploaderThread>>();
	/**
	 * An entry is written only when the file id has no queue in fileWiseThreadsMap, so later
	 * enqueues for the same id keep the first recorded length.
	 */
	private Map<String, Long> fileSizeMap = new HashMap<String, Long>();
	/**
	 * Read and replaced only from runUploaderThread, which is called only from the synchronized
	 * enqueueThread, so the liveness check and restart happen under the object lock.
	 */
	Thread runnerThread = null;

	/**
	 * Synchronized so the queue lookup, the insert and the runner check happen as one step when
	 * several uploads arrive at once.
	 */
	public synchronized void enqueueThread(UploaderThread uploaderThread) {
		LinkedList<UploaderThread> queue = fileWiseThreadsMap.get(uploaderThread.getFile().getId());
		if (queue == null) {
			queue = new LinkedList<UploaderThread>();
			Log.info("******Adding : " + uploaderThread.getFile().getId() + " - " + uploaderThread.getFile().getLength() + " *****");
			fileSizeMap.put(uploaderThread.getFile().getId(), uploaderThread.getFile().getLength());
		}
		Log.info("++++++++++++before adding queue size :"+ queue.size() +"++++++++++++++");
		queue.add(uploaderThread);
		Log.info("+++++++++++queue+++++++++++ "+ queue.toString());
		Log.info("++++++++++++after adding queue size :"+ queue.size() +"++++++++++++++");
		Log.info("++++++++++++before adding fileWiseThreadsMap :"+ fileWiseThreadsMap.size() +"+++++++++++++");
		Log.info("++++++++++++++++++++uploaderThread.getFile().getId() :"+ uploaderThread.getFile().getId() +"++++++++++++++");
		// Needed to register a newly created queue; for an existing queue it puts back the same
		// list.
		fileWiseThreadsMap.put(uploaderThread.getFile().getId(), queue);// Inserting elements
		Log.info("++++++++++++after adding fileWiseThreadsMap :"+ fileWiseThreadsMap.size() +"+++++++++++++");
		runUploaderThread();
	}

	private void runUploaderThread() {
		Log.info("++++++++++runUploaderThread method++++++++++++++++");
		// A runner is started on the first enqueue and again only after the previous one has
		// finished; while it is alive, no second runner is started.
		if (runnerThread == null) {
			runnerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The processor is looked up from the application context when the thread
					// runs, not injected into this component.
					ThreadProcessor processor = ApplicationContextProvider.getApplicationContext().getBean(ThreadProcessor.class);
					Log.info("new processor :: " + processor);
					processor.processThread(irFileDAO);
				}
			});
			runnerThread.start();
		} else if (!runnerThread.isAlive()) {
			Log.info("==============Thrread is dead and now creating agaian================");
			runnerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					ThreadProcessor processor = ApplicationContextProvider.getApplicationContext().getBean(ThreadProcessor.class);
					Log.info("restart processor :: " + processor);
					processor.processThread(irFileDAO);
				}
			});
			runnerThread.start();
		}
	}

	/**
	 * REQUIRES_NEW commits the file update in its own transaction, separate from any caller's
	 * transaction; database and not-found errors are only logged, so callers get no sign of
	 * failure.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void updateFileObj(IRFile irFile, String userId){
		try {
			Log.info("Updating IRFile");
			irFileDAO.saveOrUpdateIRFile(irFile, userId);
		} catch (GRDatabaseException e) {
			Log.error(e.getMessage(), e);
		} catch (GREntityNotFoundException e) {
			Log.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns the internal map itself, not a copy, so changes made through it affect the queues
	 * that enqueueThread uses.
	 */
	public Map<String, LinkedList<UploaderThread>> getFileWiseThreadsMap() {
		return fileWiseThreadsMap;
	}
	
	/**
	 * Also the live internal map, holding the first recorded length for each queued file id.
	 */
	public Map<String, Long> getFileSizeMap() {
		return fileSizeMap;
	}

}

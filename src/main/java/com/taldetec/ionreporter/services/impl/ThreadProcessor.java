/*
 * Runs upload processing as an endless loop in which each pass hands the caller's DAO to the
 * transactional bean. That bean sleeps, then moves every queued file upload forward by one chunk.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Scope(value = "prototype")
public class ThreadProcessor {
	private static Logger logger = Logger.getLogger(ThreadProcessor.class);

	@Autowired
	@Qualifier("mgcTransactionalBean")
	private TransactionalBean transactionalBean;

	/**
	 * NOT_SUPPORTED keeps this loop outside any transaction, so each proxied processThread call
	 * starts its own new one. The method returns only if that call throws.
	 */
	@Transactional(readOnly = false, propagation = Propagation.NOT_SUPPORTED)
	public void processThread(IRFileDAO<File> irFileDAO) {
		while (true) {
			transactionalBean.processThread(irFileDAO);
		}

	}

}

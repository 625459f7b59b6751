package com.taldetec.ionreporter.services.util;

import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.services.impl.LocalizedMessageServiceImpl;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * This is an Spring scheduler which checks the health of E1,
 * Based on E1 state it sets E1 Up and down variable in localize bundle service 
 * so that user notified that E1 system is down.
 */
public class CheckE1UpJob {
	@Autowired
	private WrapperRestApi wrapperRestApi;
	
	@Autowired
	private LocalizedMessageServiceImpl localizedMessageServiceImplObj;

	private static Logger logger = Logger.getLogger(CheckE1UpJob.class);

	public CheckE1UpJob () {
		logger.info("CheckE1UpJob bean is initalized ");
		
	}
	/**
	 * This is the schedule method which is repeatedly executed
	 */
	@Scheduled(fixedDelay = 60000) // 1 mins == 60 seconds
	public void isE1SystemUp() {
		logger.info("isE1SystemUp is called !! ");
		boolean isE1Up = wrapperRestApi.isDHAPUpAndHealthy();
		logger.info("Job is E1 up? " + isE1Up);
		localizedMessageServiceImplObj.setE1up(isE1Up);
		logger.info("Job isE1SystemUp complete ");
	}
}

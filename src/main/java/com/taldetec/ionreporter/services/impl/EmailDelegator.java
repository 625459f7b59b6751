package com.taldetec.ionreporter.services.impl;

import com.taldetec.ngs.spring.mail.Email;
import com.taldetec.ngs.spring.mail.Producer;

import javax.jms.JMSException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * If there is a need to send email, use this class. This class depends on {@link Email}
 * 
 */
public class EmailDelegator {
	private static Log logger = LogFactory.getLog(EmailDelegator.class);
	/**
	 * This is shared by every caller and reused after the first sendMail call creates it.
	 */
	private static Producer producer = null;

	public EmailDelegator() throws Exception {
	}
	/**
	 * If there is a need to send e-mail, call this method.
	 * Hands the Email over to the Producer. 
	 * @param mail expects an {@link Email} object.  
	 * @return boolean  true if email is sent. Else you get an exception 
	 */
 	public static boolean sendMail(Email mail) throws Exception{
 		// The method never returns false. It either returns true or throws.
 		boolean success = false;
 		try {
 			// the producer is created lazily on first use
 			synchronized (EmailDelegator.class) {
 				if ( null == producer) {
					producer = new Producer();
				}
			}
 			producer.sendMessage(mail);
 			success = true;
		} catch (JMSException e) {
			logger.error(e);
			throw new Exception("JMS Exception: Mail could not be sent", e);
		}
		return success;
	}

}

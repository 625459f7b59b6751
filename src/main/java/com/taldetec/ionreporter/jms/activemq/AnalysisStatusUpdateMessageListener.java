/*
 * Receives JMS messages carrying an analysis status and passes each decoded AnalysisStatus to
 * doStatusUpdate. Object messages carry the AnalysisStatus object itself. Text messages carry it
 * as JSON in the string property analysisStatus, not in the message body. Every exception during
 * decoding or the update is logged and not rethrown, so onMessage does not throw back to the JMS
 * container. Any other message type is only logged as unsupported.
 */
package com.taldetec.ionreporter.jms.activemq;

import com.google.gson.Gson;
import com.taldetec.ionreporter.ir.services.util.AnalysisStatusUpdateMessageListenerUtil;
import com.taldetec.ngs.ws.data.AnalysisStatus;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AnalysisStatusUpdateMessageListener implements MessageListener {

	private static Logger logger = Logger.getLogger(AnalysisStatusUpdateMessageListener.class);

	@Autowired
	private AnalysisStatusUpdateMessageListenerUtil analysisStatusUpdateMessageListenerUtil;

	/* (non-Javadoc)
	 * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
	 */
	public void onMessage(Message message) {
		if (message instanceof ObjectMessage) {
			// Stays empty until the payload is decoded, so a failure in the cast or in getObject
			// is logged with a blank PID.
			String pid = "";
			ObjectMessage objectMessage = (ObjectMessage)message;
			try {
				AnalysisStatus analysisStatus = (AnalysisStatus)objectMessage.getObject();
				logger.info("Recieved request to update analysis status for PID " + analysisStatus.getPid() + " and JMS message ID " + message.getJMSMessageID());
				pid = analysisStatus.getPid();
				analysisStatusUpdateMessageListenerUtil.doStatusUpdate(analysisStatus);
				logger.info("Analysis status update request processed successfully for PID " + analysisStatus.getPid() + " and JMS message ID " + message.getJMSMessageID());
			} catch (Exception e) {
				logger.error("Error while processing Analysis status update request for PID " + pid, e);
			}
		} else if (message instanceof TextMessage) {
			Gson gson = new Gson();
			String pid = "";
			TextMessage textMessage = (TextMessage)message;
			try {
				// The JSON comes from a message property, so the text body is ignored. A missing
				// property gives null, Gson returns a null AnalysisStatus for it, and the getPid
				// call then fails into the catch below.
				String analysisStatusJSonStr = textMessage.getStringProperty("analysisStatus");
				logger.info("analysisStatusJSonStr = " + analysisStatusJSonStr);
				AnalysisStatus analysisStatus = gson.fromJson(analysisStatusJSonStr, AnalysisStatus.class);
				logger.info("Recieved request to update analysis status for PID " + analysisStatus.getPid() + " and JMS message ID " + message.getJMSMessageID());
				pid = analysisStatus.getPid();
				analysisStatusUpdateMessageListenerUtil.doStatusUpdate(analysisStatus);
				logger.info("Analysis status update request processed successfully for PID " + analysisStatus.getPid() + " and JMS message ID " + message.getJMSMessageID());
			} catch (Exception e) {
				logger.error("Error while processing Analysis status update request for PID " + pid, e);
			}
		} else {
			logger.warn("Unsupported request message");
		}
	}

}

/*
 * Sends Email objects to a JMS destination on an ActiveMQ broker. Construction opens a started
 * connection and a non-transacted, auto-acknowledge session, looks up the destination through
 * JNDI, then creates one persistent producer on it. sendMessage reuses that session and producer
 * for every message.
 */
package com.taldetec.ngs.spring.mail;

import com.taldetec.ngs.dataaccess.util.PropertiesLoader;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;

public class Producer {
    private Connection connection = null;
    private Session session = null;
    private Destination destination = null;
    private boolean transacted = false;
    private Context initCtx;
    private ConnectionFactory connectionFactory;
    private MessageProducer messageProducer;
    private static Logger logger = Logger.getLogger(Producer.class);

    /**
     * If setup() fails it logs and throws an IllegalStateException carrying the original cause,
     * and the producer is never built.
     */
    public Producer() throws JMSException{
        // setup must run first, since createProducer reads the session and destination that setup
        // assigns.
        setup();
        createProducer();
    }


    private void createProducer() throws JMSException{
        messageProducer = session.createProducer(destination);

        // Persistent delivery makes the broker store each message so it is not lost if the broker
        // restarts before delivery.
        messageProducer.setDeliveryMode( DeliveryMode.PERSISTENT);
    }

    public void sendMessage(Object msssageObj) throws JMSException{
        logger.info("sendMessage: " + msssageObj);
        ObjectMessage message = session.createObjectMessage();
        // Only Email instances are sent. Any other object, or null, is logged and dropped without
        // an error.
        if(msssageObj instanceof Email){
            logger.info("Sending email message to " );
            message.setObject((Serializable) msssageObj);

            messageProducer.send(message);
        }
    }

    private void setup(){
        try{
            logger.info("Going to create JMS connection");
            initCtx = new InitialContext();
            Context jndiContext = (Context) initCtx.lookup("java:comp/env");
            // The factory is built directly from the active.mq.broker.url property with ActiveMQ's
            // default credentials, not looked up in JNDI. Only the destination comes from the
            // java:comp/env context.
            connectionFactory = new ActiveMQConnectionFactory(ActiveMQConnection.DEFAULT_USER,
                    ActiveMQConnection.DEFAULT_PASSWORD,
                    PropertiesLoader.getProperty("active.mq.broker.url"));
            connection = connectionFactory.createConnection();
            connection.start();
            logger.info("JMS connection is done");
            session = connection.createSession(transacted,Session.AUTO_ACKNOWLEDGE);

            destination = (Destination) jndiContext.lookup("jms/Data");
            logger.info("JMS connection is done, dest=" + destination.toString());
        }catch(Exception e){
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            // connection is non-null only if createConnection succeeded, so a failure during
            // start, session creation or the destination lookup closes it instead of leaving it
            // open.
            if (connection != null) {
                try {
                    connection.close();
                } catch (JMSException ce) {
                    logger.error(ce.getMessage(), ce);
                }
            }
            throw new IllegalStateException("Could not set up JMS producer", e);
        }
    }
}

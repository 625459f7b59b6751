/*
 * Stand-in for JBossObjectInputStream of JBoss Serialization (org.jboss.serial.io), which no
 * registry serves: a small working replacement written from its callers, on Java serialization.
 */
package org.jboss.serial.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads objects written by JBossObjectOutputStream, with the standard Java serialization.
 */
public class JBossObjectInputStream extends ObjectInputStream {

	public JBossObjectInputStream(InputStream input) throws IOException {
		super(input);
	}
}

/*
 * Stand-in for JBossObjectOutputStream of JBoss Serialization (org.jboss.serial.io), which no
 * registry serves: a small working replacement written from its callers, on Java serialization.
 */
package org.jboss.serial.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes objects with the standard Java serialization; JBossObjectInputStream reads them back.
 */
public class JBossObjectOutputStream extends ObjectOutputStream {

	public JBossObjectOutputStream(OutputStream output) throws IOException {
		super(output);
	}
}

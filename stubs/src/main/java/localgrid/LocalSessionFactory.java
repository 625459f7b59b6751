/*
 * Stand-in for a grid engine behind DRMAA (org.ggf.drmaa, whose Debian package libdrmaa1.0-java
 * binds Grid Engine): a plain session factory whose sessions run each job's command as a local
 * process on this machine and report its exit status. Chosen with the system property
 * -Dorg.ggf.drmaa.SessionFactory=localgrid.LocalSessionFactory.
 */
package localgrid;

import org.ggf.drmaa.Session;
import org.ggf.drmaa.SessionFactory;

/**
 * Gives the one session of this factory, as a grid engine's factory does.
 */
public class LocalSessionFactory extends SessionFactory {

	private Session session;

	@Override
	public synchronized Session getSession() {
		if (session == null) {
			session = new LocalSession();
		}
		return session;
	}
}

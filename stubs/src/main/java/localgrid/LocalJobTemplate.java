/*
 * Stand-in for a grid engine behind DRMAA (org.ggf.drmaa): the job template of the local session
 * (see LocalSessionFactory), whose jobs run as local processes on this machine.
 */
package localgrid;

import java.util.HashSet;
import java.util.Set;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.SimpleJobTemplate;

/**
 * The DRMAA template with, besides the required attributes, the hard run duration limit: a job
 * still running after that many seconds is killed (0, the default, sets no limit).
 */
public class LocalJobTemplate extends SimpleJobTemplate {

	private static final long serialVersionUID = 1L;

	private long hardRunDurationLimit;

	@Override
	public void setHardRunDurationLimit(long hardRunDurationLimit) throws DrmaaException {
		this.hardRunDurationLimit = hardRunDurationLimit;
		modified();
	}

	@Override
	public long getHardRunDurationLimit() throws DrmaaException {
		return hardRunDurationLimit;
	}

	@Override
	protected Set getOptionalAttributeNames() {
		Set<String> names = new HashSet<String>();
		names.add("hardRunDurationLimit");
		return names;
	}
}

/*
 * Stand-in for a grid engine behind DRMAA (org.ggf.drmaa): the state that the grid engine's
 * service control script (etc/init.d/gridengine-all of the analysis root) and the local sessions
 * share, in the folder grid of the analysis root (BIOSCOPEROOT), as a grid engine keeps its spool.
 */
package localgrid;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The grid takes jobs unless the file "stopped" is in its folder (the control script's stop makes
 * it, start removes it). Each finished job adds a line to the file "accounting":
 * host:owner:job name:job id:start time:end time:failed:exit status, the times in seconds since
 * 1970, failed 1 when the job was killed (its exit status is then 128 plus the signal number).
 */
final class LocalGrid {

	private LocalGrid() {
	}

	static File folder() {
		return new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH, "grid");
	}

	static boolean isStopped() {
		return new File(folder(), "stopped").exists();
	}

	static synchronized void account(String jobName, LocalJobInfo info, long startMillis, long endMillis)
			throws IOException {
		File folder = folder();
		folder.mkdirs();
		String line = "localhost:" + System.getProperty("user.name") + ":" + (jobName == null ? "" : jobName) + ":"
				+ info.getJobId() + ":" + startMillis / 1000 + ":" + endMillis / 1000 + ":"
				+ (info.hasSignaled() ? 1 : 0) + ":" + info.getExitStatus() + "\n";
		try (OutputStream out = new FileOutputStream(new File(folder, "accounting"), true)) {
			out.write(line.getBytes(StandardCharsets.UTF_8));
		}
	}
}

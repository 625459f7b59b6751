/*
 * Starts the stand-ins for the outside servers the code calls (the DHAP billing server with its
 * user authentication, the Ampliseq panel design service, the Python visualization API and the
 * sequencer's server that accounts are linked to) on this machine, at the endpoints of the same
 * settings the code reads.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.ampliseq.AmpliseqStandIn;
import standin.dhap.DhapStandIn;
import standin.pythonapi.PythonApiStandIn;
import standin.ts.TSStandIn;

/**
 * Each stand-in listens on localhost at the port of its endpoint setting:
 * <ul>
 * <li>billing server: DHAP.service.endpoint.url, and its user authentication
 * user.authentication.service.url, of $IONREPORTERMANAGERROOT/server/comergent_service.properties;</li>
 * <li>Ampliseq: ampliseq.services.server.webservice.url of $BIOSCOPEROOT/server/version.properties,
 * serving the panels of the folder of the setting AMPLISEQ_STANDIN_ROOT (a Java system property,
 * else an environment variable; default $IR_WORK_DIR/ampliseq);</li>
 * <li>Python visualization API: python.server.url of $IONREPORTERMANAGERROOT/server/server.properties,
 * reading the variant store under $BIOSCOPEROOT/decisionsupport (or the folder of the system
 * property decisionsupport.root);</li>
 * <li>the sequencer's server: ts.server.url of $IONREPORTERMANAGERROOT/server/server.properties (the
 * URL to link accounts to), serving the runs of the folder of the setting TS_STANDIN_ROOT (a Java
 * system property, else an environment variable; default $IR_WORK_DIR/ts).</li>
 * </ul>
 */
public class StandIns {

	/** Setting naming the folder of the Ampliseq stand-in's panels. */
	public static final String AMPLISEQ_ROOT_SETTING = "AMPLISEQ_STANDIN_ROOT";

	/** Setting naming the folder of the runs of the sequencer's server stand-in. */
	public static final String TS_ROOT_SETTING = "TS_STANDIN_ROOT";

	private StandIns() {
	}

	private static Properties mgcSettings(String file) {
		return com.taldetec.ngs.mgc.util.VersionConstant.fetchConfig(
				com.taldetec.ngs.mgc.util.VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator
						+ "server" + File.separator + file);
	}

	private static int port(Properties settings, String key) throws IOException {
		String url = settings.getProperty(key);
		if (url == null || url.trim().isEmpty()) {
			throw new IOException("The setting " + key + " is missing");
		}
		URL endpoint = new URL(url.trim());
		return endpoint.getPort() < 0 ? endpoint.getDefaultPort() : endpoint.getPort();
	}

	/**
	 * The billing server stand-in at the port of DHAP.service.endpoint.url, and at that of
	 * user.authentication.service.url when it is another one.
	 */
	public static List<StandInServer> startBillingServer() throws IOException {
		Properties settings = mgcSettings("comergent_service.properties");
		List<StandInServer> servers = new ArrayList<StandInServer>();
		int port = port(settings, "DHAP.service.endpoint.url");
		servers.add(DhapStandIn.start(port, settings));
		int authenticationPort = port(settings, "user.authentication.service.url");
		if (authenticationPort != port) {
			servers.add(DhapStandIn.start(authenticationPort, settings));
		}
		return servers;
	}

	/** The Ampliseq stand-in serving the panels of the folder. */
	public static StandInServer startAmpliseq(File panels) throws IOException {
		Properties settings = com.taldetec.ngs.ver.util.VersionConstant
				.fetchConfig(com.taldetec.ngs.ver.util.VersionConstant.VERSION_PROPERTY_FILE_NAME);
		return AmpliseqStandIn.start(port(settings, "ampliseq.services.server.webservice.url"), panels, settings);
	}

	/** The folder of the Ampliseq stand-in's panels: the setting AMPLISEQ_STANDIN_ROOT. */
	public static File ampliseqRoot() {
		return new File(com.taldetec.ngs.mgc.util.VersionConstant.resolveRoot(AMPLISEQ_ROOT_SETTING, "ampliseq"));
	}

	/** The Python visualization API stand-in. */
	public static StandInServer startPythonApi() throws IOException {
		return PythonApiStandIn.start(port(mgcSettings("server.properties"), "python.server.url"));
	}

	/** The sequencer's server stand-in serving the runs of the folder. */
	public static TSStandIn startTS(File runs) throws IOException {
		return TSStandIn.start(port(mgcSettings("server.properties"), "ts.server.url"), runs);
	}

	/** The folder of the sequencer's server stand-in's runs: the setting TS_STANDIN_ROOT. */
	public static File tsRoot() {
		return new File(com.taldetec.ngs.mgc.util.VersionConstant.resolveRoot(TS_ROOT_SETTING, "ts"));
	}

	/** Starts them all and runs until the process is ended. */
	public static void main(String[] args) throws IOException {
		List<StandInServer> servers = new ArrayList<StandInServer>(startBillingServer());
		File panels = ampliseqRoot();
		panels.mkdirs();
		servers.add(startAmpliseq(panels));
		servers.add(startPythonApi());
		for (StandInServer server : servers) {
			System.out.println(server.getName() + " on " + server.getUrl());
		}
		File runs = tsRoot();
		runs.mkdirs();
		TSStandIn ts = startTS(runs);
		System.out.println(ts.getName() + " on " + ts.getUrl());
	}
}

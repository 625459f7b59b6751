/*
 * Stand-in for AppRunner of the plugin runner library (com.taldetec.ngs.apprunner), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.apprunner;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Lists the plugins (apps) installed under a build folder (apps/&lt;appId&gt;, see AppMeta) and
 * runs them for one analysis folder, each in its own work folder plugins/&lt;appId&gt;.
 */
public class AppRunner {

	public static final String APPS_FOLDER = "apps";

	public static final String PLUGINS_FOLDER = "plugins";

	public static final String CONTEXT_FILE_NAME = "context.json";

	static final String ACTIVATIONS_FILE = "activations.properties";

	private final File buildDir;

	private final File analysisDir;

	private final Map<String, RealizedApp> realizedApps = new HashMap<String, RealizedApp>();

	public AppRunner(File buildDir, File analysisDir) {
		this.buildDir = buildDir;
		this.analysisDir = analysisDir;
	}

	/** Every app installed under the build folder, in id order. */
	public List<AppMeta> listApps() {
		List<AppMeta> apps = new ArrayList<AppMeta>();
		File appsDir = new File(buildDir, APPS_FOLDER);
		String[] ids = appsDir.list();
		if (ids == null) {
			return apps;
		}
		Arrays.sort(ids);
		for (String id : ids) {
			AppMeta app = AppMeta.getAppMeta(appsDir, id);
			if (app != null) {
				apps.add(app);
			}
		}
		return apps;
	}

	/** The apps that are offered after an analysis has completed. */
	public List<AppMeta> getPostWorkflowPlugins() {
		List<AppMeta> apps = new ArrayList<AppMeta>();
		for (AppMeta app : listApps()) {
			if (app.getPostWorkflow()) {
				apps.add(app);
			}
		}
		return apps;
	}

	/** The installed app with the given id, or null. */
	public AppMeta getAppMeta(String appId) {
		return AppMeta.getAppMeta(new File(buildDir, APPS_FOLDER), appId);
	}

	/** The run of the app for this analysis (its work folder), whether or not it has run yet. */
	public RealizedApp getRealizedApp(AppMeta appMeta) {
		synchronized (realizedApps) {
			RealizedApp app = realizedApps.get(appMeta.getAppId());
			if (app == null) {
				app = new RealizedApp(appMeta, new File(new File(analysisDir, PLUGINS_FOLDER), appMeta.getAppId()));
				realizedApps.put(appMeta.getAppId(), app);
			}
			return app;
		}
	}

	/**
	 * Writes context.json in the analysis folder: what a plugin needs to know about the samples,
	 * the analysis and the user who runs it.
	 */
	public void makeAnalysisContext(Map<String, Object> sampleMeta, Map<String, Object> analysisMeta,
			Map<String, Object> userMeta, String authenticationToken, boolean e1Enabled) throws IOException {
		Map<String, Object> context = new LinkedHashMap<String, Object>();
		context.put("samples", sampleMeta);
		context.put("analysis", analysisMeta);
		context.put("user", userMeta);
		context.put("token", authenticationToken);
		context.put("e1Enabled", e1Enabled);
		if (!analysisDir.isDirectory() && !analysisDir.mkdirs()) {
			throw new IOException("Cannot create " + analysisDir);
		}
		String json = new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(context);
		Files.write(new File(analysisDir, CONTEXT_FILE_NAME).toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs the apps one after the other, each to its end, in its work folder with the command of
	 * its app.properties. The environment names APP_DIR, ANALYSIS_DIR and CONTEXT_FILE. The exit
	 * code is kept for getExitCode. A paid app runs only once a purchase of it has been recorded
	 * for the analysis.
	 */
	public void runSerial(List<AppMeta> apps) throws IOException, InterruptedException {
		for (AppMeta appMeta : apps) {
			if (!PayOption.Free.equals(appMeta.getPayOption()) && readActivations(appMeta).isEmpty()) {
				throw new IllegalStateException("App " + appMeta.getAppId() + " is not activated for this analysis");
			}
			RealizedApp app = getRealizedApp(appMeta);
			File workDir = app.getWorkDir();
			if (!workDir.isDirectory() && !workDir.mkdirs()) {
				throw new IOException("Cannot create " + workDir);
			}
			new File(workDir, RealizedApp.EXIT_CODE_FILE).delete();
			new File(workDir, RealizedApp.OUTPUTS_FILE).delete();
			String command = appMeta.getCommand();
			if (command == null || command.trim().isEmpty()) {
				throw new IllegalStateException("App " + appMeta.getAppId() + " declares no command");
			}
			ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", command);
			builder.directory(workDir);
			builder.environment().put("APP_DIR", appMeta.getAppDir().getAbsolutePath());
			builder.environment().put("ANALYSIS_DIR", analysisDir.getAbsolutePath());
			builder.environment().put("CONTEXT_FILE", new File(analysisDir, CONTEXT_FILE_NAME).getAbsolutePath());
			builder.redirectOutput(app.getStdOut());
			builder.redirectError(app.getStdErr());
			Process process = builder.start();
			app.setProcess(process);
			int exitCode = process.waitFor();
			Files.write(new File(workDir, RealizedApp.EXIT_CODE_FILE).toPath(),
					String.valueOf(exitCode).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The SKUs one run of the app consumes for the given bill of materials (see SkuConfig), free
	 * app or not: the callers decide what a free app costs.
	 */
	public List<PluginSku> getPluginSKUsToConsume(AppMeta appMeta, String userName, String billOfMaterials) {
		return new SkuConfig(appMeta.getAppDir()).getConsumedSkus(billOfMaterials);
	}

	/**
	 * The notice a user must see before the analysis data goes out to the app, or null when the
	 * app has none.
	 */
	public File getDataOutAlertFile(AppMeta appMeta, String userEmail) {
		if (appMeta == null || appMeta.getDataOutAlert() == null) {
			return null;
		}
		File alert = new File(appMeta.getAppDir(), appMeta.getDataOutAlert());
		return alert.isFile() ? alert : null;
	}

	/**
	 * Activated for a free app, or when a purchase of the app for this context has been recorded
	 * for the analysis; Unactivated otherwise.
	 */
	public ActivationStatus preActivatePlugin(AppMeta appMeta, String userId, String context) throws IOException {
		if (PayOption.Free.equals(appMeta.getPayOption())) {
			return ActivationStatus.Activated;
		}
		return readActivations(appMeta).getProperty(context) != null ? ActivationStatus.Activated
				: ActivationStatus.Unactivated;
	}

	/**
	 * Records the purchase transaction of the app for this context. Without a transaction id
	 * nothing is recorded and the app stays Unactivated.
	 */
	public ActivationStatus postActivatePlugin(AppMeta appMeta, String userId, String transactionId, String context)
			throws IOException {
		if (transactionId == null || transactionId.trim().isEmpty() || context == null) {
			return preActivatePlugin(appMeta, userId, context);
		}
		Properties activations = readActivations(appMeta);
		activations.setProperty(context, transactionId + " " + userId + " " + new Date().getTime());
		File file = activationsFile(appMeta);
		if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
			throw new IOException("Cannot create " + file.getParentFile());
		}
		OutputStream output = new FileOutputStream(file);
		try {
			activations.store(output, "plugin activations");
		} finally {
			output.close();
		}
		return ActivationStatus.Activated;
	}

	private File activationsFile(AppMeta appMeta) {
		return new File(getRealizedApp(appMeta).getWorkDir(), ACTIVATIONS_FILE);
	}

	private Properties readActivations(AppMeta appMeta) throws IOException {
		Properties activations = new Properties();
		File file = activationsFile(appMeta);
		if (file.isFile()) {
			InputStream input = new FileInputStream(file);
			try {
				activations.load(input);
			} finally {
				input.close();
			}
		}
		return activations;
	}
}

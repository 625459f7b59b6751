package com.taldetec.ionreporter.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.taldetec.ionreporter.ir.webservices.helper.util.SecurityHelper;
import com.taldetec.ionreporter.mgc.services.EulaService;
import com.taldetec.ionreporter.mgc.services.SecurePasswordService;
import com.taldetec.ionreporter.mgc.services.exceptions.EulaNotAcceptedException;
import com.taldetec.ionreporter.mgc.services.model.ChangePassword;
import com.taldetec.ngs.dataaccess.spring.DataAccessConfig;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.util.VersionConstant;

/**
 * The one server of a test run, started as IRServer's main starts it (in-memory database, free
 * ports, a fresh working folder) on first use and stopped when the JVM ends; job tests reach the
 * services through it, signed in as the seeded administrator.
 */
public final class TestServer {

	public static final String ADMIN = "admin@example.com";
	public static final String ADMIN_PASSWORD = "ChangeMe-2024";
	public static final String ADMIN_ID = "user-admin";
	public static final String ORGANIZATION_ID = "group-main-lab";

	private static IRServer server;
	private static String adminToken;

	private TestServer() {
	}

	public static synchronized IRServer get() {
		if (server == null) {
			System.setProperty(DataAccessConfig.URL_SETTING, "jdbc:h2:mem:irtest;DB_CLOSE_DELAY=-1");
			File work = new File(System.getProperty("java.io.tmpdir"), "irtest-" + System.nanoTime());
			System.setProperty(VersionConstant.WORK_DIR_SETTING, work.getPath());
			System.setProperty(IRServer.PORT_SETTING, "0");
			System.setProperty(IRServer.BROKER_URL_SETTING, "tcp://localhost:0");
			final IRServer started = new IRServer();
			try {
				started.start();
			} catch (Exception e) {
				throw new IllegalStateException("the server did not start", e);
			}
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					started.stop();
				}
			});
			server = started;
		}
		return server;
	}

	public static <T> T bean(Class<T> type) {
		return get().getContext().getBean(type);
	}

	/** Signs the administrator in as the program does (JAAS), accepting the EULA at the first sign-in. */
	public static void signInAsAdmin() {
		signIn(ADMIN, ADMIN_PASSWORD);
	}

	public static void signIn(String userName, String password) {
		SecurityContextHolder.clearContext();
		SecurityHelper securityHelper = bean(SecurityHelper.class);
		try {
			securityHelper.login(userName, password);
		} catch (EulaNotAcceptedException firstSignIn) {
			EulaService eulaService = bean(EulaService.class);
			eulaService.accept(eulaService.get());
			securityHelper.login(userName, password);
		}
	}

	/** The administrator's web service token: setting a password gives an account its token. */
	public static synchronized String adminToken() throws Exception {
		if (adminToken == null) {
			signInAsAdmin();
			ChangePassword change = new ChangePassword();
			change.setExistingPassword(ADMIN_PASSWORD);
			change.setNewPassword(ADMIN_PASSWORD);
			change.setRetypedNewPassword(ADMIN_PASSWORD);
			bean(SecurePasswordService.class).setPassword(change);
			adminToken = inTransaction(new Callable<String>() {
				public String call() throws Exception {
					return bean(UserDAO.class).getUser(ADMIN).getAuthenticationToken();
				}
			});
		}
		return adminToken;
	}

	public static <T> T inTransaction(final Callable<T> work) {
		return new TransactionTemplate(bean(PlatformTransactionManager.class)).execute(new TransactionCallback<T>() {
			public T doInTransaction(TransactionStatus status) {
				try {
					return work.call();
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** An HTTP answer: status and body. */
	public static class Answer {
		public int status;
		public String body;
	}

	/** Calls the server over HTTP: method, path under the context (e.g. rest/wsVerRest/...), token, form. */
	public static Answer call(String method, String path, String token, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(get().getUrl() + path).openConnection();
		http.setRequestMethod(method);
		if (token != null) {
			http.setRequestProperty("Authorization", token);
		}
		if (form != null) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = http.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		Answer answer = new Answer();
		answer.status = http.getResponseCode();
		InputStream in = answer.status < 400 ? http.getInputStream() : http.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			in.close();
		}
		answer.body = new String(body.toByteArray(), StandardCharsets.UTF_8);
		http.disconnect();
		return answer;
	}
}

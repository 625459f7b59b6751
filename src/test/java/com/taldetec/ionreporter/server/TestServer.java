package com.taldetec.ionreporter.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.jms.Connection;
import javax.jms.ObjectMessage;
import javax.jms.QueueBrowser;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.taldetec.ionreporter.ir.webservices.helper.util.SecurityHelper;
import com.taldetec.ionreporter.mgc.services.EulaService;
import com.taldetec.ionreporter.mgc.services.SecurePasswordService;
import com.taldetec.ionreporter.mgc.services.exceptions.EulaNotAcceptedException;
import com.taldetec.ionreporter.mgc.services.model.ChangePassword;
import com.taldetec.ngs.dataaccess.spring.DataAccessConfig;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.spring.mail.Email;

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
			if (System.getProperty(VersionConstant.WORK_DIR_SETTING) == null) {
				File work = new File(System.getProperty("java.io.tmpdir"), "irtest-" + System.nanoTime());
				System.setProperty(VersionConstant.WORK_DIR_SETTING, work.getPath());
			}
			// the store of the organizations' files (ezstorage stand-in) in the working folder too
			System.setProperty("ezstorage.root", new File(VersionConstant.getWorkDir(), "ezstorage").getPath());
			System.setProperty(IRServer.PORT_SETTING, "0");
			System.setProperty(IRServer.BROKER_URL_SETTING, "tcp://localhost:0");
			final IRServer started = new IRServer();
			try {
				started.start();
				// senders that read the setting (the mail Producer) reach the broker on its free port
				System.setProperty(IRServer.BROKER_URL_SETTING, started.getBrokerUrl().toString());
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
		bindRequest();
		SecurityHelper securityHelper = bean(SecurityHelper.class);
		try {
			securityHelper.login(userName, password);
		} catch (EulaNotAcceptedException firstSignIn) {
			EulaService eulaService = bean(EulaService.class);
			eulaService.accept(eulaService.get());
			securityHelper.login(userName, password);
		}
	}

	/**
	 * Binds a web request to the calling thread, as the services' callers run in one (services read
	 * the injected request for the application's address, e.g. in mails).
	 */
	public static void bindRequest() {
		if (RequestContextHolder.getRequestAttributes() == null) {
			URL url;
			try {
				url = new URL(get().getUrl());
			} catch (java.net.MalformedURLException e) {
				throw new IllegalStateException(e);
			}
			MockHttpServletRequest request = new MockHttpServletRequest("GET", url.getPath());
			request.setServerName(url.getHost());
			request.setServerPort(url.getPort());
			request.setContextPath(url.getPath().substring(0, url.getPath().length() - 1));
			RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		}
	}

	/**
	 * The body of a mail to the address that the server has queued (queue ir.mail, which nothing
	 * reads here) with a subject containing the given text, waiting up to 20 s as mails are queued
	 * from threads of their own; null when none comes.
	 */
	public static String queuedMail(String to, String subject) throws Exception {
		return queuedMail(to, subject, 20000);
	}

	/** As queuedMail(to, subject), waiting up to the given milliseconds. */
	public static String queuedMail(String to, String subject, long waitMillis) throws Exception {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(IRServer.LOCAL_BROKER_URL);
		factory.setTrustedPackages(Arrays.asList("com.taldetec.ngs.spring.mail", "java.lang"));
		Connection connection = factory.createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			for (long end = System.currentTimeMillis() + waitMillis; System.currentTimeMillis() < end; Thread.sleep(200)) {
				QueueBrowser browser = session.createBrowser(session.createQueue("ir.mail"));
				for (Enumeration<?> e = browser.getEnumeration(); e.hasMoreElements();) {
					Email mail = (Email) ((ObjectMessage) e.nextElement()).getObject();
					if (to.equals(mail.getToEmailIds()) && mail.getSubject().contains(subject)) {
						return mail.getMessage();
					}
				}
				browser.close();
			}
			return null;
		} finally {
			connection.close();
		}
	}

	/** Names and lengths of the hg19 chromosomes. */
	private static final String HG19 = "chr1 249250621 chr2 243199373 chr3 198022430 chr4 191154276 chr5 180915260 "
			+ "chr6 171115067 chr7 159138663 chr8 146364022 chr9 141213431 chr10 135534747 chr11 135006516 "
			+ "chr12 133851895 chr13 115169878 chr14 107349540 chr15 102531392 chr16 90354753 chr17 81195210 "
			+ "chr18 78077248 chr19 59128983 chr20 63025520 chr21 48129895 chr22 51304566 chrX 155270560 "
			+ "chrY 59373566 chrM 16571";

	private static File genome;

	/**
	 * The genome reference of the seeded hg19 row, made on first use in the analysis root's local
	 * reference folder (where analyses look for it) and the row pointed at it: its FASTA index
	 * (names and lengths of the hg19 chromosomes), which is what the BED checks read.
	 */
	public static synchronized File genome() throws Exception {
		if (genome == null) {
			File fasta = new File(VersionConstant.resolveRoot("BIOSCOPEROOT", "ver"), "reference/hg19/hg19.fasta");
			String[] names = HG19.split(" ");
			StringBuilder headers = new StringBuilder();
			StringBuilder index = new StringBuilder();
			for (int i = 0; i < names.length; i += 2) {
				headers.append('>').append(names[i]).append('\n');
				index.append(names[i]).append('\t').append(names[i + 1]).append("\t0\t60\t61\n");
			}
			org.apache.commons.io.FileUtils.writeStringToFile(fasta, headers.toString(), StandardCharsets.UTF_8);
			org.apache.commons.io.FileUtils.writeStringToFile(new File(fasta.getPath() + ".fai"), index.toString(),
					StandardCharsets.UTF_8);
			final String path = fasta.getPath();
			inTransaction(new Callable<Void>() {
				public Void call() throws Exception {
					bean(ReferenceFileDAO.class).getReferenceFileById("reference-file-hg19").setFilePath(path);
					return null;
				}
			});
			genome = fasta;
		}
		return genome;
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

	/**
	 * Runs the work with settings ("key=value") added at the end of a properties file of a root
	 * (a later line wins over an earlier one), then puts the file back as it was.
	 */
	public static <T> T withSettings(String file, Callable<T> work, String... settings) throws Exception {
		Path path = new File(file).toPath();
		byte[] saved = Files.readAllBytes(path);
		try {
			for (String setting : settings) {
				Files.write(path, ("\n" + setting + "\n").getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
			}
			return work.call();
		} finally {
			Files.write(path, saved);
		}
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

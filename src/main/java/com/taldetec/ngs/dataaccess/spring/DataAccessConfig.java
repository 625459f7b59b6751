package com.taldetec.ngs.dataaccess.spring;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcConnectionPool;
import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import com.taldetec.ngs.mgc.util.VersionConstant;

/**
 * The database: H2 through Hibernate, the schema made (and brought up to date) from the entity
 * mappings, the seed (SeedLoader) loaded on every start, transactions, and the DAOs.
 *
 * Settings, from database.properties on the class path, each overridden by a Java system property
 * of the same name: database.url (by default a file database db/ionreporter under the working
 * folder, see VersionConstant.getWorkDir; ${IR_WORK_DIR} in the value stands for that folder),
 * database.user and database.password.
 */
@Configuration
@EnableTransactionManagement
@ComponentScan(basePackages = { "com.taldetec.ngs.dataaccess.spring.impl", "com.taldetec.ngs.dataaccess.spring.util",
		"com.taldetec.ngs.dataaccess.ver.spring.impl", "com.taldetec.ngs.dataaccess.audit" })
public class DataAccessConfig {

	private static Logger logger = Logger.getLogger(DataAccessConfig.class);

	public static final String SETTINGS_FILE = "database.properties";
	public static final String URL_SETTING = "database.url";
	public static final String USER_SETTING = "database.user";
	public static final String PASSWORD_SETTING = "database.password";

	/** Packages whose entities make up the schema. */
	static final String[] ENTITY_PACKAGES = { "com.taldetec.ngs.mgc.entities", "com.taldetec.ngs.ver.entities",
			"com.taldetec.ngs.ver.entities.mappings", "com.taldetec.ngs.dataaccess.audit" };

	@Bean(destroyMethod = "dispose")
	public JdbcConnectionPool dataSource() {
		Properties settings = settings();
		String url = settings.getProperty(URL_SETTING);
		logger.info("Database " + url);
		return JdbcConnectionPool.create(url, settings.getProperty(USER_SETTING, ""),
				settings.getProperty(PASSWORD_SETTING, ""));
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory() {
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		factory.setDataSource(dataSource());
		factory.setPackagesToScan(ENTITY_PACKAGES);
		Properties hibernate = new Properties();
		hibernate.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		hibernate.setProperty("hibernate.hbm2ddl.auto", "update");
		hibernate.setProperty("hibernate.show_sql", "false");
		factory.setHibernateProperties(hibernate);
		return factory;
	}

	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		return new HibernateTransactionManager(sessionFactory);
	}

	/**
	 * Loads the seed once the schema is made.
	 */
	@Bean
	public SeedLoader seedLoader(SessionFactory sessionFactory) {
		return new SeedLoader(dataSource());
	}

	/**
	 * The settings: the shipped file, each value replaced by the system property of the same name
	 * when one is set, ${IR_WORK_DIR} resolved to the working folder.
	 */
	static Properties settings() {
		Properties settings = new Properties();
		InputStream in = DataAccessConfig.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
		if (in != null) {
			try {
				settings.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					logger.warn("Cannot close " + SETTINGS_FILE, e);
				}
			}
		}
		for (String name : new String[] { URL_SETTING, USER_SETTING, PASSWORD_SETTING }) {
			String value = System.getProperty(name);
			if (value != null) {
				settings.setProperty(name, value);
			}
		}
		String url = settings.getProperty(URL_SETTING);
		if (url == null || url.trim().isEmpty()) {
			throw new IllegalStateException("No " + URL_SETTING + " setting");
		}
		settings.setProperty(URL_SETTING,
				url.trim().replace("${" + VersionConstant.WORK_DIR_SETTING + "}", VersionConstant.getWorkDir().replace('\\', '/')));
		return settings;
	}
}

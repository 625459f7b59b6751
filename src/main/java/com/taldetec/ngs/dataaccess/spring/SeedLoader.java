package com.taldetec.ngs.dataaccess.spring;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Runs the seed: every seed/*.sql of the class path, in the order of the file names, on each
 * start. The scripts only add what is missing, so running them again changes nothing.
 */
public class SeedLoader implements InitializingBean {

	private static Logger logger = Logger.getLogger(SeedLoader.class);

	static final String SEED_PATTERN = "classpath*:seed/*.sql";

	private final DataSource dataSource;

	public SeedLoader(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void afterPropertiesSet() throws IOException {
		Resource[] scripts = new PathMatchingResourcePatternResolver().getResources(SEED_PATTERN);
		Arrays.sort(scripts, new Comparator<Resource>() {
			@Override
			public int compare(Resource a, Resource b) {
				return String.valueOf(a.getFilename()).compareTo(String.valueOf(b.getFilename()));
			}
		});
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		populator.setSqlScriptEncoding("UTF-8");
		for (Resource script : scripts) {
			logger.info("Seed " + script.getFilename());
			populator.addScript(script);
		}
		DatabasePopulatorUtils.execute(populator, dataSource);
	}
}

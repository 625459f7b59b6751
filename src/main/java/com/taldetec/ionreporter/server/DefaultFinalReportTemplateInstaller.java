/*
 * On each Spring context refresh, looks up the report template row named by the default final
 * report template constant at the latest version, all in one transaction. If that row has no
 * template body, it stores a newly serialized DefaultFinalReportTemplate and saves the row. A row
 * that already has a body is left untouched, so later refreshes do not overwrite it.
 */
package com.taldetec.ionreporter.server;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import com.taldetec.ionreporter.ir.services.model.impl.DefaultFinalReportTemplate;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.util.Serializer;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.ver.entities.ReportTemplate;

/**
 * Installs the sections of the factory default final report template at start: the seed gives
 * the template's row, and its sections (a serialized DefaultFinalReportTemplate, as
 * ReportTemplateLoader writes them) are made here when the row has none yet.
 */
@Component
public class DefaultFinalReportTemplateInstaller implements ApplicationListener<ContextRefreshedEvent> {

	private static final Logger logger = Logger.getLogger(DefaultFinalReportTemplateInstaller.class);

	@Autowired
	private ReportTemplateDAO reportTemplateDAO;

	@Autowired
	private LatestVersionProvider latestVersionProvider;

	@Autowired
	private PlatformTransactionManager transactionManager;

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		new TransactionTemplate(transactionManager).execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				try {
					// The row is read and saved inside the same transaction, so the check for a
					// missing body and the save happen together.
					ReportTemplate template = reportTemplateDAO.getReportTemplateByName(
							Constants.ReportTemplate.defaultFinalReportTemplate.getValue(),
							latestVersionProvider.getLatestVersion(), true);
					// Only a null body counts as missing; any stored value, even one that differs
					// from the default sections, is kept.
					if (template.getTemplate() == null) {
						template.setTemplate(Serializer.serialize(new DefaultFinalReportTemplate()));
						reportTemplateDAO.saveOrUpdate(template);
						logger.info("Installed the sections of " + template.getName());
					}
				} catch (Exception e) {
					// Wrapping the error in an unchecked exception makes TransactionTemplate roll
					// back the save, and the exception then propagates out of onApplicationEvent
					// to the code that published the event.
					throw new IllegalStateException("Cannot install the default final report template", e);
				}
			}
		});
	}
}

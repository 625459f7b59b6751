/*
 * install writes a plugin folder under the installation's apps directory, with app.properties and
 * about.txt, and returns a Plugin carrying only its id. The test installs a free viewer and a
 * pay-per-use plugin, then checks four things in order: both are offered for the analysis, the
 * free one runs and its page can be read, the paid one has a data-out notice and can be invoiced,
 * and the paid one can be neither bought nor launched. Each plugin id ends in System.nanoTime(),
 * so the folders of earlier runs are different plugins.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.pelrotra.iontorrent.ionreporter.ir.services.PostAnalysisPluginService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoice;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.PaymentAccountMissingException;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.ver.util.VersionConstant;

/**
 * Plugins run on a completed analysis, installed in the installation's apps folder: a free one is
 * offered and runs; a paid one shows its data-out notice and is invoiced, and with the billing
 * server answering unpaid it can be neither bought nor run.
 */
public class PostAnalysisPluginJobTest {

	private static Plugin install(String id, String properties) throws Exception {
		File app = new File(new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH, "apps"), id);
		FileUtils.writeStringToFile(new File(app, "app.properties"), "description=about.txt\npostWorkflow=true\n" + properties,
				StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(app, "about.txt"), "Plugin " + id, StandardCharsets.UTF_8);
		Plugin plugin = new Plugin();
		plugin.setId(id);
		return plugin;
	}

	@Test
	public void freePluginRunsAndPaidPluginEndsAtTheUnpaidPurchase() throws Exception {
		Analysis analysis = CompletedAnalysis.get();
		String unique = "" + System.nanoTime();
		Plugin viewer = install("viewer" + unique, "name=Viewer " + unique + "\npayOption=Free\n"
				+ "command=echo \"<html>$ANALYSIS_DIR</html>\" > index.html && echo linkout=index.html > outputs.properties\n");
		Plugin paid = install("paid" + unique, "name=Interpreter " + unique + "\npayOption=PayPerUse\ndataOutAlert=alert.txt\n"
				+ "command=echo linkout=http://interpreter.example.org > outputs.properties\n");
		File paidApp = new File(new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH, "apps"), paid.getId());
		FileUtils.writeStringToFile(new File(paidApp, "alert.txt"), "Your variants go out", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(paidApp, "sku.properties"), "sku.TP-1.lifeConsumptionSku=LIFE-1\n"
				+ "sku.TP-1.description=One interpretation\nconsume.default=LIFE-1:1\n", StandardCharsets.UTF_8);

		PostAnalysisPluginService service = TestServer.bean(PostAnalysisPluginService.class);
		Map<String, Plugin> offered = new HashMap<String, Plugin>();
		for (Plugin plugin : service.getAllowedPlugins(analysis)) {
			offered.put(plugin.getId(), plugin);
		}
		assertEquals("Plugin " + viewer.getId(), offered.get(viewer.getId()).getDescription());
		assertTrue(offered.containsKey(paid.getId()));

		// A free plugin with no dataOutAlert has a notice without an id.
		assertNull(service.getEULA(analysis, viewer).getId());
		URL page = service.launchPlugin(analysis, viewer);
		assertTrue(IOUtils.toString(page, StandardCharsets.UTF_8).startsWith("<html>/"));

		// For the paid plugin, the notice is the file named by dataOutAlert.
		assertEquals("alert.txt", service.getEULA(analysis, paid).getName());
		PluginInvoice invoice = service.invoice(analysis, paid, "default");
		assertNotNull(invoice.getId());
		// The purchase fails because no payment account is found, so the launch that follows finds
		// the plugin still unbought and refuses with an ErrorCodeException.
		try {
			service.purchase(analysis, paid, invoice);
			fail("a plugin bought without a payment account");
		} catch (PaymentAccountMissingException e) {
			// the billing server knows no account of the organization
		}
		try {
			service.launchPlugin(analysis, paid);
			fail("a paid plugin ran unbought");
		} catch (ErrorCodeException e) {
			// not activated
		}
	}
}

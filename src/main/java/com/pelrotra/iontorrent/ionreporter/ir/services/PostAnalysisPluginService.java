/*
 * Declares the calls for using a plugin on one analysis, each taking that Analysis and the Plugin:
 * list the allowed plugins, fetch and accept a ThirdPartyEULA, price a bill of materials as a
 * PluginInvoice, purchase against a PluginInvoice, and launch, which returns a URL.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ThirdPartyEULA;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import java.net.URL;
import java.util.Set;

/**
 * Plugins run on a completed analysis: their EULA, invoice, purchase and launch.
 */
public interface PostAnalysisPluginService extends SecureIRService {

	Set<Plugin> getAllowedPlugins(Analysis analysis);

	ThirdPartyEULA getEULA(Analysis analysis, Plugin plugin);

	void acceptEULA(Analysis analysis, Plugin plugin, ThirdPartyEULA eula);

	URL launchPlugin(Analysis analysis, Plugin plugin);

	PluginInvoice invoice(Analysis analysis, Plugin plugin, String billOfMaterials);

	boolean purchase(Analysis analysis, Plugin plugin, PluginInvoice invoice);
}

/*
 * Declares the Ampliseq panel calls, and every one takes the Ampliseq account's credentials. One
 * pair lists the custom panels or the fixed panels. The other pair imports one panel of the
 * matching kind and returns it as a TargetRegion.
 */
package com.pelrotra.iontorrent.ionreporter.ampliseq.services;

import com.pelrotra.iontorrent.ionreporter.ampliseq.services.model.CustomDesignPanel;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.model.FixedDesignPanel;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.taldetec.ionreporter.mgc.services.SecureIRService;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;

import java.util.List;

/**
 * Panels designed on Ampliseq: listing them for an Ampliseq account and importing one as a
 * target region.
 */
public interface AmpliseqService extends SecureIRService {

	List<CustomDesignPanel> getCustomPanelsFromAmpliseq(UsernamePasswordCredentials ampliseqCredentials);

	List<FixedDesignPanel> getFixedPanelsFromAmpliseq(UsernamePasswordCredentials ampliseqCredentials);

	/**
	 * Takes a CustomDesignPanel, such as one listed by getCustomPanelsFromAmpliseq under the same
	 * credentials.
	 */
	TargetRegion importCustomPanelFromAmpliseq(UsernamePasswordCredentials ampliseqCredentials, CustomDesignPanel designPanel);

	TargetRegion importFixedPanelFromAmpliseq(UsernamePasswordCredentials ampliseqCredentials, FixedDesignPanel designPanel);
}

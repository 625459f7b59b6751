package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.IgvLaunchInfo;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

/**
 * Information needed to open an analysis in IGV.
 */
public interface IgvService extends SecureIRService {

	IgvLaunchInfo getLaunchInfo(Analysis analysis);
}

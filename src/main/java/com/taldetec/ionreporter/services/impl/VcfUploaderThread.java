/*
 * Subclass of UploaderThread that also builds an EasyStorage from an EZSConfig, falling back to
 * the file configuration when none is given. Its run override replaces the inherited write and
 * only creates a File for the path.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EZStorageFactory;
import com.taldetec.ngs.ezstorage.EasyStorage;

import java.io.InputStream;

public class VcfUploaderThread extends UploaderThread {
	private EasyStorage storage;
	private File source;

	public VcfUploaderThread(File source, InputStream stream, String path, String userId, EZSConfig cfg) {
		super(source, stream, path, userId);
		this.source = source;
		// The storage comes from the factory for this config, so each instance may hold its own
		// storage.
		if (cfg == null)
			cfg = EZSConfig.fromFile();
		EZStorageFactory factory = EZStorageFactory.getFactory(cfg);
		storage = factory.getStorage();
	}

	public void setEZSConfig(EZSConfig cfg) {

	}

	@Override
	public void run() {
		java.io.File localFile = new java.io.File(this.filePath);

	}
}

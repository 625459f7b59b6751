/*
 * Builds the list of downloadable IR uploader packages from a JSON descriptor kept in the uploader
 * directory. The descriptor is parsed with Gson into IRUploadItems. Each enabled item whose file
 * exists in that directory becomes an IRUploaderImpl, keyed in a map by its numeric order. The map
 * is then read back in ascending key order to form the returned list. A missing descriptor or one
 * that cannot be parsed ends in an error-code exception.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.taldetec.ionreporter.ir.services.model.impl.IRUploadItems;
import com.taldetec.ionreporter.ir.services.model.impl.IRUploaderImpl;
import com.taldetec.ionreporter.ir.services.model.impl.IRUploaderItem;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.IRUploaderService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.IRUploader;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("irUploaderService")
public class IRUploaderServiceImpl implements IRUploaderService {
	private static final Logger LOGGER = Logger
			.getLogger(IRUploaderServiceImpl.class);

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public List<IRUploader> getIRUploaders() {
		List<IRUploader> irUploaderlList = new ArrayList<IRUploader>();
		Map<Integer, IRUploader> irUploaderMap = new HashMap<Integer, IRUploader>();
		LOGGER.info("start getIRUploaders ");
		File zipDir = new File(VersionConstant.IRUPLOADER_DIR_PATH);

		File file = new File(zipDir, "download.descriptor.json");
		LOGGER.info("json file " + file.getAbsolutePath());
		IRUploadItems irUploadItems = null;
		// A missing descriptor is not treated as an empty list; the else branch below throws an
		// error-code exception.
		if (file.exists()) {
			LOGGER.info("json file exist proceeding");
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			Reader reader = null;
			try {
				reader = new FileReader(file);
				irUploadItems = gson.fromJson(reader, IRUploadItems.class);
			} catch (JsonSyntaxException | JsonIOException
					| FileNotFoundException e) {
				LOGGER.error("JSON File could not be converted into IRUploadItems : "
						+ e.getMessage());
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), LOGGER, e);
			} finally {
				// Runs on both success and failure, so the reader is released even when parsing
				// throws.
				IOUtils.closeQuietly(reader);
			}

			List<IRUploaderItem> irUploaderItems = irUploadItems.getItems();
			if(null !=irUploaderItems && irUploaderItems.size() > 0){
			for (IRUploaderItem irUploaderItem : irUploaderItems) {
				if (irUploaderItem.isEnabled()) {
					// Item file names are resolved against the uploader directory, and items whose
					// file is absent are skipped without any log entry.
					File curFile = new File(zipDir, irUploaderItem.getFile());
					if (curFile.exists()) {
						LOGGER.info("creating IRUploaderImpl object for "
								+ curFile.getAbsolutePath());
						IRUploaderImpl irUploaderImpl = new IRUploaderImpl();
						// The id is the absolute path of the package file, so it identifies the
						// file on disk.
						irUploaderImpl.setId(curFile.getAbsolutePath());
						irUploaderImpl.setLength(curFile.length());
						LOGGER.info("description  "
								+ irUploaderItem.getDescription());
						irUploaderImpl.setDescription(irUploaderItem
								.getDescription());

						String irFilename = irUploaderItem.getFile();
						//Get order of items 
						String order = irUploaderItem.getOrder();
						irUploaderImpl.setName(irFilename);
						if (null == order) {

							// An item without an order is given the map size plus one. For
							// example, with two entries already stored it becomes "3".
							order = irUploaderMap.size()+ 1 + "";

						}

						// A non-numeric order makes parseInt throw NumberFormatException. On a
						// clash the key moves up to the next free integer. For example, orders
						// "2", none and "2" give keys 2, 3 (1+1 clashes with 2) and 4.
						int key = Integer.parseInt(order);
						while (irUploaderMap.containsKey(key)) {
							key++;
						}
						irUploaderMap.put(key,
								irUploaderImpl);

					}
				}
			}
			// collect the uploaders in ascending order of their keys
			if (!irUploaderMap.isEmpty()) {
				int i = 0;
				int j = 0;
				// Scans integer keys upward from 0 until it has found as many uploaders as the map
				// holds, so gaps between keys are skipped. Only keys of 0 or more are reached by
				// this scan.
				while (j < irUploaderMap.size()) {
					IRUploader tempIRUploader = irUploaderMap.get(i);
					if (null != tempIRUploader) {
						j++;
						irUploaderlList.add(tempIRUploader);
					}
					i++;
				}
			}
		}
			else
			{
				LOGGER.warn("No IR Upload items found!");
			}
				
		} else {
			LOGGER.error("download.descriptor.json does not exist at :"
					+ file.getAbsolutePath());
			throw Util.getErrorCodeException("30012", LOGGER, null);
			
			
		}
		LOGGER.info("end getIRUploaders");
		return irUploaderlList;
	}


}

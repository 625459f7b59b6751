/*
 * Names four report design files, the directory they are loaded from, and moves an IonFinalReport
 * to and from disk with Java object serialization. serializedReportObj writes the object to the
 * given path, and deSerializedReportObj reads it back and deletes the file once the read succeeds.
 * Both methods log I/O and class-lookup errors rather than throwing them, so a failed read gives
 * the caller null.
 */
package com.taldetec.ionreporter.reports.events;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

public class BIRTReportHelper {
	public static final String BIRTREPORT_ANALYSISAUDITLOG = "AnalysisAuditLog.rptdesign";
	public static final String BIRTREPORT_SAMPLEAUDITLOG = "SampleAuditLog.rptdesign";
	public static final String BIRTREPORT_QCMETRIC = "QcMetric.rptdesign";
	public static final String BIRTREPORT_FINALAUDITREPORT = "FinalAuditReport.rptdesign";
	private static final Logger logger = Logger.getLogger(BIRTReportHelper.class); 
	
	// Report design path
	public static final String BIRTREPORTDESIGNPATH = VersionConstant.BIOSCOPEROOT_VERSION_PATH + File.separator + "reports"+ File.separator;
	
	/**
	 * Writes the whole object graph to serializedObjPath, replacing any file already there;
	 * because errors are only logged, the caller cannot tell a failed write from a good one.
	 */
	public static void serializedReportObj(IonFinalReport auditLogEventsObj,
			String serializedObjPath) {
		logger.info("****************inside serializedReportObj\nauditLogEventsObj"
				+ auditLogEventsObj + "\n" + serializedObjPath);
		logger.info("**************** after switch statement serializedObjPath:  "+serializedObjPath);
		try (FileOutputStream fileOut = new FileOutputStream(serializedObjPath)) {
			logger.info("****************inside serializedReportObj fileOut:"
					+ fileOut);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			logger.info("****************inside serializedReportObj out:"
					+ out);
			// Every object reachable from the report must be serializable; if one is not, the
			// NotSerializableException is an IOException and ends up in the catch below.
			out.writeObject(auditLogEventsObj);
			// Closing the object stream flushes its buffered bytes before try-with-resources
			// closes fileOut.
			out.close();
		} catch (IOException i) {
			logger.error(i, i);
		}
	}

	public static IonFinalReport deSerializedReportObj(String serializedObjPath) {
		logger.info("****************inside deSerializedReportObj method\nserializedObjPath"
						+ serializedObjPath);
		IonFinalReport auditLogEventsObj = null;
		// The logged path puts the design directory in front, but the file actually opened below
		// is serializedObjPath exactly as passed in.
		try {logger.info("****************inside deSerializedReportObj path to get serialized obj"
					+ VersionConstant.BIOSCOPEROOT_VERSION_PATH + File.separator
					+ "reports" + File.separator + serializedObjPath);
		
			File objSer = new File(serializedObjPath);
			try (FileInputStream fileIn = new FileInputStream(objSer)) {
				ObjectInputStream in = new ObjectInputStream(fileIn);
				auditLogEventsObj = (IonFinalReport) in.readObject();
				in.close();
			}
			// Reached only after a successful read, so a file that failed to read is left in
			// place.
			objSer.delete();
			return auditLogEventsObj;
		} catch (IOException i) {
			logger.error(i, i);
			// On failure this is still the initial null.
			return auditLogEventsObj;
		} catch (ClassNotFoundException c) {
			logger.error(c, c);
			return auditLogEventsObj;
		}
	}
}

/*
 * Writes a SerializedFinalReport with JBoss Serialization either to a file (storeObject) or to an
 * in-memory byte array (serialize), and reads a report back from such an array (deSerialize). The
 * methods are static and share only the class logger, and bytes from serialize are what
 * deSerialize expects. A file that cannot be opened or written, and a null argument to serialize
 * or deSerialize, become the exception built by Util with the FATAL_ERROR code. main runs one
 * report through all three steps and prints the values of each reported variant's locus
 * annotation.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ionreporter.ir.services.impl.AnnotationKeyImpl;
import com.taldetec.ionreporter.ir.services.impl.SingleAnnotationValueImpl;
import com.taldetec.ionreporter.ir.services.model.impl.SerializedFinalReport;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MultiAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotationSourceType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jboss.serial.io.JBossObjectInputStream;
import org.jboss.serial.io.JBossObjectOutputStream;

public class JbossSerilization {
	
	private static final Logger   LOGGER           = Logger.getLogger(JbossSerilization.class);
	
	/**
	 * Opening the FileOutputStream creates or truncates the file, so a missing directory or denied
	 * access fails here, before any object stream exists.
	 */
	public static void storeObject(SerializedFinalReport report,String filePath){
		
		JBossObjectOutputStream domOut = null;
		OutputStream os = null;
		File file = new File(filePath);
		try {
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), LOGGER, e);
		}
		// The JBoss stream wraps os, so a failure while writing still reaches the finally block,
		// which closes both streams.
		try {
			domOut = new JBossObjectOutputStream(os);
			domOut.writeObject(report);
		}
		catch (IOException e) {
			e.printStackTrace();
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), LOGGER, e);
		}finally {
			// domOut is closed before os so that the wrapper's buffered bytes reach the file
			// first; errors on close are only printed, so a report that was fully written is not
			// turned into a failure.
			try {
				if(domOut != null ) {
					domOut.close();
				}
				if(os != null) {
					os.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when neither try block threw.
		System.out.println("Object Organisation is serialized successfully in the path "+file.getAbsolutePath());
		
	}
	/**
	 * A null report is logged here and then raised as the error-code exception with no logger and
	 * no cause; otherwise the whole report is written as one object into memory.
	 */
	public static byte[] serialize(SerializedFinalReport report) throws IOException {
		if(null == report) {
			LOGGER.error("NULL OBJECT RECIEVED in serialize " +EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		JBossObjectOutputStream objOut = new JBossObjectOutputStream(b);
		objOut.writeObject(report);
		// Closing flushes any buffered output into b before toByteArray reads it.
		objOut.close();
		return b.toByteArray();
	}
	
	/**
	 * Reads exactly one object and casts it, so bytes holding another type end in a
	 * ClassCastException; stream and class lookup failures pass up as IOException or
	 * ClassNotFoundException.
	 */
	public static SerializedFinalReport deSerialize(byte[] bytes) throws IOException, ClassNotFoundException {
		if(null == bytes) {
			LOGGER.error("NULL OBJECT RECIEVED in deSerialize " +EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
		}
		ByteArrayInputStream b = new ByteArrayInputStream(bytes);
		JBossObjectInputStream objOut = new JBossObjectInputStream(b);
		SerializedFinalReport readObject = (SerializedFinalReport) objOut.readObject();
		objOut.close();
		return readObject;
	}

	public static void main(String[] args) throws Exception {
		
		String filePath="c:\\data\\org1234.ser";
		
		SerializedFinalReport report = new SerializedFinalReport();
		ReportedVariantsSectionData data = new ReportedVariantsSectionData();
		report.setReportedVariantsSection(data);
		
		storeObject(report, filePath);
		
		byte[] serialize = serialize(report);
		
		if(null != serialize) { 
			System.out.println("done");
		}
		// Reads back the bytes from serialize, not the file written by storeObject.
		SerializedFinalReport deSerialize = deSerialize(serialize);
		ReportedVariantsSectionData reportedVariantsSection = deSerialize.getReportedVariantsSection();
		List<ReportedVariant> reportedVariants = reportedVariantsSection.getReportedVariants();
		// Joins the display strings of each locus annotation's values into annotationValue, each
		// with a leading comma: values "a" then "b" give ",a,b".
		for(ReportedVariant reportedVariant: reportedVariants) {
			
			Annotation annotation = reportedVariant.getLocus();
			List<AnnotationValue> annotationValues = annotation.getValues();
			String annotationValue = "";
			if(null != annotationValues && !annotationValues.isEmpty()) {
				System.out.println("processing annotationValues");
				for(AnnotationValue value : annotationValues ) {
					if(value instanceof SingleAnnotationValue) {
						System.out.println("value instanceof SingleAnnotationValue ");
						SingleAnnotationValue singleAnnotationValue =(SingleAnnotationValue) value;
						System.out.println("singleAnnotationValue "+singleAnnotationValue.getAsDisplayableString());
					
						annotationValue=annotationValue+","+singleAnnotationValue.getAsDisplayableString();
					}else if(value instanceof MultiAnnotationValue) {
						System.out.println("value instanceof MultiAnnotationValue ");
						MultiAnnotationValue multiAnnotationValue=(MultiAnnotationValue) value;
						// For a multi value only the entry stored under the locus annotation's own
						// key is used; other entries in the map are skipped.
						Map<AnnotationKey, SingleAnnotationValue> annotationsMap = multiAnnotationValue.getAnnotationsMap();
						if(null != annotationsMap && null != annotationsMap.get(annotation.getKey())) {
							System.out.println("fetching value from multiAnnotationValue for "+annotation.getKey());
							SingleAnnotationValue singleAnnotationValue = annotationsMap.get(annotation.getKey());
							annotationValue=annotationValue+","+singleAnnotationValue.getAsDisplayableString();
						}
					
					}else {
						if(null != value) {
							System.out.println(" class type "+value.getClass());
						}else {
							System.out.println("value "+value);
						}
					
					}
				}
			}
			
		}
		if(null != deSerialize) { 
			System.out.println("done");
		}
		
	}

	/**
	 * Builds a one-element list whose variant has a locus annotation with a random UUID id, a new
	 * AnnotationKeyImpl key, DBSNP as source and a single value created from "display" and null.
	 */
	private static List<ReportedVariant> getReportedVariants() {
		List<ReportedVariant> reportedVariants=new ArrayList<ReportedVariant>();
		ReportedVariant reportedVariant=new ReportedVariant();
		Annotation annotation=new Annotation();
		annotation.setId(String.valueOf(UUID.randomUUID()));
		
		
		AnnotationKey annotationKey=new AnnotationKeyImpl();
		annotation.setKey(annotationKey);
		List<AnnotationValue> annotationValues =new ArrayList<AnnotationValue>();
		SingleAnnotationValue value=new SingleAnnotationValueImpl("display",null);
		annotationValues.add(value);
		annotation.setValues(annotationValues);
		annotation.setSource(VariantAnnotationSourceType.DBSNP);
		reportedVariant.setLocus(annotation);
		reportedVariants.add(reportedVariant);
		return reportedVariants;
	}

	
}

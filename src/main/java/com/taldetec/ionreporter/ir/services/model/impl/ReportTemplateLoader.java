/*
 * Standalone program that builds a DefaultFinalReportTemplate and writes it by Java object
 * serialization to a fixed file path; any failure is printed as a stack trace, not thrown.
 */
package com.taldetec.ionreporter.ir.services.model.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ReportTemplateLoader  {

	public static void main(String[] args) {
		generateMedGenReportTemplate();

	}
	private static void generateMedGenReportTemplate() {
		DefaultFinalReportTemplate finalReporttemplate = new DefaultFinalReportTemplate();
		OutputStream file;
		try {
			file = new FileOutputStream(new File("D:\\defaultFinalReportTemplate_MG.rt"));
			OutputStream buffer = new BufferedOutputStream(file);
			ObjectOutput output = new ObjectOutputStream(buffer);
			output.writeObject(finalReporttemplate);
			// Closing flushes the buffer to the file; DONE prints only if writing succeeded.
			output.close();
			System.out.println("DONE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

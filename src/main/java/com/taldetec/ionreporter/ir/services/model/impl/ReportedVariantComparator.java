/*
 * Orders reported variants by an integer rank configured for each classification, higher rank
 * first, and breaks ties by locus, higher chromosome and then higher position first. Ranks come
 * from the version properties loaded once in the constructor. Any missing or unparsable value
 * makes that step return 0, so the pair counts as equal.
 */
package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ionreporter.ir.services.util.Util;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleAnnotationValue;

import java.util.Comparator;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ReportedVariantComparator implements Comparator<ReportedVariant>{
	
	private static final Logger logger = Logger.getLogger(ReportedVariantComparator.class);
	
	private Properties properties =  null;
	public ReportedVariantComparator() {
		properties = Util.getVersionProperties();
	}

	@Override
	public int compare(ReportedVariant reportedVariant0, ReportedVariant reportedVariant1) {
		int result = 0;
		ReportedVariant firstVariant = reportedVariant0;
		ReportedVariant secondVariant = reportedVariant1;
		
		// If either classification is missing, the compare returns 0 without looking at the locus.
		String arg0Classification = null !=  firstVariant.getClassification() ? firstVariant.getClassification().toString():null;
		String arg1Classification = null !=  secondVariant.getClassification() ? secondVariant.getClassification().toString():null;
		
		logger.info("sortReportedVariants arg0Classification : "+arg0Classification);
		logger.info("sortReportedVariants arg1Classification : "+arg1Classification);

		if(null == arg0Classification||null == arg1Classification) {
			// without both classifications the variants are considered equal
		}else {
			// Classifications not in the properties rank 0. Example: ranks 3 and 1 give 1 - 3 =
			// -2, so the first variant sorts ahead. A non-numeric rank or an exception from the
			// locus step is logged and yields 0.
			try {
				// higher configured rank sorts first
				result =  Integer.parseInt(properties.getProperty(arg1Classification, "0")) - Integer.parseInt(properties.getProperty(arg0Classification, "0")) ;

				if(result==0) {
					logger.info("Comparing based on locus.");
					int locusCompareResult = compareOnLocus(firstVariant, secondVariant);
					return locusCompareResult;
				}
			}catch(Exception e) {
				logger.error("sortReportedVariants :: "+e.getMessage());
			}
		}
	logger.info("sortReportedVariants result ::: "+result);
	return result;
		
	}
	/**
	 * Gives -1 when the first variant has the higher chromosome, or the same one and a higher
	 * position, and 1 the other way. Example: chrX:500 against chr7:900 compares 23 with 7, giving
	 * -1.
	 */
	private int compareOnLocus(ReportedVariant variant1, ReportedVariant variant2) {
		int result =0;
		String locus1 =  getLous(variant1); 
		String locus2 =  getLous(variant2);
		if(null==locus1 || null == locus2) {
			return result;
		}
		int chr1 = getChromosome(locus1);
		int chr2 = getChromosome(locus2);
		if((chr1==0) || (chr2 == 0)) {
			// chromosome unknown, treat as equal
		}else {
			//compare on chr
			if(chr1!=chr2) {
				if(chr1<chr2) {
					result = 1;
				}else {
					result = -1;
				}
				return result;
			}else {
				int pos1 = getPosition(locus1);
				int pos2  = getPosition(locus2);
			
				if((pos1==0) || (pos2 == 0)) {
					// position unknown, treat as equal
				}else {
					//compare on pos
					if(pos1<pos2) {
						
						result = 1;
					}else if(pos1>pos2) {
						result = -1;
					}
				}
			}
		}
		return result;
	}
	/**
	 * X, Y and M or MT map to 23, 24 and 25. Other non-numeric names, or a locus with no colon,
	 * throw and are caught in compare.
	 */
	private int getChromosome(String locus) {
		if(locus.startsWith("chr")) {
			String chr = locus.substring(3, locus.indexOf(':'));
			if("X".equalsIgnoreCase(chr)) {
				return 23;
			}else if("Y".equalsIgnoreCase(chr)) {
				return 24;
			}else if("M".equalsIgnoreCase(chr) || "MT".equalsIgnoreCase(chr)) {
				return 25;
			}
			return Integer.parseInt(chr);
			
		}else {
			return 0;
		}
	}
	/**
	 * The text after the first colon must be a plain integer; a range such as chr1:100-200 throws.
	 */
	private int getPosition(String locus) {
		if(locus.startsWith("chr")) {
			String pos = locus.substring(locus.indexOf(':') + 1, locus.length());
			return Integer.parseInt(pos);
		}else {
			return 0;
		}
	}
	/**
	 * Only the first locus value counts, and only as a SingleAnnotationValue; otherwise null,
	 * which makes the locus step return 0.
	 */
	private String getLous(ReportedVariant reportedVariant) {
		
		Annotation annotation = reportedVariant.getLocus();
		
		if(null == annotation.getValues() ||  annotation.getValues().isEmpty()) {
			return null;
		}
		AnnotationValue annotationValue = annotation.getValues().get(0);
		if(annotationValue instanceof SingleAnnotationValue) {
			SingleAnnotationValue singleAnnotationValue = (SingleAnnotationValue)annotationValue;
			return singleAnnotationValue.getAsDisplayableString();
		}
		
		return null;
		
		
	}


}

/*
 * Builds the display values for a variant's annotation columns from a Variome and its Variant
 * objects. getAnnotationValues is the main entry point. It first asks getAnnotationLinkOuts for
 * value-to-URL pairs, and when there are any it turns each pair into its own value with
 * getMultiAnnotationValueWithURLs. Otherwise it reads a single text value through
 * getVariantPropertyValue, reshapes it with getUnitValue and getValueWithExonNumbers, and attaches
 * a link from getKeyLink. getVariantPropertyValue dispatches on the property key, reads transcript
 * and peptide change fields through the private helpers for keys starting with "gene.", and joins
 * lists with getCsv; addFusionAnnoationValues pairs two result lists into fusion values, and the
 * last methods reach a variant knowledge base through the injected wrapper.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariantKnowledgeBaseWrapper;
import com.taldetec.ionreporter.ir.services.impl.FusionAnnotationValueImpl;
import com.taldetec.ionreporter.ir.services.impl.SingleAnnotationValueImpl;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.decisionsupport.Annotation;
import com.taldetec.ngs.decisionsupport.AnnotationMap;
import com.taldetec.ngs.decisionsupport.FilterKey;
import com.taldetec.ngs.decisionsupport.GenomicAnnotation;
import com.taldetec.ngs.decisionsupport.HGVSUtil;
import com.taldetec.ngs.decisionsupport.MyVariant;
import com.taldetec.ngs.decisionsupport.MyVariantIterator;
import com.taldetec.ngs.decisionsupport.PeptideChange;
import com.taldetec.ngs.decisionsupport.TranscriptAnnotation;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.VariantType;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsState;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineClass;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineClassAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineTypeAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleAnnotationValue;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service under this name so callers receive it by injection;
 * variantKnowledgeBaseWrapper is filled in by Spring and is used only by getMyVariantsState and
 * getVariantKnowledgeBaseIterator.
 */
@Service("variantAnnotationValueHelper")
public class VariantAnnotationValueHelper {
	private static final Logger logger = Logger.getLogger(VariantAnnotationValueHelper.class);
	/**
	 * Loaded once when the class is initialized and shared by every instance; getKeyLink reads its
	 * helpDocUrl entry whenever it needs a fallback link.
	 */
	public static Properties serverProperties = com.taldetec.ngs.mgc.util.VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
	/**
	 * Read from the properties a single time at class load, so later changes to serverProperties
	 * are not seen by this flag. When true, getVariantPropertyValue lists every transcript's value
	 * instead of only the worst affected transcript.
	 */
	private static Boolean showAllTranscriptBoolean = Boolean.parseBoolean(serverProperties.getProperty("showAllTranscriptAnnotation").toString());
	@Autowired
	private VariantKnowledgeBaseWrapper variantKnowledgeBaseWrapper;
	
	/**
	 * Returns the values for one annotation column of one variant. keyName picks the property,
	 * keyLink is an optional link used only for the fusion detection column, and srcToLinkMap maps
	 * a source name to the link templates handed to the Variome. When isFusionType is true, link
	 * outs are not looked up, so the single value path is always taken. The result holds either
	 * the values built from link outs or exactly one value, whose text and link may both be null.
	 */
	public List<AnnotationValue> getAnnotationValues(AnnotationKey annotationkey, String keyName, String keyLink, Variome variome, Variant variant, Map<String, List<String>> srcToLinkMap, boolean isDetailInfoRequired, boolean isFusionType){
		
        List<AnnotationValue> annotationValues = new ArrayList<AnnotationValue>();
        
        // Stays null for a blank variant; otherwise holds the value read from the variant
        String value = null;

        // isFusionType is passed as the isMarkerRatio flag, and any failure inside the lookup
        // comes back as null, which also sends control to the single value path below.
        Map<String, String> valueUrlMap = getAnnotationLinkOuts(variome, variant, keyName, srcToLinkMap, isFusionType);
        if (null != valueUrlMap && !valueUrlMap.isEmpty()) {
        	// Each map entry becomes its own value, ordered by display text; entries whose URL
        	// string cannot be parsed are dropped, so fewer values than map entries may be added.
        	List<SingleAnnotationValue> singleAnnotationValues = getMultiAnnotationValueWithURLs(valueUrlMap, annotationkey);
            annotationValues.addAll(singleAnnotationValues);
        } else {
            Util.logVariantReivewInfo(logger, "No linkouts found for key " + keyName);
            // No link outs for this key, so the value is shown in a single column without link out.
            // For a blank variant (chromosome value -1) no value is read from the variant.
            URL link = null;
            if (!isBlankVariant(variant)) {
                // The variant type is read only so getKeyLink can tell whether this row belongs to
                // a 5P/3P assay.
                String variantType = variant.getValueOf("t");
                value = getVariantPropertyValue(variome, variant, keyName, isDetailInfoRequired);
                // We need to get value in kb
                value = getUnitValue(keyName, value, variant);
                // If the key is for FN3 Gene and FN5 Gene, we need to attach exon number with the value
                value = getValueWithExonNumbers(variant, keyName, value);
                // getKeyLink sees the final text, after unit conversion and the exon suffix,
                // because it looks for the word Documentation in it; for most keys it returns null
                // and the value is shown without a link.
                link = getKeyLink(keyName, value, keyLink, variantType);
               
            }
            Util.logVariantReivewInfo(logger, "Annotation value: " + value);
            // The value object is built even when value and link are null, so the column still
            // gets one cell.
            AnnotationValue annotationValue = new SingleAnnotationValueImpl(value, link);
            annotationValues.add(annotationValue);
        }
        
        return annotationValues;
	}
	
	/**
	 * Combines two parallel lists into FusionAnnotationValue objects appended to annotationValues,
	 * pairing element i of the first list with element i of the second. If either list is null or
	 * their sizes differ, nothing is added and only a log line is written. A pair where either
	 * side is not a SingleAnnotationValue is skipped, so fewer values than input elements may be
	 * added.
	 */
	public void addFusionAnnoationValues(List<AnnotationValue> firstAnnotationValues, List<AnnotationValue> secondAnnotationValues, List<AnnotationValue> annotationValues){
		if (null != firstAnnotationValues) {
            if (null != secondAnnotationValues) {
                if (firstAnnotationValues.size() == secondAnnotationValues.size()) {
                    for (int i = 0; i < firstAnnotationValues.size(); i++) {
                        // Only pairs of single values are combined into a fusion value
                        AnnotationValue firstAnnoationValue = firstAnnotationValues.get(i);
                        AnnotationValue secondAnnotationValue = secondAnnotationValues.get(i);
                        if (firstAnnoationValue instanceof SingleAnnotationValue
                                && secondAnnotationValue instanceof SingleAnnotationValue) {
                            SingleAnnotationValue firstSingleAnnotationValue = (SingleAnnotationValue) firstAnnoationValue;
                            SingleAnnotationValue secondSingleAnnotationValue = (SingleAnnotationValue) secondAnnotationValue;

                            FusionAnnotationValue fusionAnnotationValue = new FusionAnnotationValueImpl(
                                    firstSingleAnnotationValue, secondSingleAnnotationValue);
                            annotationValues.add(fusionAnnotationValue);
                        }
                    }
                } else {
                    Util.logVariantReivewInfo(logger, "First and Second Annoation values are not equal.");
                }
            } else {
                Util.logVariantReivewInfo(logger, "Second Annoation values found NULL.");
            }
        } else {
            Util.logVariantReivewInfo(logger, "First Annoation values found NULL.");
        }
	}

	/**
	 * Looks up clickable values for one column and returns a map from display text to URL string,
	 * or null. The last argument only switches the lookup off: when it is true, null is returned
	 * without calling the Variome. The link templates are chosen by the source part of the key,
	 * obtained with FilterKey.getSrcName.
	 */
	public Map<String, String> getAnnotationLinkOuts(Variome variome, Variant variant,
			String propertyKey, Map<String, List<String>> srcToLinkMap, boolean isMarkerRatio) {
		try {
            Map<String, String> valueUrlMap = null;
            if (!isMarkerRatio) {
                // The combined gene column is answered by two lookups, first with an ensgene key
                // and then with a refgene key, merged into one map.
                boolean isCombinedGeneColumn = "a.gene.combined".equals(propertyKey);
                if (isCombinedGeneColumn) {
                    propertyKey = FilterKey.makeAnnotationKey("ensgene", "g");
                }
                valueUrlMap = variome.getLinkOutsForKey(variant, propertyKey,
                        srcToLinkMap.get(FilterKey.getSrcName(propertyKey)));
                if (isCombinedGeneColumn) {
                    propertyKey = FilterKey.makeAnnotationKey("refgene", "g");
                    Map<String, String> refGeneUrlMap = variome.getLinkOutsForKey(variant, propertyKey,
                            srcToLinkMap.get(FilterKey.getSrcName(propertyKey)));
                    logger.info("Value URL mapp populated " + valueUrlMap);
                    if (valueUrlMap != null) {
                        if (refGeneUrlMap != null) {
                            // putAll runs after the ensgene lookup, so when both sources give the
                            // same display text, the refgene URL wins. If only one lookup returns
                            // a map, that map is used as it is.
                            valueUrlMap.putAll(refGeneUrlMap);
                        }
                    } else {
                        valueUrlMap = refGeneUrlMap;
                    }
                }
            }
            return valueUrlMap;
        } catch (Exception ex) {
            logger.info("Failed to get linkouts for key " + propertyKey);
            return null;
        }
	}
	
	/**
	 * A variant whose chromosome string is exactly "-1" is treated as a blank placeholder;
	 * getAnnotationValues and getUnitValue skip reading values from it.
	 */
	public boolean isBlankVariant(Variant dssVariant) {
        return "-1".equals(dssVariant.getChromosome());
    }
	
	   /*
     * If the value contains multiple values then creating as many SingleAnnotationValue object as many number of values,
     * Hence we are using SingleAnnotationValue.
     */
    public List<SingleAnnotationValue> getMultiAnnotationValueWithURLs(Map<String, String> valueUrlMap, AnnotationKey annotationKey) {
        // Copying into a TreeMap orders entries by display text in natural String order, where
        // uppercase sorts before lowercase, so the order of the values does not depend on the
        // order the Variome produced.
        Map<String, String> sortedValueUrlMap = new TreeMap<String, String>(valueUrlMap);
        Set<Map.Entry<String, String>> values = sortedValueUrlMap.entrySet();
        List<SingleAnnotationValue> multiAnnotationValue = new ArrayList<SingleAnnotationValue>();
        if (sortedValueUrlMap.size() > 0) {
            Iterator<Map.Entry<String, String>> itr = values.iterator();
            while (itr.hasNext()) {
                Map.Entry<String, String> entry = itr.next();

                Util.logVariantReivewInfo(logger,
                        "getURLs(): entry.getKey() - " + entry.getKey() + " entry.getValue() - " + entry.getValue());

                String linkKey = entry.getKey();
                String value = entry.getValue();
                // url is reset for each entry, so a malformed link key leaves that entry with a
                // null link rather than the previous entry's URL.
                URL url = null;
                try {
                    // Without a URL string, the display text itself is tried as a URL; if that
                    // fails, the value is still added, only without a link.
                    if (value == null || value.isEmpty()) {
                        Util.logVariantReivewInfo(logger, "No link out found for key ::"+annotationKey.getAsDisplayableString());
                        if (annotationKey instanceof OncomineAnnotationKey) {
                            Util.logVariantReivewInfo(logger, "Variant Class link key ::"+linkKey);
                            OncomineAnnotationKey oncomineAnnotationKey = (OncomineAnnotationKey) annotationKey;
                            OncomineAnnotationKey.OncomineKey oncomineKey = oncomineAnnotationKey.getOncomineKey();
							// The enum is chosen by a case-insensitive substring test on the
							// display text, checked in the order written, so text containing both
							// hotspot and other becomes HOTSPOT. An Oncomine key that is neither
							// type nor class adds nothing for this entry.
							if (oncomineKey.equals(OncomineAnnotationKey.OncomineKey.ONCOMINE_TYPE)) {
								// Oncomine type can have any one of the three options
								// 1. Hotspot
								// 2. Deleterious
								// 3. Other
								// we need to verify which value the type is having so that we can create object
								// of respective oncomine type
								if (linkKey.toLowerCase().contains("hotspot")) {
									try {
										url = new URL(linkKey);
									} catch (MalformedURLException muex) {
										Util.logVariantReivewInfo(logger,"Malformed exception for link key :" + linkKey);
									}
									OncomineTypeAnnotationValue oncomineTypeAnnotationValue = new OncomineTypeAnnotationValue(
											OncomineType.HOTSPOT, url);
									multiAnnotationValue.add(oncomineTypeAnnotationValue);
								} else if (linkKey.toLowerCase().contains("deleterious")) {
									try {
										url = new URL(linkKey);
									} catch (MalformedURLException muex) {
										Util.logVariantReivewInfo(logger,"Malformed exception for link key :" + linkKey);
									}
									OncomineTypeAnnotationValue oncomineTypeAnnotationValue = new OncomineTypeAnnotationValue(
											OncomineType.DELETERIOUS, url);
									multiAnnotationValue.add(oncomineTypeAnnotationValue);
								} else if (linkKey.toLowerCase().contains("other")) {
									try {
										url = new URL(linkKey);
									} catch (MalformedURLException muex) {
										Util.logVariantReivewInfo(logger,"Malformed exception for link key :" + linkKey);
									}
									OncomineTypeAnnotationValue oncomineTypeAnnotationValue = new OncomineTypeAnnotationValue(
											OncomineType.OTHER, url);
									multiAnnotationValue.add(oncomineTypeAnnotationValue);
								} else {
									// Means value is not from the values which we have mentioned in enum
									// So we are directly storing it without mentioning the type
									Util.logVariantReivewInfo(logger, "Found oncomine type apart from values mentioned in enum.");
									try {
										url = new URL(linkKey);
									} catch (MalformedURLException muex) {
										Util.logVariantReivewInfo(logger,"Malformed exception for link key :" + linkKey);
									}
									SingleAnnotationValue singleAnnotationValue = new SingleAnnotationValueImpl(linkKey,
											url);
									multiAnnotationValue.add(singleAnnotationValue);
								}
							} else if (oncomineKey.equals(OncomineAnnotationKey.OncomineKey.ONCOMINE_CLASS)) {
								// Oncomine class can have any one of the two options
								// 1. Loss of function
								// 2. Gain of function
								// we need to verify which value class is having so that we can create object of
								// respective oncomine class
								if (linkKey.toLowerCase().contains("loss")) {
									try {
										url = new URL(linkKey);
									} catch (MalformedURLException muex) {
										Util.logVariantReivewInfo(logger,"Malformed exception for link key :" + linkKey);
									}
									OncomineClassAnnotationValue oncomineClassAnnotationValue = new OncomineClassAnnotationValue(
											OncomineClass.LOSS_OF_FUNCTION, url);
									multiAnnotationValue.add(oncomineClassAnnotationValue);
								} else if (linkKey.toLowerCase().contains("gain")) {
									try {
										url = new URL(linkKey);
									} catch (MalformedURLException muex) {
										Util.logVariantReivewInfo(logger,"Malformed exception for link key :" + linkKey);
									}
									OncomineClassAnnotationValue oncomineClassAnnotationValue = new OncomineClassAnnotationValue(
											OncomineClass.GAIN_OF_FUNCTION, url);
									multiAnnotationValue.add(oncomineClassAnnotationValue);
								} else {
									// Means value is not from the values which we have mentioned in enum
									// So we are directly storing it without mentioning the class
									Util.logVariantReivewInfo(logger, "Found oncomine class apart from values mentioned in enum.");
									try {
										url = new URL(linkKey);
									} catch (MalformedURLException muex) {
										Util.logVariantReivewInfo(logger,"Malformed exception for link key :" + linkKey);
									}
									SingleAnnotationValue singleAnnotationValue = new SingleAnnotationValueImpl(linkKey,
											url);
									multiAnnotationValue.add(singleAnnotationValue);
								}
							}
						} else {
							// Keys that are not Oncomine keys keep their display text, with a link
							// made from that text when possible.
							try {
								url = new URL(linkKey);
							} catch (MalformedURLException muex) {
								Util.logVariantReivewInfo(logger,"Malformed exception for link key :" + linkKey);
							}
							SingleAnnotationValue singleAnnotationValue = new SingleAnnotationValueImpl(linkKey, url);
							multiAnnotationValue.add(singleAnnotationValue);
						}
                    } else {
						// Here the URL string is parsed before any branching. If it is malformed,
						// the exception jumps to the catch below and the entry is left out of the
						// result entirely, unlike the empty URL case above.
						url = new URL(value);

						if (annotationKey instanceof OncomineAnnotationKey) {
							OncomineAnnotationKey oncomineAnnotationKey = (OncomineAnnotationKey) annotationKey;
							OncomineAnnotationKey.OncomineKey oncomineKey = oncomineAnnotationKey.getOncomineKey();
							if (oncomineKey.equals(OncomineAnnotationKey.OncomineKey.ONCOMINE_TYPE)) {
								// Oncomine type can have any one of the three options
								// 1. Hotspot
								// 2. Deleterious
								// 3. Other
								// we need to verify which value the type is having so that we can create object
								// of respective oncomine type
								if (value.toLowerCase().contains("hotspot")) {
									url = new URL(value);
									OncomineTypeAnnotationValue oncomineTypeAnnotationValue = new OncomineTypeAnnotationValue(
											OncomineType.HOTSPOT, url);
									multiAnnotationValue.add(oncomineTypeAnnotationValue);
								} else if (value.toLowerCase().contains("deleterious")) {
									url = new URL(value);
									OncomineTypeAnnotationValue oncomineTypeAnnotationValue = new OncomineTypeAnnotationValue(
											OncomineType.DELETERIOUS, url);
									multiAnnotationValue.add(oncomineTypeAnnotationValue);
								} else if (value.toLowerCase().contains("other")) {
									url = new URL(value);
									OncomineTypeAnnotationValue oncomineTypeAnnotationValue = new OncomineTypeAnnotationValue(
											OncomineType.OTHER, url);
									multiAnnotationValue.add(oncomineTypeAnnotationValue);
								} else {
									// Means value is not from the values which we have mentioned in enum
									// So we are directly storing it without mentioning the type
									Util.logVariantReivewInfo(logger, "Found oncomine type apart from values mentioned in enum.");
									url = new URL(value);
									SingleAnnotationValue singleAnnotationValue = new SingleAnnotationValueImpl(linkKey,
											url);
									multiAnnotationValue.add(singleAnnotationValue);
								}
							} else if (oncomineKey.equals(OncomineAnnotationKey.OncomineKey.ONCOMINE_CLASS)) {
								// Oncomine class can have any one of the two options
								// 1. Loss of function
								// 2. Gain of function
								// we need to verify which value class is having so that we can create object of
								// respective oncomine class
								if (value.toLowerCase().contains("loss")) {
									url = new URL(value);
									OncomineClassAnnotationValue oncomineClassAnnotationValue = new OncomineClassAnnotationValue(
											OncomineClass.LOSS_OF_FUNCTION, url);
									multiAnnotationValue.add(oncomineClassAnnotationValue);
								} else if (value.toLowerCase().contains("gain")) {
									url = new URL(value);
									OncomineClassAnnotationValue oncomineClassAnnotationValue = new OncomineClassAnnotationValue(
											OncomineClass.GAIN_OF_FUNCTION, url);
									multiAnnotationValue.add(oncomineClassAnnotationValue);
								} else {
									// Means value is not from the values which we have mentioned in enum
									// So we are directly storing it without mentioning the class
									Util.logVariantReivewInfo(logger, "Found oncomine class apart from values mentioned in enum.");
									url = new URL(value);
									SingleAnnotationValue singleAnnotationValue = new SingleAnnotationValueImpl(linkKey,
											url);
									multiAnnotationValue.add(singleAnnotationValue);
								}
							}
						} else {
							SingleAnnotationValue singleAnnotationValue = new SingleAnnotationValueImpl(linkKey, url);
							multiAnnotationValue.add(singleAnnotationValue);
						}
					}
                } catch (Exception ex) {
                    logger.error("Failed to creat URL for link key " + linkKey + " with value " + value, ex);
                }
			}
        }
        return multiAnnotationValue;
    }
    
    /**
     * Converts a length in base pairs to kilobases for the NLEN and LEN keys only, ignoring case;
     * every other key returns the value untouched. Conversion applies only to a plain number whose
     * text before the decimal point has at least four characters. For example, "12345" gives 12345
     * / 1000 = "12.345kb", "1000" gives "1.0kb", and "999" stays "999".
     */
    public String getUnitValue(String keyName, String value, Variant dsVariant) {
        if (keyName.equalsIgnoreCase("NLEN") || keyName.equalsIgnoreCase("LEN")) {
            Util.logVariantReivewInfo(logger, "Converting to kb Value :::" + value);
            if (null != value && value.length() > 1) {
                // The regular expression for checking whether given string contains only number or not
                Pattern pattern = Pattern.compile("^([+-]?\\d*\\.?\\d*)$");
                Matcher matcher = pattern.matcher(value);
                if (matcher.matches()) { // if String contains only number
                    // split[0] is the text before the first point, and its length, including any
                    // sign, decides conversion. toPlainString keeps large results out of exponent
                    // notation.
                    String[] split = value.split("\\.");
                    // we need to convert only when the integer part has at least 4 characters
                    // Note:  value for keyName having 3 digits should be kept in base pair
                    if (split[0].length() >= 4) { // if integer part length is at least 4
                        // Length is coming in Base pair, so we need to convert that in KB
                        String intValue = BigDecimal.valueOf(Double.parseDouble(value) / 1000).toPlainString();

                        value = intValue + "kb";
                    }
                }
            } else {
                // Reached for null or one-character values. For a blank variant the result is
                // null; otherwise the short value comes back unchanged.
                Util.logVariantReivewInfo(logger, "Value is coming in single digit only.");
                if (null != dsVariant && isBlankVariant(dsVariant)) {
                    Util.logVariantReivewInfo(logger, "Variant is found blank so returning null, to fetch value from available variant.");
                    return null;
                }
            }
        }
        return value;
    }
    
    /**
     * Returns the source annotation stored under keyName in the variant's annotation map,
     * formatted by formatTSVString, or null when the map holds no annotation for that source.
     */
    public String getCustomAnnotationValue(Variant dsVariant, String keyName) {
        // custom annotation value
        AnnotationMap annotationMap = dsVariant.getAnnotationMap();
        Annotation sourceAnnotation = annotationMap.getSourceAnnotation(keyName);
        if (null != sourceAnnotation) {
            Util.logVariantReivewInfo(logger, "Found value for source :::" + keyName);
            return sourceAnnotation.formatTSVString();
        }
        return null;
    }
    
    /** Gets String value for the given variant's property.
    *
    * <p>
    * <b>Special case:</b> combined gene column.
    * This will not say which one is RefGene and which one is EnsGene.
    * 
    * @return String value of the given propertyKey, or empty String if fetching the value fails.
    *
    */
    @SuppressWarnings("unchecked")
	public String getVariantPropertyValue(Variome variome, Variant variant, String propertyKey, boolean isDetailInfoRequired) {
        // Special keys are answered first. Keys starting with "gene." go through the transcript
        // path, and anything still unanswered falls through to variant.getValueOf with the full
        // key, so a null result means the variant simply holds no value there.
        try {
        	String friendlyName;
            Util.logVariantReivewInfo(logger, "Key inside getVariantPropertyValue :" + propertyKey);

            if ("a.gene.combined".equals(propertyKey)) {
				return getCsv(variant.getGenes());
            }
			
            else if ("RPM".equalsIgnoreCase(propertyKey)) {
				return variant.getValueOf("RPM");
			}
			
			else if ("allele.strandCounts".equals(propertyKey)) {
				return variant.getAlleleStrandCounts();
			}
			
			else if ("rel".equals(propertyKey)) {
				// Related variants are joined by their IDs and the trailing separator is cut off:
				// for IDs 5 and 9 the loop builds "5, 9, " and the result is "5, 9". With no
				// related variants the counter stays 0 and an empty string is returned.
				int i = 0;
				String relatedVariantsInfo="";
				List<Variant> relatedVariants = variant.getRelatedVariants();
				for (Variant relVariant : relatedVariants) {
					i++;
					relatedVariantsInfo += relVariant.getIDAsString() + ", ";
				}
				if (i == 0) {
					return "";
				} else {
					return relatedVariantsInfo.substring(0, relatedVariantsInfo.length() -2);
				}
			}
			
			
			else if ("variantDB".equals(propertyKey)) {
				// The Variome's annotation sources are passed so the variant can report its
				// database names, which getCsv then joins.
				return getCsv(variant.getVariantDBs(variome.getAnnotationSources()));
			}
			else if ("effect".equals(propertyKey)) {
				// The effect column shows the most processed functional form across the variant's
				// transcripts, as computed by TranscriptAnnotation.
				final String result = TranscriptAnnotation.getMostProcessedFunctionalForm(variant);
				final String key = "friendlyName." + result;
				friendlyName = null;						
				if (friendlyName == null)
					return result;
				else
					return friendlyName;
			} else if ("a.dbsnp.s".equals(propertyKey)) {
				String value = variant.getValueOf(propertyKey);
				friendlyName = null;				
				if (friendlyName == null)
					return value;
				else
					return friendlyName;
			}
			
			// For a key such as "gene.hgvscDNA", skip is 0 + 5 = 5 and keyName becomes "hgvscDNA",
			// the transcript or peptide change property to read.
			final String TRANSCRIPT_PROPERTY_PREFIX = "gene.";
            if (propertyKey.startsWith(TRANSCRIPT_PROPERTY_PREFIX)) {
				final int skip = propertyKey.indexOf(TRANSCRIPT_PROPERTY_PREFIX) + TRANSCRIPT_PROPERTY_PREFIX.length();
                Util.logVariantReivewInfo(logger,
						"TRANSCRIPT_PROPERTY [propertyKey.substring(" + skip + ")]: " + propertyKey.substring(skip));
				final String keyName = propertyKey.substring(skip);
				
                Util.logVariantReivewInfo(logger, "showAllTranscriptAnnotation value set" + showAllTranscriptBoolean);
                
                // If detailed information is needed, then we are using peptide change property values
                if (isDetailInfoRequired || showAllTranscriptBoolean) {
                    @SuppressWarnings("rawtypes")
                    List objectList = getTranscriptAnnotationObjects(variant, keyName);
                    return getCsv(objectList);
                }
				
				// Otherwise only the worst affected transcript is shown, trying refgene first and
				// ensgene only when the refgene attempt gives nothing. The helper returns either
				// an empty list or two elements, the second being null for a non-coding change. An
				// empty list from both falls through to the generic lookup below with the full
				// "gene." key.
				List<Object> objectList = getWorstTranscriptAnnotationObjects(variant, "refgene");				
				if (objectList.size() == 0) {
					objectList = getWorstTranscriptAnnotationObjects(variant, "ensgene");	
				}
				
				// The property name is passed without its "gene." prefix; a null peptide change
				// makes getPeptideChangePropertyValue read transcript fields only.
				if (objectList.size() == 2) {
					TranscriptAnnotation ta = (TranscriptAnnotation) objectList.get(0);
					PeptideChange pc = (PeptideChange) objectList.get(1);
					return getPeptideChangePropertyValue(variant, ta, pc,
							propertyKey.substring(skip));
				} else if (objectList.size() == 1) {
					// Non-coding changes
                    Util.logVariantReivewInfo(logger, "Showing non coding changes in case of worst Transcript annotations.");
					TranscriptAnnotation ta = (TranscriptAnnotation) objectList.get(0);
					return getPeptideChangePropertyValue(variant, ta, null,
							propertyKey.substring(skip));
				}
            }
            
			// This is the generic path: the raw value stored on the variant under the full key,
			// which may be null.
			String value = variant.getValueOf(propertyKey);
            Util.logVariantReivewInfo(logger, "Value for key  getVariantPropertyValue :"+propertyKey);
            if(value==null){
            	Util.logVariantReivewInfo(logger, "Variant.getValueOf(propertyKey) returned NULL for property key: "+propertyKey);
            } else {
            	Util.logVariantReivewInfo(logger, "Variant.getValueOf("+propertyKey+"): "+value);
            }
			return value;
        } catch (Exception ex) {
            logger.error("Error in fetching value for key " + propertyKey + ": " + ex.getMessage());
            return "";
        }
    }
    
    /**
     * geneKey only decides whether the lookup runs at all, since TranscriptAnnotation picks the
     * worst transcript from the whole variant. The transcript goes at index 0 and a peptide change
     * or null at index 1.
     */
    private List<Object> getWorstTranscriptAnnotationObjects(Variant variant, String geneKey) throws Exception {
		List<Object> objectList = new ArrayList<Object>();
				
		GenomicAnnotation ga = variant.getTypedAnnotation(geneKey, GenomicAnnotation.class);
		if (ga == null) {  
			return objectList;
		}
		
		TranscriptAnnotation ta = TranscriptAnnotation.getWorstAffectedTranscript(variant);
		if (ta == null) {
			return objectList;
		}
		objectList.add(0, ta);
		// When a transcript has several peptide changes, only the first one is kept.
		List<PeptideChange> peptideChanges = ta.getPeptideChanges();
		if (peptideChanges != null && peptideChanges.size() > 0) {
			PeptideChange pc = peptideChanges.get(0);
			objectList.add(1, pc);
		} else {
			// No peptide change: a null placeholder keeps the list at two elements
			objectList.add(1, null);
		}					
		return objectList;
	}
    
    /**
     * The list holds one string per peptide change or per non-coding transcript, so getCsv only
     * has to join them.
     */
    private List<String> getTranscriptAnnotationObjects(Variant variant, String geneKey) throws Exception{
    	@SuppressWarnings("unchecked")
		List<String> objectList = getPeptideChangePropertyValues(variant, geneKey);
    	return objectList;
    }
  	
  	/**
  	 * Gets all transcript property values of a variant. </p>
  	 * 
  	 * @param variant
  	 * @param key
  	 * @return List of all values of all transcripts of a variant.
  	 */
  	private List<String> getPeptideChangePropertyValues(Variant variant, String key) {
          // refgene values are added before ensgene values, which fixes their order in the joined
          // column text.
          List<String> valueList = new ArrayList<String>();
          addPeptideChangeValues(variant, "refgene", key, valueList);
          addPeptideChangeValues(variant, "ensgene", key, valueList);
          logger.info("valueList changes "+valueList.size());
          return valueList;
    }
  	
  	/**
  	 * Adds all transcript property values of a variant to the given List. </p>
  	 * 
  	 * @param variant
  	 * @param geneKey
  	 * @param propertyKey
  	 * @param valueList
  	 */
  	private void addPeptideChangeValues(Variant variant, String geneKey, String propertyKey,
  			List<String> valueList){
  		// A variant without an annotation for this gene source adds nothing.
  		GenomicAnnotation ga = variant.getTypedAnnotation(geneKey, GenomicAnnotation.class);
    	if(ga == null) {
    		return ;
    	}
    	for (TranscriptAnnotation ta : ga.getTranscripts()) {
    	    List<PeptideChange> peptideChanges = ta.getPeptideChanges();
    	    if (peptideChanges.size() > 0) {
    	        for (PeptideChange pc : peptideChanges) {
    	            // A peptide change whose reference and observed alleles are equal is left out
    	            // only when the variant's related variant list is null; when a list is
    	            // present, even an empty one, the change is still added.
    	            if (pc != null && pc.getRefAllele() != null && pc.getRefAllele().equals(pc.getObsAllele())) {

    	                if (variant.getRelatedVariants() == null) {
    	                    continue;
    	                }
    	            }
    	            valueList.add(getPeptideChangePropertyValue(variant, ta, pc, propertyKey));
    	        }

    	    } else {
    	        // A transcript with no peptide changes still contributes one value, read from the
    	        // transcript alone.
    	        Util.logVariantReivewInfo(logger, "Adding non coding changes.");
    	        valueList.add(getPeptideChangePropertyValue(variant, ta, null, propertyKey));
            }
    	}
  	}
  	
  	/**
  	 * Gets the peptide change property value of a variant, for the given propertyKey.
  	 * <p>
  	 * </p>  
  	 * @param variant
  	 * @param ta
  	 * @param pc
  	 * @param propertyKey
  	 * @return property value of transcript or peptide change.
  	 */
  	private String getPeptideChangePropertyValue(Variant variant, TranscriptAnnotation ta, PeptideChange pc, String propertyKey) {
		// Checks run in a fixed order: the CNV rule, then hgvscDNA, then strands, then a generic
		// property read. A CNV variant always shows an empty value for the lc property, even if
		// the transcript holds one.
		if (variant.getTypes().contains(VariantType.CNV) && "lc".equalsIgnoreCase(propertyKey)) {
			return "";
		}
		
		if ("hgvscDNA".equalsIgnoreCase(propertyKey)) {
            // HGVSUtil builds the cDNA notation from the variant, transcript and peptide change;
            // the peptide change is null here for a non-coding change.
            return HGVSUtil.toHGVScDNA(variant, ta, pc);

		}
		
          if ("strands".equalsIgnoreCase(propertyKey)) {
              // isFromNegativeStrand gives a Boolean that may be null, so it is tested before
              // unboxing; null yields an empty string instead of a strand sign.
              if (ta.isFromNegativeStrand() != null) {
                  boolean isFromNegativeStrand = ta.isFromNegativeStrand();
                  if (isFromNegativeStrand) {
                      return "-";
                  }
                  return "+";
              }
            return "";
          }
  		// Transcript fields take precedence, and the peptide change is consulted only when the
  		// transcript has no value for the key. The exception is hgvsProt, which comes from the
  		// peptide change whenever one exists.
  		Object value = ta.get(propertyKey);				
		if(pc != null) {				
			if("hgvsProt".equals(propertyKey)) {
				return pc.toHGVS();
			}
			if(value == null) {						
				value = pc.get(propertyKey);					
			}
		}
		return getDisplayValue(value);
	}

  		/**
  		 * Null becomes an empty string and collections are joined with ", ", so callers get text
  		 * they can show directly.
  		 */
  		private String getDisplayValue(Object object) {			
  			if(object == null) {
  				return "";
  			}
  			
  			if(object instanceof Collection) {
  				return getCsv( (Collection<? extends Object>) object);
  			}
  			
  			return object.toString();
  		}
  		
  		@SuppressWarnings("rawtypes")
		private String getCsv(Collection<? extends Object> values) {
  			final String COMMA = ", ";
  			if(values == null)
  				return "";
  			
  			String csv = "";
  			Iterator itr = (Iterator) values.iterator();
  			while (itr.hasNext()) {
                Object value = itr.next();
  				if(null != value && !value.toString().isEmpty()){
                    Util.logVariantReivewInfo(logger, "Value is " + value);
                    // Because the trimmed text is tested, a first element made only of spaces is
                    // replaced by the next element instead of being followed by a comma.
                    if (csv.trim().isEmpty()) {
                        csv = value.toString();
                    } else {
                        csv += COMMA + value;
                    }
                }
  			}
  			
  			return csv;
  		}
  		
  		 /**
  		  * Appends an exon number in parentheses: FN3GENE takes FNEXON2 and FN5GENE takes FNEXON1,
  		  * so a value "ALK" with exon "20" becomes "ALK(20)". Other keys, or a missing exon value,
  		  * leave the value unchanged.
  		  */
  		 private String getValueWithExonNumbers(Variant variant, String keyName, String value) {
  		        String exonNumber = null;
  		        if (keyName.equalsIgnoreCase("FN3GENE")) {
  		            Util.logVariantReivewInfo(logger, "Finding exon number for :: FN3GENE");
  		            exonNumber = variant.getValueOf("FNEXON2");
  		        } else if (keyName.equalsIgnoreCase("FN5GENE")) {
  		            Util.logVariantReivewInfo(logger, "Finding exon number for :: FN5GENE");
  		            exonNumber = variant.getValueOf("FNEXON1");
  		        }

  		        if (null != exonNumber) {
  		            Util.logVariantReivewInfo(logger, "Found exon number ::" + exonNumber);
  		            value = value + "(" + exonNumber + ")";
  		        }
  		        return value;
  		    }
  		 
  		 /**
  		  * A link is given only to the fusiondet column of a variant whose type equals
  		  * ASSAYS_5P_3P, ignoring case, and whose text contains "Documentation"; every other case
  		  * gets null. The supplied keyLink is preferred and the server's helpDocUrl property is
  		  * the fallback, and a malformed URL from either also gives null.
  		  */
  		 public URL getKeyLink(String keyName, String value,String keyLink, String variantType) {
  		        if (keyName.equalsIgnoreCase("fusiondet")
  		                && (null != variantType && variantType.equalsIgnoreCase(VariantType.ASSAYS_5P_3P.name()))
  		                && (null != value && value.contains("Documentation"))) {
  		            Util.logVariantReivewInfo(logger, "Returning link key for detection column:::");

  		            try {
  		                URL url = null;
  		                if(null !=keyLink){
  		                    url = new URL(keyLink);
  		                }else{
  		                    url = new URL(serverProperties.getProperty("helpDocUrl"));
  		                }
  		                return url;
  		            } catch (MalformedURLException muex) {
  		                Util.logVariantReivewInfo(logger,
  		                        "Malformed exception for link key.Either key link URL is not present in jSON or server.properties file  :" + keyLink);
  		                return null;
  		            }

  		        }else{
  	                    return null;
  	                }
  		    }
  		 
  		/**
  		 * Returns unique values of variant gene.
  		 * @param variant
  		 * @return set of genes, or null if the variant has none
  		 */
  		public Set<String> getGenesValuesForVKB(MyVariant variant) {
  			// The HashSet removes duplicate gene names, so their order is not kept. Any failure is
  			// rethrown as the generic fatal error exception built by Util.
  			try {
  				Set<String> variantGenesSet = null;
  				List<String> variantGenes = variant.getGenes();
  				if (null != variantGenes && !variantGenes.isEmpty()) {
  					variantGenesSet = new HashSet<String>();
  					variantGenesSet.addAll(variantGenes);
  				}
				return variantGenesSet;
			} catch (Exception ex) {
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
			}
  		}

  		public MyVariantsState getMyVariantsState(MyVariant variant) {
  			// The state comes entirely from the knowledge base wrapper.
  			return variantKnowledgeBaseWrapper.getMyVariantState(variant);
  		}

  		public MyVariantIterator getVariantKnowledgeBaseIterator(Variant dsVariant, VariantKnowledgeBase vkb) {
  			MyVariantIterator myVariantIterator = null;
  			// The variant is located in the knowledge base's source, and the match is handed to
  			// the wrapper together with the base. Any exception is logged at info level and gives
  			// null, so callers must check for null.
  			try {
  				myVariantIterator = variantKnowledgeBaseWrapper.getVariantKnowledgeBaseIterator(vkb.getSrc().find(dsVariant),
  						vkb);
  			} catch (Exception e) {
  				logger.info("VariantAnnotation is not found in VKB ", e);
  			}
  			return myVariantIterator;
  		}
}

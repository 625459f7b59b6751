/*
 * Builds, at construction time, the service-level view of one row of a batch (multi-sample)
 * variant table: a Variant or FusionVariant and the annotation values for each requested key. The
 * constructor picks a non-blank variant from the row, sets id, classification and my-variants
 * state on the new Variant, then calls populateAnnotations. That method loops over the keys and
 * gets values from VariantAnnotationValueHelper in one of three ways: combined across every
 * variome, from the first variome only, or from the one variome whose sample and analysis ids
 * match the key. Each key's values are de-duplicated and stored in both a sorted set and a map.
 * All work happens in the constructor, and the getters only return what it built.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.VariantAnnotationValueHelper;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.ir.services.util.VariomeIndex;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.decisionsupport.MyVariantIterator;
import com.taldetec.ngs.decisionsupport.VariantClassification;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.VariantType;
import com.taldetec.ngs.decisionsupport.Variome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsState;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotationSourceType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * An implementation of VariantAnnotations.
 * 
 */
public class BatchVariantAnnotationsImpl implements VariantAnnotations {

	private static final Logger logger = Logger.getLogger(BatchVariantAnnotationsImpl.class);

	/**
	 * Set only in the constructor and read by populateAnnotations to choose the paired
	 * first/second fusion value path, so it must be set before populateAnnotations runs.
	 */
	private boolean isFusionVariant = false;

	private Variant variant = null;

	/**
	 * Passed unchanged to every VariantAnnotationValueHelper.getAnnotationValues call.
	 */
	private Map<String, List<String>> srcToLinkMap = null;

	private VariantAnnotationValueHelper variantAnnotationValueHelper = null;

	/**
	 * Ordering and duplicates follow AnnotationComparable: an annotation that the comparator ranks
	 * equal to one already in the set is not added.
	 */
	private Set<Annotation> annotations = new TreeSet<Annotation>(new AnnotationComparable());

	/**
	 * Holds the same de-duplicated value list that is set on each Annotation, keyed by the
	 * requested key. The keys come from a LinkedHashSet, so each key is put once.
	 */
	private Map<AnnotationKey, List<AnnotationValue>> annotationMap = new HashMap<AnnotationKey, List<AnnotationValue>>();

	/**
	 * Constructor
	 * 
	 */
	public BatchVariantAnnotationsImpl(TableVariant tableVariant, VariantKnowledgeBase vkb, List<Variome> variomes, Map<String, List<String>> srcToLinkMap, LinkedHashSet<DescriptiveAnnotationKey> keys, VariantAnnotationValueHelper variantAnnotationValueHelper,
			boolean isDetailInfoRequired) {

		this.srcToLinkMap = srcToLinkMap;
		this.variantAnnotationValueHelper = variantAnnotationValueHelper;

		// Defaults to the row's primary variant and is replaced below only when that variant is
		// blank.
		com.taldetec.ngs.decisionsupport.Variant dsVariant = tableVariant.getPrimaryVariant();

		// As configured for Fixed column, this code is to get first non-blank variant values.
		if (variantAnnotationValueHelper.isBlankVariant(dsVariant)) {
			com.taldetec.ngs.decisionsupport.Variant variantRow[] = tableVariant.getVariantRow();
			// The scan starts at index 1, so element 0 of the row is never chosen here. If every
			// entry is blank, dsVariant stays the blank primary variant.
			for (int i = 1; i < variantRow.length; i++) {
				if (!variantAnnotationValueHelper.isBlankVariant(variantRow[i])) {
					Util.logVariantReivewInfo(logger, "Showing fixed column values from available variant");
					dsVariant = variantRow[i];
					break;
				}
			}
		}

		// The type read from the "t" value drives both the marker ratio check and the fusion check
		// below.
		String variantType = dsVariant.getValueOf("t");

		/*
		 * Marker Ratio type support. For the expression marker ratio type show only first tab values for gene column
		 * and there should not be any fusion attributes.
		 */
		boolean isMarkerRatio = DSEToServiceObject.isExpressoinORExpressionMakerType(variantType, dsVariant);

		// A null type is treated as non-fusion and yields a plain Variant.
		if (null != variantType && DSEToServiceObject.isFusionType(variantType)) {
			isFusionVariant = true;
			com.taldetec.ngs.decisionsupport.Variant variantObj = dsVariant;
			FusionVariant fusionVariant = new FusionVariant();
			// The fusion name comes from the chosen variant's "VI" value.
			String fusionName = variantObj.getValueOf("VI");
			fusionVariant.setFusionName(fusionName);
			this.variant = fusionVariant;
		} else {
			this.variant = new Variant();
		}

		// The id comes from the chosen variant, so a blank primary variant gets the id of the
		// fallback entry.
		variant.setId(dsVariant.getIDAsString());

		VariantClassification dsVariantClassification = dsVariant.getClassification();

		com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification classification = DSEToServiceObject
				.dseVariantClassificationToServiceObjectVariantClassification(dsVariantClassification);
		variant.setClassification(classification);

		MyVariantIterator variantKnowledgeIterator = variantAnnotationValueHelper.getVariantKnowledgeBaseIterator(dsVariant, vkb);
		// When this returns null, the variant's my-variants state is left unset.
		MyVariantsState myVariantsState = DSEToServiceObject.dseVariantmyVariantsState(vkb, dsVariant, variantKnowledgeIterator);
		if (null != myVariantsState) {
			variant.setMyVariantsState(myVariantsState);
		}
		// Must run last, because the fusion path depends on isFusionVariant, which is set above.
		populateAnnotations(keys, tableVariant, dsVariant, variomes, isDetailInfoRequired, isMarkerRatio);

	}

	/**
	 * Populates annotations.
	 */
	private void populateAnnotations(LinkedHashSet<DescriptiveAnnotationKey> keys, TableVariant tableVariant, com.taldetec.ngs.decisionsupport.Variant dsVariant, List<Variome> variomes, boolean isDetailInfoRequired, boolean isMarkerRatio) {

		// Each key is handled in the iteration order of the LinkedHashSet. A "frequency" key takes
		// its own path. A fusion variant whose key allows fusion values takes the paired path.
		// Every other key takes the plain path.
		Util.logVariantReivewInfo(logger, "start populateAnnotations");

		for (AnnotationKey key : keys) {

			Annotation annotation = new Annotation();
			// The name of the Key as shown to the user
			String keyName = key.getKeyName();
			// A fresh random id is made per annotation, so ids differ on every construction.
			annotation.setId(String.valueOf(UUID.randomUUID()));

			// The Oncomine override changes only keyName, which is the name passed to the helper
			// for lookup and matching. The key object stored by setKey stays as given.
			if (key instanceof OncomineAnnotationKey) {
				OncomineAnnotationKey oncomineAnnotationKey = ((OncomineAnnotationKey) key);
				OncomineAnnotationKey.OncomineKey oncomineKey = oncomineAnnotationKey.getOncomineKey();
				// For oncomine key types override the key names.
				if (oncomineKey.equals(OncomineAnnotationKey.OncomineKey.ONCOMINE_TYPE)) {
					Util.logVariantReivewInfo(logger, "Overwrite key for Variant Type.");
					keyName = "a.Oncomine.type";
				} else if (oncomineKey.equals(OncomineAnnotationKey.OncomineKey.ONCOMINE_CLASS)) {
					Util.logVariantReivewInfo(logger, "Overwrite key for Gene Class.");
					keyName = "a.Oncomine.class";
				}
			}
			annotation.setKey(key);

			Util.logVariantReivewInfo(logger, "Annotation keyName: " + keyName);

			List<AnnotationValue> annotationValues = new ArrayList<AnnotationValue>();

			String fusionFirstKey = null;

			String fusionSecondKey = null;

			// Keys that are not BatchAnnotationKeyImpl keep this combined mode, with a null link
			// key and no per-sample variome.
			String keyValueType = SConstants.BatchAnalysisVariantValueType.COMBINED_VARIOMES_VALUE.getValue();

			VariomeIndex annotationKeyVariomeIndex = null;

			String linkKey = null;

			// pre-set flag for showFusionValue false
			boolean isShowFusionValue = false;

			if (key instanceof BatchAnnotationKeyImpl) {
				BatchAnnotationKeyImpl keyImpl = ((BatchAnnotationKeyImpl) key);
				AnnotationSource annotationSource = keyImpl.getSource();
				keyValueType = keyImpl.getValueType();
				linkKey = keyImpl.getKeyLink();
				// Null when no variome matches or when the key's sample or analysis id is null.
				annotationKeyVariomeIndex = getAnnotationKeyVariome(variomes, keyImpl.getSampleId(), keyImpl.getAnalysisId());
				if (null != annotationSource) {
					// Enum valueOf throws IllegalArgumentException when the source type string
					// matches no constant name exactly.
					annotation.setSource(VariantAnnotationSourceType.valueOf(annotationSource.getType()));
				}
				if (keyImpl.isShowFusionValue()) {
					Util.logVariantReivewInfo(logger, "Populate first and second fusion keys for key " + keyName);
					fusionFirstKey = keyImpl.getFirstFusionKey();
					fusionSecondKey = keyImpl.getSecondFusionKey();

					// Example: for key "a.gene.combined" on a marker ratio variant, the flag stays
					// false, so the gene column is filled through the plain path with single
					// values.
					String variantType = dsVariant.getValueOf("t");
					/*
					 * Gene and locus columns of marker ratio variants, and RNA hotspot or gene expression variants,
					 * are shown as simple attributes without fusion values.
					 */

					if (keyName.equalsIgnoreCase("a.gene.combined") && isMarkerRatio) {
						Util.logVariantReivewInfo(logger, "Returning single annotation value for gene column in case of marker ratio type.");
						isShowFusionValue = false;
					} else if (keyName.equalsIgnoreCase("locus") && isMarkerRatio) {
						isShowFusionValue = false;
					} else if (null != variantType && (variantType.equalsIgnoreCase(VariantType.RNA_HOTSPOT.name()) || variantType.equalsIgnoreCase(VariantType.GENE_EXPRESSION.name()))) {
						isShowFusionValue = false;
					} else {
						isShowFusionValue = true;
					}
				}
				annotation.setClassifications(keyImpl.getClassifications());
			}

			// Add frequency key and value.
			if (keyName.equalsIgnoreCase("frequency")) {

				// The frequency comes from the variant chosen in the constructor, whatever the
				// key's value type. Null becomes "" and "-1" becomes "NA".
				Object value = dsVariant.getMultiSampleComparisonFrequency();
				String frequency = (value != null ? value.toString() : "");

				if(frequency.equals("-1")) {
					frequency = "NA";
				}
				
				// Log annotation value for frequency key.
				Util.logVariantReivewInfo(logger, "Annotation value for frequency: " + frequency);

				AnnotationValue annotationValue = new SingleAnnotationValueImpl(frequency, null);
				annotationValues.add(annotationValue);
				// A single value stays as it is. The call keeps this path the same as the others.
				annotationValues = getUniqueValues(annotationValues);
				annotation.setValues(annotationValues);
				annotationMap.put(key, annotationValues);
				annotations.add(annotation);
				Util.logVariantReivewInfo(logger, "Exiting adding frequency key and value.");
				Util.logVariantReivewInfo(logger, "Continue loop for other annotation keys after frequency.");
				// Skips the fusion and plain paths for this key.
				continue;
			}

			/* Handle fusion variant type. Add its key twice (first and second) and then add their values. */
			if (isFusionVariant && isShowFusionValue) {
				Util.logVariantReivewInfo(logger, "Found fusion variant for key " + keyName);

				Util.logVariantReivewInfo(logger, "Adding annotation values for key value type " + keyValueType);

				if (keyValueType.equalsIgnoreCase(SConstants.BatchAnalysisVariantValueType.COMBINED_VARIOMES_VALUE.getValue())) {
					if (null != variomes && !variomes.isEmpty()) {
						// Position i pairs each variome with the row entry at the same index.
						// Blank entries add nothing.
						for (int i = 0; i < variomes.size(); i++) {
							Variome variome = variomes.get(i);
							com.taldetec.ngs.decisionsupport.Variant dsTablevariant = tableVariant.getVariantRow()[i];

							String variantType = dsTablevariant.getValueOf("t");
							boolean isFusionType = DSEToServiceObject.isFusionType(variantType);

							if (!variantAnnotationValueHelper.isBlankVariant(dsTablevariant)) {

								List<AnnotationValue> firstAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, fusionFirstKey, linkKey, variome, dsTablevariant, srcToLinkMap, isDetailInfoRequired,
										isFusionType);

								List<AnnotationValue> secondAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, fusionSecondKey, linkKey, variome, dsTablevariant, srcToLinkMap, isDetailInfoRequired,
										isFusionType);

								// The helper merges the first-key and second-key lists into
								// annotationValues.
								variantAnnotationValueHelper.addFusionAnnoationValues(firstAnnotationValues, secondAnnotationValues, annotationValues);
							}

						}
					}

				} else if (keyValueType.equalsIgnoreCase(SConstants.BatchAnalysisVariantValueType.SINGLE_VARIOME_VALUE.getValue())) {

					String variantType = dsVariant.getValueOf("t");
					boolean isFusionType = DSEToServiceObject.isFusionType(variantType);

					// Single-variome mode always uses the first variome with the variant chosen in
					// the constructor, not the row entry at index 0.
					List<AnnotationValue> firstAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, fusionFirstKey, linkKey, variomes.get(0), dsVariant, srcToLinkMap, isDetailInfoRequired, isFusionType);

					List<AnnotationValue> secondAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, fusionSecondKey, linkKey, variomes.get(0), dsVariant, srcToLinkMap, isDetailInfoRequired, isFusionType);

					variantAnnotationValueHelper.addFusionAnnoationValues(firstAnnotationValues, secondAnnotationValues, annotationValues);

				} else if (keyValueType.equalsIgnoreCase(SConstants.BatchAnalysisVariantValueType.VALUE_PER_SAMPLE.getValue())) {

					// The index found by getAnnotationKeyVariome picks the matching entry in the
					// table row.
					int index = annotationKeyVariomeIndex.getIndex();
					Variome annotationKeyVariome = annotationKeyVariomeIndex.getVariome();

					com.taldetec.ngs.decisionsupport.Variant dsTablevariant = tableVariant.getVariantRow()[index];

					// A blank entry is only logged, and its values are still fetched.
					if (variantAnnotationValueHelper.isBlankVariant(dsTablevariant)) {
						Util.logVariantReivewInfo(logger, "Found blank variant for fusion key :: per sample" + key.getKeyName());
					}

					String variantType = dsTablevariant.getValueOf("t");
					boolean isFusionType = DSEToServiceObject.isFusionType(variantType);

					List<AnnotationValue> firstAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, fusionFirstKey, linkKey, annotationKeyVariome, dsTablevariant, srcToLinkMap, isDetailInfoRequired,
							isFusionType);

					List<AnnotationValue> secondAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, fusionSecondKey, linkKey, annotationKeyVariome, dsTablevariant, srcToLinkMap, isDetailInfoRequired,
							isFusionType);

					variantAnnotationValueHelper.addFusionAnnoationValues(firstAnnotationValues, secondAnnotationValues, annotationValues);
				}

				// Values from several variomes can repeat, so duplicates are removed before
				// storing.
				annotationValues = getUniqueValues(annotationValues);
				annotation.setValues(annotationValues);
				annotationMap.put(key, annotationValues);
				annotations.add(annotation);
				Util.logVariantReivewInfo(logger, "Exiting adding fusion annoation key and value.");
				Util.logVariantReivewInfo(logger, "Continue loop for other annotation keys.");
				continue;
			}

			// The same three value modes as the fusion path, each looked up by a single keyName
			// instead of a first/second key pair.
			if (keyValueType.equalsIgnoreCase(SConstants.BatchAnalysisVariantValueType.COMBINED_VARIOMES_VALUE.getValue())) {
				if (null != variomes && !variomes.isEmpty()) {
					for (int i = 0; i < variomes.size(); i++) {
						Variome variome = variomes.get(i);
						com.taldetec.ngs.decisionsupport.Variant dsTablevariant = tableVariant.getVariantRow()[i];

						String variantType = dsTablevariant.getValueOf("t");
						boolean isFusionType = DSEToServiceObject.isFusionType(variantType);

						if (!variantAnnotationValueHelper.isBlankVariant(dsTablevariant)) {

							List<AnnotationValue> keyAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, keyName, linkKey, variome, dsTablevariant, srcToLinkMap, isDetailInfoRequired, isFusionType);
							annotationValues.addAll(keyAnnotationValues);
						}
					}
				}
			} else if (keyValueType.equalsIgnoreCase(SConstants.BatchAnalysisVariantValueType.SINGLE_VARIOME_VALUE.getValue())) {

				String variantType = dsVariant.getValueOf("t");
				boolean isFusionType = DSEToServiceObject.isFusionType(variantType);

				List<AnnotationValue> keyAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, keyName, linkKey, variomes.get(0), dsVariant, srcToLinkMap, isDetailInfoRequired, isFusionType);

				annotationValues.addAll(keyAnnotationValues);

			} else if (keyValueType.equalsIgnoreCase(SConstants.BatchAnalysisVariantValueType.VALUE_PER_SAMPLE.getValue())) {

				int index = annotationKeyVariomeIndex.getIndex();
				Variome annotationKeyVariome = annotationKeyVariomeIndex.getVariome();

				com.taldetec.ngs.decisionsupport.Variant dsTablevariant = tableVariant.getVariantRow()[index];

				if (variantAnnotationValueHelper.isBlankVariant(dsTablevariant)) {
					Util.logVariantReivewInfo(logger, "Found blank variant for key  :: per sample" + key.getKeyName());
				}

				// Both flags are computed from the per-sample row entry, not from the variant
				// chosen in the constructor.
				boolean isCNV = isCNV(dsTablevariant);
				boolean isFusion = isFusion(dsTablevariant);

				// Outside detail mode, a "GTA" key is looked up as "iscn" for a CNV entry and as
				// "fusiondet" for a fusion entry. The CNV check runs first.
				if (isCNV && keyName.equalsIgnoreCase("GTA") && !isDetailInfoRequired) {
					keyName = "iscn";

					Util.logVariantReivewInfo(logger, "Overridding Genotype key for cnv. Fetching cytoband infomration.");

					List<AnnotationValue> keyAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, keyName, linkKey, annotationKeyVariome, dsTablevariant, srcToLinkMap, isDetailInfoRequired,
							isFusion);

					annotationValues.addAll(keyAnnotationValues);
				} else if (isFusion && keyName.equalsIgnoreCase("GTA") && !isDetailInfoRequired) {
					keyName = "fusiondet";

					Util.logVariantReivewInfo(logger, "Overridding Genotype key for fusion. Fetching detection infomration.");

					List<AnnotationValue> keyAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, keyName, linkKey, annotationKeyVariome, dsTablevariant, srcToLinkMap, isDetailInfoRequired,
							isFusion);

					annotationValues.addAll(keyAnnotationValues);
				} else {
					List<AnnotationValue> keyAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key, keyName, linkKey, annotationKeyVariome, dsTablevariant, srcToLinkMap, isDetailInfoRequired,
							isFusion);
					annotationValues.addAll(keyAnnotationValues);
				}
			}
			// When the value type matches none of the three modes, the list is empty and the
			// annotation is still stored with no values.
			annotationValues = getUniqueValues(annotationValues);
			annotation.setValues(annotationValues);
			annotationMap.put(key, annotationValues);
			annotations.add(annotation);
			Util.logVariantReivewInfo(logger, "Exiting adding annoation key and value.");
		}
		Util.logVariantReivewInfo(logger, "End populateAnnotations");
	}

	/**
	 * Order is not kept: values go through a HashSet using AnnotationValue equals and hashCode, so
	 * [a, b, a] comes back as two values in hash order.
	 */
	private List<AnnotationValue> getUniqueValues(List<AnnotationValue> annotationValues) {
		Set<AnnotationValue> annotationValuesSet = new HashSet<AnnotationValue>();
		annotationValuesSet.addAll(annotationValues);
		return new ArrayList<AnnotationValue>(annotationValuesSet);
	}

	/**
	 * @return the variant
	 */
	@Override
	public Variant getVariant() {
		// A FusionVariant when the chosen row variant has a fusion type, otherwise a plain
		// Variant.
		return variant;
	}

	/**
	 * Returns the set of annotations.
	 */
	@Override
	public Set<Annotation> getAnnotations() {
		// Returns the internal set itself, so changes made by a caller show up in this object.
		return annotations;
	}

	/**
	 * Returns the map of annotations.
	 */
	@Override
	public Map<AnnotationKey, List<AnnotationValue>> getAnnotationsMap() {
		// Returns the internal map itself, whose lists are the same objects set on the
		// annotations.
		return annotationMap;
	}

	/**
	 * Return Annotation key variome.
	 * 
	 * @param variomes
	 *            List of variomes
	 * @param sampleId
	 *            Sample Id
	 * @param analysisId
	 *            Analysis Id
	 * @return Annotation key variome.
	 */
	private VariomeIndex getAnnotationKeyVariome(List<Variome> variomes, String sampleId, String analysisId) {

		// Both ids are compared ignoring case, and the first matching variome wins. Its position i
		// is also used as an index into the table row, so the order of variomes must line up with
		// getVariantRow.
		if (null != variomes && null != sampleId && null != analysisId) {
			for (int i = 0; i < variomes.size(); i++) {
				Variome variome = variomes.get(i);
				if (sampleId.equalsIgnoreCase(variome.getSampleID()) && analysisId.equalsIgnoreCase(variome.getAnalysisID())) {
					Util.logVariantReivewInfo(logger, "Found variome with sample Id ::" + variome.getSampleID() + "  Analyisis Id ::" + variome.getAnalysisID());
					return new VariomeIndex(variome, i);
				}
			}
		}
		return null;
	}

	private boolean isCNV(com.taldetec.ngs.decisionsupport.Variant variant) {
		// True only when the type equals the CNV enum name, ignoring case. A null type gives
		// false.
		String variantType = variant.getValueOf("t");
		if (null != variantType && variantType.equalsIgnoreCase(VariantType.CNV.name())) {
			return true;
		}
		return false;
	}

	private boolean isFusion(com.taldetec.ngs.decisionsupport.Variant variant) {
		// Uses the same fusion test as the constructor, with a null type giving false.
		String variantType = variant.getValueOf("t");
		if (null != variantType && DSEToServiceObject.isFusionType(variantType)) {
			return true;
		}
		return false;
	}

	private boolean isExpORMarkerRatio(com.taldetec.ngs.decisionsupport.Variant dsTablevariant) {
		// True only for the EXPR_CONTROL or ASSAYS_5P_3P enum names, ignoring case.
		String variantType = dsTablevariant.getValueOf("t");
		if (null != variantType && (variantType.equalsIgnoreCase(VariantType.EXPR_CONTROL.name()) || variantType.equalsIgnoreCase(VariantType.ASSAYS_5P_3P.name()))) {
			return true;
		}
		return false;
	}
}

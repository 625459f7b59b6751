/*
 * Builds the service-side view of one variant-table row: a Variant plus one Annotation per
 * requested key, kept both in an ordered set and in a key-to-values map. The constructor first
 * picks the row's variant: the primary sample's, or else the first non-blank one in a later
 * sample. From that variant it sets the id, classification, actions and my-variants state, then
 * runs populateAnnotations when keys are given. populateAnnotations sends each key down one of
 * four paths: fusion pair, custom source, locus, or linkouts or property value with a fallback to
 * the chosen variant. The getters hand out the collections filled during construction.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.VariantAnnotationValueHelper;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.decisionsupport.MyVariantIterator;
import com.taldetec.ngs.decisionsupport.VariantClassification;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.VariantType;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsState;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotationSourceType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.log4j.Logger;

public class VariantAnnotationsImpl implements VariantAnnotations {
	/**
	 * Ordered by AnnotationComparable; as a TreeSet it drops an annotation that the comparator
	 * finds equal to one already present.
	 */
	private Set<Annotation> annotations = new TreeSet<Annotation>(new AnnotationComparable());

	/**
	 * Each entry holds the same list instance that was set on the matching Annotation, so a change
	 * to one list shows in both.
	 */
	private Map<AnnotationKey, List<AnnotationValue>> annotationMap = new HashMap<AnnotationKey, List<AnnotationValue>>();
	/**
	 * populateAnnotations reads this with no null check, so it must be non-null whenever
	 * annotationKeys is non-empty.
	 */
	private Set<String> customAnnotationsSources = null;
	private Variant variant = null;
	private Map<String, List<String>> srcToLinkMap = null;

	private List<DescriptiveAnnotationKey> annotationKeys = null;
	/**
	 * Set in the constructor before populateAnnotations runs, and used there to choose the fusion
	 * path.
	 */
	private boolean isFusionVariant = false;

	private static final Logger logger = Logger.getLogger(VariantAnnotationsImpl.class);

	private VariantAnnotationValueHelper variantAnnotationValueHelper = null;

	/**
	 * sampleNames is keyed by column index of the variant row, with 0 the primary sample; only the
	 * first set passed in conversionOptions is read.
	 */
	public VariantAnnotationsImpl(Container container, Variome variantVersions, TableVariant tableVariant,
			Set<AnnotationSource> annotationSources, Set<String> analysisProperties,
			Map<String, List<String>> srcToLinkMap, List<DescriptiveAnnotationKey> annotationKeys,
			VariantKnowledgeBase vkb, List<Variome> variomes, boolean isDetailInfoRequired,
			Set<String> customAnnotationsSources, Map<Integer, String> sampleNames,
			VariantAnnotationValueHelper variantAnnotationValueHelper, Set<ConversionOptions>... conversionOptions)
			throws FileNotFoundException {
		this.srcToLinkMap = srcToLinkMap;
		this.annotationKeys = annotationKeys;
		this.customAnnotationsSources = customAnnotationsSources;
		this.variantAnnotationValueHelper = variantAnnotationValueHelper;
		com.taldetec.ngs.decisionsupport.Variant dsVariant = tableVariant.getPrimaryVariant();
		// Defaults to the primary sample and is replaced only if the fallback below picks another
		// column.
		String availableVariantSpecimenName = sampleNames.get(0);

		// Takes the first non-blank variant from column 1 on. For example, with a row of [blank,
		// blank, v2], dsVariant becomes v2 and the specimen name becomes sampleNames.get(2). If
		// every column is blank, the blank primary variant stays in use.
		if (variantAnnotationValueHelper.isBlankVariant(dsVariant)) {
			com.taldetec.ngs.decisionsupport.Variant[] variantRow = tableVariant.getVariantRow();

			for (int i = 1; i < variantRow.length; i++) {

				if (!variantAnnotationValueHelper.isBlankVariant(variantRow[i])) {
					Util.logVariantReivewInfo(logger,
							"Showing fixed column values from non primary samples, as variant is not present in primary sample::.");
					dsVariant = variantRow[i];
					availableVariantSpecimenName = sampleNames.get(i);
					break;
				}

			}

		}

		// This type string drives the fusion check, the marker-ratio check, action conversion and
		// key links below.
		String variantType = dsVariant.getValueOf("t");
		boolean isMarkerRatio = DSEToServiceObject.isExpressoinORExpressionMakerType(variantType, dsVariant);
		boolean isFusionType = DSEToServiceObject.isFusionType(variantType);
		// A fusion type gets a FusionVariant named from the "VI" value, and isFusionVariant later
		// routes keys to the paired-value path.
		if (null != variantType && isFusionType) {
			isFusionVariant = true;
			FusionVariant fusionVariant = new FusionVariant();
			String fusionName = dsVariant.getValueOf("VI");
			fusionVariant.setFusionName(fusionName);
			variant = fusionVariant;
		} else {
			variant = new Variant();
		}
		// Joins the container id and the chosen variant's id with '$', so container "c1" and
		// variant "42" give "c1$42". The variant may come from a non-primary column.
		variant.setId(container.getId() + "$" + dsVariant.getIDAsString());

		VariantClassification dsVariantClassification = dsVariant.getClassification();
		com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification classification = DSEToServiceObject
				.dseVariantClassificationToServiceObjectVariantClassification(dsVariantClassification);
		variant.setClassification(classification);

		// Defaults to an empty set, so actions are converted unless the caller passes an option
		// set that contains IGNORE_ACTIONS_CONVERSION.
		Set<ConversionOptions> options = new HashSet<ConversionOptions>();

		if (conversionOptions != null && conversionOptions.length > 0) {
			options = conversionOptions[0];
		}

		if (!options.contains(ConversionOptions.IGNORE_ACTIONS_CONVERSION)) {
			// variant action
			List<VariantAction> actions = DSEToServiceObject.dseToServiceObjectVariantAction(dsVariant, container,
					variantType, false);
			variant.setActions(actions);
		}
		// Pass only primary whichever is available in this case

		MyVariantIterator variantKnowledgeIterator = variantAnnotationValueHelper.getVariantKnowledgeBaseIterator(
				dsVariant, vkb);
		// A null state leaves the variant's my-variants state unset.
		MyVariantsState myVariantsState = DSEToServiceObject.dseVariantmyVariantsState(vkb, dsVariant,
				variantKnowledgeIterator);
		if (null != myVariantsState) {
			variant.setMyVariantsState(myVariantsState);
		}

		// With no keys, annotations and annotationMap stay empty.
		if (null != annotationKeys && annotationKeys.size() > 0) {
			populateAnnotations(annotationSources, analysisProperties, variantVersions, tableVariant, variomes,
					dsVariant, variantType, availableVariantSpecimenName, isDetailInfoRequired, isMarkerRatio);
		}
	}

	/**
	 * Each pass of the loop ends by putting the key into annotationMap and adding one Annotation,
	 * whichever path the key takes.
	 */
	private void populateAnnotations(Set<AnnotationSource> annotationSources, Set<String> analysisProperties,
			Variome variantVersions, TableVariant tableVariant, List<Variome> variomes,
			com.taldetec.ngs.decisionsupport.Variant dsVariant, String variantType,
			String availableVariantSpecimenName, boolean isDetailInfoRequired, boolean isMarkerRatio)
			throws FileNotFoundException {

		Util.logVariantReivewInfo(logger, "start populateAnnotations");

		for (AnnotationKey key : annotationKeys) {
			Annotation annotation = new Annotation();
			String keyName = key.getKeyName();
			// A random UUID, so annotation ids differ each time the object is built.
			annotation.setId(String.valueOf(UUID.randomUUID()));
			// Only the local keyName is redirected for Oncomine type and class keys, and the key
			// object keeps its own name.
			if (key instanceof OncomineAnnotationKey) {
				OncomineAnnotationKey oncomineAnnotationKey = (OncomineAnnotationKey) key;
				OncomineAnnotationKey.OncomineKey oncomineKey = oncomineAnnotationKey.getOncomineKey();

				if (oncomineKey.equals(OncomineAnnotationKey.OncomineKey.ONCOMINE_TYPE)) {
					Util.logVariantReivewInfo(logger, "Overwrite key for Variant Type.");
					keyName = "a.Oncomine.type";
				} else if (oncomineKey.equals(OncomineAnnotationKey.OncomineKey.ONCOMINE_CLASS)) {
					Util.logVariantReivewInfo(logger, "Overwrite key for Gene Class.");
					keyName = "a.Oncomine.class";
				}
			}

			Util.logVariantReivewInfo(logger, "Annotation keyName: " + keyName);
			String value = null;
			Map<String, String> valueUrlMap = null;
			// Keys that are not AnnotationKeyImpl keep these defaults, which means column 0, no
			// link key and no fusion handling.
			int index = 0;
			List<AnnotationValue> annotationValues = new ArrayList<AnnotationValue>();
			String fusionFirstKey = null;
			String fusionSecondKey = null;
			String linkKey = null;
			boolean isShowFusionValue = false;
			String primaryLabel = null;
			String primaryKey = null;

			if (key instanceof AnnotationKeyImpl) {
				AnnotationKeyImpl keyImpl = (AnnotationKeyImpl) key;
				AnnotationSource annotationSource = keyImpl.getSource();
				index = keyImpl.getVariomeIndex();
				linkKey = keyImpl.getKeyLink();
				primaryKey = keyImpl.getPrimaryKey();
				primaryLabel = keyImpl.getPrimaryLabel();
				if (null != annotationSource) {
					// Enum.valueOf throws IllegalArgumentException if the source type matches no
					// VariantAnnotationSourceType constant.
					annotation.setSource(VariantAnnotationSourceType.valueOf(annotationSource.getType()));
				}

				annotation.setClassifications(keyImpl.getClassifications());
				// The key asks for fusion values, but gets them only outside these cases. A
				// marker-ratio gene.combined or locus key, and any RNA_HOTSPOT or GENE_EXPRESSION
				// type, falls back to single-value handling.
				if (keyImpl.isShowFusionValue()) {
					Util.logVariantReivewInfo(logger, "Populate first and second fusion keys for key " + keyName);
					fusionFirstKey = keyImpl.getFirstFusionKey();
					fusionSecondKey = keyImpl.getSecondFusionKey();

					// In case of Marker Ratio and annotation key is gene.combined.
					// return single annotation value

					if (keyName.equalsIgnoreCase("a.gene.combined") && isMarkerRatio) {
						Util.logVariantReivewInfo(logger,
								"Returning single annotation value for gene column in case of marker ratio type.");
						isShowFusionValue = false;
					}
					// Returning single annotation value for locus column in case of marker ratio type
					else if (keyName.equalsIgnoreCase("locus") && isMarkerRatio) {
						isShowFusionValue = false;
					} else if ((null != variantType && (variantType.equalsIgnoreCase(VariantType.RNA_HOTSPOT.name()) || variantType
							.equalsIgnoreCase(VariantType.GENE_EXPRESSION.name())))) {
						isShowFusionValue = false;
					} else
						isShowFusionValue = true;

				}
			}

			// Values are fetched for both fusion keys from variantVersions and the chosen variant,
			// and the helper merges them into annotationValues.
			if (isFusionVariant && isShowFusionValue) {
				Util.logVariantReivewInfo(logger, "Found fusion variant for key " + keyName);
				List<AnnotationValue> firstAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key,
						fusionFirstKey, linkKey, variantVersions, dsVariant, srcToLinkMap, isDetailInfoRequired,
						isFusionVariant);
				List<AnnotationValue> secondAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key,
						fusionSecondKey, linkKey, variantVersions, dsVariant, srcToLinkMap, isDetailInfoRequired,
						isFusionVariant);

				variantAnnotationValueHelper.addFusionAnnoationValues(firstAnnotationValues, secondAnnotationValues,
						annotationValues);

				// On the details screen the key's display string and name are replaced by the
				// primary label and key. This changes the shared key object in annotationKeys, not
				// a copy. primaryKey is non-null only from the AnnotationKeyImpl branch, which
				// matches the cast.
				if (null != primaryKey && null != primaryLabel && isDetailInfoRequired) {
					Util.logVariantReivewInfo(logger, "Override keyName for ::" + key.getAsDisplayableString()
							+ " for details screen.");
					AnnotationKeyImpl keyImpl = (AnnotationKeyImpl) key;
					keyImpl.setDisplayString(primaryLabel);
					keyImpl.setKeyName(primaryKey);
				}

				annotation.setKey(key);
				annotation.setValues(annotationValues);
				annotationMap.put(key, annotationValues);
				annotations.add(annotation);
				Util.logVariantReivewInfo(logger, "Exiting adding fusion annoation key and value.");
				Util.logVariantReivewInfo(logger, "Continue loop for annotation keys.");
				continue;
			}

			// Father, mother, normal and control keys are cut back to the base key before lookup,
			// for example "a.af.father" to "a.af".
			boolean isGeneticOrTNKey = isGeneticOrTNKey(keyName);

			if (!isGeneticOrTNKey) {
				Util.logVariantReivewInfo(logger, "Found non genetic or non TN Key");
			} else {
				Util.logVariantReivewInfo(logger, "Found genetic or TN Key");
				keyName = getVariantKeyFromGeneticOrTNKey(keyName);
			}

			// A custom-source value is read from the variant in column index and carries no link.
			if (customAnnotationsSources.contains(keyName)) {
				String customAnnotationValue = variantAnnotationValueHelper.getCustomAnnotationValue(
						tableVariant.getVariantRow()[index], keyName);
				AnnotationValue annotationValue = new SingleAnnotationValueImpl(customAnnotationValue, null);
				annotationValues.add(annotationValue);
				annotation.setValues(annotationValues);
				if (null != primaryKey && null != primaryLabel && isDetailInfoRequired) {
					Util.logVariantReivewInfo(logger, "Override keyName for ::" + key.getAsDisplayableString()
							+ " for details screen.");
					AnnotationKeyImpl keyImpl = (AnnotationKeyImpl) key;
					keyImpl.setDisplayString(primaryLabel);
					keyImpl.setKeyName(primaryKey);
				}
				annotation.setKey(key);
				annotationMap.put(key, annotationValues);
				annotations.add(annotation);
				Util.logVariantReivewInfo(logger, "Continue loop for annotation keys.");
				continue;

			}
			// Locus uses the key's own name rather than the local keyName, and reads from the
			// chosen variant, not column index. In detail mode the specimen name is cleared.
			if (keyName.equalsIgnoreCase("locus")) {
				Util.logVariantReivewInfo(logger, "Showing locus key from available variant.");
				if (isDetailInfoRequired) {
					AnnotationKeyImpl keyImpl = (AnnotationKeyImpl) key;
					keyImpl.setSpecimenName(null);
				}
				List<AnnotationValue> keyAnnotationValues = variantAnnotationValueHelper.getAnnotationValues(key,
						key.getKeyName(), linkKey, variomes.get(index), dsVariant, srcToLinkMap, isDetailInfoRequired,
						isFusionVariant);
				annotationValues.addAll(keyAnnotationValues);
			} else {

				// Linkouts are read from the variant in column index, and a non-empty map yields
				// one value with a URL per entry.
				valueUrlMap = variantAnnotationValueHelper.getAnnotationLinkOuts(
						variomes.get(index), tableVariant.getVariantRow()[index], keyName, srcToLinkMap, isMarkerRatio);

				if (null != valueUrlMap && !valueUrlMap.isEmpty()) {
					List<SingleAnnotationValue> singleAnnotationValues = variantAnnotationValueHelper
							.getMultiAnnotationValueWithURLs(valueUrlMap, key);
					annotationValues.addAll(singleAnnotationValues);
				} else {
					Util.logVariantReivewInfo(logger, "No linkouts found for key " + keyName);
					// With no linkouts, the plain property value is read from the same column and
					// run through getUnitValue.
					value = variantAnnotationValueHelper.getVariantPropertyValue(variomes.get(index),
							tableVariant.getVariantRow()[index], keyName, isDetailInfoRequired);

					value = variantAnnotationValueHelper.getUnitValue(keyName, value,
							tableVariant.getVariantRow()[index]);

					// An empty or null value falls back to the chosen variant only when the key
					// allows it. In all other cases the empty value is still added, so the
					// annotation holds one entry.
					if (null != value && !value.isEmpty())
						addAnnotationValue(keyName, value, linkKey, variantType, annotationValues);
					else if (key instanceof AnnotationKeyImpl) {
						AnnotationKeyImpl annotationKeyImpl = (AnnotationKeyImpl) key;
						if (annotationKeyImpl.isShowAvailableVariantValue()) {
							Util.logVariantReivewInfo(logger, "Fetching annotation value from availble variant.");
							if (isDetailInfoRequired) {
								Util.logVariantReivewInfo(logger,
										"Specimen name set to available variant specimen name in detail case.");
								// This labels the value with the specimen it actually came from,
								// which may differ from the column's sample.
								annotationKeyImpl.setSpecimenName(availableVariantSpecimenName);
							}
							valueUrlMap = variantAnnotationValueHelper.getAnnotationLinkOuts(variomes.get(index),
									dsVariant, keyName, srcToLinkMap, isMarkerRatio);
							if (null != valueUrlMap && !valueUrlMap.isEmpty()) {
								Util.logVariantReivewInfo(logger, "Linkouts fetched from Available variant.");
								List<SingleAnnotationValue> singleAnnotationValues = variantAnnotationValueHelper
										.getMultiAnnotationValueWithURLs(valueUrlMap, key);
								annotationValues.addAll(singleAnnotationValues);
							} else {
								Util.logVariantReivewInfo(logger, "Value fetched from Available variant.");
								value = variantAnnotationValueHelper.getVariantPropertyValue(variomes.get(index),
										dsVariant, keyName, isDetailInfoRequired);
								value = variantAnnotationValueHelper.getUnitValue(keyName, value, dsVariant);
								// Added even if the fallback value is also empty.
								addAnnotationValue(keyName, value, linkKey, variantType, annotationValues);
							}
						} else
							addAnnotationValue(keyName, value, linkKey, variantType, annotationValues);
					} else
						addAnnotationValue(keyName, value, linkKey, variantType, annotationValues);
				}
			}

			// Common tail for the linkout, property and locus paths.
			annotation.setValues(annotationValues);
			if (null != primaryKey && null != primaryLabel && isDetailInfoRequired) {
				Util.logVariantReivewInfo(logger, "Override keyName for ::" + key.getAsDisplayableString()
						+ " for details screen.");
				AnnotationKeyImpl keyImpl = (AnnotationKeyImpl) key;
				keyImpl.setDisplayString(primaryLabel);
				keyImpl.setKeyName(primaryKey);
			}
			annotation.setKey(key);
			annotationMap.put(key, annotationValues);
			annotations.add(annotation);
		}

		Util.logVariantReivewInfo(logger, "end populateAnnotations");
	}

	/**
	 * Appends one value built from the key, the value, the link key and the variant type.
	 */
	private void addAnnotationValue(String keyName, String value, String keyLink, String variantType,
			List<AnnotationValue> annotationValues) {
		// getUnitValue is applied here with no variant, on top of the call the caller may already
		// have made.
		value = variantAnnotationValueHelper.getUnitValue(keyName, value, null);
		URL link = variantAnnotationValueHelper.getKeyLink(keyName, value, keyLink, variantType);

		Util.logVariantReivewInfo(logger, "Annotation value: " + value);
		AnnotationValue annotationValue = new SingleAnnotationValueImpl(value, link);
		annotationValues.add(annotationValue);
	}

	/**
	 * Returns the text before the first marker found, dropping the one separator character in
	 * front of it; father is tested first, then mother, normal and control. For "a.af.father",
	 * indexOf gives 5, so substring(0, 4) yields "a.af". The result is null if no marker is
	 * present, which cannot happen after isGeneticOrTNKey returned true.
	 */
	private String getVariantKeyFromGeneticOrTNKey(String keyName) {
		String key = null;
		if (keyName.contains("father")) {
			int index = keyName.indexOf("father") - 1;
			key = keyName.substring(0, index);
		} else if (keyName.contains("mother")) {
			int index = keyName.indexOf("mother") - 1;
			key = keyName.substring(0, index);
		} else if (keyName.contains("normal")) {
			int index = keyName.indexOf("normal") - 1;
			key = keyName.substring(0, index);
		} else if (keyName.contains("control")) {
			int index = keyName.indexOf("control") - 1;
			key = keyName.substring(0, index);
		}
		return key;
	}

	/**
	 * Matches a marker anywhere in the name, and a null name returns false.
	 */
	private boolean isGeneticOrTNKey(String keyName) {
		if (null != keyName
				&& (keyName.contains("father") || keyName.contains("mother") || keyName.contains("normal") || keyName
						.contains("control"))) {
			Util.logVariantReivewInfo(logger, "Genetic or Normal key found for key :: " + keyName);
			return true;
		}
		return false;
	}

	@Override
	public Variant getVariant() {
		// Never null after construction, because both branches of the fusion check assign it.
		return variant;
	}

	@Override
	public Set<Annotation> getAnnotations() {
		// Returns the internal set itself, so callers see and can change the live collection.
		return annotations;
	}

	@Override
	public Map<AnnotationKey, List<AnnotationValue>> getAnnotationsMap() {
		// Returns the internal map itself, keyed by the key objects as they stood after any
		// primary-key override.
		return annotationMap;
	}

}

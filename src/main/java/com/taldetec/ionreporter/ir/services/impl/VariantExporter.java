/*
 * Exports one analysis's variant annotation table as a tab-separated file in the analysis's
 * downloads area. writeSnapshotFile accepts only a completed analysis container, loads its
 * classifications, filter chain, variomes, organization knowledge base, sample names and target
 * region, and wraps them with the first variome in a VariantResultsGenerator.
 * writeVariantAnnotations then derives the column keys and writes "##key=value" metadata lines,
 * one heading row and one row per table variant. Within a row, cells follow the key order and
 * several values in one cell are joined by commas. Helper methods merge fusion values, blank some
 * columns for certain variant types, collapse repeated gene strands and format timestamps.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.apldbio.aga.analysis.io.Store;
import com.taldetec.ionreporter.common.services.model.Displayable;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.FilterBuilderWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.SetAreaIteratorWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantAnnotationValueHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.AbstractVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainBasedVariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantTypeDetection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VariantExporter {
	
	/**
	 * Keys for the count lines in the metadata header; each is written as "##key=value" by
	 * writeHeader.
	 */
	static final String filterInCountKey = "filterInCount";
	static final String filterOutCountKey = "filterOutCount";
	static final String hiddenCountKey = "hiddenVariantCount";
	static final String totalVariantCountKey = "totalVariantCount";
	static final String filteredInCountKey = "filterInCount";
	static final String filteredOutCountKey = "filteredOutCount";
	static final String VARIANT_GROUP_KEY = "variantGroup";
	
	/**
	 * Keys for the descriptive metadata lines at the top of the export, written in the order
	 * writeHeader prints them.
	 */
	public static final String ANALYSIS_NAME_KEY = "analysisName";
	public static final String SAMPLE_NAMES_KEY = "sampleNames";
	public static final String EXPORT_DATE_KEY = "exportDate";
	public static final String ANALYSIS_DATE_KEY = "analysisDate";
	public static final String ANALIST_KEY = "analyzedBy";
	public static final String SEARCH_TEXT_KEY = "searchText";
	public static final String FILTER_CHAIN_KEY = "filterChain";
	public static final String CHROMOSOME_KEY = "chromosome";
	public static final String WORKFLOW_NAME = "workflowName";

	/**
	 * Last folder in the output path built by getOutputRoot, under the analysis downloads folder.
	 */
	static final String CURRENT_TSV_DIR = "currentTsv";

	@Autowired
	private ContainerDAO containerDAO;
	
	@Autowired
    private  AnalysisServiceHelper analysisServiceHelper;

    @Autowired
    private VariantServiceHelper variantServiceHelper;
    
    @Autowired
    private FilterBuilderWrapper filterBuilderWrapper;
    
    @Autowired
	private VariantAnnotationValueHelper variantAnnotationValueHelper;

    @Autowired
	private  SpecimenRelationDAO specimenRelationDAO;
    @Autowired
	private SetAreaIteratorWrapper setAreaIteratorWrapper;
    
    @Autowired
    private FilterChainDAO filterChainDAO;
    /**
     * Not injected: it is set only by the constructors and supplies the specimen group and the
     * organization knowledge base used during export.
     */
    private ModelConverter modelConverter;

	/**
	 * Default constructor creates its own ModelConverter; the second constructor lets a caller
	 * supply one.
	 */
	VariantExporter() {
		this(new ModelConverter());
	}

	VariantExporter(ModelConverter modelConverter) {
		this.modelConverter = modelConverter;
	}
	
	/**
	 * Builds the table data for the analysis and returns the written file; throws an error-code
	 * exception if the analysis is not completed or has no variome.
	 */
	public File writeSnapshotFile(Analysis analysis,
			VariantAnnotationsSearchCriteria criteria) throws Exception {
		// Static build-root setting on Config, applied before any variome or knowledge base is
		// loaded below.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		Container container = containerDAO.getContainerById(analysis.getId());
		// Any status other than COMPLETED stops the export with ANALYSIS_NONCOMPLETED before any
		// variant data is read.
		if(!Constants.ContainerStatus.COMPLETED.getValue().equals(container.getStatus())){
        	throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
        }
        ApplicationType applicationType = EntityToServiceObject.getApplicationType(container);
        Set<AnnotationClassification> classifications = analysisServiceHelper.getAnnotationClassifications(container);
        VariantCriteria variantCriteria = criteria.getVariantCriteria();
        FilterChain filterChain = analysisServiceHelper.getFilterChain(variantCriteria, container);
        List<Variome> variomes = analysisServiceHelper.getVariomes(container);
        String organizationId = variantServiceHelper.getOrganizationId(container);
        VariantKnowledgeBase organizationVKB = variantServiceHelper.getOrganizationVKB(organizationId, null);
        Variome variome = null;
        // Knowledge-base flags are applied to the whole variome list before the first variome is
        // chosen, so every variome passed on carries them.
        organizationVKB.updateWithVKBFlags(variomes);
        if (variomes != null && variomes.size() > 0) {
            // Only the first variome drives the results; the full list is still passed along for
            // annotation keys and per-row annotations.
            variome = variomes.get(0);
            List<Variome> variomeToSort = new ArrayList<>();
            variomeToSort.add(variome);
            analysisServiceHelper.sortVariomes(null, variomeToSort);
            // Mapped annotation sources are converted to the service model; when none are mapped
            // the set stays null rather than empty.
            Set<AnnotationSource> mappedAnnoSrc = container.getReferenceAssembly().getMappedAnnotationSources();
            Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources = null;
            if(mappedAnnoSrc != null && !mappedAnnoSrc.isEmpty() ) {
            	annotationSources = new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource>();
				for(AnnotationSource annoSrc : mappedAnnoSrc) {
					annotationSources.add(EntityToServiceObject.annotationSourceToServiceObjectAnnotationSource(annoSrc));
				}
            }
            SpecimenGroup specimenGroup = modelConverter.getSpecimenGroup(container);
            Map<Integer, String> sampleNames = analysisServiceHelper.getSamplesNames(container.getId());
            // Left null here; writeVariantAnnotations computes its own properties from the
            // variome.
            Set<String> analysisProperties =  null;
            TargetRegion targetRegion = EntityToServiceObject.referenceFileToServiceObjectTargetRegion(container);
            Workflow wf = analysis.getWorkflow();
            VariantTypeDetection variantTypeDetection = wf.getVariantTypeDetection();
            SpecimenGroupType specimenGroupType = EntityToServiceObject.getSpecimenGroupType(container);
            // The generator serves both as the source of the header counts and as the iterable of
            // table rows.
            VariantResultsGenerator variantAnnotationsResultsSummary = new VariantResultsGenerator(container,analysis,specimenGroup, variome, variomes, annotationSources,
					classifications,filterChain,analysisProperties,criteria, variantTypeDetection,applicationType, specimenGroupType, targetRegion,
					variantAnnotationValueHelper,setAreaIteratorWrapper,organizationId,sampleNames,filterBuilderWrapper,modelConverter);
            return writeVariantAnnotations(variomes, variome, criteria, analysis, container, classifications, variantAnnotationsResultsSummary,sampleNames);
        } else {
        	// Reached when the variome list is null or empty.
        	throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(), null, null);
        }
		
	}
	
	/**
	 * Resolves the folder beside the primary output directory, e.g. primary output "/data/a1/out"
	 * gives "/data/a1/<downloads folder>/currentTsv"; mkdirs creates missing folders and its
	 * result is not checked, so an existing folder is fine.
	 */
	File getOutputRoot(Container container) throws Exception {
		String analysisOutputDir = containerDAO.getPrimaryAnalysisOutputDirectory(container.getId());
		String analysisDir = new File(analysisOutputDir).getParent();
		File downloadDir = new File(analysisDir, Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue());
		File outputRoot = new File(downloadDir, CURRENT_TSV_DIR);
		outputRoot.mkdirs();
		return outputRoot;
	}
	
	/**
	 * Writes the export only when the criteria carry a variant group; without one the file path is
	 * returned but nothing is written here.
	 */
	public File writeVariantAnnotations(List<Variome> variomes, Variome variome,
			VariantAnnotationsSearchCriteria criteria, Analysis analysis, Container container, Set<AnnotationClassification> classifications, 
			VariantResultsGenerator resultsSummary, Map<Integer, String> sampleNames) throws Exception{
		final String format = "%s-%s.tsv";
		// Name is the analysis name with spaces turned into underscores plus a timestamp, e.g. "My
		// Run" gives "My_Run-<timestamp>.tsv"; other characters are kept as they are.
		File file = new File(getOutputRoot(container), String.format(format, analysis.getName().replace(' ', '_'),
				formatDate(System.currentTimeMillis())));
		
		BaseVariantAnnotationsResultsSummary.VariantGroup variantGroup = criteria.getGroup();
		if(criteria != null && variantGroup != null) {
			String relationshipType = container.getRelationshipType();
			Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources = null;
			Set<AnnotationSource> mappedAnnoSrc = container.getReferenceAssembly().getMappedAnnotationSources();
			if(mappedAnnoSrc != null && !mappedAnnoSrc.isEmpty() ) {
				annotationSources = new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource>();
				for(AnnotationSource annoSrc : mappedAnnoSrc) {
					annotationSources.add(EntityToServiceObject.annotationSourceToServiceObjectAnnotationSource(annoSrc));
				}
			}
			// Properties depend on the variome's annotation plugin names, the container's
			// relationship type and whether the variome contains CNVs.
			Set<String> analysisProperties =  analysisServiceHelper.getAnalysisProperties(variome.getAnnotationPluginNames(), relationshipType,
					variome.containsCNVs());
			// This key list fixes the column order for both the heading row and every data row.
			List<DescriptiveAnnotationKey> annotationKeys = getAnnotationKeys(analysis, variomes, classifications,
					annotationSources, analysisProperties, sampleNames);
			String organizationId = variantServiceHelper.getOrganizationId(container);
			VariantKnowledgeBase vkb = modelConverter.getOrganizationVKB(organizationId);
			// Custom annotation source names are collected across all variomes for this analysis
			// id and handed to each row's annotations.
			Set<String> customAnnotationsSources = AnnotationMetadata.INSTANCE
					.getCustomAnnotationsSourcesNames(variomes,
							analysis.getId());
			// try-with-resources closes the writer, flushing the buffer, even if a row fails part
			// way.
			try (PrintWriter writer = new PrintWriter(new BufferedWriter(Store.createWriter(file)))) {
				// The export date in the header is the file's last-modified time after opening,
				// not the timestamp used in the file name.
				writeHeader(writer,resultsSummary,file.lastModified(),criteria,analysis,sampleNames, container);
				writeHeadings(annotationKeys, writer);
				Iterable<TableVariant> tableVariants = resultsSummary.getTableVariants();
				for (TableVariant variantRow : tableVariants) {
					// The source-to-link map and the conversion options are rebuilt for each row
					// from the same variome.
					Map<String, List<String>> srcToLinkMap= variantServiceHelper.populateDSESrcToLinkMap(variome);
					Set<ConversionOptions> options = new HashSet<ConversionOptions>(Arrays.asList(ConversionOptions.IGNORE_ACTIONS_CONVERSION));
					// Builds the per-key value lists for this row, which annotationsMap exposes
					// below.
					VariantAnnotations variantAnnotation = new VariantAnnotationsImpl(container,  variome, variantRow, annotationSources, analysisProperties,
							srcToLinkMap, annotationKeys, vkb, variomes, false, customAnnotationsSources, sampleNames, variantAnnotationValueHelper, options);	
					Map<AnnotationKey, List<AnnotationValue>> annotationsMap = variantAnnotation.getAnnotationsMap();
					StringBuilder line = new StringBuilder();
					
					// The row's variant type is read once and decides which display rules
					// fixSpecialDisplays applies to every cell.
					String type = findVariantType(annotationKeys,
							variantRow, annotationsMap);
					
					boolean firstField = true;
					// Cells are tab-separated in key order and values inside a cell are
					// comma-separated, e.g. values A and B for one key and C for the next give
					// "A,B\tC".
					for(AnnotationKey ak: annotationKeys) {
						if(!firstField) {
							line.append("\t");
						} else {
							firstField = false;
						}
						boolean firstSubfield = true;
						List<AnnotationValue> list = annotationsMap.get(ak);
						for(AnnotationValue value: list) {
							if(!firstSubfield) {
								line.append(",");
							} else {
								firstSubfield = false;
							}
							// A fusion value is replaced by a single value reading "first -
							// second" before it is displayed.
							if (value instanceof FusionAnnotationValue) {
								value = joinFusionValues(value);	
							}
							// Values that are not Displayable add no text to the cell.
							if(value instanceof Displayable) {
								String displayableValue = ((Displayable)value).getAsDisplayableString();

								// fixSpecialDisplays recomputes the display string itself, so the
								// value read on the line above is replaced.
								displayableValue = fixSpecialDisplays(type, ak, value);
								
								line.append(displayableValue);
							} 
						}
					}
					writer.println(line);
				}
			}

		}	
		
		return file;		
	}

	/**
	 * Expects a FusionAnnotationValue; the cast fails for any other type. E.g. parts displayed as
	 * "GENE1" and "GENE2" give a single value "GENE1 - GENE2".
	 */
	public AnnotationValue joinFusionValues(AnnotationValue value) {
		FusionAnnotationValue fusionValue = (FusionAnnotationValue) value;
		String displayString = String.format("%s - %s", 
				fusionValue.getFirst().getAsDisplayableString(),  
				fusionValue.getSecond().getAsDisplayableString());
		value = new SingleAnnotationValueImpl(displayString, null);
		return value;
	}

	/**
	 * Returns the display string of the first value under the key named "t", or null when there is
	 * no such key or it has no values; if several keys are named "t", the last one with values
	 * wins.
	 */
	public String findVariantType(
			List<DescriptiveAnnotationKey> annotationKeys, TableVariant variantRow,
			Map<AnnotationKey, List<AnnotationValue>> annotationsMap) {
		String type = null;
		for(AnnotationKey key : annotationKeys) {
			if("t".equals(key.getKeyName())){
				List<AnnotationValue> typeValues = annotationsMap.get(key);
				// only the first type value is considered
				for(AnnotationValue v: typeValues) {
					type = ((Displayable)v).getAsDisplayableString();
					// A null type becomes "EXPR_CONTROL" only when the row's primary variant has
					// SVTYPE "ExprControl"; otherwise it stays null.
					if(type == null) {
						Variant variant = variantRow.getPrimaryVariant();
						String svtype = variant.getValueOf("SVTYPE");
						if("ExprControl".equals(svtype)) {
							type = "EXPR_CONTROL";
						}
					}
					// Leaves only the value loop; the key loop keeps scanning.
					break;
				}
			}
		}
		return type;
	}

	/**
	 * Returns the cell text for one value, never null: some variant types get blank columns, and
	 * repeated gene strands are collapsed.
	 */
	public String fixSpecialDisplays(String type, AnnotationKey ak,
			AnnotationValue value) {
		String displayableValue = ((Displayable)value).getAsDisplayableString();
		
		// these variant types get an empty string for this key
		if ("EXPR_CONTROL".equals(type) || "FUSION".equals(type)
				|| "ASSAYS_5P_3P".equals(type)) {
			// For these three types, the keys "GTA" and "r" are written as empty cells whatever
			// their value.
			if ("GTA".equals(ak.getKeyName())
					|| "r".equals(ak.getKeyName())) {
				displayableValue = "";
			} 
		}
		
		// Collapses a list whose parts all match the first part, e.g. "+,+" or "+, +" becomes "+",
		// while "+,-" is kept; the first part is not trimmed, so " +,+" stays as it is.
		if("gene.strands".equals(ak.getKeyName()) && displayableValue != null) {
			String[] parts = displayableValue.split(",");
			String prototype = parts[0];
			boolean redundant = true;
			for(String part : parts) {
				if(!part.trim().equals(prototype)) {
					redundant = false;
				}
			}
			if(redundant) {
				displayableValue = prototype;
			}
		}
		
		// Null becomes an empty string so the cell never prints the word "null".
		if(displayableValue == null) {
			displayableValue = "";
		}
		return displayableValue;
	}



	/**
	 * Writes one tab-separated line of key display names, in the same order as the data cells.
	 */
	public void writeHeadings(List<DescriptiveAnnotationKey> annotationKeys,
			PrintWriter writer) {
		boolean firstField = true;
		StringBuilder line = new StringBuilder();
		for(AnnotationKey ak: annotationKeys) {
			if(!firstField) {
				line.append("\t");
			} else {
				firstField = false;
			}
			line.append(ak.getAsDisplayableString());
		}
		writer.println(line.toString());
	}
	
	/**
	 * Each line has the form "##key=value" followed by the platform line separator. Relies on the
	 * caller having checked that the search criteria carry a variant group. The returned export
	 * date is the input unchanged.
	 */
	private long writeHeader(PrintWriter writer, VariantAnnotationsResultsSummaryImpl resultsSummary, long exportDate, 
			VariantAnnotationsSearchCriteria searchCriteria, Analysis analysis, Map<Integer, String> sampleNames, Container container) {
		String fmt = "##%s=%s%n";
		// Analysis date comes from the container's creation time, in the same format as the
		// file-name timestamp.
		writer.printf(fmt, ANALYSIS_DATE_KEY, formatDate(container.getCreatedOn().getTime()));
		writer.printf(fmt, ANALIST_KEY, container.getCreatedByUserFullName());
		writer.printf(fmt, EXPORT_DATE_KEY, formatDate(exportDate));
		writer.printf(fmt, ANALYSIS_NAME_KEY, analysis.getName());
		writer.printf(fmt, WORKFLOW_NAME, getWorkflowName(container));
		writer.printf(fmt, SAMPLE_NAMES_KEY, joinSampleNames(sampleNames));
		VariantCriteria variantCriteria = searchCriteria.getVariantCriteria();
		BaseVariantAnnotationsResultsSummary.VariantGroup variantGroup = searchCriteria.getGroup();
		writer.printf(fmt, VARIANT_GROUP_KEY, variantGroup.toString());
		writer.printf(fmt, FILTER_CHAIN_KEY, getFilterChainName(variantCriteria));
		String searchText = searchCriteria.getSearchText();
		// A missing search text is written as an empty value rather than "null".
		writer.printf(fmt, SEARCH_TEXT_KEY, (searchText==null)?"":searchText);
		writer.printf(fmt, CHROMOSOME_KEY, getChromosome(variantCriteria));
		// Counts come from the results summary, so they follow the filter chain and criteria given
		// to the generator.
		writer.printf(fmt, totalVariantCountKey, resultsSummary.getTotalVariantsCalled());
		writer.printf(fmt, filterInCountKey, resultsSummary.getTotalVariantsFilteredIn());
		writer.printf(fmt, filteredOutCountKey, resultsSummary.getTotalVariantsFilteredOut());
		writer.printf(fmt, hiddenCountKey, resultsSummary.getTotalVariantsHidden());
		
		return exportDate;
	}

	/**
	 * Falls back to "Not set" when the container has no workflow.
	 */
	private String getWorkflowName(Container container) {
		GRWorkflow wf = container.getWorkflow();
		String workflowName = "Not set";
		if(wf != null) {
			workflowName = wf.getName();
		}
		return workflowName;
	}

	/**
	 * Gives "All" unless the criteria are an AbstractVariantCriteria with a chromosome whose name
	 * is non-empty.
	 */
	private String getChromosome(VariantCriteria variantCriteria) {
		String chromosomeName = "All";
		if (variantCriteria instanceof AbstractVariantCriteria ) {
			AbstractVariantCriteria c = (AbstractVariantCriteria) variantCriteria;
			Chromosome chromosome = c.getChromosome();
			if(chromosome != null && chromosome.getName() != null && !chromosome.getName().isEmpty()) {
				chromosomeName = chromosome.getName();
			}
		}
		return chromosomeName;
	}

	/**
	 * Joins names in ascending order of sample index, e.g. {2:"B", 1:"A"} gives "A, B"; an empty
	 * map gives an empty string.
	 */
	private String joinSampleNames(
			Map<Integer, String> sampleNames) {
		StringBuilder sampleNamesBuilder = new StringBuilder();
		List<Integer> sampleIndeces = new ArrayList<Integer>(sampleNames.keySet());
		Collections.sort(sampleIndeces);
		boolean first = true;
		for(Integer index : sampleIndeces) {
			if(!first) {
				sampleNamesBuilder.append(", ");
			}
			first = false;
			sampleNamesBuilder.append(sampleNames.get(index));
		}
		return sampleNamesBuilder.toString();
	}

	/**
	 * Gives an empty string for criteria that are not filter-chain based; otherwise the stored
	 * filter chain's name, or "No filter selected." when there is no chain or the lookup throws a
	 * database or not-found error.
	 */
	private String getFilterChainName(VariantCriteria variantCriteria) {
		String name = "";
		if(variantCriteria instanceof FilterChainBasedVariantCriteria) {
			FilterChainBasedVariantCriteria criteria = (FilterChainBasedVariantCriteria) variantCriteria;
			FilterChain filterChain = criteria.getFilterChain();
			name = "No filter selected.";
			if(filterChain != null) {
				try {
					com.taldetec.ngs.ver.entities.FilterChain entity = filterChainDAO.getAnalysisFilterById(filterChain.getId());
					name = entity.getName();
				} catch (GRDatabaseException | GREntityNotFoundException e) {
					// use default
				}
			}
		}
		return name;
	}

	/**
	 * A new formatter is made on each call, so no SimpleDateFormat instance is shared between
	 * threads. Seconds and milliseconds run together, e.g. 5 s 42 ms gives "05042", in the default
	 * time zone.
	 */
	static String formatDate(long time) {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ssSSS");
		String formattedDate = formatter.format(time);
		return formattedDate;
	}
	
	/**
	 * Delegates to the variant service helper; the order of the returned list sets the export's
	 * columns.
	 */
	private List<DescriptiveAnnotationKey> getAnnotationKeys(Analysis analysis,
			List<Variome> variomes, Set<AnnotationClassification> classifications,
			Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources,
			Set<String> analysisProperties, Map<Integer, String> sampleNames)
			throws FileNotFoundException {
		return variantServiceHelper.getAnnotationKeys(analysis, classifications, annotationSources, analysisProperties,
				variomes,sampleNames);
	}

}

/*
 * Builds the JSON that export returns: one entry for each container a search returns, describing
 * the final report of each analysis that has reached a report stage. export runs
 * getFinalReportsJson and stores the resulting array on the instance, so the caller reads it back
 * through the returned FormatStrategy. For a report-stage container, the private helpers fill in a
 * summary, a report file download URL and a nested list of variants, each with per-sample values
 * and descriptive annotations. Every JSON key name is read from Util.getServicesProperties(), so
 * renaming a property renames the output field. Where data is missing, the helpers write an empty
 * string instead of leaving the key out.
 */
package com.taldetec.ionreporter.ir.webservices.helper.converter.impl;

import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantServiceHelper;
import com.taldetec.ionreporter.ir.services.util.Util;
import com.taldetec.ionreporter.ir.webservices.helper.FormatStrategy;
import com.taldetec.ionreporter.ir.webservices.helper.converter.JsonConverter;
import com.taldetec.ionreporter.ir.webservices.helper.converter.JsonOptions;
import com.taldetec.ionreporter.ir.webservices.helper.exception.JsonFormatException;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantBySample;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetail;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetailComment;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSectionData;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
// a new instance for each caller: export keeps its result on the instance
@Scope(value = "prototype")
@Transactional
public class FinalReportsJsonConverterImpl extends JsonConverter {

    private static final Logger LOGGER = Logger.getLogger(FinalReportsJsonConverterImpl.class);

    @Autowired
    private SpecimenRelationDAO specimenRelationDAO;

    /**
     * Supplies the container search, the AnalysisReport view for a container, and the report file
     * record.
     */
    @Autowired
    private AnalysisServiceHelper analysisServiceHelper;

    /**
     * Turns Annotation values (gene, locus, exon, amino acid, genotype) into display strings.
     */
    @Autowired
    private VariantServiceHelper variantServiceHelper;
    
    /**
     * Looks up a stored IRFile when a report file id is not an existing path on disk.
     */
    @Autowired
    private IRFileDAO irFileDAO; 

    /**
     * The method-level readOnly setting replaces the class-level default here, and REQUIRED joins
     * a caller's transaction if there is one. The options set is not read by this method.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public FormatStrategy export(String searchText, String[] searchFields, Map<String, Object> params,
            User user, final Set<JsonOptions> options) throws JsonFormatException, Exception {
        setJsonArray(getFinalReportsJson(searchText, searchFields, params, user));
        // Returns this instance, which now holds the array, instead of a new strategy object.
        return this;
    }

    /**
     * @param searchText - Text query by which a user is searching
     * @param searchFields - Specific fields by which the search has to be narrowed
     * @param user - Currently logged in user object
     */
    JSONArray getFinalReportsJson(
            String searchText, String[] searchFields,
            final Map<String, Object> params,
            User user)
            throws JsonFormatException, Exception {
        
        LOGGER.info("Inside getFinalReportsJson");
        // Collects one object per container. A report-stage container whose view returns null adds
        // nothing.
        JSONArray jsonArray = new JSONArray();
        
        // Fetch containers based on user input search query 
        LOGGER.info("Fetching containers for " + searchText + " query & user " + user.getId());
        // The helper applies the search text, fields, extra params and user to the query. The
        // converter only filters the result by stage.
        List<Container> containers = analysisServiceHelper.getSearchResult(
                searchText,
                searchFields,
                params,
                user);
        // A null or empty search result yields an empty array, never null.
        if (null != containers && containers.size() > 0) {
            // Generate json according to Container
            for (Container container : containers) {
                
                // Compares the stage case-insensitively with two configured stage values. Either
                // one means a final report should exist. Any other stage goes to the note branch
                // below.
                if(Constants.ContainerStage.PUBLISH_REPORT.getValue().equalsIgnoreCase(container.getStage()) || Constants.ContainerStage.REPORT_PUBLISHED.getValue().equalsIgnoreCase(container.getStage())) {
                    // The view is fetched per user. A null report skips the container silently, so
                    // it gets neither a report entry nor a note.
                    AnalysisReport analysisReport = analysisServiceHelper.view(container.getId(), user.getId());
                    
                    if(analysisReport != null) {
                        LOGGER.info("generating final report json for container " + container.getName());
                        
                        // Fields are added in this order: id, a fixed version literal, creation
                        // time, the creator's first and last name joined by a space, template
                        // name, summary, analysis URL, report_pdf and variants. The analysis URL
                        // is base URL + "/" + analysisServiceName + getJsonServiceType() + "?id="
                        // + container id.
                        JSONObject jsonObject = new JSONObject();
                        
                        // Add container id
                        jsonObject.put(Util.getServicesProperties().getProperty("id"), container.getId());
                        //add version
                        jsonObject.put(Util.getServicesProperties().getProperty("version"), "4.4");
                        //Add created on column
                        jsonObject.put(Util.getServicesProperties().getProperty("created_on"), analysisReport.getCreatedOn());
                        //Add created by column
                        jsonObject.put(Util.getServicesProperties().getProperty("created_by"), analysisReport.getCreatedBy().getFirstName()+" "+analysisReport.getCreatedBy().getLastName());
    
                        //Add final report template column
                        jsonObject.put(Util.getServicesProperties().getProperty("final_report_template"), analysisReport.getTemplate().getName());
                        
                        //Add summary column
                        addSummarySection(jsonObject, analysisReport);
                        
                        // Add analysis url
                        jsonObject.put(Util.getServicesProperties().getProperty("analysis"), getBaseURL() + "/"
                                + Util.getServicesProperties().getProperty("analysisServiceName") + getJsonServiceType()
                                + "?id=" + container.getId());
    
                        // Add report pdf column
                        addReportFileSection(container,user.getId(), jsonObject);
                        
                        // Created before the null checks so that the variants key is always
                        // written, as an empty array when the report has no variant section or no
                        // variants.
                        JSONArray variantJSONArray = new JSONArray();
                        VariantDetailsSectionData variantDetailsSection = analysisReport.getVariantDetailsSection();
                        if (variantDetailsSection != null) {
                            LOGGER.info("variant detail section is not null");
                            List<ReportedVariantDetail> reportedVariants = variantDetailsSection.getReportedVariants();
                            if (reportedVariants != null && reportedVariants.size() > 0) {
                                LOGGER.info("reporterVariants is not null & contains " + reportedVariants.size() + " elements");
                                // Each variant becomes a single-key object keyed by its id, so a
                                // variant with id "A" yields [{"A":{gene,…}}] rather than a flat
                                // object with an id field.
                                for (ReportedVariantDetail reportedVariantDetail : reportedVariants) {
                                    JSONObject parentVariantJsonObject = new JSONObject();
                                    JSONObject childVariantJsonObject = populateChildJSONObject(reportedVariantDetail);
                                    parentVariantJsonObject.put(reportedVariantDetail.getId(), childVariantJsonObject);
                                    variantJSONArray.add(parentVariantJsonObject);
                                }
                            }
                        }
                        
                        // Set only after every variant is converted, so a failure inside
                        // populateChildJSONObject stops the whole export, not just this entry.
                        jsonObject.put(Util.getServicesProperties().getProperty("variants"), variantJSONArray);
                        jsonArray.add(jsonObject);
                    }
                } else {
                    // A container without a report stage still gets an entry with its id and the
                    // configured note text, so callers can see that it was matched.
                    JSONObject jsonObject = new JSONObject();
                    // Add container id
                    jsonObject.put(Util.getServicesProperties().getProperty("id"), container.getId());
                    jsonObject.put(Util.getServicesProperties().getProperty("note"), Util.getServicesProperties().getProperty("no_report_for_analysis_note"));
                    jsonArray.add(jsonObject);
                    LOGGER.info("No report generated for analysis "+container.getName());
                }
                
            }
        }
        
        return jsonArray;
    }
    
    /**
     * Always sets report_pdf: a download URL when the helper finds a report file for this
     * container and user, otherwise an empty string.
     */
    private void addReportFileSection (Container container, String userId, JSONObject jsonObject) throws Exception {
        LOGGER.info("Inside addReportFileSection");
        
        AnalysisReportFile analysisReportFile = analysisServiceHelper.getAnalysisReportFile(container, userId);
        if(analysisReportFile != null) {
            LOGGER.info("analysisReportFile != null");
            // The id is either a path on disk or an IRFile id, as resolved by getFilePath.
            jsonObject.put(Util.getServicesProperties().getProperty("report_pdf"), getFilePath(analysisReportFile.getId()));
        } else{
            LOGGER.info("analysisReportFile is null");
            // An empty string is written instead of leaving the key out, so every report entry has
            // the same keys.
            jsonObject.put(Util.getServicesProperties().getProperty("report_pdf"), "");
        }
        
        LOGGER.info("addReportFileSection ended");
    }
    
    
    /**
     * The summary comes from the report's comments section, not its header. A missing section or a
     * null comment both give "".
     */
    private void addSummarySection(JSONObject jsonObject, AnalysisReport analysisReport) {
        LOGGER.info("Inside addSummarySection");
        if(analysisReport.getCommentsSection() != null && (null != analysisReport.getCommentsSection().getComment())) {
            LOGGER.info("analysisReport.getHeaderSection().getTemplate().getSummary() != null");
            jsonObject.put(Util.getServicesProperties().getProperty("summary"), analysisReport.getCommentsSection().getComment());
        } else {
            LOGGER.info("analysisReport.getHeaderSection().getTemplate().getSummary() is null");
            jsonObject.put(Util.getServicesProperties().getProperty("summary"),"");
        }
        LOGGER.info("add Summary section ended");
    }
    
    /**
     * Always writes seven keys: gene, locus, exon, comments, classification, sample and
     * annotations. For gene, locus and exon, a null annotation and an annotation that resolves to
     * null both become "". When a list is null or empty, comments, sample and annotations hold ""
     * instead of an array or object, so a reader must accept either type.
     */
    private JSONObject populateChildJSONObject(ReportedVariantDetail reportedVariantDetail) {
        JSONObject childVariantJsonObject = new JSONObject();
        
        //add gene column
        LOGGER.info("Adding gene info");
        if(reportedVariantDetail.getGene() != null) {
            LOGGER.info("Gene is not null");
            // Resolved through variantServiceHelper. Only the returned string is stored, never the
            // Annotation object.
            String geneValue = getAnnotationValue(reportedVariantDetail.getGene());
            LOGGER.info("Gene value is "+geneValue);
            if(geneValue != null) {
                childVariantJsonObject.put(Util.getServicesProperties().getProperty("gene"), geneValue);
                LOGGER.info("gene info added");
            } else {
                LOGGER.info("Gene value is null");
                childVariantJsonObject.put(Util.getServicesProperties().getProperty("gene"),"");
            }
        } else {
            LOGGER.info("reportedVariantDetail.getGene() is null");
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("gene"),"");
        }
        
        //add locus column
        LOGGER.info("Adding locus info");
        if(reportedVariantDetail.getLocus() != null) {
            LOGGER.info("Locus is not null");
            String locusValue = getAnnotationValue(reportedVariantDetail.getLocus());
            LOGGER.info("Locus value is "+locusValue);
            if(locusValue != null) {
                childVariantJsonObject.put(Util.getServicesProperties().getProperty("locus"), locusValue);
                LOGGER.info("locus info added");
            } else {
                LOGGER.info("locus value is null");
                childVariantJsonObject.put(Util.getServicesProperties().getProperty("locus"),"");
            }
        } else {
            LOGGER.info("reportedVariantDetail.getLocus() is null");
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("locus"),"");
        }
        
        //add exon column
        LOGGER.info("Adding exon info");
        if(reportedVariantDetail.getExon() != null) {
            LOGGER.info("Exon is not null");
            String exonValue = getAnnotationValue(reportedVariantDetail.getExon());
            if(exonValue != null) {
                childVariantJsonObject.put(Util.getServicesProperties().getProperty("exon"), exonValue);
                LOGGER.info("Exon info added");
            } else {
                LOGGER.info("Exon value is null");
                childVariantJsonObject.put(Util.getServicesProperties().getProperty("exon"),"");
            }
        } else {
            LOGGER.info("reportedVariantDetail.getExon() is null");
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("exon"),"");
        }
        
        
        //add comments Section
        LOGGER.info("Adding comments");
        // A non-empty list gives an array of messages, which may still come out empty if every
        // comment or message is null.
        if(reportedVariantDetail.getComments() != null && reportedVariantDetail.getComments().size() > 0 ) {
            LOGGER.info("reportedVariantDetail.getComments() is not null & contains" + reportedVariantDetail.getComments().size() + "elements");
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("comments"), getCommentsArray(reportedVariantDetail.getComments()));
        } else {
            LOGGER.info("reportedVariantDetail.getComments() is null");
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("comments"),"");
        }
        
        LOGGER.info("Adding classification");
        if(reportedVariantDetail.getClassification() != null) {
            LOGGER.info("Variant classification is "+reportedVariantDetail.getClassification());
            // Stored as returned, without going through getAnnotationValue, and is empty only when
            // it is null.
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("classification"), reportedVariantDetail.getClassification());
        } else {
            LOGGER.info("Variant classification is null");
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("classification"),"");
        }
        
        //add Sample info
        LOGGER.info("Adding sample info");
        if(reportedVariantDetail.getVariantsBySample() != null && reportedVariantDetail.getVariantsBySample().size() > 0) {
            LOGGER.info("reportedVariantDetail.getVariantsBySample() is not null & contains" + reportedVariantDetail.getVariantsBySample().size() + "elements");
            // Each sample becomes its own element keyed by sample name.
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("sample"), getSampleArray(reportedVariantDetail.getVariantsBySample()));
        } else {
            LOGGER.info("reportedVariantDetail.getVariantsBySample() is null");
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("sample"),"");
        }
        
        //add Annotations
        LOGGER.info("Adding descriptive annotations");
        if(reportedVariantDetail.getAnnotations() != null && reportedVariantDetail.getAnnotations().size() > 0 ) {
            LOGGER.info("reportedVariantDetail.getAnnotations() is not null & contains" + reportedVariantDetail.getAnnotations().size() + "elements");
            // Annotations become one object keyed by source, not an array.
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("annotations"), getAnnotationJsonObject(reportedVariantDetail.getAnnotations()));
        } else {
            LOGGER.info("reportedVariantDetail.getAnnotations() is null");
            childVariantJsonObject.put(Util.getServicesProperties().getProperty("annotations"),"");
        }
        
        return childVariantJsonObject;
    }

    /**
     * Maps each non-null annotation's source to its description. A repeated source keeps only the
     * last one: sources S, S with descriptions "a", "b" give {"S":"b"}. If every entry is null,
     * the result is an empty object, even though the caller saw a non-empty list.
     */
    private JSONObject getAnnotationJsonObject(List<DescriptiveAnnotation> annotations) {
        JSONObject annotationJsonObject = new JSONObject();
        for(DescriptiveAnnotation descriptiveAnnotation : annotations) {
            if(descriptiveAnnotation != null) {
                LOGGER.info("Adding " + descriptiveAnnotation.getSource() + " With description " + descriptiveAnnotation.getDescription());
                annotationJsonObject.put(descriptiveAnnotation.getSource(), descriptiveAnnotation.getDescription());
            }
        }
        return annotationJsonObject;
    }

    /**
     * Each non-null entry becomes {sampleName: {protein, mutation}}. Protein comes from the amino
     * acid annotation and mutation from the genotype, and both fall back to "". Null entries are
     * dropped, so the array can be shorter than the list. Because every sample gets its own
     * wrapper object, two entries with the same name both survive.
     */
    private JSONArray getSampleArray(List<ReportedVariantBySample> variantsBySample) {
        JSONArray sampleJsonArray = new JSONArray();
        for(ReportedVariantBySample reportedVariantBySample : variantsBySample){
            if(reportedVariantBySample != null) {
                LOGGER.info("Adding values for sample " + reportedVariantBySample.getSampleName());
                JSONObject parentSampleJsonObject = new JSONObject();
                JSONObject sampleJsonObject = new JSONObject();
                if(reportedVariantBySample.getAminoAcid() != null) {
                    LOGGER.info("reportedVariantBySample.getAminoAcid() is not null");
                    String proteinValue = getAnnotationValue(reportedVariantBySample.getAminoAcid());
                    LOGGER.info("Protein value is " + proteinValue);
                    if(proteinValue != null) {
                        sampleJsonObject.put(Util.getServicesProperties().getProperty("protein"), proteinValue);
                        LOGGER.info("Protein value added");
                    } else {
                        LOGGER.info("Protein value is null");
                        sampleJsonObject.put(Util.getServicesProperties().getProperty("protein"),"");
                    }
                } else {
                    LOGGER.info("reportedVariantBySample.getAminoAcid() is null");
                    sampleJsonObject.put(Util.getServicesProperties().getProperty("protein"),"");
                }
                //add mutation value
                if(reportedVariantBySample.getGenotype() != null) {
                    LOGGER.info("reportedVariantBySample.getGenotype() is not null");
                    // Resolved the same way as protein. A null genotype and a null resolved value
                    // both give "".
                    String mutationValue = getAnnotationValue(reportedVariantBySample.getGenotype());
                    LOGGER.info("mutation value is " + mutationValue);
                    if(mutationValue != null) {
                        sampleJsonObject.put(Util.getServicesProperties().getProperty("mutation"), mutationValue);
                        LOGGER.info("Mutation value added");
                    } else {
                        LOGGER.info("mutation value is null");
                        sampleJsonObject.put(Util.getServicesProperties().getProperty("mutation"), "");
                    }
                } else {
                    LOGGER.info("reportedVariantBySample.getGenotype() is null");
                    sampleJsonObject.put(Util.getServicesProperties().getProperty("mutation"),"");
                }
                // The sample name is used as the key as is. A null name becomes a null key in the
                // JSONObject.
                parentSampleJsonObject.put(reportedVariantBySample.getSampleName(), sampleJsonObject);
                sampleJsonArray.add(parentSampleJsonObject);
            }
        }
        return sampleJsonArray;
    }

    
    /**
     * Keeps only comments that are non-null and have a non-null message, in list order. count
     * numbers only the kept comments, for the log, and does not affect the output: [c1, null, c3]
     * logs c1 at 1 and c3 at 2 and returns [m1, m3].
     */
    private JSONArray getCommentsArray(List<ReportedVariantDetailComment> comments) {
        JSONArray commentsJSONArray = new JSONArray(); 
        int count = 0;
        for(ReportedVariantDetailComment comment : comments) {
            if(comment != null && comment.getMessage() != null) {
                count = count + 1;
                LOGGER.info("Adding " + comment.getMessage() + "at " + count + " location");
                commentsJSONArray.add(comment.getMessage());
            }
        }
        return commentsJSONArray;
    }
        
    /**
     * Delegates to VariantServiceHelper so every annotation field in the output is resolved the
     * same way.
     */
    private String getAnnotationValue(Annotation annotation) {
        return variantServiceHelper.getAnnotationValue(annotation);
    }
    
    /**
     * Checks existence on the server's own file system. An existing path is used as is, and
     * anything else is treated as an IRFile id whose stored path and name are used.
     */
    private String getFilePath(String id) throws Exception{
        String filePath = "";
        LOGGER.info("ID :: "+id);
        File file = new File(id);
        // The id is either a path on disk or the id of a stored IRFile
        if(file.exists()) {
            filePath =  id;
        } else {
            IRFile irFile = irFileDAO.getIRFileById(id);
            filePath = irFile.getFilePathWithFileName();
        }
        // Both branches get the same prefix. An id "/x/r.pdf" that exists on disk yields base URL
        // + "/" + fileDownloadServiceName + "?filePath=/x/r.pdf".
        filePath = getFileDownloadWebServicePath() + filePath;
        LOGGER.info("filePath "+filePath);
        return filePath;
    }
    
    /**
     * Ends with "?filePath=" so the caller can append the path directly. The path is added as is,
     * without encoding.
     */
    private String getFileDownloadWebServicePath() {
        String url = getBaseURL() + "/" 
                + Util.getServicesProperties().getProperty("fileDownloadServiceName") + "?filePath=";
        return url;
    }
    
}

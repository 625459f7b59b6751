package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ionreporter.ir.services.model.impl.SerializedFinalReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInformationSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BackgroundSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CommentsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DisclaimerSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantBySample;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetail;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSectionData;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import org.springframework.stereotype.Service;

/**
 * IR XML handler
 *
 */
@Service("irXStream")
public class IRXStream {
    private XStream xstream = null;

    public XStream getXstream() {
        return xstream;
    }

    /**
     * Constructor will call set up to create a new XSTREAM object with all required alias and fields mapped. This will help to serialize the SerializedFinalReport object.
     */
    public IRXStream() {    
        xstream=setup();
    }

    /**
     * This will create an XSTREAM object with all required alias and field maps to help serialize the final report.
     * @return the configured XStream
     */
    private XStream setup() {
        XStream xstream = new XStream(new DomDriver()) {

            /** i.e., if the Object passed to XStream doesn't have a field that's being serialized, don't throw an exception on serialization; ignore instead and just skip */
            @SuppressWarnings("unchecked")
			@Override
            protected MapperWrapper wrapMapper(MapperWrapper next) {
                return new MapperWrapper(next) {
                    @Override
                    public boolean shouldSerializeMember(Class definedIn, String fieldName) {
                        try {
                            return (definedIn == Object.class) ? (realClass(fieldName) != null) : true;
                        } catch(CannotResolveClassException cnrce) {
                            return false;
                        }
                    }
                };
            }
        };

        // XStream reads back only the types it is allowed to: the report's own model
        xstream.allowTypesByWildcard(new String[] { "com.pelrotra.**", "com.taldetec.**", "org.joda.time.**" });
        //Aliasing all the classes that we are trying to serialize
        xstream.alias("SerializedFinalReport", SerializedFinalReport.class);
        xstream.alias("AnnotationClassification", AnnotationClassification.class);
        xstream.alias("ReportedVariant", ReportedVariant.class);
        xstream.alias("ReportedVariantDetail", ReportedVariantDetail.class);
        xstream.alias("Variant", Variant.class);
        xstream.alias("ReportedVariantBySample", ReportedVariantBySample.class);

        //Aliasing both the section data attributes to their corresponding template names.
        xstream.aliasField("BackgroundSectionData", SerializedFinalReport.class, "backgroundSection");
        xstream.aliasField("BackgroundSection", BackgroundSectionData.class, "template");
        xstream.aliasField("AnalysisInformationSectionData", SerializedFinalReport.class, "analysisInformationSection");
        xstream.aliasField("AnalysisInformationSection", AnalysisInformationSectionData.class, "template");
        xstream.aliasField("CommentsSectionData", SerializedFinalReport.class, "commentsSection");
        xstream.aliasField("CommentsSection", CommentsSectionData.class, "template");
        xstream.aliasField("ReportedVariantsSection", ReportedVariantsSectionData.class, "template");
        xstream.aliasField("SamplesOverviewSection", SamplesOverviewSectionData.class, "template");
        xstream.aliasField("DisclaimerSection", DisclaimerSectionData.class, "template");
        xstream.aliasField("VariantDetailsSection", VariantDetailsSectionData.class, "template");

        //Here, we are aliasing some fields with modified names.  ex: The field disclaimerSection in the SerializedFinalReport will be mapped to the field "DisclaimerSectionData"
        //during serialization
        xstream.aliasField("DisclaimerSectionData", SerializedFinalReport.class, "disclaimerSection");
        xstream.aliasField("ReportedVariantsSectionData", SerializedFinalReport.class, "reportedVariantsSection");
        xstream.aliasField("SamplesOverviewSectionData", SerializedFinalReport.class, "samplesOverviewSection");
        xstream.aliasField("VariantDetailsSectionData", SerializedFinalReport.class, "variantDetailsSection");
        xstream.aliasField("SignOffSectionData", SerializedFinalReport.class, "signOffSection");

        return xstream;
    }

}

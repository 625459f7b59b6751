package com.taldetec.ionreporter.ir.services.helpers;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.reports.model.AnnotationInfo;
import com.taldetec.ionreporter.ir.reports.model.GeneDetail;
import com.taldetec.ionreporter.ir.reports.model.HeaderDateInfo;
import com.taldetec.ionreporter.ir.reports.model.Note;
import com.taldetec.ionreporter.ir.reports.model.ReportLabelValueInfo;
import com.taldetec.ionreporter.ir.reports.model.SignOffinfo;
import com.taldetec.ionreporter.ir.reports.model.VariantDetails;
import com.taldetec.ionreporter.ir.services.model.impl.AnalysisReportFileImpl;
import com.taldetec.ionreporter.reports.events.BIRTReportManager;
import com.taldetec.ionreporter.reports.events.IonFinalReport;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Author;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BackgroundSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BackgroundSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CommentsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DisclaimerSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantBySample;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetail;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetailComment;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SignOffSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSectionData;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Converts analysis report section data into the report-model lists the final PDF is rendered
 * from. It also resolves where report and settings files sit relative to a container's primary
 * analysis output directory.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

	@Autowired
	private ContainerDAO containerDAO;
	
	@Autowired
	private UserGroupDAO userGroupDAO;
	
	@Autowired
	private SpecimenDAO specimenDAO;

	private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

	/**
	 * Loaded once when the class loads. Both the PDF date pattern and the per-variant default
	 * string come from it.
	 */
	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);

	/**
	 * This is the pattern used for both header dates. Without the property it falls back to full
	 * month name, two-digit day, a comma and a four-digit year.
	 */
	private final String pdfDateFormat = VERSION_PROPERTIES.getProperty("pdfDateFormat", "MMMM dd, yyyy");
	
	@Autowired(required = true)
	private BIRTReportManager birtReportManager;
	
	@Autowired
	private VariantServiceHelper variantServiceHelper;
	
	private List<ReportLabelValueInfo> getReadSetList(com.taldetec.ionreporter.mgc.services.model.Specimen specimen) throws GREntityNotFoundException, GRDatabaseException{
		List<ReportLabelValueInfo> list = new ArrayList<ReportLabelValueInfo>();
		// A null specimen yields an empty list without querying the DAO.
		if(null!=specimen){
			logger.info("specimen is not null ....fetching SpecimenAttribute for "+specimen.getName());
			Specimen entitySpecimen = null;
			try {
				// DAO exceptions are logged with the specimen id and rethrown unchanged, so
				// callers see the original exception types.
				entitySpecimen = specimenDAO.getSpecimenById(specimen.getId());
			} catch (GREntityNotFoundException e) {
				logger.error(" GREntityNotFoundException error finding specimen with Id "+specimen.getId());
				throw e ;
			}catch (GRDatabaseException e) {
				logger.error("GRDatabaseException error finding specimen with Id "+specimen.getId());
				throw e ;
			}
			Set<SpecimenReadset> readsetLI = entitySpecimen.getReadsetLI();
			if (null != readsetLI && !readsetLI.isEmpty()) {
				logger.info("found readsets for speciment :: "+specimen.getName()+" ------ size  :: "+readsetLI.size());
				for (SpecimenReadset specimenReadset : readsetLI) {
					ReportLabelValueInfo object = new ReportLabelValueInfo();
					String readsetLabel = "chipId";
				}
			}
		}
		logger.info("returning ReportLabelValueInfo for readsets  in sample " + list.size());
		return list;
	}
	
	private List<com.taldetec.ionreporter.ir.reports.model.ReportedVariant> getReportedVariantList(ReportedVariantsSectionData reportedVariantsSection){
		logger.info("start getReportedVariantList");
		List<com.taldetec.ionreporter.ir.reports.model.ReportedVariant> list = new ArrayList<com.taldetec.ionreporter.ir.reports.model.ReportedVariant>();
		// A null section, null variant list or empty variant list all give an empty list and an
		// error log. Null is never returned.
		if (null != reportedVariantsSection && null != reportedVariantsSection.getReportedVariants()
				&& !reportedVariantsSection.getReportedVariants().isEmpty()) {
			
			List<com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant> reportedVariants;
			logger.info("populating  com.taldetec.ionreporter.ir.reports.model.ReportedVariant list ");
			reportedVariants = reportedVariantsSection.getReportedVariants();
			logger.info("sorting reportedVariants while generating pdf ");
			// Rows follow the order the sort leaves in the section's list.
			com.taldetec.ionreporter.ir.services.util.Util.sortReportedVariants(reportedVariants);
			logger.info("sorted successfully reportedVariants while generating pdf ");
			for (com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant finalReportedVariant : reportedVariants) {
				com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant reportedVariant = finalReportedVariant;
				com.taldetec.ionreporter.ir.reports.model.ReportedVariant object = new com.taldetec.ionreporter.ir.reports.model.ReportedVariant();
				logger.info("setGeneName ");
				object.setGeneName(variantServiceHelper.getAnnotationValue(reportedVariant.getGene()));
				logger.info("setLocus ");
				object.setLocus(variantServiceHelper.getAnnotationValue(reportedVariant.getLocus()));
				logger.info("setMutation ");
				object.setMutation(variantServiceHelper.getAnnotationValue(reportedVariant.getCoding()));
				// Classification is optional. When it is absent the row's classification is left
				// unset.
				if(null != reportedVariant.getClassification()){
					logger.info("setClassification ");
					object.setClassification(reportedVariant.getClassification().toString());
				}
				list.add(object);
			}
		} else {
			logger.error("expected objects are null for getReportedVariantList ");
		}
		logger.info("end getReportedVariantList with size "+list.size());
		return list;
	}
	
	private List<VariantDetails> getVariantDetailsList(VariantDetailsSectionData variantDetailsSectionData){
		logger.info("start getVariantDetailsList");
		List<VariantDetails> list = new ArrayList<VariantDetails>();
		if (null != variantDetailsSectionData && null != variantDetailsSectionData.getReportedVariants()
				&& !variantDetailsSectionData.getReportedVariants().isEmpty()) {
			List<ReportedVariantDetail> reportedVariants = variantDetailsSectionData.getReportedVariants();
			logger.info("sorting ReportedVariantDetail while generating pdf ");
			com.taldetec.ionreporter.ir.services.util.Util.sortReportedVariantDetail(reportedVariants);
			logger.info("sorted successfully ReportedVariantDetail while generating pdf ");
			for (ReportedVariantDetail reportedVariantDetail : reportedVariants) {
				VariantDetails object = new VariantDetails();
				String gene = variantServiceHelper.getAnnotationValue(reportedVariantDetail.getGene());
				String exon = variantServiceHelper.getAnnotationValue(reportedVariantDetail.getExon());
				String locus = variantServiceHelper.getAnnotationValue(reportedVariantDetail.getLocus());
				String transcript = variantServiceHelper.getAnnotationValue(reportedVariantDetail.getTranscript());
				// A missing classification becomes an empty string, not the configured default
				// string.
				String classification = ( null != reportedVariantDetail.getClassification() ) ? reportedVariantDetail.getClassification()
						.toString() : "";

				// Read from the version properties on every iteration. It stands in for a missing
				// gene, exon, locus or transcript.
				final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string") ;
				if (null == gene) {
					gene = DEFAULT_STRING;
				}
				if (null == exon) {
					exon = DEFAULT_STRING;
				}
				if (null == locus) {
					locus = DEFAULT_STRING;
				}
				if (null == transcript) {
					transcript = DEFAULT_STRING;
				}
				if (null == classification) {
					classification = DEFAULT_STRING;
				}
				// Builds a hyphen-joined key. For example, gene "EGFR", exon "19", locus
				// "chr7:55242465", transcript "NM_005228.3" and no classification give
				// "EGFR-19-chr7:55242465-NM_005228.3-". Values that themselves contain "-" make
				// the fields indistinguishable in the key.
				object.setValue1(gene + "-" + exon + "-" + locus + "-" + transcript + "-" + classification);
				// Each nested list is empty, never null, when its source is null or empty.
				object.setGeneDetails(getGeneDetailList(reportedVariantDetail.getVariantsBySample()));
				object.setAnnotations(getAnnotationInfoList(reportedVariantDetail.getAnnotations()));
				object.setNotes(getNoteList(reportedVariantDetail.getComments()));
				list.add(object);
			}
		} else {
			logger.error("expected objects are null for getVariantDetailsList ");
		}
		logger.info("returning  getVariantDetailsList with size " + list.size());
		return list;
	}
	
	private List<GeneDetail> getGeneDetailList(List<ReportedVariantBySample> variantsBySample){
		logger.info("start getGeneDetailList");
		List<GeneDetail> list = new ArrayList<GeneDetail>();
		if(null != variantsBySample && !variantsBySample.isEmpty()){
			for (ReportedVariantBySample variantBySample : variantsBySample) {
				ReportedVariantBySample reportedVariantBySample = variantBySample;
				GeneDetail object = new GeneDetail();
				logger.info("setAminoAcid");
				object.setAminoAcid(variantServiceHelper.getAnnotationValue(reportedVariantBySample.getAminoAcid()));
				logger.info("setGenotype");
				object.setGenotype(variantServiceHelper.getAnnotationValue(reportedVariantBySample.getGenotype()));
				logger.info("setSampleName");
				object.setSampleName(reportedVariantBySample.getSampleName());
				list.add(object);
			}
		}else{
			logger.error("expected objects are null for getGeneDetailList ");
		}
		logger.info("returning  getGeneDetailList with size " + list.size());
		return list;
	}
	
	private List<AnnotationInfo> getAnnotationInfoList(List<DescriptiveAnnotation> annotations){
		logger.info("start getAnnotationInfoList");
		List<AnnotationInfo> list = new ArrayList<AnnotationInfo>();
		if (null != annotations && !annotations.isEmpty()) {
			logger.info("processing annotations");
			for (DescriptiveAnnotation descriptiveAnnotation : annotations) {
				AnnotationInfo object = new AnnotationInfo();
				// The annotation id is the value variantServiceHelper resolves from the
				// annotation.
				object.setAnnotationId(variantServiceHelper.getAnnotationValue(descriptiveAnnotation));
				object.setDescription(descriptiveAnnotation.getDescription());
				if(null != descriptiveAnnotation.getSource()){
					logger.info("setSource");
					object.setSource(descriptiveAnnotation.getSource().toString());
				}
				list.add(object);
			}
		} else {
			logger.error("expected objects are null for getAnnotationInfoList ");
		}
		logger.info("returning  getAnnotationInfoList with size " + list.size());
		return list;
	}
	
	private List<Note> getNoteList(List<ReportedVariantDetailComment> comments){
		logger.info("start getNoteList");
		List<Note> list = new ArrayList<Note>();
		if (null != comments && !comments.isEmpty()) {
			for (ReportedVariantDetailComment comment : comments) {
				logger.info("processing comment object");
				Note object = new Note();
				object.setNotes(comment.getMessage());
				// The creator is cast to the mgc User model. A creator of any other type fails
				// here with ClassCastException.
				if(null != comment.getCreatedBy()){
					logger.info("set note user ");
					String userName = (  (com.taldetec.ionreporter.mgc.services.model.User) comment.getCreatedBy() ).getFirstName()+( (com.taldetec.ionreporter.mgc.services.model.User) comment.getCreatedBy() ).getLastName();
					object.setUserName(userName);
				}
				list.add(object);
			}
		} else {
			logger.error("expected objects are null for getNoteList ");
		}
		logger.info("returning getNoteList with size " + list.size());
		return list;
	}
	
	private List<SignOffinfo> getSignOffInfoList(SignOffSectionData signOffSection){
		logger.info("start getSignOffInfoList");
		List<SignOffinfo> list = new ArrayList<SignOffinfo>();
		// No template gives an empty list. A template with null or empty authors also gives an
		// empty list, under a separate log message.
		if (null != signOffSection && null != signOffSection.getTemplate()) {
			List<Author> authors = signOffSection.getTemplate().getAuthors();
			if (null != authors && !authors.isEmpty()) {
				logger.info("processing getSignOffInfoList");
				for (Author author : authors) {
					SignOffinfo object = new SignOffinfo();
					object.setName(author.getName());
					object.setQualification(author.getQualification());
					list.add(object);
				}
			}else{
				logger.error("authors are null for getSignOffInfoList ");
			}
		} else {
			logger.error("expected objects are null for getSignOffInfoList ");
		}
		logger.info("returning getSignOffInfoList with size " + list.size());
		return list;
	}
	
	/**
	 * Returns zero or one element. It has one only when analysis is non-null.
	 */
	private List<HeaderDateInfo> getHeaderDateInfoList(Analysis analysis){
		logger.info("start getHeaderDateInfo");
		List<HeaderDateInfo> list = new ArrayList<HeaderDateInfo>();
		if(null != analysis ){
			logger.info("processing getHeaderDateInfo");
			HeaderDateInfo object = new HeaderDateInfo();
			// Both timestamps are converted from Joda DateTime to java.util.Date and then
			// formatted with the PDF date pattern.
			object.setAnalysisRun(Util.getDateFormatForPDF(Util.getUtilDateFromJodaDateTime(analysis.getCreatedOn()), pdfDateFormat));
			object.setReportGeneration(Util.getDateFormatForPDF( Util.getUtilDateFromJodaDateTime( analysis.getReportPublishedOn() ) , pdfDateFormat));
			list.add(object);
		}else{
			logger.error("expected objects are null for getSignOffInfoList ");
		}
		logger.info("returning getHeaderDateInfo with size " + list.size());
		return list;
	}
	
	private List<String> getUserCommentsOnReportList(CommentsSectionData commentsSectionData){
		logger.info("start getUserCommentsOnReport");
		List<String> list = new ArrayList<String>();
		if(null != commentsSectionData){
			logger.info("processing  getUserCommentsOnReport");
			String comment = commentsSectionData.getComment();
			// Adds exactly one element whenever the section exists, even if its comment is null.
			list.add(comment);
		}else{
			logger.error("expected objects are null for getUserCommentsOnReport ");
		}
		logger.info("returning getUserCommentsOnReport with size " + list.size());
		return list;
	}
	
	private List<String> getBackGroundTextList(BackgroundSectionData backgroundSectionData){
		logger.info("start getBackGroundText");
		List<String> list = new ArrayList<String>();
		if (null != backgroundSectionData && null != backgroundSectionData.getTemplate()) {
			logger.info("processing backgroundSectionData");
			BackgroundSection template = backgroundSectionData.getTemplate();
			// A null summary becomes "" so the list holds exactly one entry whenever a template
			// exists.
			list.add(null != template.getSummary() ? template.getSummary() : "" );
		} else {
			logger.error("expected objects are null for getBackGroundTextList ");
		}
		logger.info("returning getBackGroundText with size " + list.size());
		return list;
	}
	
	private List<String> getDisclaimerTextList(DisclaimerSectionData disclaimerSectionData){
		logger.info("start getDisclaimerTextList");
		List<String> list = new ArrayList<String>();
		if( null != disclaimerSectionData && null != disclaimerSectionData.getTemplate()){
			logger.info("processing disclaimerSectionData");
			// Same rule as the background text: one entry per template, with a null disclaimer
			// mapped to "".
			list.add( null!= disclaimerSectionData.getTemplate().getDisclaimer() ? disclaimerSectionData.getTemplate().getDisclaimer() : "" );
		}else{
			logger.error("expected objects are null for getDisclaimerTextList ");
		}
		logger.info("returning getDisclaimerTextList with size " + list.size());
		return list;
	}

	/**
	 * Method returns fully instantiated {@link AnalysisReportFile} object with reference to the final report PDF file
	 * 
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public AnalysisReportFile getAnalysisReportFile(Container container, String userId, Set<ConversionOptions>... conversionOptions) throws GRDatabaseException, GREntityNotFoundException {
		logger.info("start getAnalysisReportFile ");
		AnalysisReportFile analysisReportFileImpl = null;
		// A null container returns null without rendering or touching storage.
		if( null != container ){
			logger.info("processing AnalysisReportFile ");
			// Resolving the path first also creates the report directory, so the renderer can
			// write into it.
			File reportFile = getReportFile(container);
			AnalysisReport analysisReport = view(container.getId(),userId,conversionOptions);
			IonFinalReport ionFinalReport = convertAnalysisReportToIonFinalReport(analysisReport);
			// A false result is turned into FINAL_REPORT_PDF_GENERATION_EXCEPTION. The same code
			// is thrown later if the file is missing despite a true result.
			boolean reportGenerated = birtReportManager.generateReport("FinalAuditReport.rptdesign", reportFile.getAbsolutePath(), ionFinalReport);
			if (!reportGenerated) {
				AnalysisServiceHelper.logger.error("Error generating PDF : PDF_EXCEPTION : FINAL_REPORT_PDF_GENERATION_EXCEPTION : value of reportGenerated: "
						+ reportGenerated);
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.FINAL_REPORT_PDF_GENERATION_EXCEPTION.getValue(), null, null);
			}
			// The descriptor is built before the move to storage because the private overload
			// requires the PDF to still exist on local disk and reads its length from there.
			// Moving the file first would make that check throw.
			analysisReportFileImpl = getAnalysisReportFile(reportFile);
			EZSConfig config = EZSConfig.fromFile();
			EasyStorage storage = Util.getEasyStorage(config, reportFile.getPath());
			try {
				storage.moveFileToEZS(reportFile);
				// Only runs after a successful move. Any exception from either storage call is
				// swallowed, so the caller still gets the descriptor.
				storage.deleteDownloadedFiles(new File[]{reportFile.getParentFile()});
			} catch (Exception e) {
				// failures while moving the report to storage are ignored
			}
		}
		return analysisReportFileImpl;
	}

	/**
	 * Method returns the analysis settings file for download
	 * 
	 * @param container
	 *            {@link Container}
	 * @return {@link File} containing analysis settings file
	 * @throws FileNotFoundException
	 * @throws GRDatabaseException
	 * @throws IOException
	 * @throws GREntityNotFoundException
	 * @throws Exception
	 */
	public File getAnalysisSettingsFile(Container container) throws GRDatabaseException, GREntityNotFoundException, Exception {
		logger.info("start getAnalysisSettingsFile");
		String outputDir = containerDAO.getPrimaryAnalysisOutputDirectory(container.getId());
		EasyStorage storage = getEasyStorage(container, userGroupDAO);
		return getAnalysisSettingsFile(outputDir, storage);
	}

	/**
	 * Static overload that needs only the output directory and a storage handle. The settings file
	 * path is <parent of output dir>/<downloads folder>/analysis_settings.txt.
	 */
	static File getAnalysisSettingsFile(final String outputDir, final EasyStorage storage) throws GRDatabaseException,
			GREntityNotFoundException, FileNotFoundException, IOException, Exception {
		File settingsFilePath;
		final File analysisOutputDir = new File(outputDir);

		final File analysisDir = analysisOutputDir.getParentFile();

		final File analysisDownloadsDir = new File(analysisDir, Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue());
		analysisDownloadsDir.mkdirs();
		settingsFilePath = new File(analysisDownloadsDir, "analysis_settings.txt");
		// A local copy wins. Storage is asked only when the file is absent locally. If neither has
		// it, the returned File names a file that does not exist and no error is raised here.
		if (!settingsFilePath.exists()) {
			if (storage.objectExists(settingsFilePath)) {
				storage.retrieveFile(settingsFilePath);
			}
		}
		// The mkdirs call above also creates analysisDir when it is missing, so this check only
		// fails when that directory could not be created.
		if (!analysisDir.exists()) {
			AnalysisServiceHelper.logger.error("ANALYSIS_DIR_NOT_FOUND:" + analysisDir);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_OUTPUT_DIR_NOT_FOUND.getValue(), null, null);
		}
		logger.info("end getAnalysisSettingsFile " + settingsFilePath.getAbsolutePath());
		return settingsFilePath;
	}
	
	/**
	 * True only when the primary analysis output directory exists on the local file system.
	 */
	public boolean isOutputDirExists(String containerId) throws GRDatabaseException, GREntityNotFoundException{		
		String filePath = containerDAO.getPrimaryAnalysisOutputDirectory(containerId);
		File analysisOutputDir = new File(filePath);	
		if(analysisOutputDir.exists()){
			return true;
		} 		 				
		return false;
	}

	public File getReportFile(Container container) throws GRDatabaseException, GREntityNotFoundException {
		logger.info("start getReportFile");
		String filePath = containerDAO.getPrimaryAnalysisOutputDirectory(container.getId());
		final File analysisOutputDir = new File(filePath);
		// When the output directory is missing, filePath stays as the output directory path
		// itself. The PDF then goes directly into that directory, which mkdirs below creates,
		// instead of into the downloads/final report subfolder.
		if (analysisOutputDir.exists()) {
			filePath = analysisOutputDir.getParent() + File.separator
					+ Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue() + File.separator
					+ Constants.IRFileFolderNames.FINAL_REPORT.getValue();
		}
		
		final File reportDirectory = new File(filePath);
		reportDirectory.mkdirs();
		
		// Only spaces are replaced. "Run 12 A" becomes "Run_12_A.pdf", and other characters in the
		// name pass through unchanged.
		String containerName = container.getName().replaceAll(" ", "_");

		File reportFile = new File(reportDirectory, containerName + ".pdf");
		logger.info("end getReportFile " + reportFile.getAbsolutePath());
		return reportFile;
	}
	
	private AnalysisReportFile getAnalysisReportFile(File reportFile) {
		logger.info("start getAnalysisReportFile");
		AnalysisReportFileImpl analysisReportFileImpl = null;
		// Length is captured at this moment. A null or absent file raises the same exception as a
		// failed render.
		if (null != reportFile && reportFile.exists()) {
			analysisReportFileImpl = new AnalysisReportFileImpl();
			logger.info("creating object for download " + reportFile.getAbsolutePath());
			analysisReportFileImpl.setId(reportFile.getAbsolutePath());
			analysisReportFileImpl.setLength(reportFile.length());
			analysisReportFileImpl.setName(reportFile.getName());
			analysisReportFileImpl.setMediaType(MediaType.APPLICATION_PDF);
		} else {
			logger.error("Error getAnalysisReportFile : PDF_EXCEPTION : FINAL_REPORT_PDF_GENERATION_EXCEPTION");
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.FINAL_REPORT_PDF_GENERATION_EXCEPTION.getValue(), null, null);
		}
		logger.info("start getAnalysisReportFile");
		return analysisReportFileImpl;
	}
	
	/**
	 * The settings file is located, and fetched from storage if needed, before the role is looked
	 * up and the file is written.
	 */
	public void createAnalysisSettingInfoFile(Container container) throws GRDatabaseException, GREntityNotFoundException, Exception  {
		logger.info("Inside createAnalysisSettingInfoFile.");
		final File analysisSettingsFile = getAnalysisSettingsFile(container);
		String role = getContainerRole(container);
		createAnalysisSettingsFile(container, analysisSettingsFile, role);
	}

}

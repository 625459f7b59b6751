/*
 * Wraps one BIRT report engine and turns an IonFinalReport object into a PDF file. Setup starts
 * the BIRT platform, creates the engine, and then builds a BIRTReportsBuilder from that engine;
 * the builder resolves design file names to runnable designs. generateReport writes the report
 * object to a uniquely named .ser file and passes that file's path to the design through the
 * task's app context under one fixed key. It then runs and renders the design to PDF, and
 * afterwards closes the task and deletes the file whether or not the run succeeded. main builds a
 * sample report object by hand and renders it through four designs in turn.
 */
package com.taldetec.ionreporter.reports.events;

import com.taldetec.ionreporter.ir.reports.model.AnalysisInfoProperty;
import com.taldetec.ionreporter.ir.reports.model.AnnotationInfo;
import com.taldetec.ionreporter.ir.reports.model.AuditLogInfo;
import com.taldetec.ionreporter.ir.reports.model.GeneDetail;
import com.taldetec.ionreporter.ir.reports.model.Note;
import com.taldetec.ionreporter.ir.reports.model.QcMetricInfo;
import com.taldetec.ionreporter.ir.reports.model.QcSampleName;
import com.taldetec.ionreporter.ir.reports.model.ReportLabelValueInfo;
import com.taldetec.ionreporter.ir.reports.model.ReportedVariant;
import com.taldetec.ionreporter.ir.reports.model.SignOffinfo;
import com.taldetec.ionreporter.ir.reports.model.VariantDetails;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.PDFRenderOption;
import org.eclipse.birt.report.engine.api.impl.ReportEngine;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring singleton named birtReportManager. Other beans share its single engine,
 * so setup happens once per container rather than once per report.
 */
@Component("birtReportManager")
@Scope(value = "singleton")
public class BIRTReportManager {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = Logger
			.getLogger(BIRTReportManager.class);

	/**
	 * Stays null until initializeBIRTDefaultEnvironment runs. Its non-null value is the only
	 * marker that setup has already been attempted.
	 */
	private EngineConfig config = null;

	/**
	 * Created only after Platform.startup returns normally. If startup throws, this stays null,
	 * and generateReport then fails inside its try block and returns false.
	 */
	private ReportEngine engine = null;

	/**
	 * Holds the runnable designs keyed by design file name. It is built from the engine, so it
	 * only works if it is created after the engine exists.
	 */
	private BIRTReportsBuilder birtReportsBuilder = null;

	/**
	 * The key under which generateReport puts the .ser file path in the app context. Any design
	 * code that reads the report object must look up exactly this key.
	 */
	private static final String SERIALIZED_OBJECT_NAME_KEY = "serObjectName";

	/**
	 * Default constructor to initialize BIRT environment.
	 */
	public BIRTReportManager() {

		// initialize birt environment from ion default location
		initializeBIRTDefaultEnvironment();

		// Parse and get the runnable objects for all report designs in ion
		// location
		loadAllBIRTReportDesignsAndMakeRunnables();
	}

	/**
	 * Loads all designs from ion location and creates runnable objects for all
	 * designs.
	 */
	private void loadAllBIRTReportDesignsAndMakeRunnables() {

		// This call depends on the constructor having called initializeBIRTDefaultEnvironment
		// first. If the order were swapped, the builder would receive a null engine.
		birtReportsBuilder = new BIRTReportsBuilder(engine);
	}

	/**
	 * Returns the current running report engine object for birt
	 * 
	 * @return The <code>ReportEngine</code> object generated for this report
	 *         manager.
	 */
	public ReportEngine getEngine() {
		// Returns null if platform startup failed, because engine is only assigned after a
		// successful startup.
		return engine;
	}

	/**
	 * Cloning is not supported.
	 * 
	 * @exception CloneNotSupportedException
	 *                Always.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {

		// Blocks copies of this singleton, so no second object can end up sharing or duplicating
		// the engine and builder.
		throw new CloneNotSupportedException();
	}

	/**
	 * Initializes the BIRT environment. Initialized here with default ion
	 * location. This method will be automatically called using annotations at
	 * the time of instance creation by spring frame work and the other
	 * components can simple inject this bean instance and use it.
	 */
	@PostConstruct
	public void initializeBIRTDefaultEnvironment() {
		// Only BirtException is caught here. Any other exception thrown during setup reaches the
		// caller, which is the constructor or Spring.
		try {
			// The constructor calls this method and Spring calls it again through @PostConstruct.
			// The second call finds config already set and does nothing, so the platform is not
			// started twice for one instance.
			if (config == null) {
				// Configure the Engine and start the Platform
				config = new EngineConfig();
				// The platform must be running before a ReportEngine can be created from the same
				// config, which is why this call comes first.
				Platform.startup(config);

				// Create the Engine using the configuration
				engine = new ReportEngine(config);
				// Limits the engine's java.util.logging output to WARNING and above, so routine
				// engine messages do not flood the logs during each report run.
				engine.changeLogLevel(Level.WARNING);
				// Logged only on the path where both the platform and the engine came up without
				// an exception.
				logger.info("Initialilzing default BIRT Environment...");
			}
		} catch (BirtException e) {
			// config is assigned before Platform.startup is called. After a failure here, config
			// is therefore non-null while engine stays null, and later calls skip the block
			// instead of retrying. The error is logged rather than rethrown, so the object is
			// still constructed.
			logger.error("Error initializing birt enviroment", e);
		}
	}

	/**
	 * Returns the runnable object for the design file name if exists, else
	 * null.
	 * 
	 * @param reportFileName
	 *            The design file name whose runnable object is expected.
	 * @return The runnable object corresponding to the design file if exists,
	 *         else null.
	 */
	public IReportRunnable getRunnableReport(String reportFileName) {
		// A null result for an unknown design name is not checked here. It is handed straight to
		// createRunAndRenderTask in generateReport, inside that method's try block.
		return birtReportsBuilder.getRunnableReport(reportFileName);
	}

	/**
	 * Serializes the given report object, runs the given design report file
	 * and generates a pdf report at the specified location.
	 * 
	 * @param reportFileName
	 *            The design file name of the report.
	 * @param outputLoc
	 *            The location of the generated pdf.
	 * @param ionReportObj
	 *            The serializable object which needs to be transformed into
	 *            reports.
	 * @return true if sucessfully generated, false on any error
	 */

	public boolean generateReport(String reportFileName, String outputLoc,
			IonFinalReport ionReportObj) {

		// Logs the report object through its toString, so the output depends on how IonFinalReport
		// renders itself.
		logger.info("BIRTReportManager : ****************Inside generateReport"
				+ " \nreportFileName:" + reportFileName + "\n outputLoc : "
				+ outputLoc + "\nionReportObj :" + ionReportObj);
		// A random UUID makes each call's file name unique, so calls running at the same time
		// never overwrite each other's object. For example, the result has the form
		// root/reports/<uuid>.ser, using the platform's file separator.
		String serializedObjectPath = VersionConstant.BIOSCOPEROOT_VERSION_PATH
				+ File.separator + "reports" + File.separator
				+ UUID.randomUUID().toString() + ".ser";
		// The object is written before any task exists, so the file is already on disk when the
		// design reads it during run. This call sits outside the try block, so the finally cleanup
		// covers only the steps after it.
		BIRTReportHelper.serializedReportObj(ionReportObj, serializedObjectPath);

		// Logs the design name before the lookup, so the log shows which design was requested even
		// if the lookup or the run then fails.
		logger.info("BIRTReportManager: Calling report name :" + reportFileName);

		// Declared outside the try block so the finally block can close it. It stays null when the
		// lookup or task creation fails first.
		IRunAndRenderTask runAndRender = null;
		// Every step from the design lookup to run is inside this block, so a failure at any of
		// them ends in the same logging and cleanup.
		try {
			// get a runnable report file.(design file)
			IReportRunnable reportRunnable = getRunnableReport(reportFileName);
			// A run-and-render task executes the design and writes the output in one step, so no
			// intermediate report document is kept.
			runAndRender = engine
					.createRunAndRenderTask(reportRunnable);
			// Render options carry both the target file path and the format. Without them the task
			// would not know where or how to write.
			PDFRenderOption option = new PDFRenderOption();

			// Set output paths
			option.setOutputFileName(outputLoc);
			// The format must match a renderer the engine provides. "PDF" selects the PDF emitter.
			option.setOutputFormat("PDF");

			// Pass the serialized object path through the app context
			Map<String, Object> param = new HashMap<String, Object>();
			// Only the file path is passed, not the object itself. The design side is expected to
			// deserialize the object from this path.
			param.put(SERIALIZED_OBJECT_NAME_KEY, serializedObjectPath);
			// Replaces the task's app context with this map. The map's key must match the name the
			// design reads, so changing SERIALIZED_OBJECT_NAME_KEY also means changing the
			// designs.
			runAndRender.setAppContext(param);

			// Set the rendering options
			runAndRender.setRenderOption(option);

			// Run the report
			runAndRender.run();

			// true is returned only when run() returns without an exception. In every case the
			// task is closed and the serialized file is removed afterwards in the finally block.
			return true;
		} catch (EngineException e) {
			// This handler must come before the Exception handler, because EngineException is a
			// subclass of Exception and the more general handler placed first would make this one
			// unreachable. Both handlers log the same message and fall through to return false.
			logger.error("Error generating report", e);
		} catch (Exception e) {
			// Catches runtime failures as well, such as a null runnable or a null engine, so the
			// method reports failure through its return value instead of throwing.
			logger.error("Error generating report", e);
		} finally {
			// The task may not exist if the lookup or task creation threw, which is why the null
			// check is needed before closing.
			if (runAndRender != null) {
				// Releases the task's resources after every attempt, whether it succeeded or
				// failed. Skipping this would leak one task per report.
				runAndRender.close();
			}
			// delete the temp serialized object
			deleteSerializedObject(serializedObjectPath);
		}

		// Reached only after one of the catch blocks has logged an exception.
		return false;
	}

	/**
	 * Called from the finally block, so it runs after both successful and failed attempts. Calling
	 * it on a path with no file does nothing.
	 */
	private void deleteSerializedObject(String serializedObjectPath) {
		File serializedObject = new File(serializedObjectPath);
		// The existence check keeps this a no-op when the file was never written.
		if (serializedObject.exists()) {
			// The boolean result of delete is ignored, so a file that cannot be removed stays in
			// the reports directory without any log entry.
			serializedObject.delete();
		}
	}

	/**
	 * MAIN method for generating reports.
	 */
	public static void main(String args[]) {

		// Each of the four designs writes to its own PDF under the same reports directory that
		// generateReport uses for its .ser files.
		String outputLocation1 = com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH
				+ File.separator
				+ "reports"
				+ File.separator
				+ "FinalReport.pdf";
		String outputLocation2 = com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH
				+ File.separator
				+ "reports"
				+ File.separator
				+ "AnaAuditLog.pdf";
		String outputLocation3 = com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH
				+ File.separator
				+ "reports"
				+ File.separator
				+ "SampleAuditLog.pdf";
		String outputLocation4 = com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH
				+ File.separator
				+ "reports"
				+ File.separator
				+ "QCReport.pdf";

		// A single sample object feeds all four designs below. Each design reads only the parts it
		// needs.
		IonFinalReport auditLogEventsObj = null;
		// dummy values.
		auditLogEventsObj = new IonFinalReport();

		// The header fields set here are plain strings. The logo is given as a file path for the
		// design to load.
		auditLogEventsObj.setReportTitle("My Analysis Report");
		auditLogEventsObj.setImageLogo("C:/temp/download.jpg");
		auditLogEventsObj.setOrgName("Example Organization");
		auditLogEventsObj
				.setOrgAddress("100 Example Street, Sample City");
		auditLogEventsObj
				.setOverviewInfo("This report is for analytical purpose."
						+ "The values in the report is dummy for now. ");
		// adding AnalysisInfoProperty object

		List<AnalysisInfoProperty> analysisInfoPropertiesList = new ArrayList<AnalysisInfoProperty>();

		// Each property is a label and value pair. The list keeps insertion order, so rows appear
		// in the order they are added here.
		AnalysisInfoProperty analysisInfoProperty = new AnalysisInfoProperty(
				"Ion Reporter Version", "4.4");
		analysisInfoPropertiesList.add(analysisInfoProperty);

		analysisInfoProperty = new AnalysisInfoProperty("Launched By",
				"Ion User");
		analysisInfoPropertiesList.add(analysisInfoProperty);

		analysisInfoProperty = new AnalysisInfoProperty("Analyzed By",
				"Ion User");
		analysisInfoPropertiesList.add(analysisInfoProperty);

		analysisInfoProperty = new AnalysisInfoProperty("Launched On",
				"October 08, 2014");
		analysisInfoPropertiesList.add(analysisInfoProperty);

		// An empty value still adds a row, which shows how a label without a value appears in the
		// output.
		analysisInfoProperty = new AnalysisInfoProperty(
				"Copy Number Baseline", "");
		analysisInfoPropertiesList.add(analysisInfoProperty);

		analysisInfoProperty = new AnalysisInfoProperty("Workflow",
				"Annotate variants single sample");
		analysisInfoPropertiesList.add(analysisInfoProperty);

		analysisInfoProperty = new AnalysisInfoProperty("Annotations", "All");
		analysisInfoPropertiesList.add(analysisInfoProperty);

		analysisInfoProperty = new AnalysisInfoProperty("Reference", "hg19");
		analysisInfoPropertiesList.add(analysisInfoProperty);

		// The list is attached after all entries are added. Adding to it later would still change
		// the report, because the list itself is what gets attached.
		auditLogEventsObj.setAnalysisInfoPropertiesList(analysisInfoPropertiesList);
		// The background text is a list of strings, so the report can hold several paragraphs.
		List<String> bkText = new ArrayList<String>();
		bkText.add("The report is populated with dummy data for demo.");

		auditLogEventsObj.setBackGroundText(bkText);

		// ------------ReportedVariant------------------
		ReportedVariant obj = new ReportedVariant();
		// obj1 is filled in first and added to the list first, so it comes before obj in the
		// output order.
		ReportedVariant obj1 = new ReportedVariant();

		obj1.setGeneName("CASQ1");
		obj1.setLocus("chr1_123");
		obj1.setMutation("c_123456T_G");
		obj1.setClassification("Deleterious");

		List<ReportedVariant> objList = new ArrayList<ReportedVariant>();

		obj.setGeneName("CASQ2");
		obj.setLocus("chr1_123");
		obj.setMutation("c_123456T_G");
		obj.setClassification("Deleterious");

		// The list order is obj1 then obj, which puts the CASQ1 row ahead of the CASQ2 row.
		objList.add(obj1);
		objList.add(obj);

		auditLogEventsObj.setReportedVariantList(objList);

		// --------------VarianDetails---------------------------------------

		List<VariantDetails> variantDetailsList = new ArrayList<VariantDetails>();
		// Each VariantDetails entry groups the gene details, notes and annotations for one gene.
		VariantDetails variantDetails = new VariantDetails();
		VariantDetails variantDetails2 = new VariantDetails();
		// value1 on variantDetails2 is set here and set again to the same value further down.
		variantDetails2.setValue1("CASQ2");

		// GeneDeatils
		List<GeneDetail> geneDetailList = new ArrayList<GeneDetail>();
		// Two gene-detail rows with the same sample name show how multiple rows for one sample
		// appear.
		GeneDetail geneDetailObj = new GeneDetail();

		geneDetailObj.setAminoAcid("acid123");
		geneDetailObj.setCoverage("cov123");
		geneDetailObj.setGenotype("geno123");
		geneDetailObj.setSampleName("Tumour Sample");

		GeneDetail geneDetailObj2 = new GeneDetail();
		geneDetailObj2.setAminoAcid("1212");
		geneDetailObj2.setCoverage("232323");
		geneDetailObj2.setGenotype("45454");
		geneDetailObj2.setSampleName("Tumour Sample");

		// geneDetailList is later attached to both VariantDetails entries. Both variants therefore
		// share these same two rows.
		geneDetailList.add(geneDetailObj);
		geneDetailList.add(geneDetailObj2);

		// Annotations

		List<AnnotationInfo> newList = new ArrayList<AnnotationInfo>();
		// One annotation record with an identifier, a description and a source. The same list is
		// attached to both variants.
		AnnotationInfo annoObj = new AnnotationInfo();
		annoObj.setAnnotationId("NM_001232.3");
		annoObj.setDescription("C allele is predicted to cause a missense mutation.");
		annoObj.setSource("RefGene GeneModel");

		newList.add(annoObj);

		// Note

		List<Note> noteList = new ArrayList<Note>();
		// One note with a user name and text. The same noteList instance is attached to both
		// variants.
		Note note = new Note();
		note.setUserName("Sample User");
		note.setNotes("Professor Farnsworth told me about this variant");

		noteList.add(note);

		// From here on, both variants are given the same list objects. Changing any of these lists
		// changes both entries at once.
		variantDetails.setValue1("CASQ1");
		variantDetails.setGeneDetails(geneDetailList);
		variantDetails.setNotes(noteList);
		variantDetails.setAnnotations(newList);

		variantDetails2.setValue1("CASQ2");
		variantDetails2.setGeneDetails(geneDetailList);
		variantDetails2.setNotes(noteList);
		variantDetails2.setAnnotations(newList);

		// variantDetails is added before variantDetails2, so CASQ1 details come first.
		variantDetailsList.add(variantDetails);
		variantDetailsList.add(variantDetails2);
		auditLogEventsObj.setVariantDetailsList(variantDetailsList);

		// SignOff Info
		List<SignOffinfo> signList = new ArrayList<SignOffinfo>();

		// Two sign-off entries, each with a name and a qualification, in the order they are added
		// to signList.
		SignOffinfo signOffinfoObj = new SignOffinfo();
		signOffinfoObj.setName("Jone Doe");
		signOffinfoObj.setQualification("B.E");

		SignOffinfo signOffinfoObj1 = new SignOffinfo();
		signOffinfoObj1.setName("Sample Reviewer");
		signOffinfoObj1.setQualification("B.E");

		signList.add(signOffinfoObj);
		signList.add(signOffinfoObj1);

		auditLogEventsObj.setSignOffinfoList(signList);
		// -------------------------------------

		List<String> disList = new ArrayList<String>();

		// The disclaimer is a single string with embedded newline characters, which tests how the
		// design wraps long multi-line text.
		disList.add("Legal mumbo-jumbo here \n"
				+ "LOREM IPSUM DOLOR SIT AMET, CONSECTETUR ADIPISICING ELIT, SED DO EIUSMOD TEMPOR INCIDIDUNT UT LABORE ET DOLORE MAGNA ALIQUA.\n UT ENIM AD MINIM VENIAM, QUIS NOSTRUD EXERCITATION ULLAMCO LABORIS NISI UT ALIQUIP EX EA COMMODO CONSEQUAT. \nDUIS AUTE IRURE DOLOR IN REPREHENDERIT IN VOLUPTATE VELIT ESSE CILLUM DOLORE EU FUGIAT NULLA PARIATUR. EXCEPTEUR SINT OCCAECAT CUPIDATAT NON PROIDENT, \nSUNT IN CULPA QUI OFFICIA DESERUNT MOLLIT ANIM ID EST LABORUM.");
		auditLogEventsObj.setDisclaimerText(disList);

		// An empty comments list is attached rather than none, so the comments part of the report
		// has a list with no entries.
		auditLogEventsObj.setComments(new ArrayList<>());

		// A raw list of lists: each inner list holds the label and value rows for one sample.
		List<List> sampleLabes = new ArrayList<List>();
		List<ReportLabelValueInfo> labelList = new ArrayList<ReportLabelValueInfo>();
		labelList = new ArrayList<ReportLabelValueInfo>();
		// Prints the label list before any entries are added, so the output shows an empty list.
		System.out.println("*********************Label1" + labelList);
		ReportLabelValueInfo analysisInfoLabel = new ReportLabelValueInfo(
				"Sample Name", "Tumour Sample");
		ReportLabelValueInfo analysisInfoLabel1 = new ReportLabelValueInfo(
				"Relationship", "Tumour");
		ReportLabelValueInfo analysisInfoLabel2 = new ReportLabelValueInfo(
				"Gender", "Female");
		ReportLabelValueInfo analysisInfoLabel3 = new ReportLabelValueInfo(
				"Bar Code", "N/A");
		ReportLabelValueInfo analysisInfoLabel4 = new ReportLabelValueInfo(
				"Chip Type", "Proton I");
		ReportLabelValueInfo analysisInfoLabel5 = new ReportLabelValueInfo(
				"Chip ID", "A234924");
		ReportLabelValueInfo analysisInfoLabel6 = new ReportLabelValueInfo(
				"Library Preparation", "AmpliSeq CHPv2_Ion200bp");
		ReportLabelValueInfo analysisInfoLabel7 = new ReportLabelValueInfo(
				"Device ID", "PGM (MyLabPGM) - ARSGVSE43543");

		// Eight label and value rows for the first sample, kept in insertion order.
		labelList.add(analysisInfoLabel);
		labelList.add(analysisInfoLabel1);
		labelList.add(analysisInfoLabel2);
		labelList.add(analysisInfoLabel3);
		labelList.add(analysisInfoLabel4);
		labelList.add(analysisInfoLabel5);
		labelList.add(analysisInfoLabel6);
		labelList.add(analysisInfoLabel7);

		// The second sample's rows use the same labels as the first, apart from the trailing space
		// in the gender label.
		List<ReportLabelValueInfo> labelList_11 = new ArrayList<ReportLabelValueInfo>();
		// This prints labelList, the first sample's list, which already holds all eight rows at
		// this point.
		System.out.println("*********************Label1" + labelList);
		ReportLabelValueInfo sampleLabelObjl = new ReportLabelValueInfo(
				"Sample Name", "Normal Sample");
		ReportLabelValueInfo sampleLabelObjl1 = new ReportLabelValueInfo(
				"Relationship", "Normal");
		ReportLabelValueInfo sampleLabelObjl2 = new ReportLabelValueInfo(
				"Gender ", "Female");
		ReportLabelValueInfo sampleLabelObjl3 = new ReportLabelValueInfo(
				"Bar Code", "N/A");
		ReportLabelValueInfo sampleLabelObjl4 = new ReportLabelValueInfo(
				"Chip Type", "Proton I");
		ReportLabelValueInfo sampleLabelObjl5 = new ReportLabelValueInfo(
				"Chip ID", "A234924");
		ReportLabelValueInfo sampleLabelObjl6 = new ReportLabelValueInfo(
				"Library Preparation", "AmpliSeq CHPv2 | Ion 200bp");
		ReportLabelValueInfo sampleLabelObjl7 = new ReportLabelValueInfo(
				"Device ID", "PGM (MyLabPGM) - ARSGVSE43543");

		// Eight rows for the second sample, in the same order as the first.
		labelList_11.add(sampleLabelObjl);
		labelList_11.add(sampleLabelObjl1);
		labelList_11.add(sampleLabelObjl2);
		labelList_11.add(sampleLabelObjl3);
		labelList_11.add(sampleLabelObjl4);
		labelList_11.add(sampleLabelObjl5);
		labelList_11.add(sampleLabelObjl6);
		labelList_11.add(sampleLabelObjl7);

		// ---------------------------AuditLogInfo---------------------------------------

		AuditLogInfo auditLogInfo = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		// Every audit entry carries identical values. The list differs from a single entry only in
		// its length.
		AuditLogInfo auditLogInfo1 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo2 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo3 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo4 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo5 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo6 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo7 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo8 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo11 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo22 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo33 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo44 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo55 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo66 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo77 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo18 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo29 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo30 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo41 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo52 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo63 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");
		AuditLogInfo auditLogInfo74 = new AuditLogInfo(
				"Oct-30-2012 11:14:02", "user@company.example", "Modified",
				"Analysis checked out.");

		// All twenty-three entries are added in the order declared above.
		List<AuditLogInfo> logInfoList = new ArrayList<AuditLogInfo>();
		logInfoList.add(auditLogInfo);
		logInfoList.add(auditLogInfo1);
		logInfoList.add(auditLogInfo2);
		logInfoList.add(auditLogInfo3);
		logInfoList.add(auditLogInfo4);
		logInfoList.add(auditLogInfo5);
		logInfoList.add(auditLogInfo6);
		logInfoList.add(auditLogInfo7);
		logInfoList.add(auditLogInfo8);
		logInfoList.add(auditLogInfo11);
		logInfoList.add(auditLogInfo22);
		logInfoList.add(auditLogInfo33);
		logInfoList.add(auditLogInfo44);
		logInfoList.add(auditLogInfo55);
		logInfoList.add(auditLogInfo66);
		logInfoList.add(auditLogInfo77);
		logInfoList.add(auditLogInfo18);
		logInfoList.add(auditLogInfo29);
		logInfoList.add(auditLogInfo30);
		logInfoList.add(auditLogInfo41);
		logInfoList.add(auditLogInfo52);
		logInfoList.add(auditLogInfo63);
		logInfoList.add(auditLogInfo74);

		// The audit log list is attached to the report object that all four designs receive.
		auditLogEventsObj.setLogInfoList(logInfoList);

		// The first sample's labels go in first and the second sample's second. Designs that index
		// into this list depend on that order.
		sampleLabes.add(labelList);
		sampleLabes.add(labelList_11);

		// Attached only after both inner lists are fully populated.
		auditLogEventsObj.setSampleLabelList(sampleLabes);

		// QC metrics
		List<QcMetricInfo> qcMetricInfoList = null;
		// Each metric row has a label followed by three values.
		QcMetricInfo QcMetricInfo1 = new QcMetricInfo("Total bases (Mb)", "123",
				"123", "123");
		QcMetricInfo QcMetricInfo2 = new QcMetricInfo("Average read length", "123",
				"123", "123");
		QcMetricInfo QcMetricInfo3 = new QcMetricInfo("Total aligned reads", "123",
				"123", "123");
		QcMetricInfo QcMetricInfo4 = new QcMetricInfo("Oct-30-2012 11:14:02", "123",
				"123", "123");
		QcMetricInfo QcMetricInfo5 = new QcMetricInfo("Oct-30-2012 11:14:02", "123",
				"123", "123");
		QcMetricInfo QcMetricInfo6 = new QcMetricInfo("Oct-30-2012 11:14:02", "123",
				"123", "123");
		QcMetricInfo QcMetricInfo7 = new QcMetricInfo("Oct-30-2012 11:14:02", "123",
				"123", "123");
		QcMetricInfo QcMetricInfo8 = new QcMetricInfo("Oct-30-2012 11:14:02", "123",
				"123", "123");
		QcMetricInfo QcMetricInfo11 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo22 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo33 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo44 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo55 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo66 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo77 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo18 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo29 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo30 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo41 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo52 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo63 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");
		QcMetricInfo QcMetricInfo74 = new QcMetricInfo("Oct-30-2012 11:14:02",
				"123", "123", "123");

		// The list is created only after all rows exist and is then filled in the order declared.
		qcMetricInfoList = new ArrayList<QcMetricInfo>();
		qcMetricInfoList.add(QcMetricInfo1);
		qcMetricInfoList.add(QcMetricInfo2);
		qcMetricInfoList.add(QcMetricInfo3);
		qcMetricInfoList.add(QcMetricInfo4);
		qcMetricInfoList.add(QcMetricInfo5);
		qcMetricInfoList.add(QcMetricInfo6);
		qcMetricInfoList.add(QcMetricInfo7);
		qcMetricInfoList.add(QcMetricInfo8);
		qcMetricInfoList.add(QcMetricInfo11);
		qcMetricInfoList.add(QcMetricInfo22);
		qcMetricInfoList.add(QcMetricInfo33);
		qcMetricInfoList.add(QcMetricInfo44);
		qcMetricInfoList.add(QcMetricInfo55);
		qcMetricInfoList.add(QcMetricInfo66);
		qcMetricInfoList.add(QcMetricInfo77);
		qcMetricInfoList.add(QcMetricInfo18);
		qcMetricInfoList.add(QcMetricInfo29);
		qcMetricInfoList.add(QcMetricInfo30);
		qcMetricInfoList.add(QcMetricInfo41);
		qcMetricInfoList.add(QcMetricInfo52);
		qcMetricInfoList.add(QcMetricInfo63);
		qcMetricInfoList.add(QcMetricInfo74);

		// The same list is attached again a few lines below. The second call sets the same
		// reference.
		auditLogEventsObj.setQcMetricInfoList(qcMetricInfoList);

		// ---------------------------qcMetricInfoList
		// -----------------------------------------
		auditLogEventsObj.setQcMetricInfoList(qcMetricInfoList);

		// ---------------------QCSampleName--------------------------------------

		QcSampleName qcSampleName = new QcSampleName("", "Tumour Sample",
				"Normal Sample", "");

		// Two of the four name fields are empty strings, and the two sample names sit in the
		// middle positions.
		auditLogEventsObj.setQcSampleName(qcSampleName);

		// ----------------------------------------------------------------------------------------

		BIRTReportManager bm = new BIRTReportManager();

		// generateReport catches its own engine and runtime errors and returns false. This handler
		// only sees exceptions thrown outside its try block, such as from constructing the manager
		// or serializing the object.
		try {
			bm = new BIRTReportManager();
			// Returns true only if the task ran without throwing. Otherwise the second message is
			// printed.
			if (bm.generateReport("FinalAuditReport.rptdesign", outputLocation1,
					auditLogEventsObj)) {
				System.out.println("PDF generated successfully...");
			} else {
				System.out.println("PDF generated with error...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fresh manager is used for each design. Each run writes and deletes its own uniquely
		// named .ser file, so the four runs do not share temp files.
		try {
			bm = new BIRTReportManager();
			if (bm.generateReport("AnalysisAuditLog.rptdesign",
					outputLocation2, auditLogEventsObj)) {
				System.out.println("PDF generated successfully...");
			} else {
				System.out.println("PDF generated with error...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same pattern for the third design. Its output goes to a separate PDF path.
		try {
			bm = new BIRTReportManager();
			if (bm.generateReport("SampleAuditLog.rptdesign",
					outputLocation3, auditLogEventsObj)) {
				System.out.println("PDF generated successfully...");
			} else {
				System.out.println("PDF generated with error...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The last run renders the QC metric design. It reads the metric list and the sample names
		// set above.
		try {
			bm = new BIRTReportManager();
			if (bm.generateReport("QcMetric.rptdesign",
					outputLocation4, auditLogEventsObj)) {
				System.out.println("PDF generated successfully...");
			} else {
				System.out.println("PDF generated with error...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Builds a per-specimen table of QC metrics for a completed analysis container and renders it into
 * a PDF through a BIRT report design. populateQCReportPDF drives the flow. It works out the output
 * path and then calls populateQCSpecimenMetricsList. That method first loads sample QC statistics
 * from each analysis's "qc" directory, then merges, for each specimen, the stored QC metric
 * results with summary, variant and MAPD values chosen by the specimen's relation in the
 * container. The merged metrics become one row per metric with up to three sample columns,
 * alongside specimen label rows, on an IonFinalReport. Display keys and the fallback text for
 * missing statistics come from a version properties file cached in a static field, and data-access
 * failures are rethrown as error-code exceptions built by Util.getErrorCodeException.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.ir.reports.model.QcMetricInfo;
import com.taldetec.ionreporter.ir.reports.model.QcSampleName;
import com.taldetec.ionreporter.ir.reports.model.ReportLabelValueInfo;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.reports.events.BIRTReportManager;
import com.taldetec.ionreporter.reports.events.IonFinalReport;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCMetricResultDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.QCMetricResult;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.taldetec.qcapi.AnalysisQcStats;
import com.taldetec.qcapi.QCApiConstants;
import com.taldetec.qcapi.SampleQcStats;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCSpecimenMetrics;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean named "qcReportHelper". Every collaborator below is injected
 * by field autowiring, so an instance created with new has none of them set.
 */
@Service("qcReportHelper")
public class QcReportHelper
{
	/**
	 * Source of the stored QC metric results that are copied, by metric name, into each specimen's
	 * metrics.
	 */
	@Autowired
	private QCMetricResultDAO qcMetricResultDAO;

	/**
	 * Resolves a specimen's relationship key within a container. That key drives both how
	 * statistics entries are named and which entry a specimen reads.
	 */
	@Autowired
	private SpecimenRelationDAO specimenRelationDAO;

	@Autowired
	private SpecimenDAO specimenDAO;

	/**
	 * In this class, used only to look up the container's primary analysis when computing the PDF
	 * location.
	 */
	@Autowired
	protected ContainerDAO containerDAO;

	/**
	 * Passed to analysisServiceHelper when obtaining the storage from which qc directories are
	 * retrieved.
	 */
	@Autowired
	private UserGroupDAO userGroupDao;

	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	/**
	 * Renders the QcMetric.rptdesign report. With required = true, context startup fails if no
	 * bean is available, and injection replaces the null initializer.
	 */
	@Autowired(required = true)
	private BIRTReportManager birtReportManager = null;

	/**
	 * Lazily filled by getVersionProperties and shared by all instances. It supplies the report's
	 * metric keys, the pdf extension and the default string used for missing statistics.
	 */
	private static Properties version_properties = null;

	private static final Logger logger = Logger.getLogger(QcReportHelper.class);

	/**
	 * Separator placed between the container id and the QC folder name in the PDF file name.
	 */
	private final String UNDERSCORE = "_";

	/*
	 * Populates the List of <QCSpecimenMetrics> from the list of container
	 * 
	 * @param container
	 * 
	 * @return List<QCSpecimenMetrics>
	 */
	public List<QCSpecimenMetrics> populateQCSpecimenMetricsList(Container container)
	{
		// Result order matters because getQCMetricInfo treats indexes 0, 1 and 2 as sample columns
		// A, B and C, so the primary specimen is forced to index 0. The statistics are loaded once
		// here and shared by every specimen's getQCSpecimenMetrics call.
		List<QCSpecimenMetrics> qcSpecimenMetricsList = new ArrayList<QCSpecimenMetrics>();

		List<SampleQcStats> sampleQCStats = populateSampleQCStats(container);

		String applicationType = container.getApplicationType();

		Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();

		// Example for a non-fusion workflow that visits specimens N, P and X, where P is primary:
		// the list becomes [N], then [P, N], then [P, N, X]. The order of the non-primary
		// specimens follows the iteration order of the analysis specimen set.
		for (AnalysisSpecimen analysisSpecimen : analysisSpecimens)
		{
			QCSpecimenMetrics qcSpecimenMetrics = getQCSpecimenMetrics(container, analysisSpecimen, sampleQCStats);

			String primarySpecimenId = container.getPrimarySpecimen();
			// For the ONCOMINE_DNA_RNA_FUSION application type only the primary specimen is kept,
			// and if no specimen id matches the primary id the list stays empty. Metrics are still
			// computed for every specimen visited before the primary one.
			if (!applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION.getValue()))
			{
				if (analysisSpecimen.getAnalysisSpecimenId().getSpecimenId().equals(primarySpecimenId))
				{
					logger.info("Making sure to add primary specimen at 0th position ");
					qcSpecimenMetricsList.add(0, qcSpecimenMetrics);
				}
				else
				{
					qcSpecimenMetricsList.add(qcSpecimenMetrics);
				}
			}
			else
			{
				if (analysisSpecimen.getAnalysisSpecimenId().getSpecimenId().equals(primarySpecimenId))
				{
					logger.info("Setting only primary specimen... if applicationType ONCOMINE_DNA_RNA_FUSION.. ");
					qcSpecimenMetricsList.add(0, qcSpecimenMetrics);
					// Specimens after the primary are not visited, so their metrics are never
					// computed.
					break;
				}
			}
		}
		logger.info("qcSpecimenMetricsList size :: " + qcSpecimenMetricsList.size());

		return qcSpecimenMetricsList;
	}

	/**
	 * Fills one specimen's metrics in a fixed order: stored QC metric results, then summary
	 * statistics (skipped for the ANNOTATION application type), then variant statistics, then MAPD
	 * and fusion panel read values. If the specimen lookup yields null, the metrics object is
	 * returned with no specimen and no values.
	 */
	private QCSpecimenMetrics getQCSpecimenMetrics(Container container, AnalysisSpecimen analysisSpecimen, List<SampleQcStats> sampleQCStats)
	{
		logger.info("Inside getQCSpecimenMetrics() for AnalysisSpecimen id:" + analysisSpecimen.getAnalysisSpecimenId());

		container.getWorkflow();
		String applicationType = container.getApplicationType();
		logger.info("Workflow Application type is " + applicationType);

		QCSpecimenMetrics qcSpecimenMetrics = new QCSpecimenMetrics();
		AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
		// A missing specimen makes getModelSpecimenById throw a specimen-not-found error-code
		// exception, so the null branch below is reached only if the conversion itself yields
		// null.
		Specimen specimen = getModelSpecimenById(analysisSpecimenPK.getSpecimenId());

		if (specimen != null)
		{
			qcSpecimenMetrics.setSpecimen(specimen);

			/* get relation type */
			String specimenRelationType = getSpecimenRelationType(container.getId(), specimen.getId());
			logger.info("relation tyhpe :" + specimenRelationType);

			/*
			 * get sampleQCSTats for workflow whose application type is
			 * ONCOMINE_DNA_RNA_FUSION -> For this application get GENERAL
			 * sample stat
			 */
			SampleQcStats sampleQcStatsByRelation = getSampleStatsByRelation(specimenRelationType, sampleQCStats, applicationType);
			/* set specimen qc metrics */
			setQCMetricsInQCSpecimenMetrics(qcSpecimenMetrics, analysisSpecimen);

			logger.info("qcSpecimenMetrics size after setQCMetricsInQCSpecimenMetrics:: " + qcSpecimenMetrics.size());
			/* set summary stats */
			if (!applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.ANNOTATION.getValue()))
			{
				// Summary values come from the relation-matched entry, and a null entry adds
				// nothing.
				setSummaryStatsInQCMetrics(qcSpecimenMetrics, sampleQcStatsByRelation);
			}

			/* set variant stats */
			if (applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue())
					|| applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION.getValue()))
			{
				// In tumor-normal and fusion workflows, a tumor or DNA specimen takes its variant
				// statistics from the GENERAL entry (sample name compared ignoring case) rather
				// than its own relation entry, and every GENERAL entry found is applied in list
				// order. Any other relation, such as normal, uses the relation-matched entry.
				if (specimenRelationType.equals(SConstants.TUMOR_RELATIONSHIP_KEY) || specimenRelationType.equals(SConstants.DNA_RELATIONSHIP_KEY))
				{
					for (SampleQcStats sampleQCStat : sampleQCStats)
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.GENERAL.toString()))
						{
							logger.info("Found GENERAL Samplestat, population variant stats");
							setVariantStatsInQCMetrics(qcSpecimenMetrics, sampleQCStat);
						}
					}
				}
				else
				{
					logger.info("Inside Else : relationship is NORMAL");
					logger.info("sampleQcStatsByRelation is " + sampleQcStatsByRelation);
					setVariantStatsInQCMetrics(qcSpecimenMetrics, sampleQcStatsByRelation);
				}
			}
			else
			{
				// All other workflow types also use the relation-matched entry for variant
				// statistics, so a relation with no matching entry adds no variant values.
				setVariantStatsInQCMetrics(qcSpecimenMetrics, sampleQcStatsByRelation);
			}
			// Every statistics entry writes under the same two keys whichever specimen it belongs
			// to. The values are therefore put in turn, in list order, regardless of this
			// specimen's relation.
			for (SampleQcStats sampleQCStat : sampleQCStats)
			{
				setMAPDandTotalPanelReadsValues(qcSpecimenMetrics, sampleQCStat);
			}

		}
		else
		{
			logger.error("Specimen fron analysisSpecimen Object is null");
		}
		logger.info("Finished getQCSpecimenMetrics() for AnalysisSpecimen id:" + analysisSpecimen.getAnalysisSpecimenId().getSpecimenId());
		logger.info("  returning qcSpecimenMetrics size :: " + qcSpecimenMetrics.size());
		return qcSpecimenMetrics;
	}


	/**
	 * Adds MAPD and total mapped fusion panel reads under property-defined keys, substituting the
	 * pdf.default.string property for either value that is null. A null statistics entry adds
	 * nothing.
	 */
	private void setMAPDandTotalPanelReadsValues(QCSpecimenMetrics qcSpecimenMetrics, SampleQcStats sampleQCStat)
	{
		Properties version_properties = getVersionProperties();
		if (sampleQCStat != null)
		{
			qcSpecimenMetrics.put(version_properties.getProperty("mapdValue"), (null != sampleQCStat.getMapd() ? sampleQCStat.getMapd() : version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("totalMappedFusionPanelReads"),
					(null != sampleQCStat.getTotalMappedFusionPanelReads() ? sampleQCStat.getTotalMappedFusionPanelReads() : version_properties.getProperty("pdf.default.string")));
		}
	}

	/**
	 * Package-private. Returns the container's sample QC statistics, read from the directory that
	 * is the parent of an analysis file path. Example: a file path /data/a7/outputs gives the
	 * analysis directory /data/a7, whose qc subdirectory /data/a7/qc is retrieved from storage
	 * before AnalysisQcStats reads /data/a7. Any exception, including those from the storage and
	 * parsing calls, is wrapped as a FATAL_ERROR error-code exception.
	 */
	List<SampleQcStats> populateSampleQCStats(Container container)
	{
		Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
		Iterator<AnalysisSpecimen> iterator = analysisSpecimens.iterator();
		String primarySampleId = container.getPrimarySpecimen();
		String applicationType = container.getApplicationType();
		container.getWorkflow();

		Analysis analysis = null;
		List<SampleQcStats> sampleQCStats = null;
		try
		{
			logger.info("Workflow application type :  " + applicationType);

			// For these four application types, only the primary specimen's analysis directory is
			// read, and the returned list is used as is, with its sample names unchanged. The loop
			// stops at the first specimen whose id equals the primary id.
			if (applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue())
					|| applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.GENETIC_DISEASE_SCREENER_RESEQUENCEING.getValue())
					|| applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.PAIRED_SAMPLE_RESEQUENCING.getValue())
					|| applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION.getValue()))

			{

				logger.info("populateSampleQCStats: In side If....");
				while (iterator.hasNext())
				{
					AnalysisSpecimen analysisSpecimen = iterator.next();
					AnalysisSpecimenPK analysisSpecimenPk = analysisSpecimen.getAnalysisSpecimenId();
					if (analysisSpecimenPk.getSpecimenId().equals(primarySampleId))
					{
						analysis = analysisSpecimenPk.getAnalysis();
						String analysisOutputDirPath = analysis.getFilePath();
						File outputDir = new File(analysisOutputDirPath);
						File analysisDirFile = outputDir.getParentFile();
						File qcFiles = new File(analysisDirFile.toString(), "qc");
						logger.info("populateSampleQCStats: qcFiles...." + qcFiles.getPath());
						EasyStorage storage = analysisServiceHelper.getEasyStorage(container, userGroupDao);
						storage.retrieveDirectory(qcFiles);

						String analysisDirPath = analysisDirFile.getAbsolutePath();
						sampleQCStats = AnalysisQcStats.getAnalysisQCStats(analysisDirPath);
						break;
					}
				}

			}
			else
			{
				// Other application types read each specimen's own analysis directory and keep
				// only the first statistics entry from it. That entry is renamed by the specimen's
				// relation so getSampleStatsByRelation can find it later. Example: specimens with
				// the self and father relation keys give two entries named after the PROBAND and
				// FATHER sample constants.
				logger.info("populateSampleQCStats: In side else....");
				while (iterator.hasNext())
				{
					AnalysisSpecimen analysisSpecimen = iterator.next();
					AnalysisSpecimenPK analysisSpecimenPk = analysisSpecimen.getAnalysisSpecimenId();

					analysis = analysisSpecimenPk.getAnalysis();
					String analysisOutputDirPath = analysis.getFilePath();
					File outputDir = new File(analysisOutputDirPath);
					logger.info("Output dir: " + outputDir.getAbsolutePath() + " For Analysis id :" + analysis.getId());

					String relationType = getSpecimenRelationType(container.getId(), analysisSpecimenPk.getSpecimenId());
					File analysisDirFile = outputDir.getParentFile();
					// Created on the first specimen visited, even if that specimen's analysis
					// directory turns out to be missing.
					if (sampleQCStats == null)
					{
						sampleQCStats = new ArrayList<SampleQcStats>();
					}
					// A file path with no parent directory is skipped, adding no entry for that
					// specimen.
					if (null != analysisDirFile)
					{
						File qcFiles = new File(analysisDirFile.toString(), "qc");
						EasyStorage storage = analysisServiceHelper.getEasyStorage(container, userGroupDao);
						storage.retrieveDirectory(qcFiles);
						String analysisDirPath = analysisDirFile.getAbsolutePath();
						// get(0) keeps only the first statistics entry found in this analysis
						// directory, and any further entries are dropped.
						SampleQcStats sampleQCStat = AnalysisQcStats.getAnalysisQCStats(analysisDirPath).get(0);
						setSampleStatsName(relationType, sampleQCStat);
						sampleQCStats.add(sampleQCStat);
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Error while populating SampleStats", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}

		logger.info("populateSampleQCStats:sampleQCStats size : " + sampleQCStats.size());
		return sampleQCStats;
	}

	/**
	 * Renames a statistics entry to the QC sample name that matches the relation key. A relation
	 * not listed here, such as the none key, leaves the entry's name unchanged. Only the father
	 * key is compared ignoring case; the other keys are compared exactly.
	 */
	private void setSampleStatsName(String relationType, SampleQcStats sampleQCStat)
	{
		if (relationType.equals(SConstants.SELF_RELATIONSHIP_KEY))
			sampleQCStat.setSampleName(QCApiConstants.QCSamples.PROBAND.toString());
		else if (relationType.equalsIgnoreCase(SConstants.FATHER_RELATIONSHIP_KEY))
			sampleQCStat.setSampleName(QCApiConstants.QCSamples.FATHER.toString());
		else if (relationType.equals(SConstants.MOTHER_RELATIONSHIP_KEY))
			sampleQCStat.setSampleName(QCApiConstants.QCSamples.MOTHER.toString());
		else if (relationType.equals(SConstants.TUMOR_RELATIONSHIP_KEY))
			sampleQCStat.setSampleName(QCApiConstants.QCSamples.TUMOR.toString());
		else if (relationType.equals(SConstants.NORMAL_RELATIONSHIP_KEY))
			sampleQCStat.setSampleName(QCApiConstants.QCSamples.NORMAL.toString());
		else if (relationType.equals(SConstants.SAMPLE_RELATIONSHIP_KEY))
			sampleQCStat.setSampleName(QCApiConstants.QCSamples.SAMPLE.toString());
		else if (relationType.equals(SConstants.CONTROL_RELATIONSHIP_KEY))
			sampleQCStat.setSampleName(QCApiConstants.QCSamples.CONTROL.toString());

		else if (relationType.equals(SConstants.DNA_RELATIONSHIP_KEY))
			sampleQCStat.setSampleName(QCApiConstants.QCSamples.DNA.toString());
		else if (relationType.equals(SConstants.RNA_RELATIONSHIP_KEY))
			sampleQCStat.setSampleName(QCApiConstants.QCSamples.RNA.toString());
	}

	/**
	 * Copies each stored QC metric result for this analysis and specimen into the metrics, keyed
	 * by metric name with its metric values as the value. A null or empty result list adds
	 * nothing, and a null primary key skips the lookup. Database and not-found failures are
	 * rethrown with their matching error codes.
	 */
	private void setQCMetricsInQCSpecimenMetrics(QCSpecimenMetrics qcSpecimenMetrics, AnalysisSpecimen analysisSpecimen)
	{
		logger.info("Inside setQCMetricsInQCSpecimenMetrics() ");
		try
		{

			AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
			if (analysisSpecimenPK != null)
			{
				// The lookup uses both the analysis id and the specimen id from the composite key,
				// so results are scoped to this pairing only.
				List<QCMetricResult> qcMetricsResultList = qcMetricResultDAO.getQCMetricResultList(analysisSpecimenPK.getAnalysis().getId(), analysisSpecimenPK.getSpecimenId());
				if (null != qcMetricsResultList && !qcMetricsResultList.isEmpty())
				{
					logger.info("Found qc metrics. Total metrics size is " + qcMetricsResultList.size());
					for (QCMetricResult qcMetricResult : qcMetricsResultList)
					{
						qcSpecimenMetrics.put(qcMetricResult.getName(), qcMetricResult.getMetricValues());
					}
				}
			}
		}
		catch (GRDatabaseException e)
		{
			logger.error("GRDatabaseException", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (GREntityNotFoundException e)
		{
			logger.error("GREntityNotFoundException", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}
		logger.info("Finished setQCMetricsInQCSpecimenMetrics() ");
	}

	/**
	 * Adds eighteen variant statistics under keys read from the version properties, replacing each
	 * null statistic with the pdf.default.string property. A null statistics entry adds nothing.
	 */
	private void setVariantStatsInQCMetrics(QCSpecimenMetrics qcSpecimenMetrics, SampleQcStats sampleQCStats)
	{

		logger.info("Inside setVariantStatsInQCMetrics() ");
		if (null != sampleQCStats)
		{
			Properties version_properties = getVersionProperties();

			qcSpecimenMetrics.put(version_properties.getProperty("hzSNP"), (null != sampleQCStats.getNumHzSnvs() ? sampleQCStats.getNumHzSnvs() : version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("hzIndel"), (null != sampleQCStats.getNumHzIndels() ? sampleQCStats.getNumHzIndels()
					: version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("hetSNP"), (null != sampleQCStats.getNumHetSnvs() ? sampleQCStats.getNumHetSnvs() : version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("hzMNV"), (null != sampleQCStats.getNumHzMnvs() ? sampleQCStats.getNumHzMnvs() : version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("hetMNV"), (null != sampleQCStats.getNumHetMnvs() ? sampleQCStats.getNumHetMnvs() : version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("hetIndel"), (null != sampleQCStats.getNumHetIndels() ? sampleQCStats.getNumHetIndels()
					: version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("ti/tvRatio"), (null != sampleQCStats.getTitvRatioSnips() ? sampleQCStats.getTitvRatioSnips() : version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("dbSNPConcordance"), (null != sampleQCStats.getDbSNPConcordance() ? sampleQCStats.getDbSNPConcordance() : version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("hetHomRatio"), (null != sampleQCStats.getHetHomRatio() ? sampleQCStats.getHetHomRatio() : version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("indelsTotalVariantsRatio"), (null != sampleQCStats.getIndelsTotalVariantsRatio() ? sampleQCStats.getIndelsTotalVariantsRatio() : version_properties
					.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("indelsPerKiloBases"), (null != sampleQCStats.getIndelsPerKiloBases() ? sampleQCStats.getIndelsPerKiloBases() : version_properties
					.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("snpPerKiloBases"), (null != sampleQCStats.getSnpPerKiloBases() ? sampleQCStats.getSnpPerKiloBases() : version_properties
					.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("cnvsPerTotal"), (null != sampleQCStats.getCnvsPerTotal() ? sampleQCStats.getCnvsPerTotal() : version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("longDelsPerTotal"), (null != sampleQCStats.getLongDelsPerTotal() ? sampleQCStats.getLongDelsPerTotal() : version_properties
					.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("fusionsPerTotal"), (null != sampleQCStats.getFusionsPerTotal() ? sampleQCStats.getFusionsPerTotal() : version_properties
					.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("numOfCnvs"), (null != sampleQCStats.getNumOfCnvs() ? sampleQCStats.getNumOfCnvs() : version_properties.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("numOfLongDels"), (null != sampleQCStats.getNumOfLongDels() ? sampleQCStats.getNumOfLongDels() : version_properties
					.getProperty("pdf.default.string")));
			qcSpecimenMetrics.put(version_properties.getProperty("numOfFusions"), (null != sampleQCStats.getNumOfFusions() ? sampleQCStats.getNumOfFusions() : version_properties
					.getProperty("pdf.default.string")));
		}
		logger.info("Finished setVariantStatsInQCMetrics() ");

	}

	/**
	 * Returns whatever relationship key the DAO reports for the specimen in the container.
	 * Database failures become a GRDATABASE_EXCEPTION error-code exception.
	 */
	private String getSpecimenRelationType(String containerId, String specimenId)
	{
		logger.info("Inside getSpecimenRelationType() for specimen Id : " + specimenId);
		String relationType = "";
		try
		{
			relationType = specimenRelationDAO.getRelationship(containerId, specimenId);
		}
		catch (GRDatabaseException e)
		{
			logger.error("GRDatabaseException", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		logger.info("Relation type :" + relationType);
		return relationType;
	}

	/**
	 * Adds seven summary statistics under property keys: reads, bases, AQ20 bases, mean coverage
	 * depth, percent library covered, and mean AQ20 and AQ30 read lengths. Unlike the variant
	 * statistics, values are passed to put without a default, so a null statistic is put as null.
	 */
	private void setSummaryStatsInQCMetrics(QCSpecimenMetrics qcSpecimenMetrics, SampleQcStats sampleQcStats)
	{
		logger.info("Inside setSummaryStatsInQCMetrics() ");
		if (null != sampleQcStats)
		{
			Properties version_properties = getVersionProperties();
			qcSpecimenMetrics.put(version_properties.getProperty("totalNumberOfReads"), sampleQcStats.getTotalNoReads());
			qcSpecimenMetrics.put(version_properties.getProperty("totalNumberOfBases"), sampleQcStats.getTotalNoBases());
			qcSpecimenMetrics.put(version_properties.getProperty("totalNumberOfBasesAQ20"), sampleQcStats.getTotalNoBasesAQ20());
			qcSpecimenMetrics.put(version_properties.getProperty("meanCoverageDepth"), sampleQcStats.getMeanCoverageDepth());
			qcSpecimenMetrics.put(version_properties.getProperty("percentageLibararyCovered"), sampleQcStats.getPercentLibCovered());
			qcSpecimenMetrics.put(version_properties.getProperty("meanReadLengthAQ20"), sampleQcStats.getMeanReadLengthAQ20());
			qcSpecimenMetrics.put(version_properties.getProperty("meanReadLengthAQ30"), sampleQcStats.getMeanReadLengthAQ30());
		}
		logger.info("Finished setSummaryStatsInQCMetrics() ");

	}

	/**
	 * Loads the version properties file on the first call and returns the cached object on later
	 * calls, so every caller gets the same object. If the load yields null, the next call tries
	 * again.
	 */
	private static Properties getVersionProperties()
	{
		if (version_properties == null)
		{
			version_properties = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
		}
		return version_properties;
	}

	/**
	 * This method return sampleQCStats by relation i.e specimens relation (for
	 * example:- Tumor, normal,B, C)
	 * 
	 * @param relationType
	 * @param sampleQCStats
	 * @param applicationType
	 * @return
	 */
	private SampleQcStats getSampleStatsByRelation(String relationType, List<SampleQcStats> sampleQCStats, String applicationType)
	{

		// Scans the list in order and returns the first entry whose sample name matches, ignoring
		// case, the QC sample name for the relation; for example, the mother relation key returns
		// the first entry named after the MOTHER constant. A relation with no case of its own
		// returns the first GENERAL entry. For the ONCOMINE_DNA_RNA_FUSION application type, every
		// relation returns the first GENERAL entry. A null or empty list, or no match, yields
		// null, which the setters treat as nothing to add.
		logger.info("Fetching sampleStats for relatayion type :" + relationType + " applicationType: " + applicationType);
		if (sampleQCStats != null && !sampleQCStats.isEmpty())
		{
			for (SampleQcStats sampleQCStat : sampleQCStats)
			{
				logger.info("getSampleStatsByRelation:getSampleName: " + sampleQCStat.getSampleName());
				if (!applicationType.equals(Constants.WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION.getValue()))
				{
					if (relationType.equals(SConstants.SELF_RELATIONSHIP_KEY))
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.PROBAND.toString()))
							return sampleQCStat;
					}
					else if (relationType.equals(SConstants.FATHER_RELATIONSHIP_KEY))
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.FATHER.toString()))
							return sampleQCStat;
					}
					else if (relationType.equals(SConstants.MOTHER_RELATIONSHIP_KEY))
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.MOTHER.toString()))
							return sampleQCStat;
					}
					else if (relationType.equals(SConstants.TUMOR_RELATIONSHIP_KEY))
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.TUMOR.toString()))
							return sampleQCStat;
					}
					else if (relationType.equals(SConstants.NORMAL_RELATIONSHIP_KEY))
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.NORMAL.toString()))
							return sampleQCStat;
					}
					else if (relationType.equals(SConstants.SAMPLE_RELATIONSHIP_KEY))
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.SAMPLE.toString()))
							return sampleQCStat;
					}
					else if (relationType.equals(SConstants.CONTROL_RELATIONSHIP_KEY))
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.CONTROL.toString()))
							return sampleQCStat;
					}
					else if (relationType.equals(SConstants.DNA_RELATIONSHIP_KEY))
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.DNA.toString()))
							return sampleQCStat;
					}
					else if (relationType.equals(SConstants.RNA_RELATIONSHIP_KEY))
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.RNA.toString()))
							return sampleQCStat;
					}
					else if (relationType.equals(SConstants.NONE_RELATIONSHIP_KEY))
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.NONE.toString()))
							return sampleQCStat;
					}
					else
					{
						if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.GENERAL.toString()))
						{
							logger.warn("getSampleStatsByRelation: " + applicationType + " : Not finding SampleQCStat - Take GENERAL");
							return sampleQCStat;
						}

					}
				}
				else
				{
					if (sampleQCStat.getSampleName().equalsIgnoreCase(QCApiConstants.QCSamples.GENERAL.toString()))
					{
						logger.info("getSampleStatsByRelation: ONCOMINE_DNA_RNA_FUSION : GENERAL");
						return sampleQCStat;
					}

				}
			}
		}
		return null;
	}

	/**
	 * Loads the specimen entity and converts it to the service model with options that skip
	 * actions, flags, child actions, specimen attributes, organization and the analysis-running
	 * check. Not-found and database failures are rethrown with the specimen-not-found and database
	 * error codes.
	 */
	private Specimen getModelSpecimenById(String specimenId)
	{
		logger.info("Inside getModelSpecimenById() ");
		Specimen modelSpecimen = null;
		Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
		conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
		conversionOptions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
		conversionOptions.add(ConversionOptions.IGNORE_CHILD_ACTIONS);
		conversionOptions.add(ConversionOptions.IGNORE_SPECIMEN_ATTRIBUTE_CONVERSION);
		conversionOptions.add(ConversionOptions.IGNORE_ORGANIZATION_CONVERSION);
		conversionOptions.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
		try
		{
			com.taldetec.ngs.mgc.entities.Specimen specimen = specimenDAO.getSpecimenById(specimenId);
			modelSpecimen = EntityToServiceObject.specimenToServiceObjectSpecimen(specimen, conversionOptions);
			logger.info("Found model Specimen for id " + specimenId);
		}
		catch (GREntityNotFoundException e)
		{
			logger.error("GREntityNotFoundException", e);
			throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
		}
		catch (GRDatabaseException e)
		{
			logger.error("GRDatabaseException", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		logger.info("Finished getModelSpecimenById() ");
		return modelSpecimen;
	}

	/**
	 * Returns the generated PDF file, or returns null without generating anything when the
	 * container's status is not COMPLETED. Example: for container id C9 and primary analysis path
	 * /data/a7/outputs, the file lies under /data/a7 in the analysis downloads folder, then the
	 * folder given by the QC_REPORT constant's string form, and is named C9_ plus the QC folder
	 * value plus the pdfExtension property. Database and not-found failures are rethrown as
	 * error-code exceptions.
	 */
	public File populateQCReportPDF(Container container)
	{
		logger.info("Populate QCReport PDF started");
		File qcPDFFilePath = null;
		try
		{
			// The shared properties must be loaded before the path is built, because the pdf
			// extension is read from them.
			version_properties = getVersionProperties();
			if (!container.getStatus().equals(Constants.ContainerStatus.COMPLETED.getValue()))
			{
				logger.info("Analysis status is not Successful, thus no qc report for analysis id : " + container.getId());
				return qcPDFFilePath;

			}
			Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(container.getId());
			File outputsDir = new File(primaryAnalysis.getFilePath());
			qcPDFFilePath = new File(outputsDir.getParent() + File.separator + Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue()
					+ File.separator + Constants.IRFileFolderNames.QC_REPORT + File.separator + container.getId() + UNDERSCORE + Constants.IRFileFolderNames.QC.getValue() + version_properties.getProperty("pdfExtension"));

			logger.info("QCReport pdf filepath is : " + qcPDFFilePath);

			if (null != container)
			{
				logger.info("QC report PDF does not exist at location : " + qcPDFFilePath);
				List<QCSpecimenMetrics> qcSpecimenMetricsList = populateQCSpecimenMetricsList(container);
				logger.info("Populate IonReport object started");
				com.taldetec.ionreporter.reports.events.IonFinalReport ionReport = populateIonReportObjectFromQCMetadata(container, qcSpecimenMetricsList);
				logger.info("Populate IonReport object finished");
				long startTime = Calendar.getInstance().getTimeInMillis();
				logger.info("Calling reporting-support project's API to generate PDF, start time is " + startTime);
				// BIRT renders the QcMetric.rptdesign design with the assembled report object and
				// writes the output to the computed path. The elapsed milliseconds are then
				// logged.
				this.birtReportManager.generateReport("QcMetric.rptdesign", qcPDFFilePath.getPath(), ionReport);
				long endTime = Calendar.getInstance().getTimeInMillis() - startTime;
				logger.info("** reporting-support's API took " + endTime + " milliseconds to generate PDF ** ");
				logger.info("PDF file path is :" + qcPDFFilePath);
			}
			else
			{
				logger.error("Container is null for analysis id:" + container.getId());
			}

		}
		catch (GRDatabaseException e)
		{
			logger.error("GRDatabaseException", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (GREntityNotFoundException e)
		{
			logger.error("GREntityNotFoundException", e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		}
		logger.info("Populate QCReport PDF finished");
		return qcPDFFilePath;
	}

	/**
	 * Converts the container to the service-model Analysis, ignoring actions and filter chains. It
	 * then fills the report with analysis info properties for the application version name,
	 * specimen label rows, QC metric rows, and the container name as the title. getQCMetricInfo
	 * also sets the sample column names on the report, so it must receive this same report object.
	 */
	private IonFinalReport populateIonReportObjectFromQCMetadata(Container container, List<QCSpecimenMetrics> qcSpecimenMetricsList)
	{
		logger.info("Inside populateIonReportObjectFromQCMetadata");
		version_properties = getVersionProperties();
		IonFinalReport ionReport = new com.taldetec.ionreporter.reports.events.IonFinalReport();

		try
		{
			Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
			conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
			conversionOptions.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);

			com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis = com.taldetec.ionreporter.ir.services.util.EntityToServiceObject.containerToAnalysisObject(container, conversionOptions);

			String version = analysis.getApplicationVersion().getName();

			// Specimen info
			List<List> specimenInfoList = getSpecimenInfoList(analysis);

			// QC metric info
			List<QcMetricInfo> qcMetricInfo = getQCMetricInfo(analysis, qcSpecimenMetricsList, ionReport);
			ionReport.setAnalysisInfoPropertiesList(com.taldetec.ionreporter.ir.services.util.EntityToServiceObject.getAnalysisInfoPropertiesList(analysis, version));
			ionReport.setSampleLabelList(specimenInfoList);
			ionReport.setQcMetricInfoList(qcMetricInfo);

			ionReport.setReportTitle(container.getName());
			logger.info("Finished populateIonReportObjectFromQCMetadata");
			return ionReport;
		}
		catch (GREntityNotFoundException e)
		{
			logger.error("GREntityNotFoundException", e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		}
		catch (GRDatabaseException e)
		{
			logger.error("GRDatabaseException", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
	}

	/**
	 * Returns one row per group member that has a specimen. Each row holds a sample name label and
	 * value, a relation label with the member's role or an empty string, then the specimen's
	 * attribute pairs. Labels come from Util.getMessage with the pdf.report.sample message keys. A
	 * missing group or empty member set yields an empty list, and members without a specimen are
	 * skipped.
	 */
	private List<List> getSpecimenInfoList(com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis)
	{
		logger.info("Inside getSpecimenInfoList");

		List<List> parentList = new ArrayList<List>();
		SpecimenGroup specimenGroup = analysis.getSpecimenGroup();
		ReportLabelValueInfo object;
		String label;

		if (specimenGroup != null)
		{
			logger.info("specimen group is not null");
			Set<SpecimenGroupRelationship> members = specimenGroup.getMembers();

			if (null != members && !members.isEmpty())
			{
				logger.info("processing members");
				for (SpecimenGroupRelationship member : members)
				{
					Specimen specimen = member.getSpecimen();

					if (null != specimen)
					{
						List<ReportLabelValueInfo> list = null;
						logger.info("populate SampleInfo from specimen ");
						list = new ArrayList<ReportLabelValueInfo>();

						object = new ReportLabelValueInfo();
						label = Util.getMessage("pdf.report.sample.name", null, null);
						object.setLabel(label);
						object.setValue(specimen.getName());
						list.add(object);

						object = new ReportLabelValueInfo();
						label = Util.getMessage("pdf.report.sample.relation", null, null);
						object.setLabel(label);
						object.setValue(null != member.getRole() ? member.getRole().toString() : "");
						list.add(object);

						list.addAll(EntityToServiceObject.getAttributeList(specimen));
						parentList.add(list);

					}
					else
					{
						logger.error("specimen is null SpecimenGroupRelationship");
					}
				}
			}
			else
			{
				logger.error("no members found for processing");
			}
		}
		else
		{
			logger.info("specimen group is null");
		}
		return parentList;
	}

	/**
	 * Builds one QcMetricInfo per key of the first specimen's metrics. Sample columns A, B and C
	 * are filled from the specimens at indexes 0, 1 and 2, using the value stored under the same
	 * key. Specimens beyond the third get no column and no name. An empty list returns an empty
	 * list and leaves the report's sample names unset.
	 */
	private List<QcMetricInfo> getQCMetricInfo(com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis, List<QCSpecimenMetrics> qcSpecimenMetricsList, IonFinalReport ionReport)
	{
		logger.info("Start  - populate QCMetric info");
		List<QcMetricInfo> qcMetricInfoList = new ArrayList<QcMetricInfo>();

		if (!qcSpecimenMetricsList.isEmpty())
		{
			logger.info("qcSpecimenMetricsList size ::" + qcSpecimenMetricsList.size());
			int totalNumberOfSpecimens = qcSpecimenMetricsList.size();
			QCSpecimenMetrics qcSpecimenMetrics0 = null, qcSpecimenMetrics1 = null, qcSpecimenMetrics2 = null;

			QcSampleName samplenames = new QcSampleName();
			for (int i = 0; i < totalNumberOfSpecimens; i++)
			{
				if (i == 0)
				{
					qcSpecimenMetrics0 = qcSpecimenMetricsList.get(i);
					// Column headings take the form name(role), with the role found by
					// getSpecimenRelation; for example, specimen S1 with role TUMOR gives
					// S1(TUMOR), and a specimen with no role gives S1().
					samplenames.setSampleNameA(qcSpecimenMetrics0.getSpecimen().getName() + "(" + getSpecimenRelation(analysis, qcSpecimenMetrics0.getSpecimen().getId()) + ")");
				}
				if (i == 1)
				{
					qcSpecimenMetrics1 = qcSpecimenMetricsList.get(i);
					samplenames.setSampleNameB(qcSpecimenMetrics1.getSpecimen().getName() + "(" + getSpecimenRelation(analysis, qcSpecimenMetrics1.getSpecimen().getId()) + ")");
				}
				if (i == 2)
				{
					qcSpecimenMetrics2 = qcSpecimenMetricsList.get(i);
					samplenames.setSampleNameC(qcSpecimenMetrics2.getSpecimen().getName() + "(" + getSpecimenRelation(analysis, qcSpecimenMetrics2.getSpecimen().getId()) + ")");
				}

			}
			ionReport.setQcSampleName(samplenames);
			QCSpecimenMetrics qcSpecimenMetrics = qcSpecimenMetricsList.get(0);

			// Metric rows follow the key set of index 0 only, so a key present only in another
			// specimen's metrics produces no row. Row order follows that key set's iteration
			// order.
			List<String> keySet = new ArrayList<String>(qcSpecimenMetrics.keySet());
			logger.info("qcSpecimenMetrics.keySet() :: " + qcSpecimenMetrics.keySet().size());

			for (int k = 0; k < keySet.size(); k++)
			{
				QcMetricInfo qcMetricInfo = new QcMetricInfo();

				String key = keySet.get(k);
				qcMetricInfo.setMetric(keySet.get(k));
				// The loop runs only up to the specimen count. Example: with two specimens and
				// keys k1 and k2, there are two rows, each with sampleA and sampleB set and
				// sampleC left unset.
				for (int i = 0; i < totalNumberOfSpecimens; i++)
				{
					if (i == 0)
					{
						qcMetricInfo.setSampleA(qcSpecimenMetrics0.get(key));
					}
					if (i == 1)
					{
						qcMetricInfo.setSampleB(qcSpecimenMetrics1.get(key));
					}
					if (i == 2)
					{
						qcMetricInfo.setSampleC(qcSpecimenMetrics2.get(key));
					}
				}
				qcMetricInfoList.add(qcMetricInfo);
			}
		}
		logger.info("Finish  - populate QCMetric info size :: " + qcMetricInfoList.size());
		return qcMetricInfoList;
	}

	/**
	 * Returns, as a string, the role of the first group member whose specimen id equals the given
	 * id. It returns an empty string when that role is null, or when there is no group, no
	 * members, or no match.
	 */
	private String getSpecimenRelation(com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis, String specimenId)
	{
		SpecimenGroup specimenGroup = analysis.getSpecimenGroup();
		if (specimenGroup != null)
		{
			logger.info("specimen group is not null");
			Set<SpecimenGroupRelationship> members = specimenGroup.getMembers();

			if (null != members && !members.isEmpty())
			{
				logger.info("processing members");
				for (SpecimenGroupRelationship member : members)
				{
					Specimen specimen = member.getSpecimen();
					if (null != specimen && specimen.getId().equals(specimenId))
						return null != member.getRole() ? member.getRole().toString() : "";
				}
			}

		}

		return "";
	}

}

package com.taldetec.ionreporter.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.springframework.data.domain.PageRequest;

import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisReportService;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary.VariantGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowStatus;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;

/**
 * A completed analysis with a known small set of variants, made once per test JVM the way users
 * make one: an annotate-variants workflow saved through WorkflowService, a sample with a VCF file,
 * the analysis launched through AnalysisService (no paid plugins: nothing to pay); the shipped
 * pipeline script writes the sample's variome and posts its status to the running server until
 * the analysis is COMPLETED.
 */
public final class CompletedAnalysis {

	/** The variants of the analysis: chromosome, position, reference, alternative, gene (INFO GENE). */
	public static final String[][] VARIANTS = {
			{ "chr1", "11181327", "C", "T", "MTOR" },
			{ "chr7", "55259515", "T", "G", "EGFR" },
			{ "chr17", "7577120", "C", "T", "TP53" } };

	private static String analysisId;
	private static String sampleId;
	private static Analysis reported;
	private static AnalysisReport published;

	private CompletedAnalysis() {
	}

	/** The id of the completed analysis (the id AnalysisService takes), made on first use. */
	public static synchronized String id() throws Exception {
		if (analysisId == null) {
			analysisId = create();
		}
		return analysisId;
	}

	/** The id of the analysis's one sample. */
	public static synchronized String sampleId() throws Exception {
		id();
		return sampleId;
	}

	/** The analysis as AnalysisService finds it, for the signed-in administrator. */
	public static Analysis get() throws Exception {
		Analysis analysis = new Analysis();
		analysis.setId(id());
		TestServer.signInAsAdmin();
		return TestServer.bean(AnalysisService.class).findOne(analysis);
	}

	/**
	 * Another completed analysis, of a workflow with the default final report template, made once;
	 * publishing its report locks it (see published()).
	 */
	public static synchronized Analysis reported() throws Exception {
		if (reported == null) {
			TestServer.signInAsAdmin();
			String name = "Reported" + System.nanoTime();
			WorkflowService workflows = TestServer.bean(WorkflowService.class);
			Workflow workflow = newWorkflow(name + " workflow");
			workflow.setModules(workflows.getAllowedModules(workflow));
			FinalReportTemplate template = new FinalReportTemplate();
			template.setId("report-template-default");
			workflow.setReportTemplate(template);
			String sample = saveSample(name + " sample", writeVcf(name));
			String id = launch(name, workflows.save(workflow), sample).getId();
			String status = awaitStatus(id, Constants.ContainerStatus.COMPLETED.getValue(),
					Constants.ContainerStatus.FAILED.getValue());
			if (!Constants.ContainerStatus.COMPLETED.getValue().equals(status)) {
				throw new IllegalStateException("analysis " + id + " ended " + status);
			}
			reported = new Analysis();
			reported.setId(id);
		}
		return reported;
	}

	/** The variants of the reported analysis, all selected for its report. */
	public static List<Variant> reportedVariants() throws Exception {
		VariantAnnotationsSearchCriteria criteria = new VariantAnnotationsSearchCriteria();
		criteria.setGroup(VariantGroup.DEFAULT);
		List<Variant> variants = new ArrayList<Variant>();
		for (VariantAnnotations variant : TestServer.bean(AnalysisService.class)
				.findVariantAnnotationsByCriteria(reported(), criteria, new PageRequest(0, 10)).getPage()) {
			variants.add(variant.getVariant());
		}
		return variants;
	}

	/** The final report of the reported analysis, previewed with its variants and published once. */
	public static synchronized AnalysisReport published() throws Exception {
		if (published == null) {
			TestServer.signInAsAdmin();
			AnalysisReport preview = TestServer.bean(AnalysisService.class).preview(reported(), reportedVariants());
			org.junit.Assert.assertEquals(AnalysisReportStatus.DRAFT_PREVIEW, preview.getStatus());
			published = TestServer.bean(AnalysisReportService.class).publish(preview);
		}
		return published;
	}

	/** Points the installation's pipeline at this server for its status reports. */
	public static synchronized void reportStatusToTestServer() {
		File settings = new File(com.taldetec.ngs.ver.util.VersionConstant.SERVER_PROPERTY_FILE_NAME);
		String url = TestServer.get().getUrl();
		try {
			String text = FileUtils.readFileToString(settings, StandardCharsets.ISO_8859_1).replaceAll(
					"(?m)^kepler\\.statusupdate\\.endpoint=.*$",
					"kepler.statusupdate.endpoint=" + url.substring(0, url.length() - 1));
			FileUtils.writeStringToFile(settings, text, StandardCharsets.ISO_8859_1);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An annotate-variants workflow of single samples with the annotation set hg19, not saved. */
	public static Workflow newWorkflow(String name) {
		Workflow workflow = new Workflow();
		workflow.setName(name);
		workflow.setStatus(WorkflowStatus.PUBLISHED);
		workflow.setApplicationType(ApplicationType.ANNOTATE_VARIANTS);
		workflow.setGroupingType(SpecimenGroupType.SINGLE);
		AnnotationSet hg19 = new AnnotationSet();
		hg19.setId("reference-assembly-hg19");
		workflow.setAnnotationSet(hg19);
		return workflow;
	}

	/** Saves an annotate-variants workflow with the modules of its template through WorkflowService. */
	public static Workflow saveWorkflow(String name) {
		WorkflowService workflowService = TestServer.bean(WorkflowService.class);
		Workflow workflow = newWorkflow(name);
		workflow.setModules(workflowService.getAllowedModules(workflow));
		return workflowService.save(workflow);
	}

	/**
	 * A sample of the administrator's organization whose one file is the given VCF (or BAM) file,
	 * with the validated file record that the upload leaves.
	 */
	public static String saveSample(final String name, final File vcf) {
		return TestServer.inTransaction(new Callable<String>() {
			public String call() throws Exception {
				IRFile file = new IRFile();
				file.setFileName(vcf.getName());
				file.setFilePath(vcf.getParentFile().getAbsolutePath());
				file.setLength(vcf.length());
				file.setMediaType(vcf.getName().endsWith(".vcf") ? Constants.MediaType.VCF.getValue()
						: Constants.MediaType.BAM.getValue());
				file.setStatus(Constants.IRFileStatus.VALID.getValue());
				TestServer.bean(IRFileDAO.class).saveOrUpdateIRFile(file, TestServer.ADMIN_ID);
				Specimen specimen = new Specimen();
				specimen.setName(name);
				specimen.setStatus(Constants.SampleStatus.PUBLISHED.name());
				specimen.setSource(Constants.SpecimenSource.IRAPPLICATION.getValue());
				specimen.setOrganizationId(TestServer.ORGANIZATION_ID);
				SpecimenReadset readset = new SpecimenReadset();
				readset.setFileName(file.getFileName());
				readset.setFilePath(file.getFilePathWithFileName());
				readset.setIrFile(file);
				readset.setSpecimen(specimen);
				specimen.getReadsetLI().add(readset);
				TestServer.bean(SpecimenDAO.class).saveUpdateSpecimen(specimen, TestServer.ADMIN_ID);
				return specimen.getId();
			}
		});
	}

	/** An analysis of the sample with the workflow, not launched. */
	public static Analysis newAnalysis(String name, Workflow workflow, String sampleId) {
		Analysis analysis = new Analysis();
		analysis.setName(name);
		analysis.setWorkflow(workflow);
		com.taldetec.ionreporter.mgc.services.model.Specimen specimen = new com.taldetec.ionreporter.mgc.services.model.Specimen();
		specimen.setId(sampleId);
		SpecimenGroupRelationship member = new SpecimenGroupRelationship();
		member.setSpecimen(specimen);
		SpecimenGroup group = new SpecimenGroup();
		group.setGroupType(SpecimenGroupType.SINGLE);
		group.setMembers(Collections.singleton(member));
		analysis.setSpecimenGroup(group);
		return analysis;
	}

	/** Launches an analysis of the sample with the workflow (no plugins: nothing to pay); returns it as launched. */
	public static Analysis launch(String name, Workflow workflow, String sampleId) {
		reportStatusToTestServer();
		return TestServer.bean(AnalysisService.class).launch(newAnalysis(name, workflow, sampleId), new AnalysisInvoice());
	}

	/** Waits until the analysis's container has one of the statuses; returns the status it has. */
	public static String awaitStatus(final String analysisId, String... statuses) throws Exception {
		String status = null;
		for (int i = 0; i < 600; i++) {
			status = TestServer.inTransaction(new Callable<String>() {
				public String call() throws Exception {
					return TestServer.bean(ContainerDAO.class).getContainerById(analysisId).getStatus();
				}
			});
			for (String wanted : statuses) {
				if (wanted.equals(status)) {
					return status;
				}
			}
			Thread.sleep(100);
		}
		return status;
	}

	/** A VCF file of the variants, in a fresh temporary folder. */
	public static File writeVcf(String name) throws Exception {
		StringBuilder vcf = new StringBuilder("##fileformat=VCFv4.1\n")
				.append("##contig=<ID=chr1,length=249250621>\n##contig=<ID=chr7,length=159138663>\n")
				.append("##contig=<ID=chr17,length=81195210>\n")
				.append("##INFO=<ID=DP,Number=1,Type=Integer,Description=\"Total Depth\">\n")
				.append("##INFO=<ID=GENE,Number=1,Type=String,Description=\"Gene\">\n")
				.append("##FORMAT=<ID=GT,Number=1,Type=String,Description=\"Genotype\">\n")
				.append("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\t").append(name).append('\n');
		for (String[] variant : VARIANTS) {
			vcf.append(variant[0]).append('\t').append(variant[1]).append("\t.\t").append(variant[2]).append('\t')
					.append(variant[3]).append("\t100\tPASS\tDP=250;GENE=").append(variant[4]).append("\tGT\t0/1\n");
		}
		return TestSamples.write(name + ".vcf", vcf.toString());
	}

	private static String create() throws Exception {
		TestServer.signInAsAdmin();
		String name = "Completed" + System.nanoTime();
		Workflow workflow = saveWorkflow(name + " workflow");
		sampleId = saveSample(name + " sample", writeVcf(name));
		Analysis launched = launch(name, workflow, sampleId);
		String status = awaitStatus(launched.getId(), Constants.ContainerStatus.COMPLETED.getValue(),
				Constants.ContainerStatus.FAILED.getValue());
		if (!Constants.ContainerStatus.COMPLETED.getValue().equals(status)) {
			throw new IllegalStateException("analysis " + launched.getId() + " ended " + status);
		}
		return launched.getId();
	}
}

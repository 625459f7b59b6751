/*
 * Tests VariantService on single variants: their details, classification, comments, My Variants
 * marks and TaqMan and CE order links. A variant is named by the analysis id, "$", and a locus
 * part written either as "c:7__p:55259515__a:G" or as "chr17:7577120". Results are read back
 * through AnalysisService with VariantResultsJobTest's criteria and column, and comments with
 * findAllForCommentable through messages(). One test writes a multi-allelic VCF, launches its own
 * analysis on it and waits for that analysis to complete. Each test works on a different gene's
 * variant, and the expected lists depend on that.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;

import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.MyVariantSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary.VariantGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CapillaryElectrophoresisOrderLaunchInfo;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsState;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TaqManOrderLaunchInfo;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variants;
import com.taldetec.ionreporter.common.services.model.Displayable;
import com.taldetec.ionreporter.mgc.services.model.Comment;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestSamples;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.model.impl.CommentImpl;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant.VariantCommentExceptions;

/** Details, classification, comments, My Variants and order information of a variant. */
public class VariantServiceJobTest {

	@Test
	public void classifiesCommentsAndMarksAVariantOfACompletedAnalysis() throws Exception {
		Analysis analysis = CompletedAnalysis.get();
		final VariantService service = TestServer.bean(VariantService.class);
		Variant egfr = new Variant();
		// c:7 and p:55259515 give the chromosome and position, and a:G the observed allele of the
		// T>G EGFR SNV.
		egfr.setId(analysis.getId() + "$c:7__p:55259515__a:G");
		assertEquals(Arrays.asList("chr7:55259515"),
				VariantResultsJobTest.column(Collections.singleton(service.getDetails(analysis, egfr).getAnnotations()), "locus"));

		egfr.setClassification(VariantClassification.DELETERIOUS);
		service.classify(egfr);
		// shown() reads the variant back through the results search, so this checks the stored
		// classification, not the local object.
		assertEquals(VariantClassification.DELETERIOUS, shown(analysis, "EGFR").getClassification());

		CommentImpl comment = new CommentImpl();
		comment.setMessage("confirm by Sanger");
		// updateComment and deleteComment act on the comment addComment returned, which is cast to
		// CommentImpl so its message can be changed.
		Comment added = service.addComment(egfr, comment);
		((CommentImpl) added).setMessage("confirmed by Sanger");
		service.updateComment(added);
		assertEquals(Arrays.asList("confirmed by Sanger"), messages(service, egfr));
		service.deleteComment(added);
		// An empty list after the delete assumes that no other test comments on this EGFR variant.
		assertEquals(Collections.emptyList(), messages(service, egfr));

		service.addToMyVariantsList(egfr, MyVariantsState.IMPORTANT);
		// myVariants lists every marked variant on its first page of 100, so this expects EGFR to
		// be the only one marked.
		assertEquals(Arrays.asList("chr7:55259515 IMPORTANT"), myVariants(service));
		// Marking NONE takes the variant off the list instead of keeping it with a NONE state.
		service.addToMyVariantsList(egfr, MyVariantsState.NONE);
		assertEquals(Collections.emptyList(), myVariants(service));

		Variants selected = new Variants();
		selected.add(egfr);
		TaqManOrderLaunchInfo taqMan = service.getTaqManOrderLaunchInfo(selected);
		assertEquals("http://localhost:8080/ir/order/taqman", taqMan.getLaunchUri().toString());
		// One batchText line per allele: chromosome, position, ".", reference, alternate.
		assertEquals(Collections.singletonMap("batchText", "chr7\t55259515\t.\tT\tG\n"), taqMan.getUrlVariables());
		CapillaryElectrophoresisOrderLaunchInfo ce = service.getCEOrderLaunchInfo(selected);
		assertEquals("http://localhost:8080/ir/order/ce", ce.getLaunchUri().toString());
		// The CE line carries more tab fields after the alternate allele, so only its start is
		// checked.
		assertTrue(ce.getUrlVariables().get("batchText").startsWith("chr7\t55259515\t.\tT\tG\t"));
	}

	@Test
	public void detailsOfAVariantGivenByItsLocusOnAChromosomeOfTwoDigits() throws Exception {
		Analysis analysis = CompletedAnalysis.get();
		Variant tp53 = new Variant();
		// The short id gives the locus as chr17:7577120; a two-digit chromosome must still resolve
		// to the TP53 variant.
		tp53.setId(analysis.getId() + "$chr17:7577120");
		assertEquals(Arrays.asList("chr17:7577120"), VariantResultsJobTest.column(Collections.singleton(
				TestServer.bean(VariantService.class).getDetails(analysis, tp53).getAnnotations()), "locus"));
	}

	@Test
	public void refusesEmptyCommentsAndOrdersWithoutVariants() throws Exception {
		Analysis analysis = CompletedAnalysis.get();
		final VariantService service = TestServer.bean(VariantService.class);
		final Variant tp53 = new Variant();
		tp53.setId(analysis.getId() + "$c:17__p:7577120__a:T");
		final CommentImpl empty = new CommentImpl();
		empty.setMessage("");
		// An empty message is refused, and the code Refusals.errorCode gets from the call must be
		// COMMENT_NULL_OR_EMPTY.
		assertEquals(VariantCommentExceptions.COMMENT_NULL_OR_EMPTY.getValue(), Refusals.errorCode(() -> service.addComment(tp53, empty)));
		// An empty Variants is refused by both order methods, with the same code.
		assertEquals(VariantCommentExceptions.NULL_OR_EMPTY_VARIANTS_ID.getValue(),
				Refusals.errorCode(() -> service.getTaqManOrderLaunchInfo(new Variants())));
		assertEquals(VariantCommentExceptions.NULL_OR_EMPTY_VARIANTS_ID.getValue(),
				Refusals.errorCode(() -> service.getCEOrderLaunchInfo(new Variants())));
	}

	@Test
	public void ordersTakeEveryAlleleOfAMultiAllelicVariant() throws Exception {
		TestServer.signInAsAdmin();
		String name = "Alleles" + System.nanoTime();
		// The site has ALT G,C and genotype 1/2, so the sample carries both alternate alleles and
		// not the reference.
		File vcf = TestSamples.write(name + ".vcf", "##fileformat=VCFv4.1\n"
				+ "##FORMAT=<ID=GT,Number=1,Type=String,Description=\"Genotype\">\n"
				+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\t" + name + "\n"
				+ "chr7\t55259515\t.\tT\tG,C\t100\tPASS\t.\tGT\t1/2\n");
		String id = CompletedAnalysis.launch(name, CompletedAnalysis.saveWorkflow(name + " workflow"),
				CompletedAnalysis.saveSample(name + " sample", vcf)).getId();
		// awaitStatus returns the status it stopped at, COMPLETED or FAILED, so a failed analysis
		// shows up as a mismatch.
		assertEquals(Constants.ContainerStatus.COMPLETED.getValue(), CompletedAnalysis.awaitStatus(id,
				Constants.ContainerStatus.COMPLETED.getValue(), Constants.ContainerStatus.FAILED.getValue()));
		Variant variant = new Variant();
		// The id names only allele G, yet both orders below list G and then C: every ALT allele of
		// the site is taken.
		variant.setId(id + "$c:7__p:55259515__a:G");
		Variants selected = new Variants();
		selected.add(variant);
		VariantService service = TestServer.bean(VariantService.class);
		assertEquals("chr7\t55259515\t.\tT\tG\nchr7\t55259515\t.\tT\tC\n",
				service.getTaqManOrderLaunchInfo(selected).getUrlVariables().get("batchText"));
		// Here the five CE fields after the alternate allele are all ".".
		assertTrue(service.getCEOrderLaunchInfo(selected).getUrlVariables().get("batchText").endsWith(
				"chr7\t55259515\t.\tT\tG\t.\t.\t.\t.\t.\nchr7\t55259515\t.\tT\tC\t.\t.\t.\t.\t.\n"));
	}

	/** A comment added after a delete gets an id of its own, so deleting it leaves the others. */
	@Test
	public void commentAddedAfterADeleteIsDeletedAlone() throws Exception {
		Variant mtor = new Variant();
		mtor.setId(CompletedAnalysis.get().getId() + "$c:1__p:11181327__a:T");
		VariantService service = TestServer.bean(VariantService.class);
		List<Comment> added = new ArrayList<Comment>();
		for (String message : Arrays.asList("first", "second", "third")) {
			CommentImpl comment = new CommentImpl();
			comment.setMessage(message);
			added.add(service.addComment(mtor, comment));
		}
		// After first, second and third are added, second is deleted. Then fourth is added and
		// deleted right away. If fourth got the id of a comment still there, that delete would
		// remove it too, and the list would not be first, third.
		service.deleteComment(added.get(1));
		CommentImpl fourth = new CommentImpl();
		fourth.setMessage("fourth");
		service.deleteComment(service.addComment(mtor, fourth));
		assertEquals(Arrays.asList("first", "third"), messages(service, mtor));
	}

	/** The variant of the gene as the results of the analysis show it. */
	private static Variant shown(Analysis analysis, String gene) {
		for (VariantAnnotations variant : TestServer.bean(AnalysisService.class).findVariantAnnotationsByCriteria(analysis,
				VariantResultsJobTest.criteria(null, VariantGroup.DEFAULT), new PageRequest(0, 10)).getPage()) {
			// A single variant is wrapped so that column can check its gene, and the Variant
			// returned carries what the search loaded, including the classification.
			if (VariantResultsJobTest.column(Collections.singleton(variant), "a.gene.combined").contains(gene)) {
				return variant.getVariant();
			}
		}
		throw new AssertionError("no variant of " + gene);
	}

	private static List<String> messages(VariantService service, Variant variant) {
		List<String> messages = new ArrayList<String>();
		// Only the first ten comments are read, which is enough for the three at most that any
		// test leaves.
		for (Comment comment : service.findAllForCommentable(variant, new PageRequest(0, 10))) {
			messages.add(comment.getMessage());
		}
		return messages;
	}

	private static List<String> myVariants(VariantService service) {
		List<String> marked = new ArrayList<String>();
		// An empty MyVariantSearchCriteria lists every mark, and the first 100 are read.
		for (MyVariant variant : service.findByCriteria(new MyVariantSearchCriteria(), new PageRequest(0, 100))) {
			// Each entry reads as the first displayed locus value, a space and the state, for
			// example "chr7:55259515 IMPORTANT".
			marked.add(((Displayable) variant.getLocus().getValues().get(0)).getAsDisplayableString() + " "
					+ variant.getMyVariantsState());
		}
		return marked;
	}
}

/*
 * Declares the operations on variants, some on one Variant and some batched over Variants, plus
 * comments attached through the Commentable type and a paged search of the user's own variant
 * list. Batch save and delete report through BatchVariantsResult, and the list calls take a
 * MyVariantsState for the entry's status.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchVariantsResult;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CapillaryElectrophoresisOrderLaunchInfo;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsState;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TaqManOrderLaunchInfo;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetail;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variants;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantsAction;
import com.taldetec.ionreporter.mgc.services.SecureIRService;
import com.taldetec.ionreporter.mgc.services.model.Comment;
import com.taldetec.ionreporter.mgc.services.model.Commentable;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Variants: details, classification, comments, my-variants lists and order information.
 */
public interface VariantService extends SecureIRService {

	VariantDetail getDetails(Analysis analysis, Variant variant);

	Variant classify(Variant variant);

	Variants classify(Variants variants);

	List<VariantsAction> getBatchActions(Variants variants);

	/**
	 * AnalysesVariant is a Commentable, so comments on a variant are attached through that object
	 * rather than through the Variant itself.
	 */
	Comment addComment(Commentable commentable, Comment comment);

	Page<Comment> findAllForCommentable(Commentable commentable, Pageable pageable);

	void deleteComment(Comment comment);

	Comment updateComment(Comment comment);

	/**
	 * Takes a Variants batch and returns one BatchVariantsResult for the whole batch rather than a
	 * result per variant.
	 */
	BatchVariantsResult save(Variants object);

	BatchVariantsResult delete(Variants objectsWithIds);

	Variant addToMyVariantsList(Variant variant, MyVariantsState status);

	Variants addToMyVariantsList(Variants variants, MyVariantsState status);

	Variant removeFromMyVariantsList(Variant variant);

	Variants removeFromMyVariantsList(Variants variants);

	TaqManOrderLaunchInfo getTaqManOrderLaunchInfo(Variants variants);

	CapillaryElectrophoresisOrderLaunchInfo getCEOrderLaunchInfo(Variants variants);

	/**
	 * Overload of getDetails taking an Analyses set in place of a single Analysis.
	 */
	VariantDetail getDetails(Analyses analyses, Variant variant);

	Page<MyVariant> findByCriteria(MyVariantSearchCriteria criteria, Pageable pageable);
}

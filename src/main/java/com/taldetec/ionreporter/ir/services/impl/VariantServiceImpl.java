/*
 * Provides the variant operations of the reporting service: variant details, classification, batch
 * actions, "my variants" list updates, order-launch info, variant search, and user comments on
 * variants. Most methods pass straight to VariantServiceHelper. Calls that reach the
 * decision-support library (classification, the Analyses form of getDetails, and search) set
 * Config's build root first. The comment methods store each comment as a serialized VariantNote
 * string in the decision-support variant and the organization's variant knowledge base (VKB).
 * addComment gives each comment an id of the form variantId#n. updateComment and deleteComment
 * split that id on '#' to find the variant again, so the id format and the parsing must change
 * together.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariomeSearchWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.BatchAnalysesServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantServiceHelper;
import com.taldetec.ionreporter.ir.services.review.CommentableVariantDetails;
import com.taldetec.ionreporter.ir.services.review.VariantComment;
import com.taldetec.ionreporter.ir.services.review.VariantNote;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.NotYetImplementedException;
import com.taldetec.ionreporter.mgc.services.model.Comment;
import com.taldetec.ionreporter.mgc.services.model.Commentable;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.VariantType;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.MyVariantSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesVariant;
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

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the Spring bean "variantService"; all collaborators are injected fields, so the
 * class keeps no per-call state of its own between requests.
 */
@Service("variantService")
public class VariantServiceImpl implements VariantService {

    @Autowired
    private ContainerDAO containerDAO;

    @Autowired
    private SpecimenDAO specimenDAO;

    @Autowired
    private AnalysisServiceHelper analysisServiceHelper;

    /**
     * Main collaborator: most public methods delegate to it, and the comment methods use it to
     * look up the decision-support variant and the organization VKB.
     */
    @Autowired
    private VariantServiceHelper variantServiceHelper;

    /**
     * Used only by findByCriteria, to turn the search text into a decision-support Filter.
     */
    @Autowired
    private VariomeSearchWrapper variomeSearchWrapper;

    /**
     * Used only by findAllForCommentable, to validate the analyses of a multi-analysis request and
     * to get their containers.
     */
    @Autowired
    private BatchAnalysesServiceHelper batchAnalysesServiceHelper;

    @Autowired
    private UserDAO userDAO;

    /**
     * findByCriteria gets the organization id through this wrapper, while the comment methods call
     * the static Util directly.
     */
    @Autowired
    private UtilWrapper utilWrapper;

    private static final Logger logger = Logger
            .getLogger(VariantServiceImpl.class);

    /**
     * {@inheritDoc}
     */
    @AuthorizeUser
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public VariantDetail getDetails(Analysis analysis, Variant variant) {
        // Delegates with the extra flag fixed to true. Unlike the Analyses overload further down,
        // this one does not set the decision-support build root first.
        return variantServiceHelper.getDetails(analysis, variant, true);
    }

    /**
     * {@inheritDoc}
     */
    @AuthorizeUser
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Variant classify(Variant variant) {
        // The decision-support build root is set before the helper classifies, so the library is
        // configured by the time classification runs. The batch classify, the Analyses getDetails
        // and findByCriteria do the same.
        Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
        return variantServiceHelper.classifyVariant(variant);
    }

    /**
     * {@inheritDoc}
     */
    @AuthorizeUser
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Variants classify(Variants variants) {
        Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
        // Batch form: the whole Variants collection goes to the helper in one call, and the
        // helper's result is returned as is.
        return variantServiceHelper.classifyVariants(variants);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @AuthorizeUser
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public List<VariantsAction> getBatchActions(Variants variants) {
        logger.info("getBatchActions started");
        // A Set is used so that an action offered by several variants appears only once. The
        // returned list therefore follows HashSet iteration order, not the input order.
        Set<VariantsAction> variantsActions = new HashSet<VariantsAction>();
        // To restrict user from adding Experimental controls to VKB.
        List<String> variantTypeList = new ArrayList<String>();
        // A null or empty Variants skips the loop and yields an empty action list.
        if (variants != null && variants.size() > 0) {
            for (Variant variant : variants) {
                // The same variantTypeList is passed to the helper for every variant. This call is
                // the only thing that can add to it, so after the loop it holds whatever types the
                // helper recorded across the whole batch.
                List<VariantsAction> variantsActionsLocal = variantServiceHelper
                        .getVariantBatchActions(variant, variantTypeList);
                variantsActions.addAll(variantsActionsLocal);
            }
        }

        // The knowledge-base action is removed for the whole batch if any one variant recorded the
        // experimental-control type. For example, with two variants where only one is an
        // experimental control, ADD_TO_VARIANT_KB is still dropped for both. The check compares
        // the enum's name string.
        if (variantTypeList
                .contains(VariantType.EXPR_CONTROL.name().toString())) {
            // Remove add to variant knowledge base if variant type is
            // Experimental control.
            variantsActions.remove(VariantsAction.ADD_TO_VARIANT_KB);
        }
        // The set is copied into a new list for the return type.
        return new ArrayList<VariantsAction>(variantsActions);
    }

    /**
     * {@inheritDoc}
     */
    @AuthorizeUser
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Comment addComment(Commentable commentable, Comment comment) {
        // The message is checked first, so a null or empty comment fails before any variant lookup
        // or stage check.
        validateComment(comment.getMessage());
        // If the helper finds no decision-support variant for the commentable, the whole block is
        // skipped. The caller then gets its own comment back, with no id set and nothing stored.
        CommentableVariantDetails dssVariantDetails = variantServiceHelper
                .getDssVariant(commentable);
        if (null != dssVariantDetails) {
            // A report in the published stage rejects the comment before anything is changed.
            validateContainerStageForComments(dssVariantDetails.getContainer());
            com.taldetec.ngs.decisionsupport.Variant dssVariant = dssVariantDetails
                    .getVariant();
            String variantId = dssVariantDetails.getVariantId();
            Variome dssVariome = dssVariantDetails.getVariome();

            // This selection list runs parallel to the comments list. One false entry is appended
            // below for the new comment, so both lists keep the same length.
            List<Boolean> selectionList = dssVariantDetails
                    .getUserDefinedCommentSelectionArray();

            logger.info("setting comment selection array to dssVariant");
            // Create comment object.
            String userId = Util.getRequestor().getId();
            String organizationId = Util.getCurrentUserOrgId();
            logger.info("Setting VKB to variome for organization id:"
                    + organizationId);

            // The comment methods pass null as the second argument, whereas findByCriteria passes
            // the organization's variome ids.
            VariantKnowledgeBase organizationVKB = variantServiceHelper
                    .getOrganizationVKB(organizationId, null);
            // The stored comments come back as serialized note strings. The new note string is
            // appended to this same list and then written back through setCommentArray.
            List comments = dssVariantDetails
                    .getUserDefinedComments(organizationVKB);
            // The new id is the variant id, a '#', then the count of comments already stored, or the
            // next higher number not already used by a stored comment. For example, variant "A1"
            // with 2 stored comments gets "A1#2". getVariantCommentable relies on this format to
            // recover the variant id.
            String commentId = getUnusedCommentId(variantId, comments);
            // The id is set on the incoming comment. It also becomes the id of the returned
            // comment, which is rebuilt from the note.
            comment.setId(commentId);
            logger.info("Comment id :" + commentId);

            // Creation and update fields start equal: the same user twice, and two timestamps
            // taken at the same moment.
            VariantNote note = new VariantNote(commentId,
                    comment.getMessage(), userId, userId, new Date(), new Date());
            // The note is stored as its toString form. Readers rebuild it with new
            // VariantNote(String), so the two must stay compatible.
            comments.add(note.toString());
            // The returned comment is the converted note, not the object the caller passed in.
            comment = DSEToServiceObject.getVariantComment(commentable, note);
            selectionList.add(false);

            logger.info("setting comment selection array to dssVariant");
            // The extended selection array is set on the variant before the try, so a failure
            // inside the try does not undo it.
            dssVariant.setCommentSelectionArray(selectionList);
            logger.info("Setting VKB to variome for organization id:"
                    + organizationId);
            // The VKB gets the message for this variant, then the variome gets the full comment
            // array, then the VKB is attached to the variome. Any exception here is logged and
            // rethrown as the ERROR_WHILE_SETTING_COMMENTS error-code exception.
            try {

                organizationVKB.setComments(dssVariant, comment.getMessage());
                dssVariome.setCommentArray(dssVariant, comments);
                dssVariome.setVKB(organizationVKB);
            } catch (Exception e) {
                logger.error(
                        "Error ocurred while setting comment array to dss variome",
                        e);
                throw Util
                        .getErrorCodeException(
                                EConstant.VariantCommentExceptions.ERROR_WHILE_SETTING_COMMENTS
                                        .getValue(), logger, e);
            }
            logger.info("dssVariant is saved in dssVariome");

        }
        return comment;
    }

    /**
     * Shared by add, update and delete: the container stage is compared, ignoring case, with the
     * report-published value, and a match throws the invalid-stage error-code exception.
     */
    private void validateContainerStageForComments(Container container) {
        // Check if container state is published, report not allowed to add
        // comments.
        if (container.getStage().equalsIgnoreCase(
                Constants.ContainerStage.REPORT_PUBLISHED.getValue())) {
            throw Util
                    .getErrorCodeException(
                            EConstant.AnalysisSpecificException.INVALID_CONTAINER_STAGE_FOR_CURRENT_OPERATION
                                    .getValue(), null, null);
        }
    }

    /**
     * Rejects a message that ValidationUtils treats as null or empty, using the
     * COMMENT_NULL_OR_EMPTY error code; addComment and updateComment both call it.
     */
    private void validateComment(String message) {
        if (ValidationUtils.isNullOrEmptyString(message)) {
            logger.error("Variant comment found is Null or Empty.");
            throw Util
                    .getErrorCodeException(
                            EConstant.VariantCommentExceptions.COMMENT_NULL_OR_EMPTY
                                    .getValue(), null, null);
        }
    }

    /**
     * Returns variantId + "#" + n for the smallest n, starting at the number of stored comments,
     * that no stored comment already uses as its id.
     */
    private String getUnusedCommentId(String variantId, List<String> comments) {
        // Counting starts at the number of stored comments, because after deletions the ids may
        // have gaps. For example, with stored ids A1#0 and A1#2 (A1#1 deleted), the size is 2,
        // A1#2 is taken, and A1#3 is returned.
        int number = comments.size();
        while (true) {
            String commentId = variantId + "#" + number;
            boolean isUsed = false;
            // Every stored string is parsed and compared; the loop does not stop early, and isUsed
            // only records whether any stored note has this id.
            for (String variantComment : comments) {
                if (commentId.equals(new VariantNote(variantComment).getId())) {
                    isUsed = true;
                }
            }
            if (!isUsed) {
                return commentId;
            }
            // Among the size+1 candidates starting at the list size, at most size can be taken, so
            // the loop returns after no more than size+1 tries.
            number++;
        }
    }

    /**
     * {@inheritDoc}
     */
    @AuthorizeUser
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Page<Comment> findAllForCommentable(Commentable commentable,
            Pageable pageable) {
        logger.info("Inside findAllForCommentable");
        String organizationId = Util.getCurrentUserOrgId();
        logger.info("Setting VKB to variome for organization id:"
                + organizationId);
        // The VKB is fetched once and shared by every getVariantComments call below, including the
        // per-container calls in the multi-analysis case.
        VariantKnowledgeBase organizationVKB = variantServiceHelper
                .getOrganizationVKB(organizationId, null);
        List<VariantComment> comments = new ArrayList<VariantComment>();
        // An AnalysesVariant comes from batch or multi-analysis views and needs its id rebuilt per
        // analysis. Any other commentable is used as given.
        if (commentable instanceof AnalysesVariant) {
            // For multi analyses or Batch.
            AnalysesVariant analysesVariant = (AnalysesVariant) commentable;
            Analyses analyses = analysesVariant.getAnalyses();
            Variant modelVariant = analysesVariant.getVariant();

            String variantId = modelVariant.getId();
            // An empty Analyses leaves comments empty, which gives an empty page with a total of
            // zero.
            if (analyses.size() > 0) {
                if (analyses.size() == 1) {
                    // Analyses to get comments from.
                    Analysis analysis = analyses.iterator().next();
                    // This is a plain substring test. If the variant id already contains the
                    // analysis id, it is used unchanged; otherwise the lookup id becomes
                    // analysisId$variantId, so analysis "X" with variant "v1" gives "X$v1".
                    if (variantId.contains(analysis.getId())) {
                        // Variant id already contains the analysis id.
                        Util.logVariantReivewInfo(logger,
                                "Found single analysis variant having analysis id in variant.");
                        // The caller's commentable has its id overwritten here and in the else
                        // branch, and the same object is later passed to every comment conversion.
                        commentable.setId(variantId);
                        comments = getVariantComments(commentable,
                                organizationVKB);
                    } else {
                        Util.logVariantReivewInfo(
                                logger,
                                "Found single analysis variant not having analysis id in variant. Requested detail from visualization.");
                        // Requested details for variant from visualization.
                        batchAnalysesServiceHelper.validate(analyses);
                        commentable.setId(analysis.getId() + "$" + variantId);
                        comments = getVariantComments(commentable,
                                organizationVKB);
                    }
                } else {
                    Util.logVariantReivewInfo(
                            logger,
                            "More than one analyses found. Requested details for visualization.");
                    // Requested details for multi analyses from visualization.
                    List<Container> containers = batchAnalysesServiceHelper
                            .validate(analyses);
                    // A null or empty container list leaves the comments empty rather than
                    // failing.
                    if (null != containers && !containers.isEmpty()) {
                        Util.logVariantReivewInfo(logger,
                                "Fetching comments from Multi analyeses.");
                        comments = new ArrayList<VariantComment>();
                        for (Container container : containers) {
                            AnalysesVariant containerAnalysesVariant = new AnalysesVariant();
                            Analyses containerAnalyses = new Analyses();
                            Analysis containerAnalysis = new Analysis();
                            containerAnalysis.setId(container.getId());
                            containerAnalyses.add(containerAnalysis);
                            containerAnalysesVariant.setVariant(modelVariant);
                            containerAnalysesVariant.setId(container.getId()
                                    + "$" + variantId);

                            List<VariantComment> containerVariantComments = getVariantComments(
                                    containerAnalysesVariant, organizationVKB);
                            comments.addAll(containerVariantComments);
                        }
                        Util.logVariantReivewInfo(logger,
                                "Fetched comments from Multi analyeses.");
                    }
                }
            }
        } else {
            // For single analysis.
            Util.logVariantReivewInfo(logger,
                    "Reqeusting details for single analysis details.");
            comments = getVariantComments(commentable, organizationVKB);
        }
        List<Comment> variantComments = new ArrayList<Comment>();
        // The total is taken before paging and passed to PageImpl, so page metadata reflects all
        // comments, not just this page.
        int totalComments = comments.size();
        logger.info("Total comments found : " + totalComments);

        if (totalComments > 0) {
            if (null != pageable) {
                int pageNumber = pageable.getPageNumber();
                int pageSize = pageable.getPageSize();
                // Page numbers start at zero. For example, page 2 with size 10 skips 20 comments,
                // so out of 25 comments only the last 5 are returned.
                int numberOfRecordsToSkip = pageNumber * pageSize;
                // If the skip point is at or beyond the total, the content stays empty but the
                // total is still reported.
                if (totalComments > numberOfRecordsToSkip) {
                    int counter = 0;
                    List<VariantComment> pageableComments = new ArrayList<VariantComment>();
                    // Comments before the skip point are dropped, and up to page size comments
                    // after it are kept for this page.
                    for (VariantComment comment : comments) {
                        if (counter < numberOfRecordsToSkip) {
                            logger.info("Skip commet ::" + counter);
                        } else if (pageableComments.size() < pageSize) {
                            pageableComments.add(comment);
                        }
                        counter++;
                    }

                    // Create variant comment object for page comments.
                    if (pageableComments.size() > 0) {
                        logger.info("Total comments for page :: "
                                + pageableComments.size());
                        for (VariantComment pageableComment : pageableComments) {
                            // Each raw string is parsed back into a note, and the container it was
                            // read from is attached. The conversion uses the requesting
                            // commentable, even for comments gathered from other containers.
                            VariantNote note = new VariantNote(
                                    pageableComment.getComment());
                            note.setContainer(pageableComment.getContainer());
                            Comment comment = DSEToServiceObject
                                    .getVariantComment(commentable, note);
                            variantComments.add(comment);
                        }
                    }
                }
            } else {
                // With no Pageable, every comment is converted in order and the page holds all of
                // them.
                logger.info("Pageable found NULL. Returning all variant comments.");
                // By pass the pagination.
                for (VariantComment comment : comments) {
                    logger.info("************** Comment is *************"
                            + comment.getComment());
                    VariantNote note = new VariantNote(comment.getComment());
                    note.setContainer(comment.getContainer());
                    Comment modelComment = DSEToServiceObject.getVariantComment(
                            commentable, note);
                    variantComments.add(modelComment);
                }
            }
        }

        Page<Comment> page = new PageImpl<Comment>(variantComments, pageable,
                totalComments);
        logger.info("Exit findAllForCommentable");
        return page;
    }

    /**
     * {@inheritDoc}
     */
    @AuthorizeUser
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void deleteComment(Comment comment) {
        logger.info("Inside deleteComment");
        // The variant is rebuilt from the part of the comment id before the first '#'. For
        // example, "A1#3" looks up variant "A1".
        Commentable commentable = getVariantCommentable(comment);
        CommentableVariantDetails dssVariantDetails = variantServiceHelper
                .getDssVariant(commentable);
        // If the variant is not found, the method returns quietly without deleting anything or
        // raising an error.
        if (null != dssVariantDetails) {
            // Validate container stage allowed to delete comment or not.
            validateContainerStageForComments(dssVariantDetails.getContainer());
            String organizationId = Util.getCurrentUserOrgId();
            logger.info("Setting VKB to variome for organization id:"
                    + organizationId);
            VariantKnowledgeBase organizationVKB = variantServiceHelper
                    .getOrganizationVKB(organizationId, null);
            List<String> comments = dssVariantDetails
                    .getUserDefinedComments(organizationVKB);

            List<String> updatedCommentList = new ArrayList<String>();
            List<Boolean> updatedSelectionList = new ArrayList<Boolean>();

            // A variant with no stored comments raises NO_COMMENTS_FOUND before any id matching.
            if (comments.size() <= 0) {
                logger.error("No comments found in Variants.");
                throw Util
                        .getErrorCodeException(
                                EConstant.VariantCommentExceptions.NO_COMMENTS_FOUND
                                        .getValue(), null, null);
            }

            // Delete comment now.
            boolean isToBeDeletedFound = false;
            // Every stored string whose parsed id differs is kept; each string matching the id is
            // left out, which removes it.
            for (String variantComment : comments) {
                VariantNote note = new VariantNote(variantComment);
                if (comment.getId().equals(note.getId())) {
                    isToBeDeletedFound = true;
                    /*
                     * Skip adding selection and comment to delete so that
                     * comment is removed.
                     */
                    continue;
                }
                updatedCommentList.add(variantComment);
                updatedSelectionList.add(false);
            }
            // If no stored id matched, the error-code exception is raised and nothing is written
            // back.
            if (!isToBeDeletedFound) {
                logger.error("No comment found to delete in Variants for Id ::"
                        + comment.getId());
                throw Util
                        .getErrorCodeException(
                                EConstant.VariantCommentExceptions.NO_COMMENTS_FOUND_FOR_ID
                                        .getValue(), null, null);
            }
            // Set the updated comments.
            dssVariantDetails.setUserDefinedComments(updatedCommentList,
                    organizationVKB);

        }
        logger.info("Exit deleteComment");
    }

    /**
     * {@inheritDoc}
     */
    @AuthorizeUser
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Comment updateComment(Comment comment) {
        logger.info("Inside updateComment");
        // The variant id is derived before the message is validated, so a comment with a null id
        // fails with IllegalArgumentException even if its message is empty.
        Commentable commentable = getVariantCommentable(comment);
        validateComment(comment.getMessage());
        CommentableVariantDetails dssVariantDetails = variantServiceHelper
                .getDssVariant(commentable);

        // Stays null when the variant is not found, and the caller then gets null back.
        Comment updatedComment = null;
        if (null != dssVariantDetails) {
            // Validate container stage allowed to update comment or not.
            validateContainerStageForComments(dssVariantDetails.getContainer());
            String organizationId = Util.getCurrentUserOrgId();
            logger.info("Setting VKB to variome for organization id:"
                    + organizationId);
            VariantKnowledgeBase organizationVKB = variantServiceHelper
                    .getOrganizationVKB(organizationId, null);
            List<String> comments = dssVariantDetails
                    .getUserDefinedComments(organizationVKB);

            List<String> updatedCommentList = new ArrayList<String>();
            List<Boolean> updatedSelectionList = new ArrayList<Boolean>();

            if (comments.size() <= 0) {
                logger.error("No comments found in Variants while updating.");
                throw Util
                        .getErrorCodeException(
                                EConstant.VariantCommentExceptions.NO_COMMENTS_FOUND
                                        .getValue(), null, null);
            }

            // Get the comment to update.
            boolean isToBeUpdatedFound = false;
            // A matching string is replaced by the re-serialized note with the new message, update
            // time and updater. Creation fields are kept from the parsed note, and all other
            // strings pass through unchanged.
            for (String variantComment : comments) {
                VariantNote note = new VariantNote(variantComment);
                if (comment.getId().equals(note.getId())) {
                    logger.info("Updatign comment "
                            + comment.getId()
                            + " with message "
                            + comment.getMessage());
                    isToBeUpdatedFound = true;
                    // Found the comment to update.
                    // Update Date fields also.
                    note.setMessage(comment.getMessage());
                    note.setUpdatedOn(new Date());
                    note.setUpdatedByUserId(Util.getRequestor().getId());
                    updatedCommentList.add(note.toString());
                    updatedSelectionList.add(false);
                    // Set Updated Comment for return.
                    updatedComment = DSEToServiceObject.getVariantComment(
                            commentable, note);
                    continue;
                }
                updatedCommentList.add(variantComment);
                updatedSelectionList.add(false);
            }
            // No matching id raises NO_COMMENTS_FOUND_FOR_ID, and the stored comments are left
            // unchanged.
            if (!isToBeUpdatedFound) {
                logger.error("No comment found to update in Variants for Id ::"
                        + comment.getId());
                throw Util
                        .getErrorCodeException(
                                EConstant.VariantCommentExceptions.NO_COMMENTS_FOUND_FOR_ID
                                        .getValue(), null, null);
            }
            // Set the updated comments.
            dssVariantDetails.setUserDefinedComments(updatedCommentList,
                    organizationVKB);
        }
        logger.info("Exit deleteComment");
        return updatedComment;
    }

    /**
     * Inverse of the id format built in addComment: only the variant id is recovered, into a bare
     * Variant. A comment id without '#' yields the whole id, and a null id throws
     * IllegalArgumentException.
     */
    private Commentable getVariantCommentable(Comment comment) {
        if (null != comment.getId()) {
            String commentId = comment.getId();
            logger.info("coment id passed ===" + commentId);
            String[] fieldArray = commentId.split("#");
            Variant variant = new Variant();
            variant.setId(fieldArray[0]);
            return variant;
        }
        throw new IllegalArgumentException("Comment Id NULL");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @AuthorizeUser
    public BatchVariantsResult save(Variants object) {
        throw new NotYetImplementedException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @AuthorizeUser
    public BatchVariantsResult delete(Variants objectsWithIds) {
        throw new NotYetImplementedException();
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Variant addToMyVariantsList(Variant variant, MyVariantsState status) {
        // Delegates the single-variant form to the helper and returns the variant the helper
        // returns.
        return variantServiceHelper.addtoMylist(variant, status);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Variants addToMyVariantsList(Variants variants, MyVariantsState status) {

        // Each variant is replaced by the helper's result. The caller's Variants object is then
        // cleared and refilled, so it ends up holding the updated variants in iteration order and
        // is also the returned value.
        List<Variant> updatedVariants = new ArrayList<Variant>();
        for (Variant variant : variants) {
            variant = variantServiceHelper.addtoMylist(variant, status);
            // Add the updated variant back to the returned collection.
            updatedVariants.add(variant);
        }
        variants.clear();
        variants.addAll(updatedVariants);
        return variants;
    }

    /**
     * {@inheritDoc}
     */
    public Variant removeFromMyVariantsList(Variant variant) {
        throw new NotYetImplementedException();
    }

    /**
     * {@inheritDoc}
     */
    public Variants removeFromMyVariantsList(Variants variants) {
        throw new NotYetImplementedException();
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public TaqManOrderLaunchInfo getTaqManOrderLaunchInfo(Variants variants) {
        TaqManOrderLaunchInfo taqManOrderLaunchInfo = new TaqManOrderLaunchInfo();
        // A null or empty collection raises the NULL_OR_EMPTY_VARIANTS_ID error code. Otherwise
        // the launch URI comes from the helper for this order-launch key, and the URL variables
        // are built from the variants.
        if (variants == null || variants.isEmpty()) {
            throw Util.getErrorCodeException(
                    EConstant.VariantCommentExceptions.NULL_OR_EMPTY_VARIANTS_ID
                            .getValue(), null, null);
        } else {
            URI uri = variantServiceHelper
                    .getOrderLaunchInfoURI(Constants.OrderLaunchInfo.TAQ_MAN_ORDER_LAUNCH_INFO);
            Map<String, String> urlVariables = variantServiceHelper
                    .getTaqManOrderURLVariables(variants);
            logger.info("URI of TaqMan : " + uri);
            logger.info("URL Variables of TaqMan : " + urlVariables);
            taqManOrderLaunchInfo.setLaunchUri(uri);
            taqManOrderLaunchInfo.setUrlVariables(urlVariables);
        }

        return taqManOrderLaunchInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public CapillaryElectrophoresisOrderLaunchInfo getCEOrderLaunchInfo(
            Variants variants) {
        CapillaryElectrophoresisOrderLaunchInfo capillaryElectrophoresisOrderLaunchInfo = new CapillaryElectrophoresisOrderLaunchInfo();
        // Same flow as the method above, but with the capillary electrophoresis launch key and the
        // helper's CE variable builder.
        if (variants == null || variants.isEmpty()) {
            throw Util.getErrorCodeException(
                    EConstant.VariantCommentExceptions.NULL_OR_EMPTY_VARIANTS_ID
                            .getValue(), null, null);
        } else {
            URI uri = variantServiceHelper
                    .getOrderLaunchInfoURI(Constants.OrderLaunchInfo.CAPILLARY_ELECTROPHORESIS_ORDER_LAUNCH_INFO);
            Map<String, String> urlVariables = variantServiceHelper
                    .getCEURLVariables(variants);
            logger.info("URI of TaqMan : " + uri);
            logger.info("URL Variables of TaqMan : " + urlVariables);
            capillaryElectrophoresisOrderLaunchInfo.setLaunchUri(uri);
            capillaryElectrophoresisOrderLaunchInfo.setUrlVariables(urlVariables);
        }
        return capillaryElectrophoresisOrderLaunchInfo;
    }

    @AuthorizeUser
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public VariantDetail getDetails(Analyses analyses, Variant variant) {
        Util.logInfo(logger, "getDetails started");
        // Unlike the single-Analysis overload, this one sets the build root before delegating.
        Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
        return variantServiceHelper.getDetails(analyses, variant);
    }

    /**
     * Returns an empty list when the variant is not found or has no stored comments. Each stored
     * string is paired with the container of the looked-up variant, which lets the multi-analysis
     * case tell containers apart.
     */
    private List<VariantComment> getVariantComments(Commentable commentable,
            VariantKnowledgeBase organizationVKB) {
        List<VariantComment> comments = new ArrayList<VariantComment>();
        CommentableVariantDetails dssVariantDetails = variantServiceHelper
                .getDssVariant(commentable);
        if (null != dssVariantDetails) {
            List<String> variantComments = dssVariantDetails
                    .getUserDefinedComments(organizationVKB);
            if (null != variantComments && !variantComments.isEmpty()) {
                for (String variantComment : variantComments) {
                    VariantComment comment = new VariantComment(variantComment,
                            dssVariantDetails.getContainer());
                    comments.add(comment);
                }
            }
        }
        return comments;
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public Page<MyVariant> findByCriteria(MyVariantSearchCriteria criteria,
            final Pageable pageable) {

        // Everything runs inside the try, so any exception, including an error from search-text
        // validation, reaches the caller as the FATAL_ERROR error-code exception.
        try {
            Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
            Filter searchFilter = null;
            MyVariantsState myVariantsState = null;
            // With null criteria, both the filter and the state stay null and go to the helper as
            // is.
            if (null != criteria) {
                String searchText = criteria.getSearchText();
                // Text is validated only when present, but getSearchFilter is called either way,
                // including with null text.
                if (null != searchText) {
                    variantServiceHelper.validateSearchText(searchText);
                }
                searchFilter = variomeSearchWrapper.getSearchFilter(searchText);
                myVariantsState = criteria.getMyVariantsState();
            }

            String organizationId = utilWrapper.getCurrentUserOrgId();
            // The search is limited to the organization's variome ids, which are passed to the VKB
            // lookup, unlike the comment methods, which pass null.
            List<String> variomeIds = variantServiceHelper
                    .getVariomeIds(organizationId);
            VariantKnowledgeBase vkb = variantServiceHelper
                    .getOrganizationVKB(organizationId, variomeIds);

            Page<MyVariant> page = variantServiceHelper.getMyVariantPage(vkb,
                    searchFilter, myVariantsState, pageable);
            return page;
        } catch (Exception ex) {
            throw Util
                    .getErrorCodeException(
                            EConstant.GenericCodeExcpetion.FATAL_ERROR
                                    .getValue(), logger, ex);
        }
    }

}

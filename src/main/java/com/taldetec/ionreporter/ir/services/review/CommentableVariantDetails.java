package com.taldetec.ionreporter.ir.services.review;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.Container;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Details about a commentable variant which includes the variantId, variant
 * object and variome object for which comments are to be attached
 */
public class CommentableVariantDetails {

	/**
	 * variantId is kept apart from variant and is never checked against it or derived from it.
	 */
	private String variantId = null;
	private Variant variant = null;
	private Variome variome = null;

	/**
	 * The constructor never sets the container, so it stays null until setContainer is called.
	 */
	private Container container = null;

	private static final Logger logger = Logger.getLogger(CommentableVariantDetails.class);

	public CommentableVariantDetails() {
	}

	public CommentableVariantDetails(String variantId, Variant variant, Variome variome) {
		this.variantId = variantId;
		this.variant = variant;
		this.variome = variome;
	}

	/**
	 * @return the variantId
	 */
	public String getVariantId() {
		return variantId;
	}

	/**
	 * @param variantId
	 *            the variantId to set
	 */
	public void setVariantId(String variantId) {
		this.variantId = variantId;
	}

	/**
	 * @return the variant
	 */
	public Variant getVariant() {
		return variant;
	}

	/**
	 * @param variant
	 *            the variant to set
	 */
	public void setVariant(Variant variant) {
		this.variant = variant;
	}

	/**
	 * @return the variome
	 */
	public Variome getVariome() {
		return variome;
	}

	/**
	 * @param variome
	 *            the variome to set
	 */
	public void setVariome(Variome variome) {
		this.variome = variome;
	}

	/**
	 * @return the container
	 */
	public Container getContainer() {
		return container;
	}

	/**
	 * @param container
	 *            the container to set
	 */
	public void setContainer(Container container) {
		this.container = container;
	}

	/**
	 * Fetch user defined comments from the VKB
	 * 
	 * @param vkb
	 * @return the comments, or null if there is no variant or they could not be read
	 */
	public List<String> getUserDefinedComments(VariantKnowledgeBase vkb) {
		// Stays null when there is no variant or the read throws; callers must handle null as well
		// as an empty list.
		List<String> userComments = null;
		if (variant != null) {
			try {
				// The knowledge base is set on the variome before each read, so the read uses the
				// vkb passed to this call.
				variome.setVKB(vkb);
				userComments = variome.getCommentArray(variant);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return userComments;
	}

	/**
	 * populate user comments in the VKB
	 * 
	 * @param comments
	 * @param vkb
	 */
	public void setUserDefinedComments(List<String> comments, VariantKnowledgeBase vkb) {
		if (null != variant && null != variome) {
			try {
				// As in the read, the vkb is set before the write so the write goes to the
				// knowledge base passed in.
				variome.setVKB(vkb);
				variome.setCommentArray(variant, comments);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				throw Util.getErrorCodeException(
						EConstant.VariantCommentExceptions.ERROR_WHILE_SETTING_COMMENTS.getValue(), logger, e);
			}
			// save is outside the try; it runs only when setCommentArray did not throw.
			variome.save(variant);
		}
	}

	/**
	 * Never returns null: a missing variant or a missing selection array both give a new empty
	 * list.
	 */
	public List<Boolean> getUserDefinedCommentSelectionArray() {
		List<Boolean> userSelectionList = null;
		if (null != variant) {
			userSelectionList = variant.getCommentSelectionArray();
		}

		if (null == userSelectionList) {
			userSelectionList = new ArrayList<Boolean>();
		}
		return userSelectionList;
	}

}

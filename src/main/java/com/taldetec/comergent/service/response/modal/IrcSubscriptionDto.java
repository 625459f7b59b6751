/*
 * Gson-mapped eligibility data with a list of product details. The eligibility flag is stored as
 * the string "Y" or "N" but exposed as a Boolean.
 */
package com.taldetec.comergent.service.response.modal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IrcSubscriptionDto {

	@SerializedName( "eligibilityFlag" )
	private String eligibilityFlag;

	@SerializedName( "productDetails" )
	private List<ProductDetail> productDetails;

	public Boolean isEligible() {

		// True only for "Y" in any case; a null, "N" or any other flag gives false.
		if ( "Y".equalsIgnoreCase( eligibilityFlag ) ) {
			return true;
		} 

		return false;
	}

	public void setEligible( Boolean eligible ) {
		// A null argument throws NullPointerException when it is unboxed.
		if ( eligible ) {
			eligibilityFlag = "Y";
		} else {
			eligibilityFlag = "N";
		}
	}

	public List<ProductDetail> getProductDetails() {

		return productDetails;
	}

	public void setProductDetails( List<ProductDetail> productDetails ) {

		this.productDetails = productDetails;
	}

}

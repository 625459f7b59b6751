package com.taldetec.comergent.service.response.modal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the billing server's available subscription count: one product detail per SKU asked
 * for. Null when the reply has no product details.
 */
public class AvailableSubscriptionCount {

	@SerializedName( "productDetails" )
	private List<ProductDetail> productDetails;

	public List<ProductDetail> getProductDetails() {

		return productDetails;
	}

	public void setProductDetails( List<ProductDetail> productDetails ) {

		this.productDetails = productDetails;
	}

}

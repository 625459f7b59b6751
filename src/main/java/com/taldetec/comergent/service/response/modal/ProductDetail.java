package com.taldetec.comergent.service.response.modal;

import com.google.gson.annotations.SerializedName;

/**
 * Price and available quantity of one product (SKU) in a subscription reply of the billing server.
 * A value missing from the reply stays null.
 */
public class ProductDetail {

	@SerializedName( "sku" )
	private String sku;

	@SerializedName( "availableQuantity" )
	private Long availableQuantity;

	@SerializedName( "price" )
	private Double price;

	@SerializedName( "currencyCode" )
	private String currencyCode;

	public String getSku() {

		return sku;
	}

	public void setSku( String sku ) {

		this.sku = sku;
	}

	public Long getAvailableQuantity() {

		return availableQuantity;
	}

	public void setAvailableQuantity( Long availableQuantity ) {

		this.availableQuantity = availableQuantity;
	}

	public Double getPrice() {

		return price;
	}

	public void setPrice( Double price ) {

		this.price = price;
	}

	public String getCurrencyCode() {

		return currencyCode;
	}

	public void setCurrencyCode( String currencyCode ) {

		this.currencyCode = currencyCode;
	}

}

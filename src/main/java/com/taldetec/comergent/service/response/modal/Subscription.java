package com.taldetec.comergent.service.response.modal;

import com.google.gson.annotations.SerializedName;

public class Subscription {

	/**
	 * The nested eligibility data arrives under the key "ircSubscriptionDto", not "dto".
	 */
	@SerializedName( "ircSubscriptionDto" )
	private IrcSubscriptionDto dto;

	@SerializedName( "messageId" )
	private String MessageId;

	@SerializedName( "responseMessage" )
	private String ResponseMessage;

	@SerializedName( "responseCode" )
	private String ResponseCode;

	/**
	 * @return the dto
	 */
	public IrcSubscriptionDto getDto() {

		return dto;
	}

	/**
	 * @param dto the dto to set
	 */
	public void setDto( IrcSubscriptionDto dto ) {

		this.dto = dto;
	}

	/**
	 * @return the messageId
	 */
	public String getMessageId() {

		return MessageId;
	}

	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId( String messageId ) {

		MessageId = messageId;
	}

	/**
	 * @return the responseMessage
	 */
	public String getResponseMessage() {

		return ResponseMessage;
	}

	/**
	 * @param responseMessage the responseMessage to set
	 */
	public void setResponseMessage( String responseMessage ) {

		ResponseMessage = responseMessage;
	}

	/**
	 * @return the responseCode
	 */
	public String getResponseCode() {

		return ResponseCode;
	}

	/**
	 * @param responseCode the responseCode to set
	 */
	public void setResponseCode( String responseCode ) {

		ResponseCode = responseCode;
	}
}

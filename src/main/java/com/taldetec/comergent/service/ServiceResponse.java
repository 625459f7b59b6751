package com.taldetec.comergent.service;

/**
 * One entry of a billing server reply: its response code (100 is success) and message.
 */
public class ServiceResponse {

	private int responsecode;

	private String responseMessage;

	public int getResponsecode() {
		return responsecode;
	}

	public void setResponsecode(int responsecode) {
		this.responsecode = responsecode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	@Override
	public String toString() {
		return "ServiceResponse [responsecode=" + responsecode + ", responseMessage="
				+ responseMessage + "]";
	}
}

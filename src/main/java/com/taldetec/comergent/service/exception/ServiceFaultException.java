/*
 * An unchecked exception carrying the three parts of a SOAP fault: the fault code, the fault
 * string and the exception-trace text from the fault detail. The client's fault check throws it,
 * and because it is unchecked it passes through callUserAuthenticateService even though that
 * method only declares SOAPException.
 */
package com.taldetec.comergent.service.exception;

public class ServiceFaultException extends RuntimeException{

	private static final long serialVersionUID = 1L;
	
	private String faultCode;
	private String faultString;
	private String faultException;
	
	
	
	public ServiceFaultException(String faultCode, String faultString, String faultException) {
		// No message is passed on, so getMessage returns null and the fault details are available
		// only through the getters or toString.
		super();
		this.faultCode = faultCode;
		this.faultString = faultString;
		this.faultException = faultException;
	}
	public String getFaultCode() {
		return faultCode;
	}
	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}
	public String getFaultString() {
		return faultString;
	}
	public void setFaultString(String faultString) {
		this.faultString = faultString;
	}
	public String getFaultException() {
		return faultException;
	}
	public void setFaultException(String faultException) {
		this.faultException = faultException;
	}
	
	@Override
	public String toString() {
		return "ServiceFaultException [\n   faultCode=" + faultCode + ",\n   faultString=" + faultString + ",\n   faultException=" + faultException + "\n]";
	}
}

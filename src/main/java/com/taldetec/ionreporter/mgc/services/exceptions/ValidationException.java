package com.taldetec.ionreporter.mgc.services.exceptions;

import com.taldetec.ionreporter.mgc.services.model.ServiceModel;

import org.springframework.validation.Errors;

/**
 * Wraps the validation {@link Errors} of a model
 */
public class ValidationException extends ServiceException {
	
	private ServiceModel model;
	private Errors errors;
	
	/**
	 * Both references are stored as given, neither copied nor null-checked. Super is called with
	 * no arguments.
	 */
	public ValidationException(ServiceModel model, Errors errors) {
	    this.model = model;
	    this.errors = errors;
    }

    /**
	 * Get the model validated
	 */
	public ServiceModel getModel() {
		return this.model;
	}
	
	/**
	 * Get the errors passed to this exception.
	 */
	public Errors getErrors() {
		return this.errors;
	}

	
}

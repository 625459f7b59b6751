/*
 * Static helpers run a Call and return what it was refused with. A Call that returns normally ends
 * in an AssertionError. Other exceptions pass through, since both methods declare throws
 * Exception. Call lets the checked exceptions of service methods be thrown from a lambda, which
 * Runnable does not.
 */
package com.taldetec.ionreporter.ir.services.impl;

import java.util.Set;
import java.util.TreeSet;

import org.springframework.validation.ObjectError;

import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;

/** What a service refused a call with: its error code, or the codes of its validation errors. */
final class Refusals {

	interface Call {
		void run() throws Exception;
	}

	private Refusals() {
	}

	static String errorCode(Call call) throws Exception {
		try {
			call.run();
		} catch (ErrorCodeException e) {
			return e.getErrorCode().getErrorCode();
		}
		throw new AssertionError("the call was not refused");
	}

	/**
	 * The TreeSet keeps each code once, in sorted order, so two errors with the same code count as
	 * one and the set prints the same way on every run.
	 */
	static Set<String> validationCodes(Call call) throws Exception {
		try {
			call.run();
		} catch (ValidationException e) {
			Set<String> codes = new TreeSet<String>();
			for (ObjectError error : e.getErrors().getAllErrors()) {
				codes.add(error.getCode());
			}
			return codes;
		}
		throw new AssertionError("the call was not refused");
	}
}

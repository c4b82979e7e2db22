/*
 * Checked exception for API failures, created empty, from a message, or wrapping a cause.
 */
package com.garvonor.data;

@SuppressWarnings("serial")
public class ApiException extends Exception {

	public ApiException() {
		super();
	}

	public ApiException(String detailMessage) {
		super(detailMessage);
	}

	public ApiException(Throwable throwable) {
		super(throwable);
	}

}

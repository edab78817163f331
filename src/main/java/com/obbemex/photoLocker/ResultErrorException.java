/*
 * Checked exception thrown by login code such as getRecoveryEmail, with message, cause and
 * no-argument constructors.
 */
package com.obbemex.photoLocker;

public class ResultErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResultErrorException() {
		super();
	}

	public ResultErrorException(String detailMessage) {
		super(detailMessage);
	}

	public ResultErrorException(Throwable throwable) {
		super(throwable);
	}

}

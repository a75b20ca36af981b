/*
 * Exception that carries an integer error code along with the usual message and cause. Every
 * constructor that takes no code sets it to -1, so -1 means no code was given. The code can still
 * be read or replaced after construction through getErrorCode and setErrorCode.
 */
package com.dorvofen.core.exceptions;

/**
 * PwException encapsulates an error message along with
 * the error that originated from the underlying Dorvofen operation.
 * 
 */
public class PwException extends Exception {

    private static final long serialVersionUID = 1L;
	private int errorCode;

	public PwException() {
		errorCode = -1;
	}

	public PwException(int errorCode) {
		this.errorCode = errorCode;
	}

	public PwException(String detailMessage) {
		super(detailMessage);
		errorCode = -1;
	}

	public PwException(String detailMessage, int errorCode) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public PwException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		errorCode = -1;
	}

	public PwException(String detailMessage, Throwable throwable, int errorCode) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	public PwException(Throwable throwable) {
		super(throwable);
		errorCode = -1;
	}

	public PwException(Throwable throwable, int errorCode) {
		super(throwable);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}

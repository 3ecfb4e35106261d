package com.vellelio.beepay;

/**
 * Exception: Any action that provokes an exception will fail to continue
 */

public class BeePayException extends RuntimeException {

	private static final long serialVersionUID = 10000L;

	public BeePayException() {
		super();
	}

	public BeePayException(String message) {
		super(message);
	}

	public BeePayException(String message, Throwable cause) {
		super(message, cause);
	}

	public BeePayException(Throwable cause) {
		super(cause);
	}
}

// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	/** code is the HTTP status of the answer, or 0 when no answer came (connection failure). */
	public HttpException(int code, String message) {
		super(message);
		this.exceptionCode = code;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}

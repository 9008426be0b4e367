// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: a successful answer.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/** The body as text for send, the written file for download. */
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}

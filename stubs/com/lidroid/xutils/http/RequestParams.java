// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: the body fields of a request.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** A file part of a multipart body. */
	public static class StreamPart {
		public final InputStream stream;
		public final long length;
		public final String fileName;
		public final String mimeType;

		StreamPart(InputStream stream, long length, String fileName, String mimeType) {
			this.stream = stream;
			this.length = length;
			this.fileName = fileName;
			this.mimeType = mimeType;
		}
	}

	/** Each entry is {name, String value or StreamPart}, in the order added. */
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		for (NameValuePair pair : nameValuePairs) {
			addBodyParameter(pair.getName(), pair.getValue());
		}
	}

	public void addBodyParameter(String name, InputStream stream, long length, String fileName, String mimeType) {
		bodyParams.add(new Object[] { name, new StreamPart(stream, length, fileName, mimeType) });
	}

	public List<Object[]> getBodyParams() {
		return bodyParams;
	}

	/** True when a file part is present, so the body goes as multipart/form-data. */
	public boolean isMultipart() {
		for (Object[] p : bodyParams) {
			if (p[1] instanceof StreamPart) {
				return true;
			}
		}
		return false;
	}
}

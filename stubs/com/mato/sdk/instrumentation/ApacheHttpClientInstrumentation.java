// Stand-in for the mato SDK's Apache HttpClient instrumentation (com.mato.sdk.instrumentation): makes the
// wrapped call.
package com.mato.sdk.instrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class ApacheHttpClientInstrumentation {

	public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
		return client.execute(request);
	}
}

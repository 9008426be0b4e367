// Stand-in for the mato SDK's URLConnection instrumentation (com.mato.sdk.instrumentation): makes the wrapped call.
package com.mato.sdk.instrumentation;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class HttpInstrumentation {

	public static URLConnection openConnection(URL url) throws IOException {
		return url.openConnection();
	}
}

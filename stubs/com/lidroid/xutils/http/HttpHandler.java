// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: one request over HttpURLConnection,
// run on a background thread, its callbacks posted to the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable {
	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	/** GET url -> {body, expiry time in ms}, shared by every HttpUtils. */
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();
	private static final int TIMEOUT = 15000;

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private final String target;
	private final boolean autoResume, autoRename;
	private final String charset;
	private final long cacheExpiry;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** A text request when target is null, else a download into target. */
	public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack, String target,
			boolean autoResume, boolean autoRename, String charset, long cacheExpiry) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.charset = charset;
		this.cacheExpiry = cacheExpiry;
	}

	public State getState() {
		return state;
	}

	/** Stops the request: onCancelled follows and no other callback. A finished request is left as it is. */
	public void cancel() {
		if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
			return;
		}
		cancelled = true;
		state = State.CANCELLED;
		post(State.CANCELLED, new Runnable() {
			public void run() {
				callBack.onCancelled();
			}
		}, true);
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	private void post(final State newState, final Runnable call, final boolean always) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (always || !cancelled) {
					state = newState;
					if (callBack != null) {
						call.run();
					}
				}
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (cancelled) {
			return;
		}
		post(State.STARTED, new Runnable() {
			public void run() {
				callBack.onStart();
			}
		}, false);
		try {
			final ResponseInfo<T> info = (ResponseInfo<T>) (target == null ? text() : download());
			post(State.SUCCESS, new Runnable() {
				public void run() {
					callBack.onSuccess(info);
				}
			}, false);
		} catch (Exception e) {
			final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(0, e.toString());
			post(State.FAILURE, new Runnable() {
				public void run() {
					callBack.onFailure(error, error.getMessage());
				}
			}, false);
		} finally {
			connection = null;
		}
	}

	private HttpURLConnection open(String address) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		connection = c;
		return c;
	}

	/** The status when it is 2xx, else an HttpException carrying it. */
	private int check(HttpURLConnection c) throws IOException, HttpException {
		int code = c.getResponseCode();
		if (code < 200 || code >= 300) {
			// The message joins the code and the reason phrase, as in "404 Not Found", while
			// xUtils 2 passes the reason phrase alone.
			throw new HttpException(code, code + " " + c.getResponseMessage());
		}
		return code;
	}

	private ResponseInfo<String> text() throws IOException, HttpException {
		boolean cacheable = method == HttpMethod.GET && cacheExpiry > 0;
		synchronized (CACHE) {
			Object[] hit = CACHE.get(url);
			if (cacheable && hit != null && (Long) hit[1] > System.currentTimeMillis()) {
				return new ResponseInfo<String>((String) hit[0], 200);
			}
		}
		HttpURLConnection c = open(url);
		c.setRequestMethod(method.name());
		if (method != HttpMethod.GET) {
			c.setDoOutput(true);
			writeBody(c);
		}
		int code = check(c);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(c.getInputStream(), body, -1, 0);
		String result = body.toString(charset);
		if (cacheable) {
			synchronized (CACHE) {
				CACHE.put(url, new Object[] { result, System.currentTimeMillis() + cacheExpiry });
			}
		}
		return new ResponseInfo<String>(result, code);
	}

	/** application/x-www-form-urlencoded UTF-8, or multipart/form-data when a file part is present. */
	private void writeBody(HttpURLConnection c) throws IOException {
		// Upload progress is never reported, because the body copies run with total -1. xUtils 2
		// reports multipart uploads through onLoading with isUploading true.
		if (params == null || !params.isMultipart()) {
			StringBuilder form = new StringBuilder();
			for (Object[] p : params == null ? new java.util.ArrayList<Object[]>() : params.getBodyParams()) {
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
						.append(p[1] == null ? "" : URLEncoder.encode((String) p[1], "UTF-8"));
			}
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----xutils" + System.nanoTime();
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		for (Object[] p : params.getBodyParams()) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(p[0]).append('"');
			if (p[1] instanceof RequestParams.StreamPart) {
				RequestParams.StreamPart part = (RequestParams.StreamPart) p[1];
				head.append("; filename=\"").append(part.fileName).append("\"\r\nContent-Type: ")
						.append(part.mimeType == null ? "application/octet-stream" : part.mimeType).append("\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				copy(part.stream, out, -1, 0);
				part.stream.close();
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(p[1] == null ? "" : p[1]);
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Writes the body to target. With autoResume and a partial file, asks for the rest (Range) and appends
	 * when the server answers 206, else rewrites the file; 416 means the file is already whole.
	 */
	private ResponseInfo<File> download() throws IOException, HttpException {
		File file = new File(target);
		long have = autoResume && file.exists() ? file.length() : 0;
		HttpURLConnection c = open(url);
		if (have > 0) {
			c.setRequestProperty("Range", "bytes=" + have + "-");
		}
		if (have > 0 && c.getResponseCode() == 416) {
			return new ResponseInfo<File>(file, 416);
		}
		int code = check(c);
		if (code != 206) {
			have = 0;
		}
		long length = c.getContentLengthLong();
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file, have > 0);
		try {
			copy(c.getInputStream(), out, length < 0 ? -1 : have + length, have);
		} finally {
			out.close();
		}
		Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(String.valueOf(c.getHeaderField("Content-Disposition")));
		if (autoRename && m.find()) {
			File renamed = new File(file.getParentFile(), new File(m.group(1)).getName());
			if (file.renameTo(renamed)) {
				file = renamed;
			}
		}
		return new ResponseInfo<File>(file, code);
	}

	/** Copies in to out; with total >= 0 reports progress through onLoading at most every 300 ms and at the end. */
	private void copy(InputStream in, OutputStream out, final long total, long current) throws IOException {
		byte[] buffer = new byte[8192];
		long last = 0;
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				if (cancelled) {
					throw new IOException("cancelled");
				}
				out.write(buffer, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				// Progress goes out at a fixed gap of 300 ms. xUtils 2 uses the callback's rate,
				// 1000 ms unless set, which this stub never reads.
				if (total >= 0 && (now - last >= 300 || current == total)) {
					last = now;
					final long done = current;
					post(State.LOADING, new Runnable() {
						public void run() {
							callBack.onLoading(total, done, false);
						}
					}, false);
				}
			}
		} finally {
			in.close();
		}
	}
}

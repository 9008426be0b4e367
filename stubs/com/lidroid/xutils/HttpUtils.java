// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: asynchronous HTTP over HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
	/** Cache expiry given to new instances; 0 = GET answers are not cached. */
	private static long defaultCacheExpiry = 0;
	private long currentCacheExpiry = defaultCacheExpiry;
	private String charset = "UTF-8";
	private ThreadPoolExecutor pool = newPool(3);

	private static ThreadPoolExecutor newPool(int size) {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "HttpUtils");
						t.setDaemon(true);
						return t;
					}
				});
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	/** A GET of the same URL within expiry ms of a fetched one is answered from memory. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentCacheExpiry = expiry;
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		defaultCacheExpiry = expiry;
		return this;
	}

	/** How many of this instance's requests run at once. */
	public HttpUtils configRequestThreadPoolSize(int size) {
		pool = newPool(Math.max(1, size));
		return this;
	}

	public HttpUtils configResponseTextCharset(String charset) {
		this.charset = charset;
		return this;
	}

	public HttpHandler<String> send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	/** The body comes to onSuccess as text; a non-2xx status goes to onFailure with that code. */
	public HttpHandler<String> send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		HttpHandler<String> handler = new HttpHandler<String>(method, url, params, callBack, null, false, false, charset,
				currentCacheExpiry);
		pool.execute(handler);
		return handler;
	}

	/** GETs url into the file target; onSuccess gets the file. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(HttpMethod.GET, url, null, callBack, target, autoResume, autoRename,
				charset, 0);
		pool.execute(handler);
		return handler;
	}
}

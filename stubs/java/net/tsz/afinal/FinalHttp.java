/*
 * Stand-in for the outside afinal library's HTTP client, written from the app's callers
 * (CommonHttpRequest, CommonRequest.download). It hands on to Apache HttpClient 4.5: requests run
 * on a background thread and every callback arrives on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Header> headers = new ArrayList<Header>();
	private int timeout = 30000;
	private int retryCount = 3;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	/** Sent with every request of this FinalHttp. */
	public void addHeader(String name, String value) {
		// A name added twice is sent twice; afinal keeps one value per name, the last.
		headers.add(new BasicHeader(name, value));
	}

	/** A client with this object's timeout, retry count and headers. */
	public HttpClient getHttpClient() {
		// A new client on each call; afinal returns the one client its requests use, so changes
		// made to this one reach no request.
		return newClient();
	}

	private CloseableHttpClient newClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout).setConnectionRequestTimeout(timeout)
				.setSocketTimeout(timeout).build();
		// http only: under Robolectric the android.jar's own org.apache.http.conn.ssl classes shadow
		// HttpClient's, and building its default TLS socket factory then fails
		Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		// An https URL therefore fails with an IOException, reaching onFailure with errorNo 0;
		// afinal's client also registers https.
		return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(schemes))
				.setDefaultRequestConfig(config).setDefaultHeaders(new ArrayList<Header>(headers))
				.setRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, false)).build();
	}

	/** GET url, with "?" and the parameter string when params are given; onSuccess gets the body. */
	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(new HttpGet(params == null ? url : url + "?" + params.getParamString()), callBack, null);
	}

	/** POST url with params as a UTF-8 form; onSuccess gets the body. */
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), Consts.UTF_8));
		}
		send(post, callBack, null);
	}

	/** GET url into the file target, with onLoading progress, then onSuccess(the file). */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		send(new HttpGet(url), callBack, new File(target));
	}

	@SuppressWarnings("unchecked")
	private void send(final HttpUriRequest request, AjaxCallBack<?> theCallBack, final File target) {
		final AjaxCallBack<Object> callBack = (AjaxCallBack<Object>) theCallBack;
		final CloseableHttpClient client = newClient();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					CloseableHttpResponse response = client.execute(request);
					try {
						final int status = response.getStatusLine().getStatusCode();
						HttpEntity entity = response.getEntity();
						if (status / 100 != 2) {
							final String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
							final Throwable error = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onFailure(error, status, body);
								}
							});
						} else if (target == null) {
							// No onLoading for a text reply; afinal reports progress while reading
							// one too.
							final String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onSuccess(body);
								}
							});
						} else {
							save(entity, target, callBack);
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onSuccess(target);
								}
							});
						}
					} finally {
						response.close();
					}
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				} finally {
					try {
						client.close();
					} catch (IOException e) {
					}
				}
			}
		});
	}

	/** Writes the reply into target, reporting progress at the callback's rate and once at the end. */
	private void save(HttpEntity entity, File target, final AjaxCallBack<Object> callBack) throws IOException {
		final long total = entity.getContentLength();
		long current = 0;
		long lastReport = 0;
		InputStream in = entity.getContent();
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
				current += read;
				long now = System.currentTimeMillis();
				if (callBack.isProgress() && now - lastReport >= callBack.getRate()) {
					lastReport = now;
					postLoading(callBack, total, current);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		if (callBack.isProgress()) {
			postLoading(callBack, total, current);
		}
	}

	private void postLoading(final AjaxCallBack<Object> callBack, final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current);
			}
		});
	}
}

/*
 * Runs one HTTP request on a background pool and delivers the outcome to a listener through an
 * Android Handler. execute hands the inner Runnable to a TaskScheduler. The Runnable builds the
 * request, lazily creates the static client that every task shares, and tries the request at most
 * twice. An attempt that ends with a response or a protocol error posts a message carrying the
 * error id, status and parsed result. The Handler, bound to the thread that built the task,
 * unwraps that message and calls the listener, so the setters must be called before execute, as
 * create does.
 */
package com.app.net.http;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.app.util.log.Logger;

public class HttpRequestTask {

	/**
	 * i receives the error id and j the HTTP status, which is 0 whenever no status line was read.
	 */
	public interface ResponseListener {
		void onResponse(HttpRequestTask task, int i, int j, HttpResult result);
	}

	static class ResponseHandler extends Handler {
		/**
		 * The task is held weakly so a queued message does not keep it reachable; once it is
		 * collected, its messages are dropped.
		 */
		WeakReference<HttpRequestTask> owner;

		public ResponseHandler(HttpRequestTask owner) {
			this.owner = new WeakReference<HttpRequestTask>(owner);
		}

		@Override
		public void handleMessage(Message message) {
			HttpRequestTask owner = this.owner.get();

			// 10001 is the only message kind that postResult sends; any other kind is ignored.
			if (message.what == 10001) {
				if (owner == null || owner.listener == null)
					return;

				int i = message.arg1;
				int j = message.arg2;
				HttpResult result = (HttpResult) message.obj;

				owner.listener.onResponse(owner, i, j, result);
			}
		}
	}

	private final Runnable task = new Runnable() {
		// Returns false when the request failed and may be retried.
		public boolean executeRequest(HttpUriRequest request) {
			HttpResult result = null;
			int errorId = 0;
			int status = 0;
			HttpResponse response;
			InputStream is = null;

			try {
				// All tasks share this one client, and its thread-safe connection manager lets the
				// pool threads run requests at the same time.
				response = sharedClient.execute(request);
				Header lenHeader = response.getFirstHeader("Content-Length");
				status = response.getStatusLine().getStatusCode();
				Logger.debug("main", "MPHttpClient.status=" + status);

				// Only 200 is parsed; any other status, other 2xx codes included, posts errorId -3
				// with a null result and the real status.
				if (status == HttpStatus.SC_OK) {

					if (lenHeader != null) {
						parser.onContentLength(lenHeader.getValue());
					}
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// Buffering reads the whole body into memory, so the parser can still read
						// it after getContent has opened a stream on it here.
						entity = new BufferedHttpEntity(entity);
					}
					Logger.debug("main", "MPHttpClient.errId11=" + errorId);
					is = entity.getContent();
					Logger.debug("main", "MPHttpClient.is11=" + is);
					result = parser.parseEntity(entity, errorId, status);
				} else {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						is = entity.getContent();
						Logger.debug("main", "MPHttpClient.is=" + is);
					} else {
						is = null;
					}
					errorId = -3;
					Logger.debug("main", "MPHttpClient.errId=" + errorId);
				}

			} catch (final NoHttpResponseException e) {
				Logger.debug("main",
						"NoHttpResponseException.e=" + e.toString());
				e.printStackTrace();
				return false;
			} catch (final ClientProtocolException e) {
				Logger.debug("main",
						"ClientProtocolException.e=" + e.toString());
				e.printStackTrace();
				errorId = -1;
			} catch (final IOException e) {
				Logger.debug("main", "IOException1.e=" + e.toString());
				e.printStackTrace();
				return false;
			} catch (final Exception e) {
				Logger.debug("main", "IOException2.e=" + e.toString());
				e.printStackTrace();
				return false;
			} finally {
				// This runs on every exit, the early false returns included, so the body stream is
				// closed before any retry.
				if (is != null) {
					try {
						is.close();
					} catch (final IOException e) {
						Logger.debug("main",
								"IOException3.e=" + e.toString());
						e.printStackTrace();
					}
				}
			}
			postResult(errorId, status, result);
			return true;
		}

		@Override
		public void run() {
			HttpUriRequest request;

			try {
				// A request that cannot be built is reported once as -10003 and is never sent.
				request = HttpRequestTask.this.request.buildRequest();
			} catch (Exception e) {
				e.printStackTrace();
				postResult(-10003, 0, null);
				return;
			}

			// The class lock makes sure the static client is created only once, even when several
			// pool threads start tasks together.
			synchronized (HttpRequestTask.class) {
				if (sharedClient == null) {
					initClient();
				}
			}

			onPrepare(request);

			// Each false return uses up one of two attempts. Two failures leave n at 0 and post
			// -10004; a failure followed by a success leaves n at 1, and executeRequest has
			// already posted that success.
			int n = 2;

			while (n > 0 && !executeRequest(request)) {
				--n;
			}

			if (n == 0) {
				postResult(-10004, 0, null);
			}
		}
	};

	/**
	 * The handler is created during construction, so it uses the constructing thread's Looper, and
	 * listener callbacks run on that thread.
	 */
	private ResponseHandler handler = new ResponseHandler(this);
	private ResponseListener listener;
	private HttpContract.BaseRequest request;
	private HttpContract.ResponseParser parser;
	private TaskScheduler executor;

	private static HttpClient sharedClient;

	public static HttpRequestTask create(HttpContract.BaseRequest request, HttpContract.ResponseParser parser,
			ResponseListener listener) {
		HttpRequestTask task = new HttpRequestTask();
		task.setRequest(request);
		task.setParser(parser);
		task.setListener(listener);

		return task;
	}

	/**
	 * The 20000 ms timeouts apply to waiting for a pooled connection, connecting and reading; http
	 * and https map to ports 80 and 443.
	 */
	private void initClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		ConnManagerParams.setTimeout(params, 20000);
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);

		// 支持的最大连接数
		ConnManagerParams.setMaxTotalConnections(params, 100);
		// 每个路由的最大连接
		ConnPerRoute connPerRoute = new ConnPerRouteBean(20);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		sharedClient = new DefaultHttpClient(manager, params);
	}

	/**
	 * RequestDispatcher also calls this to report a failure without running the task. The listener
	 * is then called later from the handler, just as for a real response.
	 */
	public void postResult(int arg1, int arg2, HttpResult HttpResult) {
		Message message = handler.obtainMessage(10001, arg1, arg2, HttpResult);

		handler.sendMessage(message);
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public void setRequest(HttpContract.BaseRequest request) {
		this.request = request;
	}

	public void setParser(HttpContract.ResponseParser parser) {
		this.parser = parser;
	}

	/**
	 * This hook is called once with the built request, after the client exists and before the
	 * first attempt; subclasses may change the request there.
	 */
	protected void onPrepare(HttpUriRequest request) {

	}

	/**
	 * The scheduler is looked up on the first execute; each later call submits the same Runnable
	 * again.
	 */
	public void execute(boolean high) {
		if (executor == null) {
			executor = TaskExecutor.getInstance();
		}

		executor.submit(task, high);
	}
}

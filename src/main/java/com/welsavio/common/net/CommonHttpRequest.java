/*
 * Sends GET and POST requests in two modes. The OnUI methods hand the request to afinal's
 * FinalHttp with an ExecuteOnUIResponse callback. The OnBG methods run a blocking Apache
 * HttpClient call on a shared three-thread pool and pass the body to an ExecuteOnBGResponse. Each
 * call builds a fresh FinalHttp through getFinalHttp, which sets the timeout, the retry count and
 * the Connection and Accept headers. The instance's autoShowError flag goes to every response
 * handler, and overloads without a retry argument default retry to true.
 */
package com.welsavio.common.net;

import com.welsavio.common.model.BaseModel;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.LogUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class CommonHttpRequest<DataModel extends BaseModel> {

	/**
	 * Shared by all instances and created by the first constructor call; later instances reuse it,
	 * so no more than three background requests run at once.
	 */
	private static Executor pool;
	private boolean autoShowError = false;

	public CommonHttpRequest(boolean theAutoShowError) {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(3);
		}
		this.autoShowError = theAutoShowError;
	}

	public void getExecuteResultOnUI(boolean needKeepAlive, final String requestUrl, final AjaxHttpParams ajaxHttpParams,
			final ResponseListener<DataModel> theResponseListener, final DataModel theDataModel) {
		getExecuteResultOnUI(true, needKeepAlive, requestUrl, ajaxHttpParams, theResponseListener, theDataModel);
	}

	public void postExecuteResultOnUI(boolean needKeepAlive, final String requestUrl, final AjaxHttpParams ajaxHttpParams,
			final ResponseListener<DataModel> theResponseListener, final DataModel theDataModel) {
		postExecuteResultOnUI(true, needKeepAlive, requestUrl, ajaxHttpParams, theResponseListener, theDataModel);
	}

	public void getExecuteResultOnUI(boolean retry, boolean needKeepAlive, final String requestUrl, final AjaxHttpParams ajaxHttpParams,
			final ResponseListener<DataModel> theResponseListener, final DataModel theDataModel) {
		LogUtil.d("get : " + requestUrl);
		FinalHttp theFinalHttp = getFinalHttp(retry, needKeepAlive);
		theFinalHttp.get(requestUrl, ajaxHttpParams, new ExecuteOnUIResponse<DataModel>(theDataModel, this.autoShowError,
				theResponseListener));
	}

	public void postExecuteResultOnUI(boolean retry, boolean needKeepAlive, final String requestUrl, final AjaxHttpParams ajaxHttpParams,
			final ResponseListener<DataModel> theResponseListener, final DataModel theDataModel) {
		LogUtil.d("post : " + requestUrl);
		FinalHttp theFinalHttp = getFinalHttp(retry, needKeepAlive);
		theFinalHttp.post(requestUrl, ajaxHttpParams, new ExecuteOnUIResponse<DataModel>(theDataModel, this.autoShowError,
				theResponseListener));
	}

	public void getExecuteResultOnBG(boolean needKeepAlive, final String requestUrl, final AjaxHttpParams ajaxHttpParams,
			final ResponseListener<DataModel> theResponseListener, final DataModel theDataModel) {
		getExecuteResultOnBG(true, needKeepAlive, requestUrl, ajaxHttpParams, theResponseListener, theDataModel);
	}

	public void getExecuteResultOnBG(final boolean retry, final boolean needKeepAlive, final String requestUrl,
			final AjaxHttpParams ajaxHttpParams, final ResponseListener<DataModel> theResponseListener, final DataModel theDataModel) {

		pool.execute(new Runnable() {

			@Override
			public void run() {

				// requestUrl is expected to have no query part, since the parameters are appended
				// after a new "?" built from getParamString.
				final HttpGet getRequest = new HttpGet(requestUrl + "?" + ajaxHttpParams.getParamString());

				final ExecuteOnBGResponse<DataModel> theExecute = new ExecuteOnBGResponse<DataModel>(theDataModel,
						autoShowError, theResponseListener);

				// onStart runs on the pool thread before the request; then onSuccess or onFailure
				// follows.
				theExecute.onStart();

				try {
					HttpResponse response = getHttpClient(retry, needKeepAlive).execute(getRequest);

					// UTF-8 is used when the response declares no charset of its own.
					theExecute.onSuccess(EntityUtils.toString(response.getEntity(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, such as a timeout or an unreachable host, is reported with
					// code -200 and the exception message, which may be null.
					theExecute.onFailure(e, -200, e.getMessage());
				}
			}
		});
	}

	public void postExecuteResultOnBG(boolean needKeepAlive, final String requestUrl, final AjaxHttpParams ajaxHttpParams,
			final ResponseListener<DataModel> theResponseListener, final DataModel theDataModel) {
		postExecuteResultOnBG(true, needKeepAlive, requestUrl, ajaxHttpParams, theResponseListener, theDataModel);
	}

	public void postExecuteResultOnBG(final boolean retry, final boolean needKeepAlive, final String requestUrl,
			final AjaxHttpParams ajaxHttpParams, final ResponseListener<DataModel> theResponseListener, final DataModel theDataModel) {

		pool.execute(new Runnable() {

			@Override
			public void run() {

				final HttpPost postRequest = new HttpPost(requestUrl);

				final ExecuteOnBGResponse<DataModel> theExecute = new ExecuteOnBGResponse<DataModel>(theDataModel,
						autoShowError, theResponseListener);

				theExecute.onStart();

				try {
					// Parameters are sent as a UTF-8 url-encoded form body; for example, a=1 and
					// b=x y become a=1&b=x+y.
					postRequest.setEntity(new UrlEncodedFormEntity(ajaxHttpParams.getParamsList(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					// A failure here is reported, but the send below still runs.
					theExecute.onFailure(e, -200, e.getMessage());
				}

				try {
					HttpResponse response = getHttpClient(retry, needKeepAlive).execute(postRequest);

					theExecute.onSuccess(EntityUtils.toString(response.getEntity(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					theExecute.onFailure(e, -200, e.getMessage());
				}
			}
		});
	}

	private HttpClient getHttpClient(boolean needRetry, boolean needKeepAlive) {

		return getFinalHttp(needRetry, needKeepAlive).getHttpClient();
	}

	private FinalHttp getFinalHttp(boolean needRetry, boolean needKeepAlive) {

		FinalHttp theFinalHttp = new FinalHttp();

		theFinalHttp.configTimeout(Constant.REQUEST_TIMEOUT);
		// Without retry, the execution retry count is set to 0; otherwise FinalHttp's own default
		// count applies.
		if (!needRetry) {
			theFinalHttp.configRequestExecutionRetryCount(0);
		}
		// needKeepAlive picks "keep-alive" or "close" for the Connection header, and every request
		// asks for JSON through Accept.
		if (needKeepAlive) {
			theFinalHttp.addHeader("Connection", "keep-alive");
		} else {
			theFinalHttp.addHeader("Connection", "close");
		}
		theFinalHttp.addHeader("Accept", "application/json");

		return theFinalHttp;
	}
}

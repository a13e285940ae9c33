/*
 * Turns a raw response body or an HTTP failure into a typed result for a ResponseListener, for
 * requests whose callbacks run off the UI thread. onSuccess parses the body into the class of the
 * model given at construction, then routes by getResult to onSuccess or onError, followed by
 * onFinish. Parse errors and HTTP failures write into the same model and go to onFail. With
 * isAutoShowError set, onError and onFail are replaced by a toast posted to the UI thread.
 */
package com.welsavio.common.net;

import com.welsavio.common.gson.GsonHelper;
import com.welsavio.common.handler.UiThreadHandler;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.model.BaseModel;
import com.welsavio.dzzc.R;

/**
 * 回调类（在后台线程执行）
 */
public class ExecuteOnBGResponse<DataModel extends BaseModel> {

    /**
     * Starts as the caller's model and is replaced by the parsed one; failure paths write result,
     * code and message into whichever instance the field holds at that point.
     */
    private DataModel dataModel;
    private boolean isAutoShowError = false;
    private ResponseListener<DataModel> responseListener;

    public ExecuteOnBGResponse(DataModel dataModel, boolean isAutoShowError, ResponseListener<DataModel> responseListener) {
        this.dataModel = dataModel;
        this.isAutoShowError = isAutoShowError;
        this.responseListener = responseListener;
    }

    public void onStart() {
        if (responseListener != null) {
            responseListener.onStart();
        }
    }

    public void onSuccess(final String requestResultString) {
        if (responseListener != null) {
            try {
                // Parses into the runtime class of the model passed in, so that subclass supplies
                // the concrete fields; the cast is unchecked.
                DataModel theParsedModel = (DataModel) GsonHelper.getTypedGsonBuilder().create().fromJson(requestResultString, dataModel.getClass());
                // An empty body parses to null; the request's own model then reports it as a format error.
                dataModel = theParsedModel != null ? theParsedModel : dataModel;
                // A false result is a business error rather than a failure: with auto-show only a
                // toast appears and onError is skipped, but onFinish still runs afterwards.
                if (dataModel.getResult()) {
                    responseListener.onSuccess(dataModel);
                } else {
                    if (isAutoShowError) {
                        // The toast is posted because this callback runs off the UI thread; the
                        // Runnable reads the field at the moment it runs.
                        UiThreadHandler.postOnceDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showShortInfo(dataModel.getMessage());
                            }
                        });
                    } else {
                        responseListener.onError(dataModel);
                    }
                }
                // onFinish runs only on this parsed path; parse errors and HTTP failures never
                // reach it.
                responseListener.onFinish(dataModel);
            } catch (Exception theException) {
                dataModel.setResult(false);
                // 数据格式错误
                dataModel.setCode(-100);
                dataModel.setMessage(theException.getMessage());
                if (isAutoShowError) {
                    UiThreadHandler.postOnceDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showShortInfo(dataModel.getMessage());
                        }
                    });
                } else {
                    responseListener.onFail(dataModel);
                }
            }
        }
    }

    public void onFailure(Throwable throwable, int httpStatusCode, String requestResultString) {
        String errorMessage = requestResultString;
        // 0, 400 to 499, and 500 or above get resource texts, while any other code keeps the raw
        // body as its message; for example, 404 gives invalid_request_tip with code 404.
        if (httpStatusCode == 0) {
            errorMessage = ResourcesHelper.getString(R.string.net_failed);
        } else if (400 <= httpStatusCode && httpStatusCode < 500) {
            errorMessage = ResourcesHelper.getString(R.string.invalid_request_tip);
        } else if (500 <= httpStatusCode) {
            errorMessage = ResourcesHelper.getString(R.string.server_error_tip);
        }

        dataModel.setResult(false);
        dataModel.setCode(httpStatusCode);
        dataModel.setMessage(errorMessage);
        // This toast does not depend on a listener being set, and onFinish is not called on this
        // path.
        if (isAutoShowError) {
            UiThreadHandler.postOnceDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showShortInfo(dataModel.getMessage());
                }
            });
        } else if (responseListener != null) {
            responseListener.onFail(dataModel);
        }
    }
}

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

    private DataModel dataMode;
    private boolean isAutoShowError = false;
    private ResponseListener<DataModel> responseListener;

    public ExecuteOnBGResponse(DataModel dataMode, boolean isAutoShowError, ResponseListener<DataModel> responseListener) {
        this.dataMode = dataMode;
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
                DataModel theParsedModel = (DataModel) GsonHelper.getTypedGsonBuilder().create().fromJson(requestResultString, dataMode.getClass());
                // An empty body parses to null; the request's own model then reports it as a format error.
                dataMode = theParsedModel != null ? theParsedModel : dataMode;
                if (dataMode.getResult()) {
                    responseListener.onSuccess(dataMode);
                } else {
                    if (isAutoShowError) {
                        UiThreadHandler.postOnceDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showShortInfo(dataMode.getMessage());
                            }
                        });
                    } else {
                        responseListener.onError(dataMode);
                    }
                }
                responseListener.onFinish(dataMode);
            } catch (Exception theException) {
                dataMode.setResult(false);
                // 数据格式错误
                dataMode.setCode(-100);
                dataMode.setMessage(theException.getMessage());
                if (isAutoShowError) {
                    UiThreadHandler.postOnceDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showShortInfo(dataMode.getMessage());
                        }
                    });
                } else {
                    responseListener.onFail(dataMode);
                }
            }
        }
    }

    public void onFailure(Throwable throwable, int httpStatusCode, String requestResultString) {
        String errorMessage = requestResultString;
        if (httpStatusCode == 0) {
            errorMessage = ResourcesHelper.getString(R.string.net_failed);
        } else if (400 <= httpStatusCode && httpStatusCode < 500) {
            errorMessage = ResourcesHelper.getString(R.string.invalid_request_tip);
        } else if (500 <= httpStatusCode) {
            errorMessage = ResourcesHelper.getString(R.string.server_error_tip);
        }

        dataMode.setResult(false);
        dataMode.setCode(httpStatusCode);
        dataMode.setMessage(errorMessage);
        if (isAutoShowError) {
            UiThreadHandler.postOnceDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showShortInfo(dataMode.getMessage());
                }
            });
        } else if (responseListener != null) {
            responseListener.onFail(dataMode);
        }
    }
}

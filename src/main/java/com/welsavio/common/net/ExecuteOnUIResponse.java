/*
 * Same parsing and error routing as ExecuteOnBGResponse, but written as an AjaxCallBack<String>
 * subclass so it can be handed to afinal's HTTP calls directly. Toasts are shown immediately
 * instead of being posted through UiThreadHandler. The model passed to the constructor fixes the
 * parse target and receives the result, code and message on failure.
 */
package com.welsavio.common.net;

import com.welsavio.common.gson.GsonHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.model.BaseModel;
import com.welsavio.dzzc.R;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 回调类（在UI线程下执行）
 */
public class ExecuteOnUIResponse<DataModel extends BaseModel> extends AjaxCallBack<String> {

    private boolean isAutoShowError = false;

    private DataModel dataModel;
    private ResponseListener<DataModel> responseListener;

    public ExecuteOnUIResponse(DataModel dataModel, boolean isAutoShowError, ResponseListener<DataModel> responseListener) {
        this.dataModel = dataModel;
        this.isAutoShowError = isAutoShowError;
        this.responseListener = responseListener;
    }

    @Override
    public void onStart() {
        if (responseListener != null) {
            responseListener.onStart();
        }
    }

    @Override
    public final void onLoading(long count, long current) {
    }

    @Override
    public void onSuccess(String requestResultString) {
        // super runs first so AjaxCallBack's own handling happens before parsing.
        super.onSuccess(requestResultString);
        if (responseListener != null) {
            try {
                DataModel theParsedModel = (DataModel) GsonHelper.getTypedGsonBuilder().create().fromJson(requestResultString, dataModel.getClass());
                // An empty body parses to null; the request's own model then reports it as a format error.
                dataModel = theParsedModel != null ? theParsedModel : dataModel;

                if (dataModel.getResult()) {
                    responseListener.onSuccess(dataModel);
                } else {
                    if (isAutoShowError) {
                        ToastHelper.showShortInfo(dataModel.getMessage());
                    } else {
                        responseListener.onError(dataModel);
                    }
                }
                // As in the background variant, onFinish is reached only when parsing and the
                // listener's callbacks complete without throwing.
                responseListener.onFinish(dataModel);
            } catch (Exception theException) {
                dataModel.setResult(false);
                // 数据格式错误
                dataModel.setCode(-100);
                dataModel.setMessage(theException.getMessage());
                if (isAutoShowError) {
                    ToastHelper.showShortInfo(dataModel.getMessage());
                } else {
                    responseListener.onFail(dataModel);
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable, int httpStatusCode, String requestResultString) {
        super.onFailure(throwable, httpStatusCode, requestResultString);
        String errorMessage = requestResultString;
        // Same mapping as the background variant: 0, 4xx and 5xx get resource texts, and other
        // codes keep the response body.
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
        // With auto-show on, the listener's onFail is never called, so callers that need it must
        // pass false.
        if (isAutoShowError) {
            ToastHelper.showShortInfo(dataModel.getMessage());
        } else if (responseListener != null) {
            responseListener.onFail(dataModel);
        }
    }
}

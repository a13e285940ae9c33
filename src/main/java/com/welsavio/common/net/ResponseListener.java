/*
 * Empty default hooks, so callers override only the callbacks they need; onFinish follows
 * onSuccess or onError, but never onFail.
 */
package com.welsavio.common.net;

import com.welsavio.common.model.BaseModel;

/**
 * 回调类
 */
public abstract class ResponseListener<DataModel extends BaseModel> {

    public void onStart() {
    }

    public void onFail(DataModel theDataModel) {
    }

    public void onError(DataModel theDataModel) {
    }

    public void onSuccess(DataModel theDataModel) {
    }

    public void onFinish(DataModel theDataModel) {
    }
}

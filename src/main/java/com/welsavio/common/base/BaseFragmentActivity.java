/*
 * A base activity whose two setContentView overrides run afinal view injection right after the
 * layout is set. Fields are filled only once a content view exists. An activity that never sets a
 * content view gets no injected fields. Creation and destruction keep the ActivityController list
 * in step.
 */
package com.welsavio.common.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welsavio.async.task.ActivityController;

import net.tsz.afinal.FinalActivity;

/**
 * 界面基类：setContentView 之后注入 @ViewInject 字段并绑定 click 方法；创建时登记到
 * ActivityController，销毁时移除（ExitHelper 通过它关闭所有界面）。
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityController.getInstance().addAcitivty(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		FinalActivity.initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		FinalActivity.initInjectedView(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so the controller no longer lists an activity that is
		// being torn down.
		ActivityController.getInstance().removeActivity(this);
		super.onDestroy();
	}
}

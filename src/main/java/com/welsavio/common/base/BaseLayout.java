/*
 * Every constructor ends in initLayout, which inflates the subclass's layout into this view and
 * then injects the annotated fields.
 */
package com.welsavio.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import net.tsz.afinal.FinalActivity;

/**
 * 自定义布局基类：构造时把 onInitLayoutResId() 的布局加载到自身，并注入 @ViewInject 字段，
 * 子类在 super(...) 之后即可使用这些字段。
 */
public abstract class BaseLayout extends RelativeLayout {

	public BaseLayout(Context context) {
		super(context);
		initLayout();
	}

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	private void initLayout() {
		// This runs inside the superclass constructor, before the subclass's field initializers.
		// onInitLayoutResId must therefore not depend on subclass fields.
		LayoutInflater.from(getContext()).inflate(onInitLayoutResId(), this);
		// Injection comes after inflation so the views it looks up already exist.
		FinalActivity.initInjectedView(this, this);
	}

	/**
	 * 布局资源ID
	 */
	protected abstract int onInitLayoutResId();
}

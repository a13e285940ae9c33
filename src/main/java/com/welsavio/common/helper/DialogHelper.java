/*
 * CommonDialog whose int overloads look up a string resource through ResourcesHelper and pass the
 * text to CommonDialog's String setters.
 */
package com.welsavio.common.helper;

import android.content.Context;

import com.welsavio.common.ui.component.CommonDialog;

/**
 * 通用对话框，在 CommonDialog 的基础上可以直接用字符串资源ID设置按钮文字。
 */
public class DialogHelper extends CommonDialog {

	public DialogHelper(Context context) {
		super(context);
	}

	public void setSubmitBtnText(int resId) {
		setSubmitBtnText(ResourcesHelper.getString(resId));
	}

	public void setCancelBtnText(int resId) {
		setCancelBtnText(ResourcesHelper.getString(resId));
	}
}

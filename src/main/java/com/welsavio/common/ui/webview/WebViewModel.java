/*
 * Serializable holder of page settings and share details, with public fields and defaults;
 * WebViewExtension reads only isSupportCache.
 */
package com.welsavio.common.ui.webview;

import java.io.Serializable;

/** WebView 基本信息如标题等 */
public class WebViewModel implements Serializable{
	private static final long serialVersionUID = 4792484387205776493L;
	
	public static final String WAIT = "wait";
	public static final String FOUND = "found";
	public static final String MENU = "menu";
	public static final String LOVE_SHARE = "love_share";
	
	public String title;
	public String share_url;
	public String share_title;
	public String share_content;
	public String share_icon_url;
	/**
	 * The integer resource fields default to -1.
	 */
	public int shareIconLocal = -1;
	/** 设置webview右边文字 */
	public int rightTextResId = -1; 
	/** 设置webview右边背景 */
	public int rightDrawableResId = -1;
	/**
	 * Holds another WebViewModel, which is serialized along with this one.
	 */
	public WebViewModel mWebViewModel;
	/** 是否支持缓存，默认支持 */
	public boolean isSupportCache = true;
	public boolean isLoadLocalData = false;
	/** webview是否要加入基本参数，默认加入 */
	public boolean isPostBaseParams = true;
	/** 是否改变WebView标题 */
	public boolean canChangeWebViewTitle = true;
	public String source;
	public String url;
	
}

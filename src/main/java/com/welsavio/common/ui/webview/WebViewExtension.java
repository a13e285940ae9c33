/*
 * Extends the platform WebView with a fixed settings profile, a progress overlay, back-key and
 * link handling, and a callback interface for page events. Below API 17, Java objects registered
 * as script interfaces are not passed to the platform. Instead, a JavaScript snippet defines one
 * window object per interface, and each of its functions calls prompt with a JSON message. The
 * chrome client intercepts that prompt, calls the matching Java method by reflection and confirms
 * the prompt with the result. The snippet is cached and re-injected from almost every page,
 * resource and progress callback. From API 17, registration goes straight to the platform.
 */
package com.welsavio.common.ui.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.util.LogUtil;
import com.welsavio.dzzc.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class WebViewExtension extends WebView {
	private static final boolean DEBUG = true;
	
	public static final String TICKET_ID = "dcq_id";
	public static final String TICKET_RESULT_SCHEMA = "dcq:";

	// Every call site checks for null, so without a callback the view keeps its default behaviour:
	// goBack on the back key and normal loading of ordinary links.
	public interface WebViewCallBack {
		void changeTitle(WebView view, String title);

		void onPageFinished(WebView view, String url);

		boolean shouldOverrideUrlLoading(WebView view, String url);

		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onGoBack();
		
		void onReceiveError(WebView view, int errorCode, String description, String failingUrl);
	}

	private ProgressBar mProgressBar;
	private WebViewCallBack mWebViewCallBack;

	// Names that are never exposed to script: createJsMethod skips them when generating functions,
	// and invokeJSInterfaceMethod rejects them before reflection.
	private final static String[] mFilterMethods = new String[] { "getClass", "hashCode", "notify", "notifyAll", "equals", "toString", "wait" };

	// 将要注入方法的JavaScriptInterface字符串
	private String mJsStringCache = null;
	// / 是否显示进度条
	private boolean isShowProgressBar = false;

	// WebView 基本信息 如 标题
	private WebViewModel mWebViewModel = new WebViewModel();

	/** 添加js方法，用于js调用 */
	private HashMap<String, Object> mJsInterfaceMap = new HashMap<String, Object>();
	private final static String VAR_ARG_PREFIX = "arg";
	// Every bridged prompt message starts with this prefix; handleJsInterface leaves prompts
	// without it to default handling and strips it before parsing.
	private final static String MSG_PROMPT_HEADER = "MyApp:";
	// These three keys name the JSON fields that createJsMethod writes and handleJsInterface reads
	// back, so both sides must use the same constants.
	private final static String KEY_INTERFACE_NAME = "obj";
	private final static String KEY_FUNCTION_NAME = "func";
	private final static String KEY_ARG_ARRAY = "args";
    private View mProgressView;
    private Context mContext;


    public WebViewExtension(Context context) {
		super(context);
		init(context);
	}

	public WebViewExtension(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WebViewExtension(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	// All three constructors end here. The two clients installed below drive script injection, the
	// progress overlay and every WebViewCallBack call.
	private void init(Context context) {
		mContext = context;
		super.setWebViewClient(new WebViewClientExtension());
		super.setWebChromeClient(new WebChromeClientExtension());
		WebSettings settings = getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setUseWideViewPort(true);
		settings.setBlockNetworkImage(true);
		// 启用DOM存储
		settings.setDomStorageEnabled(true);
		// 设置支持JS脚本
		settings.setJavaScriptEnabled(true);

		settings.setBlockNetworkImage(false);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		removeSearchBoxImpl();
		addProgressView();
	}

	private boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Is Jelly Bean mr1 or later?
	 * 
	 * @return Returns true if Jelly Bean mr1 or later, false otherwise
	 */
	private boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	// The overlay is inflated without a parent and added as a full-size child of the WebView. It
	// starts hidden and only onProgressChanged shows it, when isShowProgressBar is set.
	private void addProgressView(){
		mProgressView = LayoutInflater.from(getContext()).inflate(R.layout.web_progress, null);
		mProgressBar = (ProgressBar)mProgressView.findViewById(R.id.progressBarWebView);
        mProgressView.setVisibility(View.GONE);
        addView(mProgressView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private boolean filterMethods(String methodName) {
		for (String filterName : mFilterMethods) {
			if (filterName.equals(methodName)) {
				return true;
			}
		}
		return false;
	}

	// The generated block is guarded: if window.<name> already exists it only logs, so the many
	// repeated injections never replace the object. Every public method from getMethods, inherited
	// ones included, becomes a forwarding function unless its name is filtered. Example: interface
	// "app" with String getToken(String) yields getToken:function(arg0){ return
	// prompt('MyApp:'+JSON.stringify({obj:'app',func:'getToken',args:[arg0]})); }.
	private void createJsMethod(String interfaceName, Object interfaceObj, StringBuilder result) {
		// 排除自身名字为空的非法情况
		if (TextUtils.isEmpty(interfaceName) || interfaceObj == null || result == null) {
			return;
		}

		Class<?> objClass = interfaceObj.getClass();
		result.append("if(typeof(window.").append(interfaceName).append(")").append("!='undefined'){");
		result.append("    console.log('window." + interfaceName + "_js_interface_name is exist!!');");
		result.append("}else {");
		// 防止重复创建window.{interfaceName}={}; 对象
		result.append("    window.").append(interfaceName).append("={");
		Method[] methods = objClass.getMethods();
		for (Method method : methods) {
			String methodName = method.getName();
			if (filterMethods(methodName)) {
				continue;
			}
			result.append("        ").append(methodName).append(":function(");
			// Parameters are named by position: three parameters give "arg0,arg1,arg2", and zero
			// give an empty list. The same names are repeated in the args array below.
			int argCount = method.getParameterTypes().length;
			if (argCount > 0) {
				int max = argCount - 1;
				for (int i = 0; i < max; ++i) {
					result.append(VAR_ARG_PREFIX).append(i).append(",");
				}
				result.append(VAR_ARG_PREFIX).append(argCount - 1);
			}
			result.append(") {");
			// Only non-void methods get "return", so script receives the string the prompt is
			// confirmed with. Void methods still go through prompt, but the value is dropped.
			if (method.getReturnType() != void.class) {
				result.append("            return ").append("prompt('").append(MSG_PROMPT_HEADER).append("'+");
			} else {
				result.append("            prompt('").append(MSG_PROMPT_HEADER).append("'+");
			}

			result.append("JSON.stringify({");
			result.append(KEY_INTERFACE_NAME).append(":'").append(interfaceName).append("',");
			result.append(KEY_FUNCTION_NAME).append(":'").append(methodName).append("',");
			result.append(KEY_ARG_ARRAY).append(":[");
			if (argCount > 0) {
				int max = argCount - 1;
				for (int i = 0; i < max; i++) {
					result.append(VAR_ARG_PREFIX).append(i).append(",");
				}
				result.append(VAR_ARG_PREFIX).append(max);
			}
			result.append("]})");

			result.append(");");
			result.append("        }, ");
		}
		result.append("    };");
		result.append("}");
	}

	// All interface blocks are wrapped in one immediately invoked function behind a javascript:
	// URL, so a single loadUrl injects them. With an empty map the cache becomes null, and
	// loadUrl's empty check then turns injection into a no-op. An exception part-way through is
	// only printed; the partial string is still closed and returned.
	private String genJavascriptInterfacesString() {
		if (mJsInterfaceMap.size() == 0) {
			mJsStringCache = null;
			return mJsStringCache;
		}

		Iterator<Map.Entry<String, Object>> it = mJsInterfaceMap.entrySet().iterator();
		StringBuilder methodsBuilder = new StringBuilder();
		methodsBuilder.append("javascript:(function JsAddJavascriptInterface_(){");
		try {
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				String interfaceName = entry.getKey();
				Object interfaceObj = entry.getValue();
				createJsMethod(interfaceName, interfaceObj, methodsBuilder);
			}
		} catch (Exception e) {
			if (DEBUG) {
				e.printStackTrace();
			}
		}
		methodsBuilder.append("})()");
		return methodsBuilder.toString();
	}

	// Returns false only for messages without the prefix. Every prefixed message is consumed:
	// either invokeJSInterfaceMethod answers it, or it is cancelled here when the JSON cannot be
	// parsed or lacks a key. An empty args array leaves methodArgs null, which reflection treats
	// as a no-argument call.
	private boolean handleJsInterface(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Android 4.2 以下 采用Android的注入方法　
		if (!message.startsWith(MSG_PROMPT_HEADER)) {
			return false;
		}
		String jsonStr = message.substring(MSG_PROMPT_HEADER.length());
		try {
			// 解析js中传递的json字符串
			JSONObject jsonObj = new JSONObject(jsonStr);
			String interfaceName = jsonObj.getString(KEY_INTERFACE_NAME);
			String methodName = jsonObj.getString(KEY_FUNCTION_NAME);
			JSONArray argsArray = jsonObj.getJSONArray(KEY_ARG_ARRAY);
			Object[] methodArgs = null;
			int methodArgsCount = 0;
			if (argsArray != null) {
				methodArgsCount = argsArray.length();
			}
			if (methodArgsCount > 0) {
				methodArgs = new Object[methodArgsCount];
				for (int i = 0; i < methodArgsCount; ++i) {
					methodArgs[i] = argsArray.get(i);
				}
			}
			invokeJSInterfaceMethod(result, interfaceName, methodName, methodArgs);
			return true;
		} catch (Exception e) {
			if (DEBUG) {
				e.printStackTrace();
			}
		}
		result.cancel();
		return true;
	}

	// Picks the parameter type that getMethod will search for, given a value parsed by org.json.
	// Boxed numbers and booleans become primitives, JSONObject and JSONArray are kept, and
	// anything else is treated as String. So a script call getToken(5) looks for getToken(int); a
	// method declared with long or Integer is not found, and the prompt is cancelled.
	private Class<?> getClassFromJsonObject(Object obj) {
		Class<?> cls = obj.getClass();
		if (cls == Integer.class) {
			cls = Integer.TYPE;
		} else if (cls == Boolean.class) {
			cls = Boolean.TYPE;
		} else if (cls == Long.class) {
			cls = Long.TYPE;
		} else if (cls == Double.class) {
			cls = Double.TYPE;
		} else if (cls != JSONObject.class && cls != JSONArray.class) {
			cls = String.class;
		}
		return cls;
	}

	// The script is generated only when no cached copy exists; the cache is reset only by
	// removeJavascriptInterface or when the map is empty.
	private void injectJavascriptInterfaces() {
		if (!TextUtils.isEmpty(mJsStringCache)) {
			loadJavascriptInterfaces();
		} else {
			mJsStringCache = genJavascriptInterfacesString();
			loadJavascriptInterfaces();
		}
	}

	// Runs only when the callback's view is a WebViewExtension; the script is always loaded into
	// this instance.
	private void injectJavascriptInterfaces(WebView view) {
		if (view instanceof WebViewExtension) {
			injectJavascriptInterfaces();
		}
	}

	// Looks up the target by its registered name, builds parameter types from the argument values,
	// then invokes the method. The method's toString result confirms the prompt; a null result,
	// including from a void method, confirms with an empty string. Any lookup or invocation
	// failure cancels the prompt.
	private boolean invokeJSInterfaceMethod(JsPromptResult result, String interfaceName, String methodName, Object[] args) {
		Object interfaceObj = mJsInterfaceMap.get(interfaceName);
		if (interfaceObj == null || TextUtils.isEmpty(methodName) || filterMethods(methodName)) {
			result.cancel();
			return false;
		}
		Class<?>[] parameterTypes = null;
		int argsCount = 0;
		if (args != null) {
			argsCount = args.length;
		}
		if (argsCount > 0) {
			parameterTypes = new Class<?>[argsCount];
			for (int i = 0; i < argsCount; ++i) {
				parameterTypes[i] = getClassFromJsonObject(args[i]);
			}
		}
		try {
			Method method = interfaceObj.getClass().getMethod(methodName, parameterTypes);
			// Rejects methods declared on Object even when their names are not in the filter list.
			if (method.getDeclaringClass() == Object.class) {
				result.cancel();
				return false;
			}
			Object r = method.invoke(interfaceObj, args);
			boolean isVoid = (r == null || r.getClass() == Void.TYPE) ? true : false;
			String returnValue = isVoid ? "" : r.toString();
			result.confirm(returnValue);
			return true;
		} catch (NoSuchMethodException e) {
			if (DEBUG) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (DEBUG) {
				e.printStackTrace();
			}
		}
		result.cancel();
		return false;
	}

	private void loadJavascriptInterfaces() {
		loadUrl(mJsStringCache);
	}

	private class WebChromeClientExtension extends WebChromeClient {

		DialogHelper alertDialog;

		/**
		 * Any alert still showing is replaced by the new dialog. The JsResult is confirmed at
		 * once, so page script carries on without waiting for the user to press the button.
		 */
		private boolean showAlert(Context content, String title, String message, final JsResult result) {
			 if (alertDialog != null && alertDialog.isShowing()) {
				 alertDialog.dismiss();
			 }
			 
			 alertDialog = new DialogHelper(content);
			 alertDialog.setTitleContent("", message);
			 alertDialog.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
			 alertDialog.show();
			 result.confirm();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			return showAlert(view.getContext(), "", message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		/**
		 * Bridge messages from this class are handled first; all other prompts fall through to
		 * default handling.
		 */
		@Override
		public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			if (view instanceof WebViewExtension) {
				if (handleJsInterface(view, url, message, defaultValue, result)) {
					return true;
				}
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		/**
		 * Injection also runs on every progress tick. The overlay is hidden at 100% or whenever
		 * progress display is off; otherwise it shows the current value.
		 */
		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			injectJavascriptInterfaces(view);
			super.onProgressChanged(view, newProgress);
				if (mProgressView != null) {
					if (newProgress == 100 || !isShowProgressBar) {
						mProgressView.setVisibility(View.GONE);
					} else {
						mProgressView.setVisibility(View.VISIBLE);
						mProgressBar.setProgress(newProgress);
					}
				}
		}

		@Override
		public final void onReceivedTitle(WebView view, String title) {
			injectJavascriptInterfaces(view);
			super.onReceivedTitle(view, title);

			if (mWebViewCallBack != null) {
				mWebViewCallBack.changeTitle(view, title);
			}
		}
	}

	// Each navigation callback re-injects the bridge script; the guard in the generated JavaScript
	// makes repeats harmless.
	private class WebViewClientExtension extends WebViewClient {

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			injectJavascriptInterfaces(view);
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			injectJavascriptInterfaces(view);
			super.onLoadResource(view, url);
		}

		/**
		 * Hides the overlay whatever isShowProgressBar is set to, then notifies the callback.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			injectJavascriptInterfaces(view);
			super.onPageFinished(view, url);
			
			getSettings().setBlockNetworkImage(false);
			mProgressView.setVisibility(View.GONE);
			if (mWebViewCallBack != null) {
				mWebViewCallBack.onPageFinished(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			injectJavascriptInterfaces(view);
			super.onPageStarted(view, url, favicon);

			if (mWebViewCallBack != null) {
				mWebViewCallBack.onPageStarted(view, url, favicon);
			}
		}

		/**
		 * Every load error replaces the page with a bundled asset page before the callback is
		 * told.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			loadUrl("file:///android_asset/connect_error.html");
			
			if (mWebViewCallBack != null) {
				mWebViewCallBack.onReceiveError(view, errorCode, description, failingUrl);
			}
		}
		
		/**
		 * Returns true, so the WebView does not load the link, for .apk links (opened with
		 * ACTION_VIEW) and tel: links (opened in the dialer). Other URLs are decided by the
		 * callback, or load normally when there is none.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.endsWith(".apk")) {
                Intent intentapk = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                mContext.startActivity(intentapk);
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
            } else if (mWebViewCallBack != null) {
				return mWebViewCallBack.shouldOverrideUrlLoading(view, url);
			} else {
				return false;
			}
			return true;
		}
	}

	private boolean removeSearchBoxImpl() {
		// 在 API 11 至 16 上移除 searchBoxJavaBridge_ 接口
		if (hasHoneycomb() && !hasJellyBeanMR1()) {
			super.removeJavascriptInterface("searchBoxJavaBridge_");
			return true;
		} else {
			return false;
		}
	}

	/** 使用js交互 */
	public void addJavaScriptBridgerInterface(Object obj, String interfaceName) {
		addJavascriptInterface(obj, interfaceName);
	}
	
	/** 清除COOKIES */
    public void removeAllCookies() {
        // CookieSyncManager.createInstance must run before getInstance, which throws otherwise;
        // sync then flushes the cleared store.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
	
	/** 安卓4.2以前的方案 */
	@Override
	public void addJavascriptInterface(Object object, String name) {
		// Empty names are ignored. Below API 17 the object is stored in the map for the prompt
		// bridge, and an existing entry with the same name is replaced.
		if (!TextUtils.isEmpty(name)) {
			if (hasJellyBeanMR1()) {
				super.addJavascriptInterface(object, name);
			} else {
				mJsInterfaceMap.put(name, object);
			}
		}
	}

	/** 安卓4.2以前的方案 */
	@Override
	public void removeJavascriptInterface(String name) {
		// Below API 17, the cache is cleared so the script is rebuilt without the removed name,
		// and it is injected at once. With no names left the rebuilt script is null, and nothing
		// is loaded.
		if (hasJellyBeanMR1()) {
			super.removeJavascriptInterface(name);
		} else {
			mJsInterfaceMap.remove(name);
			// 重新注入JavascriptInterface
			mJsStringCache = null;
			injectJavascriptInterfaces();
		}
	}

	// Null or empty URLs are ignored, which is what lets a null script cache pass through
	// injection without loading anything.
	@Override
	public void loadUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			super.loadUrl(url);
		}
	}

	// The back key is consumed only when there is history to go back to; a set callback takes over
	// from goBack.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
			if (mWebViewCallBack != null) {
				mWebViewCallBack.onGoBack();
			} else {
				goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setShowProgressBar(boolean isShow) {
		this.isShowProgressBar = isShow;
	}

	public void setWebViewCallBack(WebViewCallBack webViewCallBack) {
		mWebViewCallBack = webViewCallBack;
	}

	/**
	 * WebView 基本信息 标题,分享链接等
	 * 
	 * @param webViewModel
	 * @see WebViewModel
	 */
	public void setWebViewModel(WebViewModel webViewModel) {
		// Stores the model and sets the cache mode from isSupportCache: LOAD_DEFAULT when true,
		// LOAD_NO_CACHE when false. The other fields are only stored.
		this.mWebViewModel = webViewModel;

		if (DEBUG) {
			LogUtil.d("------commonwebview setWebViewModel " + mWebViewModel.isSupportCache);
		}
		if (mWebViewModel.isSupportCache) {
			if (DEBUG) {
				LogUtil.d("------commonwebview setWebViewModel  cache");
			}
			this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			if (DEBUG) {
				LogUtil.d("------commonwebview setWebViewModel nocache");
			}
			this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}

}

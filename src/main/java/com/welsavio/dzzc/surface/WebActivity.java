/*
 * Hosts a web page described by a WebViewModel passed under DATA_MODEL, with a title bar, a
 * loading dialog and an error panel. initData reads the model and loads its URL. The
 * WebViewExtension callback set in initViews then routes links, hides the loading dialog on finish
 * or error, fills the error panel and keeps the title bar in step with the page. Links starting
 * with the custom prefix are handled in the app. With no view parameter, the URL is returned to
 * the caller as a result; the order-detail view opens OrderDetailActivity, and its result makes
 * the page reload. Page titles are cached per URL in titleMap so revisiting a page can restore its
 * title.
 */
package com.welsavio.dzzc.surface;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.ui.commontitle.CommonTitleBar;
import com.welsavio.common.ui.webview.WebViewExtension;
import com.welsavio.common.ui.webview.WebViewModel;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.LogUtil;
import com.welsavio.common.util.TextUtil;
import com.welsavio.common.util.ViewUtil;
import com.welsavio.dzzc.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

public class WebActivity extends BaseFragmentActivity {
    
    /**
     * Intent extra key under which callers put a Serializable WebViewModel; initData finishes the
     * activity when it is absent.
     */
    public static final String DATA_MODEL = "com.welsavio.common.ui.webview.WebViewModel";

	private final String TAG = "web_activity";

	@ViewInject(id = R.id.webView)
    private WebViewExtension webViewExtension;

	@ViewInject(id = R.id.errorView)
    private View viewError;

	@ViewInject(id = R.id.txtError)
    private TextView txtError;

	@ViewInject(id = R.id.imgError)
    private ImageView imgError;

	@ViewInject(id = R.id.common_title_bar)
    private CommonTitleBar titleBarView;

    private WebViewModel mWebViewModel = new WebViewModel();

    /**
     * Last URL handed to the WebView: first the model's URL, then each non-custom link.
     * changeTitle uses it as the key when caching a title.
     */
    private String currentWebUrl;

    /**
     * Filled by changeTitle and read by onPageStarted, so a page visited again shows the title it
     * had before instead of the model's default.
     */
    private HashMap<String, String> titleMap = new HashMap<String, String>(); // url -> title

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        this.setContentView(R.layout.web_activity);
        this.setTitleBarDisplay();
        this.initViews();
        this.initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its parent before clearing its cookies and child views and
        // destroying it.
        ViewGroup parent = (ViewGroup) webViewExtension.getParent();
        parent.removeView(webViewExtension);
        webViewExtension.removeAllCookies();
        webViewExtension.removeAllViews();
        webViewExtension.destroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish() so every close, including those from goBack and link
        // handling, uses the slide-back animation.
        this.overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        webViewExtension.clearAnimation();
        // WebView.onPause and onResume exist from Honeycomb (API 11) on, so older devices skip
        // these calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webViewExtension.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webViewExtension.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        this.goBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code REFRESH_STATUS reloads the page; that is the code used
        // when opening OrderDetailActivity. Other results are ignored.
        switch (resultCode) {
        case RESULT_OK:
            // 从订单详情返回时刷新页面
            if (requestCode == Constant.REFRESH_STATUS) {
                webViewExtension.reload();
            }
            break;

        default:
            break;
        }
    }

    @SuppressLint("NewApi")
    private void goBack() {
        // With history, an error panel on screen makes back close the activity rather than step
        // back. Without history, back also closes it. After a normal step back, a title equal to
        // the ticket-rules string is swapped for the ticket title.
        if (webViewExtension.canGoBack()) {
            if (viewError.getVisibility() == View.VISIBLE) {
                this.finish();
            } else {
                webViewExtension.goBack();
                if (!TextUtil.isEmpty(titleBarView.getTitle().toString())) {
                    if (titleBarView.getTitle().toString().equals(ResourcesHelper.getString(R.string.my_ticket_rules))) {
                        setWebTitle(getResources().getString(R.string.my_ticket_title));
                    }
                    this.setTitleBarRightCloseTxt();
                }
            }
        } else {
            this.finish();
        }
    }

    private void setTitleBarRightCloseTxt() {
    }

    @SuppressLint("NewApi")
    private void initViews() {

        webViewExtension.setWebViewCallBack(new WebViewExtension.WebViewCallBack() {

            @Override
            public void onGoBack() {
                WebActivity.this.goBack();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isFilterUrl = false;
                // URLs with the custom prefix are never loaded; returning true tells the WebView
                // the link is handled. With view=SpecialOrderDetail and orderId=42,
                // OrderDetailActivity opens with ORDER_ID 42, since orderId is parsed as a decimal
                // int. With no view parameter, the activity ends with RESULT_OK and the full URL
                // under CALLBACK_URL_VALUE.
                if (url.startsWith(Constant.CUSTOMER_URL_PREFIX)) {
                    isFilterUrl = true;
                    Uri uri = Uri.parse(url);
                    String view_name = uri.getQueryParameter("view");
                    if (TextUtil.isEmpty(view_name)) {
                        Intent result = new Intent();
                        result.putExtra(Constant.CALLBACK_URL_VALUE, url);
                        WebActivity.this.setResult(RESULT_OK, result);
                        WebActivity.this.finish();
                    } else {
                        if (view_name.equalsIgnoreCase("SpecialOrderDetail")) {
                            String orderId = uri.getQueryParameter("orderId");
                            Intent details = new Intent(WebActivity.this, OrderDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constant.ORDER_ID, Integer.parseInt(orderId));
                            details.putExtras(bundle);
                            WebActivity.this.startActivityForResult(details, Constant.REFRESH_STATUS);
                        }
                    }
                } else {
                    isFilterUrl = false;
                    // Records the URL before loading so that a later changeTitle caches the title
                    // under this page's address.
                    currentWebUrl = url;
                    LogUtil.d("WebView filterUrl loadUrl:" + url);
                    view.loadUrl(url);
                }
                return isFilterUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebActivity.this.cancelProgressDialog();
            }

            private void showError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d(TAG, "showerror" + "    errorcode:" + errorCode + "  description:" + description
                    + "  failingurl:" + failingUrl);
                // Skipped once the activity is finishing, so a late error does not touch the views
                // of a closing screen.
                if (!WebActivity.this.isFinishing()) {

                    WebActivity.this.setWebTitle(mWebViewModel.title);

                    viewError.setVisibility(View.VISIBLE);
                    // Host lookup, proxy authentication, connect and any unlisted code show the
                    // connect-fail panel and make it tap-to-reload. File-not-found and timeout
                    // show their own image and text with no tap action.
                    switch (errorCode) {
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    case WebViewClient.ERROR_CONNECT:
                        imgError.setImageResource(R.drawable.icon_webview_error_connectfail);
                        txtError.setText(R.string.webview_error_connectfail);
                        viewError.setOnClickListener(onClickListenerReload);
                        break;
                    case WebViewClient.ERROR_FILE_NOT_FOUND: // 访问页面出错
                        imgError.setImageResource(R.drawable.icon_webview_error_notfound);
                        txtError.setText(R.string.webview_error_notfound);
                        viewError.setOnClickListener(null);
                        break;
                    case WebViewClient.ERROR_TIMEOUT:// 正忙
                        imgError.setImageResource(R.drawable.icon_webview_error_busy);
                        txtError.setText(R.string.webview_error_busy);
                        viewError.setOnClickListener(null);
                        break;
                    default:
                        imgError.setImageResource(R.drawable.icon_webview_error_connectfail);
                        txtError.setText(R.string.webview_error_connectfail);
                        viewError.setOnClickListener(onClickListenerReload);
                        break;
                    }
                    txtError.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    ToastHelper.showLongInfo(R.string.net_fail_tip);
                }
            }

            @Override
            public void onReceiveError(WebView view, int errorCode, String description, String failingUrl) {
                // The loading dialog is removed before the error panel appears.
                WebActivity.this.cancelProgressDialog();
                this.showError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A cached title for this URL wins. Otherwise the model's title is used only when
                // the bar is empty, so an existing title stays until changeTitle replaces it.
                String tempTitle = titleMap.get(url);
                if (!TextUtil.isEmpty(tempTitle)) {
                    setWebTitle(tempTitle);
                } else {
                    if (TextUtil.isEmpty(titleBarView.getTitle().toString())) {
                        setWebTitle(mWebViewModel.title);
                    }
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void changeTitle(WebView currentView, String title) {
                String tempUrl = currentWebUrl;
                // With a null currentWebUrl there is no key, so the title is dropped. While the
                // error panel shows, the title is cached but not displayed, which leaves the
                // model's title that showError set.
                if (tempUrl != null) {
                    titleMap.put(tempUrl, title);
                    if (viewError.getVisibility() != View.VISIBLE) {
                        if (TextUtil.isEmpty(titleBarView.getTitle().toString())
                            || !titleBarView.getTitle().toString().equals(title)) {
                            setWebTitle(title);
                        }
                    }
                }
            }
        });

    }

    private void initData() {
        // A missing model, or one with an empty url, finishes the activity before any load.
        // Otherwise the bar takes the model's title, and the loading dialog stays up until
        // onPageFinished or onReceiveError removes it.
        if (this.getIntent().getSerializableExtra(DATA_MODEL) != null) {
            mWebViewModel = (WebViewModel) this.getIntent().getSerializableExtra(DATA_MODEL);
            if (TextUtil.isEmpty(mWebViewModel.url)) {
                this.finish();
            } else {
                titleBarView.setTitle(mWebViewModel.title);
                currentWebUrl = mWebViewModel.url;
                webViewExtension.setWebViewModel(mWebViewModel);
                // 加载页面
                showProgressDialog("", ResourcesHelper.getString(R.string.webview_loading_txt));
                webViewExtension.loadUrl(mWebViewModel.url);
            }
        } else {
            this.finish();
        }
    }

    /**
     *标题栏布局控件处理
     */
    private void setTitleBarDisplay() {
        titleBarView.setTitleBarType(CommonTitleBar.TitleBarType.commonTitle);
        // initData later replaces this title with the model's title when a URL is loaded.
        titleBarView.setTitle(ResourcesHelper.getString(R.string.setting));
        titleBarView.setTitleIbtClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void setWebTitle(String title) {
        try {
            // Empty titles leave the bar as it is. A page title is shown only when the model
            // allows it, the title is not all digits, and it does not contain NOT FOUND in any
            // letter case. For example, "404" or "Page not found" fall back to the model's title,
            // while "Order list" is shown. Exceptions are caught here, so a failure does not
            // propagate.
            if (!TextUtil.isEmpty(title)) {
                Pattern p = Pattern.compile("[0-9]*");
                Matcher m = p.matcher(title);
                if (mWebViewModel.canChangeWebViewTitle && !m.matches()) {
                    if (!title.toUpperCase().contains("NOT FOUND")) {
                        titleBarView.setTitle(title);
                    } else {
                        titleBarView.setTitle(mWebViewModel.title);
                    }
                } else {

                    titleBarView.setTitle(mWebViewModel.title);
                }
            }
        } catch (Exception e) {
        }
    }

    private View.OnClickListener onClickListenerReload = new View.OnClickListener() {
        private long mLastClickTime = 0l;

        @Override
        public void onClick(View v) {
            long temp = System.currentTimeMillis();
            // Clicks within 3000 ms of the last accepted one are ignored; the first click passes
            // because mLastClickTime starts at 0. For example, after a click at t, one at t+2000
            // is ignored and one at t+3500 is accepted. An accepted click hides the error panel
            // and goes back if history exists, otherwise it reloads.
            if (temp - mLastClickTime > 3000) {
                ViewUtil.hide(viewError);
                mLastClickTime = temp;
                if (webViewExtension.canGoBack()) {
                    webViewExtension.goBack();
                } else {
                    webViewExtension.reload();
                }
            }
        }
    };

    protected void cancelProgressDialog() {
        // Shared by onPageFinished and onReceiveError to close the loading dialog opened in
        // initData.
        DialogHelper.removeLoadingDialog();
    }

    protected void showProgressDialog(String title, String message) {
        DialogHelper.loadingDialog(this, message, true,
                new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

}

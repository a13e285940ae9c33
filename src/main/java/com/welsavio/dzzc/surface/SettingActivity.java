/*
 * Shows the settings screen: a sound switch bound to a stored preference, the app version, and
 * three tappable rows that all go through settingItemClick. The update row asks the server for the
 * latest version. If one exists, it opens a confirm dialog whose submit button hands the download
 * URL and version number to DownloadUpdateService. The about row opens WebActivity with a
 * WebViewModel. The exit row clears stored preferences, resets MainActivity's left view and leaves
 * through back(), which pairs finish() with the reverse slide animation.
 */
package com.welsavio.dzzc.surface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.model.VersionResultModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.ui.commontitle.CommonTitleBar;
import com.welsavio.common.ui.component.CommonDialog;
import com.welsavio.common.ui.component.SwitchBar;
import com.welsavio.common.ui.webview.WebViewModel;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.TextUtil;
import com.welsavio.common.util.Utils;
import com.welsavio.dzzc.R;
import com.welsavio.dzzc.service.DownloadUpdateService;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 系统设置
 */
public class SettingActivity extends BaseFragmentActivity {

	@ViewInject(id = R.id.switchbar)	private SwitchBar switchBar;
	/**
	 * The click attribute makes the injector call settingItemClick with this row as the view,
	 * which is why that method switches on view.getId(); the about and exit rows are wired the
	 * same way.
	 */
	@ViewInject(click = "settingItemClick", id = R.id.layout_update)	private RelativeLayout layoutUpdate;
	@ViewInject(click = "settingItemClick", id = R.id.layout_about)	private RelativeLayout layoutAbout;
	@ViewInject(click = "settingItemClick", id = R.id.layout_exit)	private RelativeLayout layoutExit;
	@ViewInject(id = R.id.tv_setting_app_version)	private TextView appVersion;
	@ViewInject(id = R.id.common_title_bar)	private CommonTitleBar titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_activity);
		this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		this.setTitleBarDisplay();
		appVersion.setText(Utils.getAppVersionName());
		// The switch starts from the stored sound setting, and each toggle writes straight back,
		// so the stored value follows the switch without a separate save step.
		switchBar.setSwitchBarState(Preferences.getInstance().getSoundsSwtich());
		switchBar.setOnSwitchBarChangedListener(new SwitchBar.OnSwitchBarChangedListener() {
			@Override
			public void onSwitchChange(SwitchBar switchbar, boolean isOn) {
				Preferences.getInstance().setSoundsSwitch(isOn);
			}
		});
		Utils.setSyncTime();
	}

	@Override
	public void onBackPressed() {
		// The back key and the title bar button both end in back(), so either way the screen
		// closes with the slide-back animation.
		this.back();
	}

	/**
	 * 设置标题栏的显示内容
	 */
	private void setTitleBarDisplay() {
		titleBarView.setTitleBarType(CommonTitleBar.TitleBarType.commonTitle);
		titleBarView.setTitle(ResourcesHelper.getString(R.string.setting));
		titleBarView.setTitleIbtClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 返回到上一页面
	 */
	private void back() {
		this.finish();
		// Called after finish() so the exit uses the slide-back pair of animations instead of the
		// default transition.
		this.overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}
	
	/**
	 * 系统功能项点击
	 */
	public void settingItemClick(View view) {
	    switch (view.getId()) {
	    case R.id.layout_update:    //检查更新按钮
	        // The loading dialog is shown before the request is sent. Both onFail and onFinish
	        // remove it, so it goes away whichever callback ends the request.
	        DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.checking_version_please_wait), true, null);
	        //弹出自定义对话框，提示用户等待请求异步结束后，隐藏通用对话框
	        CommonRequest.checkAppVersion(new ResponseListener<VersionResultModel>() {
	            @Override
	            public void onFail(final VersionResultModel theReturnModel) {	//请求版本等待异常
	                DialogHelper.removeLoadingDialog();
	                //隐藏通用对话框
	                ToastHelper.showShortInfo(theReturnModel.getMessage());
	            }

	            @Override
	            public void onFinish(final VersionResultModel theReturnModel) {	//检测版本返回完成
	                DialogHelper.removeLoadingDialog();
	                //隐藏通用对话框
	                if (theReturnModel.getResult()) {
	                    //返回成功
	                    if (theReturnModel.getData() == null) {
	                        //提示用户没有获取到新版本
	                        ToastHelper.showShortCompleted(theReturnModel.getMessage());
	                    } else {
	                        //显示自定义对话框
	                        DialogHelper theDialog = new DialogHelper(SettingActivity.this);
	                        // A successful result with null data means there is no newer version
	                        // and only a toast appears; with data, a dialog is built. A forced
	                        // update shows just the submit button, while an optional update adds a
	                        // "later" cancel button next to it.
	                        if(theReturnModel.getData().getIsForce()) {
	                            theDialog.setButtonType(CommonDialog.ButtonType.ONE);
	                            theDialog.setSubmitBtnText(R.string.immediately_update);
	                        } else {
	                            theDialog.setButtonType(CommonDialog.ButtonType.TWO);
	                            theDialog.setSubmitBtnText(R.string.immediately_update);
	                            theDialog.setCancelBtnText(R.string.later_ask);
	                        }
	                        theDialog.setTitleContent(TextUtil.getString(R.string.app_update), theReturnModel.getData().getRemark());
	                        theDialog.setListener(new CommonDialog.CommonDialogListener() {
	                            @Override
	                            public void submit() {
	                                //点击确定按钮
	                                //将下载地址和版本号传给更新服务
	                                Intent updateIntent = new Intent(SettingActivity.this, DownloadUpdateService.class);
	                                // Packs the download URL and the version number under the two
	                                // Constant keys, so the started service receives both in one
	                                // bundle.
	                                Bundle updateBundle = new Bundle();
	                                updateBundle.putString(Constant.UPDATE_DOWNLOAD_URLNAME, theReturnModel.getData().getAppUrl());
	                                updateBundle.putString(Constant.UPDATE_DOWNLOAD_VERSIONNAME, theReturnModel.getData().getVersionNo());
	                                updateIntent.putExtras(updateBundle);
	                                startService(updateIntent);
	                            }
	                        });
	                        // Blocks dismissal by the back key or an outside touch, so the dialog
	                        // closes only through its buttons.
	                        theDialog.setCancelable(false);
	                        theDialog.show();
	                    }
	                } else {
	                    //返回失败
	                    ToastHelper.showShortInfo(theReturnModel.getMessage());
	                }
	            }
	        }, true);
	        break;
	    case R.id.layout_about:     //关于按钮
	        // Builds the model that WebActivity reads from its DATA_MODEL extra. The app name
	        // becomes the page title and the about page's address becomes the URL.
	        WebViewModel aboutWebViewModel = new WebViewModel();
	        aboutWebViewModel.title = ResourcesHelper.getString(R.string.app_name);
	        aboutWebViewModel.url = "http://www.about.example/2010/11.htm";
	        Intent aboutWebViewIntent = new Intent(this, WebActivity.class);
	        aboutWebViewIntent.putExtra(WebActivity.DATA_MODEL, aboutWebViewModel);
	        this.startActivity(aboutWebViewIntent);
	        break;
	    case R.id.layout_exit:  //退出按钮
	        // Stored preferences are cleared before leaving. MainActivity's left view is reset to
	        // index 0 only when an instance is registered, so exit still works when MainActivity
	        // does not exist.
	        Preferences.getInstance().clear();
	        if (MainActivity.getInstance() != null) {
	        	MainActivity.getInstance().switchLeftView(0);
	        }
	        this.back();
	        break;
	    default:
	        break;
	    }
	}

}

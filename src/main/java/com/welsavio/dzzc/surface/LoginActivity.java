/*
 * An SMS-code login screen: the user types an 11-digit phone number, requests a code, enters the
 * 4-digit code and submits it for validation. Two text watchers decide whether the request and
 * submit buttons are enabled, and focus listeners highlight the active input. getCode starts a
 * 60-second SMSTimeCount that keeps the request button disabled while it runs. getSubmit stores
 * the returned tokens and mobile number, waits for the preference commit, refreshes user info and
 * closes. prePhoneNumber and theSMSTimeCount are shared between getCode and the phone watcher, and
 * the ViewInject click attributes bind getCode and getSubmit by name.
 */
package com.welsavio.dzzc.surface;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.config.preference.PreferenceEditorProxy;
import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.model.SmsResultModel;
import com.welsavio.common.model.TokenResultModel;
import com.welsavio.common.model.transport.UserHelper;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.ui.commontitle.CommonTitleBar;
import com.welsavio.common.util.Utils;
import com.welsavio.dzzc.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 *  登 录 《短信验证》界面;
 *  完成登录获取token, 刷新信息返回原来的调用界面
 */
public class LoginActivity extends BaseFragmentActivity {

	@ViewInject(id = R.id.common_title_bar)
	private CommonTitleBar titleBarView;

	@ViewInject(id = R.id.login_phone_number)
	private EditText loginPhoneNumber;
	@ViewInject(id = R.id.login_phone_number_wapper)
	private RelativeLayout loginPhoneNumberWapper;
	@ViewInject(click = "getCode", id = R.id.login_phone_check)
	private TextView loginPhoneCheck;
	@ViewInject(id = R.id.login_receive_code)
	private EditText loginReceiveCode;
	@ViewInject(id = R.id.login_receive_code_wapper)
	private RelativeLayout loginReceiveCodeWapper;
	@ViewInject(click = "getSubmit", id = R.id.login_submit)
	private TextView loginSubmit;

	/**
	 * The phone number that getCode last sent a code to, used by the phone watcher to tell whether
	 * a running countdown belongs to the current input.
	 */
	private String prePhoneNumber;

	/**
	 * Null until the first getCode. The phone watcher sets it back to null when the number
	 * changes, and onDestroy cancels it if one is still set.
	 */
	private SMSTimeCount theSMSTimeCount;

	/**
	 * On focus, this highlights the phone wrapper, resets the code wrapper and shows the keyboard;
	 * on blur, it only resets its own wrapper.
	 */
	private View.OnFocusChangeListener phoneFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				loginPhoneNumberWapper.setBackgroundResource(R.drawable.common_bg_input_pressed);
				loginReceiveCodeWapper.setBackgroundResource(R.drawable.common_bg_input_normal);

				Utils.showInputMethod(LoginActivity.this, loginPhoneNumber);
			} else {
				loginPhoneNumberWapper.setBackgroundResource(R.drawable.common_bg_input_normal);
			}
		}
	};

	/**
	 * This mirrors the phone listener, with the two wrappers swapped.
	 */
	private View.OnFocusChangeListener codeFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				loginReceiveCodeWapper.setBackgroundResource(R.drawable.common_bg_input_pressed);
				loginPhoneNumberWapper.setBackgroundResource(R.drawable.common_bg_input_normal);

				Utils.showInputMethod(LoginActivity.this, loginReceiveCode);
			} else {
				loginReceiveCodeWapper.setBackgroundResource(R.drawable.common_bg_input_normal);
			}
		}
	};

	// 手机号码输入框检测
	private TextWatcher phoneInputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String thePhoneNumber = loginPhoneNumber.getText().toString();
			String theReceiveCode = loginReceiveCode.getText().toString();
			// While the phone text is not numeric, both buttons are disabled and a toast is shown
			// again on every edit.
			if (!Utils.isNum(thePhoneNumber)) {
				loginPhoneCheck.setEnabled(false);
				loginSubmit.setEnabled(false);
				ToastHelper.showLongInfo(R.string.phone_number_count);
			} else {
				if (thePhoneNumber.length() == 11) {
					// Once 11 digits are typed and they differ from the number that got a code,
					// the running countdown is dropped and the label reset, so a new code can be
					// requested at once. For example, after requesting for one number and changing
					// a digit, the timer is cancelled.
					if (!thePhoneNumber.equals(prePhoneNumber) && null != theSMSTimeCount) {
						theSMSTimeCount.cancel();
						theSMSTimeCount = null;
						loginPhoneCheck.setText(R.string.check);
					}
					loginPhoneCheck.setEnabled(true);
				}
				// The code field is checked here too, because editing the phone must also
				// re-evaluate submit. Submit is enabled only for a 4-character numeric code with
				// an 11-character numeric number.
				if (!Utils.isNum(theReceiveCode)) {
					loginPhoneCheck.setEnabled(false);
					loginSubmit.setEnabled(false);
				} else {
					if (theReceiveCode.length() == 4 && thePhoneNumber.length() == 11) {
						loginSubmit.setEnabled(true);
					} else {
						loginSubmit.setEnabled(false);
					}
				}
			}
		}
	};

	// 验证码输入框检测
	private TextWatcher codeInputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String thePhoneNumber = loginPhoneNumber.getText().toString();
			String theReceiveCode = loginReceiveCode.getText().toString();
			// This greys out submit and shows a toast, but does not return, so the length check
			// below still runs whenever the phone text is numeric.
			if (!Utils.isNum(theReceiveCode)) {
				loginSubmit.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
				loginSubmit.setEnabled(false);
				ToastHelper.showLongInfo(R.string.correct_code);
			}
			if (Utils.isNum(thePhoneNumber)) {
				// For example, phone "13800000000" with code "1234" enables submit in white, while
				// code "123" disables it and greys it.
				if (theReceiveCode.length() == 4 && thePhoneNumber.length() == 11) {
					loginSubmit.setEnabled(true);
					loginSubmit.setTextColor(ResourcesHelper.getColor(R.color.text_color_white));
				} else {
					loginSubmit.setEnabled(false);
					loginSubmit.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity);

		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		// 设置提交按钮不可点击
		loginPhoneCheck.setEnabled(false);
		loginSubmit.setEnabled(false);
		// 设置输入监听器
		loginPhoneNumber.addTextChangedListener(phoneInputWatcher);
		loginReceiveCode.addTextChangedListener(codeInputWatcher);
		// 设置输入焦点改变监听器
		loginPhoneNumber.setOnFocusChangeListener(phoneFocusChangeListener);
		loginReceiveCode.setOnFocusChangeListener(codeFocusChangeListener);

		// 设置标题栏
		setTitleBarDisplay();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from updating the button after the screen
		// is destroyed.
		if (null != theSMSTimeCount) {
			theSMSTimeCount.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * onBackPressed, the title-bar button and a successful login all end here, so the slide-back
	 * animation is applied after finish in every case.
	 */
	public void back() {
		finish();
		overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}

	// 设置标题栏
	public void setTitleBarDisplay() {
		titleBarView.setTitleBarType(CommonTitleBar.TitleBarType.commonTitle);
		titleBarView.setTitle(ResourcesHelper.getString(R.string.account_binding));

		titleBarView.setTitleIbtClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	public void getCode(View theView) {
		DZZCApp.getInstance().playSound(R.raw.sfx_click);

		String thePhoneNumber = loginPhoneNumber.getText().toString().trim();
		// A number that fails checkPhoneNumber only shows an error; no request is sent and no
		// timer is created.
		if (!Utils.checkPhoneNumber(thePhoneNumber)) {
			ToastHelper.showShortError(R.string.phone_type_error);
		} else {
			prePhoneNumber = thePhoneNumber;
			loginReceiveCode.requestFocus();
			// The timer is created before the request, so the failure callbacks can cancel it. It
			// is started only after the request is issued.
			theSMSTimeCount = new SMSTimeCount(60000, 1000);
			CommonRequest.getSmsCode(thePhoneNumber, new ResponseListener<SmsResultModel>() {
				@Override
				public void onFail(SmsResultModel theReturnModel) {
					// On failure the countdown stops and the button is re-enabled with the retry
					// label.
					if (null != theSMSTimeCount) {
						theSMSTimeCount.cancel();
					}
					reSetLoginPhoneCheck();
					ToastHelper.showShortInfo(theReturnModel.getMessage());
				}

				@Override
				public void onFinish(SmsResultModel theReturnModel) {
					if (theReturnModel.getResult()) {
						ToastHelper.showShortCompleted(theReturnModel.getMessage());
					} else {
						// A response whose result is false is handled like a failure: the timer is
						// cancelled and the button is reset.
						if (null != theSMSTimeCount) {
							theSMSTimeCount.cancel();
						}
						reSetLoginPhoneCheck();
						ToastHelper.showShortError(theReturnModel.getMessage());
					}
				}
			});
			theSMSTimeCount.start();
			ToastHelper.showShortError(R.string.getting_code_please_wait);
		}
	}

	/**
	 * 提交登录
	 */
	public void getSubmit(View theView) {
		// Both buttons are disabled and a blocking loading dialog is shown, so a second submit
		// cannot start until a callback removes the dialog.
		loginPhoneCheck.setEnabled(false);
		loginSubmit.setEnabled(false);
		DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.checking_please_wait), false, null);
		CommonRequest.validateSmsCode(loginPhoneNumber.getText().toString().trim(),
				loginReceiveCode.getText().toString().trim(), new ResponseListener<TokenResultModel>() {
					@Override
					public void onFail(TokenResultModel theReturnModel) {
						DialogHelper.removeLoadingDialog();

						// On failure, both buttons are re-enabled so the user can retry.
						loginPhoneCheck.setEnabled(true);
						loginSubmit.setEnabled(true);
						ToastHelper.showShortInfo(theReturnModel.getMessage());
					}

					@Override
					public void onFinish(TokenResultModel theReturnModel) {
						DialogHelper.removeLoadingDialog();

						if (theReturnModel.getResult()) {
							// On success, the user and access tokens and the trimmed mobile number
							// are saved to preferences.
							Preferences.getInstance().setBind(theReturnModel.getData().getUserToken(),
									theReturnModel.getData().getAccessToken());
							Preferences.getInstance().setUserMoible(loginPhoneNumber.getText().toString().trim());

							// The user-info refresh and closing the screen wait until the
							// preferences are committed, so they run after the new tokens are
							// saved.
							PreferenceEditorProxy.getInstance().commitImmediately(
									new PreferenceEditorProxy.PerferenceListener() {
										@Override
										public void onCommit() {
											UserHelper.refreshUserInfo();
											back();
										}
									});

						} else {
							loginPhoneCheck.setEnabled(true);
							loginSubmit.setEnabled(true);
							ToastHelper.showShortError(theReturnModel.getMessage());
						}
					}

				});
	}

	/**
	 * Shared by the timer's onFinish and the SMS failure paths; it switches the button to the
	 * white retry label. The null check guards against a missing view.
	 */
	private void reSetLoginPhoneCheck() {
		if (null != loginPhoneCheck) {
			loginPhoneCheck.setTextColor(ResourcesHelper.getColor(R.color.text_color_white));
			loginPhoneCheck.setEnabled(true);
			loginPhoneCheck.setText(R.string.sms_retry);
		}
	}

	/**
	 * Counts down from the total it is given, 60 seconds in 1-second ticks from getCode, and shows
	 * the remaining seconds on the request button.
	 */
	private final class SMSTimeCount extends CountDownTimer {
		public SMSTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			reSetLoginPhoneCheck();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (null != loginPhoneCheck) {
				// Each tick greys out and disables the button again, so it stays disabled until
				// the countdown finishes.
				loginPhoneCheck.setTextColor(ResourcesHelper.getColor(R.color.light_ssss_gray));
				loginPhoneCheck.setEnabled(false);
				// The whole seconds left are truncated: for example, 59,600 ms left gives 59,
				// shown as 59 followed by the second string.
				int diff = (int) (millisUntilFinished / 1000);
				loginPhoneCheck.setText(diff + ResourcesHelper.getString(R.string.second));
			}
		}
	}
}

/*
 * Shows one ride order, fetched by the id in the launching intent, and turns the single bottom
 * button into the action that fits the order state: cancel, resume the trip, pay, or a fixed
 * label. Loading fills the driver and fee views. For a rateable order it also adds a subtitle that
 * opens the review screen. Paying first runs two background scans for usable Alipay and WeChat
 * apps, and requestForPay opens the way picker once both scans are done and the user has clicked
 * pay. The chosen way is then signed by the server and handed to that SDK. A cancel, payment or
 * review sets a flag that makes back() return RESULT_OK to the caller.
 */
package com.welsavio.dzzc.surface;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.handler.UiThreadHandler;
import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.model.AliPayResultModel;
import com.welsavio.common.model.CancleOrderReslutModel;
import com.welsavio.common.model.OrderDetailReslutModel;
import com.welsavio.common.model.WeChatPayResultModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.ui.commontitle.CommonTitleBar;
import com.welsavio.common.ui.component.CommonDialog;
import com.welsavio.common.ui.component.FiveStar;
import com.welsavio.common.ui.pay.AliPayResult;
import com.welsavio.common.ui.pay.PaywayPicker;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.Variable;
import com.welsavio.dzzc.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

/***
 * 账单详情Activity
 */
public class OrderDetailActivity extends BaseFragmentActivity {

	// titlebar 标题栏
	@ViewInject(id = R.id.common_title_bar)
	private CommonTitleBar titleBarView;

	@ViewInject(id = R.id.detail_driver_name)
	private TextView driverName;

	@ViewInject(id = R.id.detail_car_info)
	private TextView carInfo;

	@ViewInject(id = R.id.detail_order_count)
	private TextView orderCount;

	@ViewInject(id = R.id.detail_driver_star)
	private FiveStar driverStar;

	@ViewInject(id = R.id.detail_driver_call)
	private ImageView driverCall;

	@ViewInject(id = R.id.detail_total_cost)
	private TextView totalCost;

	// 起步价
	@ViewInject(id = R.id.detail_start_fee_cost)
	private TextView startFee;

	// 里程费
	@ViewInject(id = R.id.detail_drive_fee_cost)
	private TextView driveFee;

	// 远程费
	@ViewInject(id = R.id.detail_long_fee_cost)
	private TextView longFee;

	// 等时费
	@ViewInject(id = R.id.detail_slow_fee_cost)
	private TextView slowFee;

	// 优惠费用
	@ViewInject(id = R.id.detail_coupon_fee_cost)
	private TextView couponFee;

	// 总共费用
	@ViewInject(id = R.id.detail_need_pay_cost)
	private TextView needPay;

	/**
	 * Single action button whose text, enabled state and click listener are all chosen by
	 * loadOrderDetail from the order state. It is disabled from onCreate until then, and again
	 * while any cancel or pay request runs.
	 */
	@ViewInject(id = R.id.detail_pay_tvw)
	private TextView payTvw;

	@ViewInject(id = R.id.detail_pay_layout)
	private RelativeLayout payLayout;

	// Module: Main Section
	// Discription: 请求订单对象
	private OrderDetailReslutModel theOrderDetail;

	// Module:private final int values
	// Discription:相关标识
	private final int MSG_TYPE_PAY_WAY = 1;

	// Module: boolean section
	// Discription: 发起支付状态
	private boolean alipayChecked = false, wechatpayChecked = false, alipayEnable = false, wechatpayEnable = false, payRequest = false;
	// Discription: 订单状态已变更或已评价
	private boolean isOrderStateChangedOrEvaluate = false;

	// Module:微信支付
	private PayReq wechatPayReq = new PayReq();
	/**
	 * Created with no app id; startPay registers the id parsed from the server's sign response
	 * before each send.
	 */
	private IWXAPI wechatPayApi = WXAPIFactory.createWXAPI(this, null);

	// Module:支付宝支付
	private PayTask alipayTask = new PayTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		// Pairs with the slide_back animations that back() applies when leaving.
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		setTitleBarDisplay();

		// 默认为不可提交
		payTvw.setEnabled(false);

		Intent intent = getIntent();
		// Without the ORDER_ID extra nothing is loaded, so theOrderDetail stays null and payTvw
		// stays disabled with no listener.
		if (intent.hasExtra(Constant.ORDER_ID))
			loadOrderDetail(intent.getIntExtra(Constant.ORDER_ID, 0));
	}

	/***
	 * 生命周期：恢复时检查微信支付结果
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 判断微信支付结果
		if (Variable.wechatpayResultCode != -1000) {
			// Any value other than the -1000 sentinel is a WeChat pay result, and it also clears
			// the loading dialog that startPay left open. 0 marks the order paid, -2 shows the
			// cancel hint and re-enables the button, and any other code counts as a failure.
			DialogHelper.removeLoadingDialog();
			if (Variable.wechatpayResultCode == 0) {
				// 变更订单状态
				isOrderStateChangedOrEvaluate = true;
				ToastHelper.showShortInfo(R.string.pay_ssuccess_txt);
				payTvw.setText(R.string.order_complete);
			} else if (Variable.wechatpayResultCode == -2) {
				ToastHelper.showShortInfo(R.string.pay_cancle_hint_txt);
				payTvw.setEnabled(true);
			} else {
				ToastHelper.showShortInfo(R.string.pay_failed_txt);
				payTvw.setEnabled(true);
			}
		}
		// Reset on every resume so one result is acted on only once, and later resumes with no new
		// result skip the block.
		Variable.wechatpayResultCode = -1000;
	}

	/***
	 * 重写:回退监听
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	/***
	 * 重写返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result code leaves the screen unchanged.
		switch (resultCode) {
		case RESULT_OK:
			// REFRESH_STATUS is the request code used when the review screen is opened below.
			if (requestCode == Constant.REFRESH_STATUS) {
				// 已评价，移除评价按钮
				isOrderStateChangedOrEvaluate = true;
				// Clearing the subtitle and its listener keeps the order from being rated a second
				// time, while the flag makes back() report the change.
				titleBarView.setSubTitle(null);
				titleBarView.setSubTitleClickListener(null);
			}
			break;
		}
	};

	/***
	 * 返回方法
	 */
	private void back() {
		// Callers get RESULT_OK only after a cancel, a payment (including the pending Alipay case)
		// or a review; otherwise no result is set before finishing.
		if (isOrderStateChangedOrEvaluate)
			setResult(RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}

	/***
	 * 设置TitleBar界面显示
	 */
	private void setTitleBarDisplay() {
		// This title type has a subtitle slot. It starts empty and is filled only by
		// loadOrderDetail when the order can be rated.
		titleBarView.setTitleBarType(CommonTitleBar.TitleBarType.commonAndSubTitle);
		titleBarView.setTitle(ResourcesHelper.getString(R.string.order_detail_title));
		titleBarView.setTitleIbtClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so the title button also reports any state change
				// via back().
				onBackPressed();
			}
		});
		titleBarView.setSubTitle(null);
	}

	/***
	 * 获取订单详情填充页面
	 * 
	 * @param orderId
	 */
	private void loadOrderDetail(int orderId) {
		// 正在等待页面
		DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.get_order_detail), true, null);
		// onFail shows the server's message. onFinish must still check getResult, because a
		// finished call can carry a failure.
		CommonRequest.getOrderDetail(new ResponseListener<OrderDetailReslutModel>() {
			/***
			 * 接口-请求失败
			 */
			@Override
			public void onFail(OrderDetailReslutModel theReturnModel) {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortInfo(theReturnModel.getMessage());
			}

			/***
			 * 接口-请求完成
			 */
			@Override
			public void onFinish(OrderDetailReslutModel theReturnModel) {
				DialogHelper.removeLoadingDialog();
				if (theReturnModel.getResult()) {
					// Stored before any listener is attached; the review, dial, cancel and pay
					// paths all read theOrderDetail.getData() later.
					theOrderDetail = theReturnModel;

					// 根据返回订单详情判断显示评价页
					if (theOrderDetail.getData().getOrderState() != Constant.ORDER_CANCLED
							&& theOrderDetail.getData().getOrderState() != Constant.ORDER_UNEXECUTE
							&& theOrderDetail.getData().getOrderState() != Constant.ORDER_ONPICK
							&& theOrderDetail.getData().getEvalStar() <= 0) {
						// 显示评价
						titleBarView.setSubTitle(ResourcesHelper.getString(R.string.orderdetail_sub_title));
						// Rating is offered only when the state is none of cancelled, unexecuted
						// or on-pick and evalStar is 0 or less. For example, a completed order
						// with evalStar 0 gets the subtitle, but one with evalStar 4 does not.
						titleBarView.setSubTitleClickListener(new View.OnClickListener() {
							/***
							 * 跳转评价界面
							 */
							@Override
							public void onClick(View v) {
								// The driver summary travels in the extras, so the review screen
								// builds its header without another request.
								if (theOrderDetail != null) {
									Intent intent = new Intent(OrderDetailActivity.this, EvaluateActivity.class);
									intent.putExtra("com.welsavio.dzzc.intent.orderDetail_OrderId", theOrderDetail.getData().getOrderId());
									intent.putExtra("com.welsavio.dzzc.intent.orderDetail_DriverName", theOrderDetail.getData().getDriverName());
									intent.putExtra("com.welsavio.dzzc.intent.orderDetail_CarNo", theOrderDetail.getData().getCarNo());
									intent.putExtra("com.welsavio.dzzc.intent.orderDetail_DriverOrderCount", theOrderDetail.getData().getDriverOrderCount());
									intent.putExtra("com.welsavio.dzzc.intent.orderDetail_DriverEvalStr", theOrderDetail.getData().getDriverEvalStr());
									intent.putExtra("com.welsavio.dzzc.intent.orderDetail_DriverMobile", theOrderDetail.getData().getDriverMobile());
									// The result comes back to onActivityResult under request code
									// REFRESH_STATUS.
									startActivityForResult(intent, Constant.REFRESH_STATUS);
								}
							}
						});
					}

					// 获取详情页内容
					driverName.setText(theOrderDetail.getData().getDriverName());
					carInfo.setText(theOrderDetail.getData().getCarNo());
					// The server count is inserted into the localized order-count template.
					orderCount.setText(String.format(ResourcesHelper.getString(R.string.driver_profile_order_count), theOrderDetail.getData().getDriverOrderCount()));
					// 设置平均星级
					driverStar.setLevel(theOrderDetail.getData().getDriverEvalStr());
					// 拨打司机电话
					driverCall.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_VIEW with a tel: URI opens the dialer with the number filled
							// in rather than placing the call.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + theOrderDetail.getData().getDriverMobile()));
							startActivity(intent);
						}
					});

					// 费用明细
					totalCost.setText(String.format("%.2f", theOrderDetail.getData().getSubTotalAmount()));
					// UI绑定:判定起步费是否有公里数
					if (theOrderDetail.getData().getBaseMiles() > 0) {
						// With baseMiles of, say, 3, the start fee shows the base amount plus the
						// 3 included miles in the two-value format. A baseMiles of 0 or less falls
						// to the single-amount format.
						startFee.setText(String.format(ResourcesHelper.getString(R.string.detail_fee_mileage_Text), theOrderDetail.getData().getBaseAmount(), theOrderDetail
								.getData().getBaseMiles()));
					} else {
						// 没有公里数只显示单数字
						startFee.setText(String.format(ResourcesHelper.getString(R.string.detail_fee_single_Text), theOrderDetail.getData().getBaseAmount()));
					}

					// UI绑定:判定里程费
					driveFee.setText(String.format(ResourcesHelper.getString(R.string.detail_fee_mileage_Text), theOrderDetail.getData().getMilesAmount(), theOrderDetail.getData()
							.getTotalMiles()));

					// UI绑定:判定远程费
					double longMile = theOrderDetail.getData().getTotalMiles() - theOrderDetail.getData().getLongBaseMiles();
					// The long-distance miles are the total miles beyond longBaseMiles, clamped at
					// zero. For example, 25 total and 20 base gives 5, while 15 total gives -5 and
					// so shows 0. The ternary yields a double either way, so the format always
					// receives the same type.
					longFee.setText(String.format(ResourcesHelper.getString(R.string.detail_fee_mileage_Text), theOrderDetail.getData().getExtraAmount(), longMile > 0 ? longMile
							: 0));

					// UI绑定:判定等时费
					slowFee.setText(String.format(ResourcesHelper.getString(R.string.detail_fee_time_Text), theOrderDetail.getData().getWaitAmount(), theOrderDetail.getData()
							.getWaitTime()));

					// UI绑定:折线优惠
					couponFee.setText(String.format(ResourcesHelper.getString(R.string.detail_fee_single_Text), theOrderDetail.getData().getCouponAmount()));
					// UI绑定:需支付计算
					needPay.setText(String.format(ResourcesHelper.getString(R.string.detail_fee_single_Text), theOrderDetail.getData().getTotalAmount()));

					// 订单状态
					if (theOrderDetail.getData().getOrderState() == Constant.ORDER_UNEXECUTE) {
						// 设置点击事件
						payTvw.setEnabled(true);
						// Not yet executed: the button becomes a cancel button guarded by a
						// confirm dialog.
						payTvw.setText(R.string.cancel_trip_btn_cancel);
						payTvw.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 弹出取消操作
								final DialogHelper cancleOrder = new DialogHelper(OrderDetailActivity.this);
								cancleOrder.setTitleContent(null, ResourcesHelper.getString(R.string.cancel_trip_reconfirm_txt));
								cancleOrder.setIconType(CommonDialog.IconType.INFO);
								cancleOrder.setButtonType(CommonDialog.ButtonType.TWO);
								cancleOrder.setSubmitBtnText(R.string.cancel_trip_btn_cancel);
								cancleOrder.setCancelBtnText(R.string.cancel_trip_btn_uncancel);
								// Not cancelable, so the dialog closes only through one of its two
								// buttons.
								cancleOrder.setCancelable(false);
								cancleOrder.setListener(new CommonDialog.CommonDialogListener() {
									/***
									 * 确认取消
									 */
									@Override
									public void submit() {
										// 取消订单逻辑
										DialogHelper.loadingDialog(OrderDetailActivity.this, ResourcesHelper.getString(R.string.wait_for_arrival_cancel_trip_waiting), true, null);
										// 不可提交
										payTvw.setEnabled(false);
										// The button was disabled just before this request so a
										// second cancel cannot be sent; every failure path turns
										// it back on.
										CommonRequest.cancleOrder(new ResponseListener<CancleOrderReslutModel>() {

											@Override
											public void onFail(CancleOrderReslutModel theReturnModel) {
												DialogHelper.removeLoadingDialog();
												payTvw.setEnabled(true);
												ToastHelper.showShortError(theReturnModel.getMessage());
											}

											@Override
											public void onFinish(CancleOrderReslutModel theReturnModel) {
												DialogHelper.removeLoadingDialog();
												ToastHelper.showShortInfo(theReturnModel.getMessage());
												// On success the button stays disabled and reads
												// cancelled, and the flag makes back() return
												// RESULT_OK. A refused cancel shows the server
												// message and re-enables the button.
												if (theReturnModel.getResult()) {
													isOrderStateChangedOrEvaluate = true;
													payTvw.setText(R.string.order_cancled);
												} else {
													// 等待状态为可点击
													payTvw.setEnabled(true);
												}
											}
										}, theOrderDetail.getData().getOrderId());
									}
								});
								cancleOrder.show();
							}
						});

					} else if (theOrderDetail.getData().getOrderState() == Constant.ORDER_ONPICK
							|| theOrderDetail.getData().getOrderState() == Constant.ORDER_ONEXECUTE) {
						// 订单进行中
						payTvw.setEnabled(true);
						// Picking up or under way: the button brings the live trip back on the
						// main screen.
						payTvw.setText(R.string.recovery_btn_wait_arrival_ok);
						// 恢复到悬浮窗状态按钮
						payTvw.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(OrderDetailActivity.this, MainActivity.class);
								intent.putExtra(Constant.MAIN_ACTIVITY_ACTION, Constant.RESUME_ORDER_ACTION);
								startActivity(intent);
								// Finishes this screen after launching MainActivity. No result is
								// set unless an earlier change already raised the flag.
								back();
							}
						});

					} else if (theOrderDetail.getData().getOrderState() == Constant.ORDER_UNPAID) {
						// 需支付模式
						// 扫描可用支付方式
						checkPayStatus();
						// The scans start at load time, so they are often finished before the user
						// clicks pay.
						payTvw.setEnabled(true);
						// The button label carries the amount due, the same total shown in
						// needPay.
						payTvw.setText(String.format(ResourcesHelper.getString(R.string.detail_fee_confirm_pay_btn_label), theOrderDetail.getData().getTotalAmount()));
						payTvw.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Set before requestForPay so the scans' later posts also open
								// the picker when the user clicks before scanning ends.
								payRequest = true;
								requestForPay();
							}
						});

					} else if (theOrderDetail.getData().getOrderState() == Constant.ORDER_COMPLETE) {
						// Completed orders get only a label, and the button keeps the disabled
						// state set in onCreate.
						payTvw.setText(R.string.order_complete);
					} else {
						// Every remaining state is labelled cancelled and left disabled.
						payTvw.setText(R.string.order_cancled);
					}

				} else {
					// A completed call with a false result leaves the screen blank except for the
					// error toast.
					ToastHelper.showShortError(theReturnModel.getMessage());
				}
			}
		}, orderId);
	}

	/***
	 * 获取支付状态扫描
	 */
	private void checkPayStatus() {
		// 扫描-->支付宝
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread. Each scan sets its flag and then posts requestForPay to the UI
				// thread, so whichever finishes last can open the picker.
				alipayEnable = alipayTask.checkAccountIfExist();
				alipayChecked = true;
				UiThreadHandler.post(requestForPayRunnable);
			}
		}).start();

		// 扫描-->微信
		new Thread(new Runnable() {
			@Override
			public void run() {
				// WeChat counts as usable only if the app is installed and also supports the pay
				// API.
				wechatpayEnable = wechatPayApi.isWXAppInstalled() && wechatPayApi.isWXAppSupportAPI();
				wechatpayChecked = true;
				UiThreadHandler.post(requestForPayRunnable);
			}
		}).start();
	}

	/**
	 * One shared runnable is posted by both scans; each run re-checks the flags in requestForPay.
	 */
	private Runnable requestForPayRunnable = new Runnable() {
		@Override
		public void run() {
			requestForPay();
		}
	};

	/***
	 * 请求支付
	 */
	private void requestForPay() {
		// 扫描完并且发起支付
		if (alipayChecked && wechatpayChecked && payRequest) {
			// Called on the UI thread from the pay click and from both scans' posts. The picker opens
			// only on the call that finds both scans done and a pay request made, which it takes up.
			// If the click comes first, a loading dialog waits and the last scan opens the picker.
			payRequest = false;
			// Removes the waiting dialog that an earlier click showed, if any. A click before both
			// scans finish falls to the else branch and shows that dialog instead.
			DialogHelper.removeLoadingDialog();
			// The picker gets a message aimed at messageHandler, and handleMessage reads its obj
			// as the chosen way number.
			Message message = Message.obtain(messageHandler);
			message.what = MSG_TYPE_PAY_WAY;
			new PaywayPicker(OrderDetailActivity.this, findViewById(android.R.id.content), message, alipayEnable, wechatpayEnable).showDialog();
		} else if (payRequest)
			DialogHelper.loadingDialog(this, "正在检查支付接口状态，请稍候...", false, null);
	}

	/**
	 * Built during field initialization on the UI thread, so it handles messages on the main
	 * looper where the views can be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case MSG_TYPE_PAY_WAY:
					startPay((Integer) message.obj);
					break;
			}
		}
	};

	/***
	 * 调用支付
	 * 
	 * @param payway 1 为支付宝，2 为微信
	 */
	private void startPay(int payway) {
		// Only 1 (Alipay) and 2 (WeChat) start a payment; any other value does nothing and leaves
		// the button enabled.
		if (payway == 1 || payway == 2) {
			// 正在等待页面
			payTvw.setEnabled(false);
			// Not cancelable, and it stays up until a result arrives. For WeChat, that happens in
			// onResume.
			DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.pay_waiting_txt), false, null);

			if (payway == 1) {
				// 请求服务器进行签名
				CommonRequest.aliPaySign(new ResponseListener<AliPayResultModel>() {

					@Override
					public void onFail(AliPayResultModel theReturnModel) {
						DialogHelper.removeLoadingDialog();
						payTvw.setEnabled(true);
						ToastHelper.showShortInfo(theReturnModel.getMessage());
					}

					@Override
					public void onFinish(final AliPayResultModel theReturnModel) {
						if (theReturnModel.getResult()) {
							// PayTask.pay blocks until the Alipay flow returns, so it runs on a
							// worker thread and posts its status back to the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									final String resultStatus = new AliPayResult(alipayTask.pay(theReturnModel.getData().getOrderString())).getResultStatus();
									UiThreadHandler.postOnceDelayed(new Runnable() {
										@Override
										public void run() {
											DialogHelper.removeLoadingDialog();
											// Status 9000 means paid and 8000 means pending, and
											// both raise the flag. Only the paid and pending
											// branches keep the button disabled, while 6001 shows
											// the cancel hint and any other status shows the
											// failure toast.
											if (TextUtils.equals(resultStatus, "9000")) {
												// 表示支付缴费成功
												isOrderStateChangedOrEvaluate = true;
												ToastHelper.showShortInfo(R.string.pay_ssuccess_txt);
												payTvw.setText(R.string.order_complete);
											} else if (TextUtils.equals(resultStatus, "8000")) {
												// 表示暂时不可确定
												isOrderStateChangedOrEvaluate = true;
												ToastHelper.showShortInfo(R.string.pay_handle_hint_txt);
												payTvw.setText(R.string.pay_handle_txt);
											} else if (TextUtils.equals(resultStatus, "6001")) {
												ToastHelper.showShortInfo(R.string.pay_cancle_hint_txt);
												payTvw.setEnabled(true);
											} else {
												ToastHelper.showShortInfo(R.string.pay_failed_txt);
												payTvw.setEnabled(true);
											}
										}
									});
								}
							}).start();

						} else {
							// The server declined to sign, so the payment is abandoned and the
							// button can be tried again.
							DialogHelper.removeLoadingDialog();
							payTvw.setEnabled(true);
							ToastHelper.showShortInfo(theReturnModel.getMessage());
						}
					}
				}, theOrderDetail.getData().getOrderId());

			} else {
				CommonRequest.weChatPaySign(new ResponseListener<WeChatPayResultModel>() {
					@Override
					public void onFail(WeChatPayResultModel theReturnModel) {
						DialogHelper.removeLoadingDialog();
						payTvw.setEnabled(true);
						ToastHelper.showShortInfo(theReturnModel.getMessage());
					}

					@Override
					public void onFinish(WeChatPayResultModel theReturnModel) {
						// On success the loading dialog is left open. onResume closes it when the
						// WeChat result code arrives.
						if (theReturnModel.getResult()) {
							Map<String, String> parameterArray = new HashMap<String, String>();
							// Collects each key="value" pair in the order string lazily. For
							// example, a="1"&b="2" maps a to 1 and b to 2. A missing key leaves
							// its request field null.
							Pattern pattern = Pattern.compile("(\\w*?)=\"(.*?)\"");
							Matcher matcher = pattern.matcher(theReturnModel.getData().getOrderString());
							while (matcher.find())
								parameterArray.put(matcher.group(1), matcher.group(2));

							wechatPayReq.appId = parameterArray.get("appid");
							wechatPayReq.partnerId = parameterArray.get("partnerid");
							wechatPayReq.prepayId = parameterArray.get("prepayid");
							wechatPayReq.packageValue = parameterArray.get("package");
							wechatPayReq.nonceStr = parameterArray.get("noncestr");
							wechatPayReq.timeStamp = parameterArray.get("timestamp");
							wechatPayReq.sign = parameterArray.get("sign");

							// 注册微信支付
							Variable.wechatpayAppid = parameterArray.get("appid");
							wechatPayApi.registerApp(Variable.wechatpayAppid);
							// Hands the signed request to the WeChat app. The outcome comes back
							// only through Variable.wechatpayResultCode, read in onResume.
							wechatPayApi.sendReq(wechatPayReq);
						} else {
							DialogHelper.removeLoadingDialog();
							payTvw.setEnabled(true);
							ToastHelper.showShortInfo(theReturnModel.getMessage());
						}
					}
				}, theOrderDetail.getData().getOrderId());
			}
		}
	}
}

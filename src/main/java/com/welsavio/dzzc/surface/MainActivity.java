/*
 * Drives the main map screen of a ride-hailing client. The Baidu location client finds the user,
 * the position is turned into an address, and that address is stored as the order's start point
 * and used to fetch nearby cars for the map. Order progress runs through background services whose
 * results come back through listeners registered on PushHelper. An update check can lead to a
 * check for an unfinished trip. A sent order is watched by the order-state service until a car
 * accepts, and the car-state service then tracks pickup, driving and finish. Each phase swaps the
 * title bar, bottom bar and driver drawer, and each end-of-trip path returns to the location view.
 */
package com.welsavio.dzzc.surface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.welsavio.async.task.ActivityController;
import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.handler.UiThreadHandler;
import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ExitHelper;
import com.welsavio.common.helper.PushHelper;
import com.welsavio.common.helper.PushHelper.AppUpdateCheckListener;
import com.welsavio.common.helper.PushHelper.CarStateListener;
import com.welsavio.common.helper.PushHelper.OrderStateListener;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.map.GeoPoiSearch;
import com.welsavio.common.map.MapController;
import com.welsavio.common.map.MapController.MapShownState;
import com.welsavio.common.map.MapHelper;
import com.welsavio.common.model.AddressModel;
import com.welsavio.common.model.CancleOrderReslutModel;
import com.welsavio.common.model.CarResultModel;
import com.welsavio.common.model.CarStateResultModel;
import com.welsavio.common.model.CityModel;
import com.welsavio.common.model.NearbyCarsModel;
import com.welsavio.common.model.NearbyCarsResultModel;
import com.welsavio.common.model.NearbyCarsResultModel.InnerModel;
import com.welsavio.common.model.OrderCreateModel;
import com.welsavio.common.model.OrderCreateReslutModel;
import com.welsavio.common.model.OrderStateResultModel;
import com.welsavio.common.model.TokenResultModel;
import com.welsavio.common.model.VersionResultModel;
import com.welsavio.common.model.transport.TokenHelper;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.receiver.NetReceiver;
import com.welsavio.common.ui.commontitle.CommonTitleBar;
import com.welsavio.common.ui.commontitle.CommonTitleBar.TitleBarType;
import com.welsavio.common.ui.component.CommonDialog.ButtonType;
import com.welsavio.common.ui.component.CommonDialog.CommonDialogListener;
import com.welsavio.common.ui.component.CommonDialog.IconType;
import com.welsavio.common.ui.driverinfo.DriverSlidingDrawer;
import com.welsavio.common.ui.slidingmenu.DZDrawerLayout;
import com.welsavio.common.ui.slidingmenu.MenuFragment;
import com.welsavio.common.ui.userinfo.UserInfoHelper;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.LocUtil;
import com.welsavio.common.util.LogUtil;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.common.util.TextUtil;
import com.welsavio.common.util.Utils;
import com.welsavio.common.util.ViewUtil;
import com.welsavio.dzzc.R;
import com.welsavio.dzzc.service.CarStateService;
import com.welsavio.dzzc.service.CheckOrderService;
import com.welsavio.dzzc.service.CheckUpdateService;
import com.welsavio.dzzc.service.DownloadUpdateService;
import com.welsavio.dzzc.service.OrderStateService;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 主界面
 * 
 */
public class MainActivity extends BaseFragmentActivity {

	/**
	 * 对本Activity的静态实例引用
	 */

	private static MainActivity instance;

	/**
	 * 侧边栏菜单Fragment
	 */
	private MenuFragment menuFragment;

	/**
	 * Driver info panel placed under the title bar only in the accepted and driving phases. Every
	 * display setter removes it and nulls it before adding a new one, so at most one is attached
	 * to the content layout.
	 */
	private DriverSlidingDrawer driverSlidingDrawer;

	/**
	 * 判断当前定位是否为第一次定位
	 */
	private boolean isFirstLocated = false;

	/**
	 * 判断当前是否进行了Update的检查
	 */

	private boolean isUpdateChecked = false;

	/**
	 * Set when refreshMyLocation asks the location client for a fix, and cleared by the location
	 * listener when any fix arrives. While it is true, further taps on the refresh button are
	 * ignored.
	 */
	private boolean isRefreshMyLocation = false;

	/**
	 * True while the order-state service waits for a car to answer. It is set by the start and
	 * restart helpers, and cleared when no car is found or when the car-state service starts. The
	 * waiting-phase cancel dialog uses it to choose between a server cancel request and a purely
	 * local reset.
	 */
	private boolean isOrderSendingToCar = false;

	/**
	 * ViewInject
	 */
	@ViewInject(id = R.id.common_title_bar)
	private CommonTitleBar titleBarView;

	/**
	 * Baidu map view; onPause, onResume and onDestroy forward the activity lifecycle to it.
	 */
	@ViewInject(id = R.id.main_bmap_view)
	private MapView mainMapView;

	/**
	 * The click attribute names the public method that the view-injection library calls by name.
	 * Renaming showBooking breaks this button without any compile error; the same holds for the
	 * two buttons below.
	 */
	@ViewInject(click = "showBooking", id = R.id.bottom_bar_book_btn)
	private Button bookingBtn;

	/**
	 * Wired by name to slectAddress, which starts a direct (immediate) order.
	 */
	@ViewInject(click = "slectAddress", id = R.id.bottom_bar_direct_btn)
	private Button directBtn;

	/**
	 * Wired by name to refreshMyLocation. Other code also calls that method with a null view.
	 */
	@ViewInject(click = "refreshMyLocation", id = R.id.refresh_my_location_ibt)
	private ImageButton refreshMyLocationIbt;

	@ViewInject(id = R.id.bottom_bar_layout)
	private RelativeLayout bottomBarLayout;

	@ViewInject(id = R.id.drawer_layout)
	private DZDrawerLayout dZDrawerLayout;

	@ViewInject(id = R.id.main_drawer_left)
	private RelativeLayout viewDrawLeft;

	@ViewInject(id = R.id.main_drawer_content)
	private RelativeLayout viewDrawContent;

	/**
	 * 定位SDK的核心类
	 */
	private LocationClient mainLocationClient;
	/**
	 * Wraps the Baidu map and keeps the current shown state. onBackPressed and the accepted and
	 * driving title setters test that state before they act.
	 */
	private MapController theMapController;

	/**
	 * Reverse geocoder. Its success callback, registered in onCreate, is what marks the first
	 * location as done and starts the nearby-car query.
	 */
	private GeoPoiSearch theGeoPoiSearch = new GeoPoiSearch();

	/**
	 * Order matters here. The content view must be set before setMainTitleDisplay touches the
	 * injected title bar. The map controller and location client must exist before
	 * processIntentData can start order tracking or a location callback can fire.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);

		// Static reference read from outside the activity through getInstance and isInvalid.
		instance = this;

		// 设置Title的显示
		setMainTitleDisplay();

		// 进行SD卡的检查说明;
		Utils.isAvailableSpace();
		// The menu fragment is found by its tag and may be null. Every drawer operation checks for
		// that before using it.
		menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag("menu_fragment");
		// Registered before location starts, so the reverse geocode of the very first fix reaches
		// locationAddressGetListener.
		theGeoPoiSearch.setOnLocationAddressGetListener(locationAddressGetListener);
		// 进行百度地图的初始化
		theMapController = new MapController(MapHelper.getBaiduMap(mainMapView));
		// 定位初始化
		mainLocationClient = new LocationClient(getApplicationContext());
		// The listener and options are set before start(), so every fix, including the first, is
		// delivered to myLocationListenner.
		mainLocationClient.registerLocationListener(myLocationListenner);
		mainLocationClient.setLocOption(MapHelper.getLocationClientOption());
		mainLocationClient.start();

		// intent
		processIntentData();

		// The update-check callback continues into checkInProgressOrder. Resuming a pending trip
		// is therefore offered only after a successful check reports no update, or after the user
		// declines an optional update.
		checkAppUpdate();

		// When the network returns, the listener retries the location fix and the update check. It
		// is cleared again at the start of onDestroy.
		NetReceiver.setNetListener(netListener);

		// Exceptions from either call are swallowed so they cannot abort onCreate. Because both
		// calls share one block, loadUserInfo is not reached if startAppWatcher throws.
		try {
			startAppWatcher();
			UserInfoHelper.loadUserInfo();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent. Without it, processIntentData, which reads
		// getIntent, would see the action that first launched the activity instead of the new one.
		setIntent(intent);
		LogUtil.d("MainActivity : onNewIntent");
		processIntentData();
	}

	@Override
	protected void onPause() {
		mainMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mainMapView.onResume();
		super.onResume();
		// Location status is checked again on every return to the screen.
		LocUtil.getInstance().checkStatus();
	}

	@Override
	public void onBackPressed() {
		// Back is handled only in the location state. In any trip state the key press is consumed
		// and nothing happens, because super.onBackPressed is never called.
		if (theMapController.getCurrentMapShownState().equals(MapController.MapShownState.location)) {
			// An open menu drawer is closed first; otherwise ExitHelper.checkExit decides whether
			// the app leaves.
			if ((menuFragment != null && !menuFragment.isDetached()) && dZDrawerLayout.isDrawerOpen(viewDrawLeft)) {
				dZDrawerLayout.closeDrawer(viewDrawLeft);
				dZDrawerLayout.postInvalidate();
			} else {
				ExitHelper.checkExit();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared first so a network change during teardown cannot call back into this activity.
		// All four service helpers then run whether or not their services were started, and each
		// drops its PushHelper listener.
		NetReceiver.setNetListener(null);
		stopCheckAppUpdate();
		stopCheckOrderService();
		stopOrderStateService();
		stopCarStateService();
		// The map is detached from the controller before the controller is recycled.
		theMapController.setBaiduMap(null);
		theMapController.recycle();
		mainLocationClient.stop();
		mainMapView.onDestroy();
		DZZCApp.getInstance().releaseImageFetcher();
		// ExitHelper.exit runs only when ActivityController.isClear returns false.
		if (!ActivityController.getInstance().isClear()) {
			ExitHelper.exit();
		}
		super.onDestroy();
	}

	/**
	 * 获得该类的实例
	 * 
	 * @return
	 */
	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * 判断当前activity是否可用
	 * 
	 * @return
	 */
	public static boolean isInvalid() {
		// Returns true when no instance has been set or the current one is finishing.
		MainActivity ma = getInstance();
		return ma == null ? true : ma.isFinishing();
	}

	/**
	 * 显示预约功能
	 * 
	 * @param v
	 *            按钮view
	 */
	public void showBooking(View v) {

		// The order type is stored on the shared OrderCreateUtil before the next screen opens. The
		// button label is blanked while the zoom animation plays, and BookingActivity starts only
		// when the animation ends.
		OrderCreateUtil.getInstance().setOrderType(Constant.BOOK_ORDER);
		bookingBtn.setText(null);
		final Animation theAnimation = AnimationUtils.loadAnimation(this, R.anim.booking_button_zoom_alpha);
		// Restores the label 1500 ms later, so the button reads normally if the user comes back.
		UiThreadHandler.postOnceDelayed(new Runnable() {
			@Override
			public void run() {
				bookingBtn.setText(R.string.booking_car_title);
				theAnimation.setFillAfter(false);
			}
		}, 1500);

		theAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting the activity in onAnimationEnd lets the full animation play before the
				// screen changes.
				startActivity(new Intent(MainActivity.this, BookingActivity.class));
			}
		});
		bookingBtn.startAnimation(theAnimation);
	}

	/**
	 * 地址选择功能
	 * 
	 * @param v
	 *            按钮view
	 */
	public void slectAddress(View v) {

		// Same sequence as showBooking, but for a direct order that opens the address search.
		OrderCreateUtil.getInstance().setOrderType(Constant.DIRECT_ORDER);
		directBtn.setText(null);
		final Animation theAnimation = AnimationUtils.loadAnimation(this, R.anim.booking_button_zoom_alpha);
		UiThreadHandler.postOnceDelayed(new Runnable() {
			@Override
			public void run() {
				directBtn.setText(R.string.directly_car_title);
				theAnimation.setFillAfter(false);
			}
		}, 1500);
		theAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				Intent searchAddressIt = new Intent();
				searchAddressIt.setClass(MainActivity.this, AddressActivity.class);
				Bundle theAddressBundle = new Bundle();
				// Search type 2 marks this entry point. theSelectAddressListener puts 1 under the
				// same key, so AddressActivity can tell the two callers apart by this int.
				theAddressBundle.putInt("com.welsavio.dzzc.intent.serachAddressType", 2);
				searchAddressIt.putExtras(theAddressBundle);
				startActivity(searchAddressIt);

			}
		});
		directBtn.startAnimation(theAnimation);
	}

	/**
	 * Until the first reverse geocode has succeeded, this asks the location client for a new fix
	 * and marks a request as pending. Afterwards it only recenters the map with gotoLocation. The
	 * view parameter is unused, which is why internal callers pass null.
	 */
	public void refreshMyLocation(View v) {
		if (!isRefreshMyLocation) {
			if (!isFirstLocated) {
				mainLocationClient.requestLocation();
				isRefreshMyLocation = true;
			} else {
				theMapController.gotoLocation();
			}
		}
	}

	/**
	 * 开启或关闭侧边栏
	 * 
	 * @param action
	 *            0：关闭，1：开启
	 */
	public void switchLeftView(int action) {
		// Only 0 (close) and 1 (open) are acted on; other values are ignored. Menu views are reset
		// before any change, and nothing happens if the drawer is already in the requested state.
		if (action == 0 || action == 1) {
			if (menuFragment != null && !menuFragment.isDetached()) {
				menuFragment.resetViews();
				if (action == 0 && dZDrawerLayout.isDrawerOpen(viewDrawLeft)) {
					UiThreadHandler.postOnceDelayed(new Runnable() {
						@Override
						public void run() {
							dZDrawerLayout.closeDrawer(viewDrawLeft);
							dZDrawerLayout.postInvalidate();
						}
					});
				} else if (action == 1 && !dZDrawerLayout.isDrawerOpen(viewDrawLeft)) {
					UiThreadHandler.postOnceDelayed(new Runnable() {
						@Override
						public void run() {
							dZDrawerLayout.openDrawer(viewDrawLeft);
							dZDrawerLayout.postInvalidate();
						}
					});
				}
			}
		}
	}

	/**
	 * 延时执行应用检查（当前为空操作）
	 */
	private void startAppWatcher() {
		// The preference value is taken as seconds and multiplied by 1000 for postDelayed; for
		// example, 5 gives 5000 ms.
		int checkDurationTime = Preferences.getInstance().getAppWatcherDelayTime();
		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, checkDurationTime * 1000);
	}

	/**
	 * Network-return listener handed to NetReceiver in onCreate.
	 */
	private NetReceiver.NetListener netListener = new NetReceiver.NetListener() {
		@Override
		public void onNetAvailable() {
			refreshMyLocation(null);
			checkAppUpdate();
		}
	};

	private void checkAppUpdate() {
		// The flag becomes true only when a result arrives. Any call before that starts the update
		// service again; after the first result, the method does nothing.
		if (!isUpdateChecked) {
			PushHelper.AppUpdateCheckListener theAppUpdateCheckListener = new PushHelper.AppUpdateCheckListener() {

				@Override
				public void onUpdateCheckFinshed(final VersionResultModel theReturnModel) {
					isUpdateChecked = true;
					// An unsuccessful result ends the chain, and no in-progress trip check
					// follows. A non-null data part means a newer version is offered.
					if (theReturnModel.getResult()) {
						if (theReturnModel.getData() != null) {
							DialogHelper theDialog = new DialogHelper(MainActivity.this);
							// A forced update gets a single "update now" button. An optional
							// update also gets a "later" button.
							if (theReturnModel.getData().getIsForce()) {
								theDialog.setButtonType(ButtonType.ONE);
								theDialog.setSubmitBtnText(R.string.immediately_update);
							} else {
								theDialog.setButtonType(ButtonType.TWO);
								theDialog.setSubmitBtnText(R.string.immediately_update);
								theDialog.setCancelBtnText(R.string.later_ask);

							}
							theDialog.setTitleContent(TextUtil.getString(R.string.app_update), theReturnModel.getData().getRemark());
							theDialog.setListener(new CommonDialogListener() {

								@Override
								public void submit() {

									Intent theIntent = new Intent(MainActivity.this, DownloadUpdateService.class);
									Bundle theBundle = new Bundle();
									theBundle.putString(Constant.UPDATE_DOWNLOAD_URLNAME, theReturnModel.getData().getAppUrl());
									theBundle.putString(Constant.UPDATE_DOWNLOAD_VERSIONNAME, theReturnModel.getData().getVersionNo());
									theIntent.putExtras(theBundle);
									startService(theIntent);
									// For a forced update, the app exits right after the download
									// service is started, so the current version cannot keep being
									// used.
									if (theReturnModel.getData().getIsForce()) {
										ToastHelper.showLongInfo("请等待更新下载完成，并安装新版本后使用...");
										ExitHelper.doExit();
									}
								}

								@Override
								public void cancel() {
									// Declining an optional update goes on to the unfinished-trip
									// check, which asks before resuming.
									checkInProgressOrder(true);

								}
							});
							// Not cancelable, so the user must pick a button. Dismissing with back
							// or an outside touch would otherwise skip the trip check.
							theDialog.setCancelable(false);
							theDialog.show();
						} else {
							// No update available, so the unfinished-trip check runs straight
							// away.
							checkInProgressOrder(true);
						}
					}
				}
			};
			startCheckAppUpdateService(theAppUpdateCheckListener);
		}
	}

	/**
	 * 检查当前未完成的行程
	 */
	private void checkInProgressOrder(final boolean showDialog) {
		// Only the sending and accepted states act. With showDialog true the user confirms before
		// resuming; with false the resume starts at once. The listener is registered only after a
		// token is obtained, so a token failure means no check happens.
		PushHelper.OrderStateListener theOrderStateListener = new PushHelper.OrderStateListener() {

			@Override
			public void onNoOrderOrCar() {

			}

			@Override
			public void onTimeCounter(int counter) {
			}

			@Override
			public void onSendingToCar(final OrderStateResultModel theReturnModel) {
				if (showDialog) {
					showInProgressOrderDialog(new CommonDialogListener() {

						@Override
						public void submit() {
							UiThreadHandler.removeAllCallbacksPostOnceDelayed(new Runnable() {

								@Override
								public void run() {
									// Resumes the waiting view at the order's scheduled start
									// coordinates from the server, not at the phone's current
									// location.
									startCheckOrderState(
											new LatLng(theReturnModel.getData().getScheStartLatitude(), theReturnModel.getData().getScheStartLongitude()));

								}
							});

						}
					});
				} else {
					UiThreadHandler.removeAllCallbacksPostOnceDelayed(new Runnable() {

						@Override
						public void run() {
							// This path skips the dialog and is used when the activity was opened
							// with the resume action.
							startCheckOrderState(
									new LatLng(theReturnModel.getData().getScheStartLatitude(), theReturnModel.getData().getScheStartLongitude()));
						}
					});
				}

			}

			@Override
			public void onCarHasAccepted(final OrderStateResultModel theReturnModel) {
				if (showDialog) {
					showInProgressOrderDialog(new CommonDialogListener() {

						@Override
						public void submit() {
							UiThreadHandler.removeAllCallbacksPostOnceDelayed(new Runnable() {

								@Override
								public void run() {
									// The second argument, true, shows a loading dialog until the
									// first car-state callback removes it.
									startCheckCarState(theReturnModel, true);
								}
							});

						}
					});
				} else {
					UiThreadHandler.removeAllCallbacksPostOnceDelayed(new Runnable() {

						@Override
						public void run() {
							startCheckCarState(theReturnModel, true);
						}
					});
				}

			}
		};

		TokenHelper.startTokenRequest(new TokenHelper.OnTokenGetLisenter() {
			@Override
			public void beforeGet() {

			}

			@Override
			public void onGet() {
				// The check-order service starts only once a token is available.
				startCheckOrderService(theOrderStateListener);
			}

			@Override
			public void onFaild(TokenResultModel tr) {

			}
		}, false);

	}

	/**
	 * Non-cancelable two-button dialog. What the buttons do is decided only by the listener passed
	 * in.
	 */
	private void showInProgressOrderDialog(CommonDialogListener theListener) {
		DialogHelper theDialog = new DialogHelper(this);
		theDialog.setButtonType(ButtonType.TWO);
		theDialog.setSubmitBtnText(ResourcesHelper.getString(R.string.recovery_btn_wait_arrival_ok));
		theDialog.setCancelBtnText(ResourcesHelper.getString(R.string.recovery_btn_wait_arrival_cancel));
		theDialog.setTitleContent(null, ResourcesHelper.getString(R.string.recovery_title_wait_arrival));
		theDialog.setListener(theListener);
		theDialog.setCancelable(false);
		theDialog.show();
	}

	/**
	 * 设置标题为主标题
	 */
	private void setMainTitleDisplay() {
		// Idle state: the bottom bar is visible, any driver drawer is removed, and the title
		// button opens the side menu or the login screen.
		ViewUtil.show(bottomBarLayout);
		if (driverSlidingDrawer != null) {
			viewDrawContent.removeView(driverSlidingDrawer);
			driverSlidingDrawer = null;
		}
		titleBarView.setTitleBarType(TitleBarType.mainTitle);
		titleBarView.setTitleIbtClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fast double taps are ignored. The menu opens only for a bound user; otherwise a
				// click sound plays and LoginActivity opens.
				if (!Utils.isFastDoubleClick()) {
					if (Preferences.getInstance().isBind()) {
						switchLeftView(1);
					} else {
						DZZCApp.getInstance().playSound(R.raw.sfx_click);
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				}
			}
		});

	}

	/**
	 * 设置标题为等待应答 ； 等待应答 ； 取消之旅
	 */
	private void setWaitResponseTitleDispaly() {
		// Waiting state: the bottom bar is hidden, there is no driver drawer, and the subtitle
		// acts as the cancel link.
		ViewUtil.hide(bottomBarLayout);
		if (driverSlidingDrawer != null) {
			viewDrawContent.removeView(driverSlidingDrawer);
			driverSlidingDrawer = null;
		}
		titleBarView.setTitleBarType(TitleBarType.onlySubtitle);
		titleBarView.setTitle(ResourcesHelper.getString(R.string.wait_for_response_title));
		titleBarView.setSubTitle(ResourcesHelper.getString(R.string.cancel_order_bartip));
		titleBarView.setSubTitleClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper cancleOrder = new DialogHelper(MainActivity.this);
				cancleOrder.setTitleContent(null, ResourcesHelper.getString(R.string.cancel_trip_reconfirm_txt));
				cancleOrder.setIconType(IconType.INFO);
				cancleOrder.setButtonType(ButtonType.TWO);
				cancleOrder.setSubmitBtnText(R.string.cancel_trip_btn_cancel);
				cancleOrder.setCancelBtnText(R.string.cancel_trip_btn_uncancel);
				cancleOrder.setCancelable(false);
				cancleOrder.setListener(new CommonDialogListener() {

					@Override
					public void submit() {
						// While a car is still being sought, cancelling sends a server request
						// behind a loading dialog, and the screen resets only on a successful
						// result. Once no car was found, the screen resets locally without any
						// request.
						if (isOrderSendingToCar) {
							DialogHelper.loadingDialog(MainActivity.this, ResourcesHelper.getString(R.string.wait_for_arrival_cancel_trip_waiting),
									true, null);
							// The second argument is null here, while the accepted-phase cancel
							// passes the order id.
							CommonRequest.cancleOrder(new ResponseListener<CancleOrderReslutModel>() {

								@Override
								public void onFail(CancleOrderReslutModel theReturnModel) {
									DialogHelper.removeLoadingDialog();
									ToastHelper.showShortError(theReturnModel.getMessage());
								}

								@Override
								public void onFinish(CancleOrderReslutModel theReturnModel) {
									DialogHelper.removeLoadingDialog();
									ToastHelper.showShortInfo(theReturnModel.getMessage());
									if (theReturnModel.getResult()) {
										stopOrderStateService();
										setMainTitleDisplay();
										bottomBarLayout.setVisibility(View.VISIBLE);
										// Return to idle: if an address is already known, the
										// location marker is shown again with its address click
										// listener; otherwise a fresh fix is requested. This same
										// reset appears on every path that ends a trip.
										if (isFirstLocated) {
											theMapController.reShowLocationMarker(OrderCreateUtil.getInstance().getLocationAddress(),
													theSelectAddressListener);
										} else {
											refreshMyLocation(null);
										}
									}
								}
							}, null);
						} else {
							stopOrderStateService();
							setMainTitleDisplay();
							bottomBarLayout.setVisibility(View.VISIBLE);
							if (isFirstLocated) {
								theMapController.reShowLocationMarker(OrderCreateUtil.getInstance().getLocationAddress(), theSelectAddressListener);
							} else {
								refreshMyLocation(null);
							}
						}
					}
				});

				cancleOrder.show();
			}
		});
	}

	/**
	 * 设置标题为接单应答 ； 等待应答 ； 取消行程
	 */
	private void setAccetpedTitleDispaly(final CarResultModel theCarModel, final int orderId) {
		// Skipped while the map controller already reports waitArrive, so repeated
		// going-to-passenger updates do not rebuild the drawer and title.
		if (theMapController.getCurrentMapShownState() != MapShownState.waitArrive) {
			ViewUtil.hide(bottomBarLayout);
			if (driverSlidingDrawer != null) {
				viewDrawContent.removeView(driverSlidingDrawer);
				driverSlidingDrawer = null;
			}
			// A new drawer is laid out below the title bar and filled with the accepted car's
			// driver data.
			driverSlidingDrawer = new DriverSlidingDrawer(this);

			RelativeLayout.LayoutParams driverSlidingDrawerParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			driverSlidingDrawerParam.addRule(RelativeLayout.BELOW, R.id.common_title_bar);
			viewDrawContent.addView(driverSlidingDrawer, driverSlidingDrawerParam);

			driverSlidingDrawer.showDriverInfo(theCarModel);

			titleBarView.setTitleBarType(TitleBarType.onlySubtitle);
			titleBarView.setTitle(ResourcesHelper.getString(R.string.car_wait_for_arrival_title));
			titleBarView.setSubTitle(ResourcesHelper.getString(R.string.cancel_order_bartip));
			titleBarView.setSubTitleClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogHelper cancleOrder = new DialogHelper(MainActivity.this);
					cancleOrder.setTitleContent(null, ResourcesHelper.getString(R.string.cancel_trip_reconfirm_txt));
					cancleOrder.setIconType(IconType.INFO);
					cancleOrder.setButtonType(ButtonType.TWO);
					cancleOrder.setSubmitBtnText(R.string.cancel_trip_btn_cancel);
					cancleOrder.setCancelBtnText(R.string.cancel_trip_btn_uncancel);
					cancleOrder.setCancelable(false);
					cancleOrder.setListener(new CommonDialogListener() {

						@Override
						public void submit() {
							DialogHelper.loadingDialog(MainActivity.this, ResourcesHelper.getString(R.string.wait_for_arrival_cancel_trip_waiting),
									true, null);
							// The cancel carries the order id. Only a successful result stops the
							// car-state service and returns to idle.
							CommonRequest.cancleOrder(new ResponseListener<CancleOrderReslutModel>() {

								@Override
								public void onFail(CancleOrderReslutModel theReturnModel) {
									DialogHelper.removeLoadingDialog();
									ToastHelper.showShortError(theReturnModel.getMessage());
								}

								@Override
								public void onFinish(CancleOrderReslutModel theReturnModel) {
									DialogHelper.removeLoadingDialog();
									ToastHelper.showShortInfo(theReturnModel.getMessage());
									if (theReturnModel.getResult()) {
										stopCarStateService();
										setMainTitleDisplay();
										bottomBarLayout.setVisibility(View.VISIBLE);
										if (isFirstLocated) {
											theMapController.reShowLocationMarker(OrderCreateUtil.getInstance().getLocationAddress(),
													theSelectAddressListener);
										} else {
											refreshMyLocation(null);
										}
									}
								}
							}, orderId);
						}
					});

					cancleOrder.show();
				}
			});
		}

	}

	/**
	 * 设置标题为行驶
	 */
	private void setDrivingTitleDispaly(final CarResultModel theCarModel) {

		// Skipped while the map already reports the driving state, so repeated updates keep the
		// same drawer.
		if (theMapController.getCurrentMapShownState() != MapShownState.driving) {
			ViewUtil.hide(bottomBarLayout);
			if (driverSlidingDrawer != null) {
				viewDrawContent.removeView(driverSlidingDrawer);
				driverSlidingDrawer = null;
			}
			driverSlidingDrawer = new DriverSlidingDrawer(this);

			RelativeLayout.LayoutParams driverSlidingDrawerParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			driverSlidingDrawerParam.addRule(RelativeLayout.BELOW, R.id.common_title_bar);
			viewDrawContent.addView(driverSlidingDrawer, driverSlidingDrawerParam);

			driverSlidingDrawer.showDriverInfo(theCarModel);

			titleBarView.setTitleBarType(TitleBarType.onlySubtitle);
			titleBarView.setTitle(ResourcesHelper.getString(R.string.wait_for_arrival_title_driving));
			// A null subtitle removes the cancel link, so a trip cannot be cancelled from this
			// screen while driving.
			titleBarView.setSubTitle(null);
		}
	}

	private void processIntentData() {
		// The send action starts waiting at the stored location address. The resume action closes
		// the menu and checks for a trip without asking first. A missing or unknown action does
		// nothing.
		if (getIntent().getStringExtra(Constant.MAIN_ACTIVITY_ACTION) != null) {
			String theAction = getIntent().getStringExtra(Constant.MAIN_ACTIVITY_ACTION);
			if (theAction.equals(Constant.SEND_ORDER_ACTION)) {
				AddressModel start = OrderCreateUtil.getInstance().getLocationAddress();
				startCheckOrderState(new LatLng(start.getLat(), start.getLng()));
			} else if (theAction.equals(Constant.RESUME_ORDER_ACTION)) {
				switchLeftView(0);
				checkInProgressOrder(false);
			}
		}
	}

	/**
	 * 等待叫车应答
	 * 
	 * @param theLatLng
	 */
	private void startCheckOrderState(final LatLng theLatLng) {
		// Switches to the waiting title, shows the waiting marker at the start point with a
		// counter of 0, then registers the listener and starts the order-state service.
		setWaitResponseTitleDispaly();
		theMapController.showWaitResponseMarker(true, false, theLatLng, 0);
		OrderStateListener theOrderStateListener = new OrderStateListener() {

			@Override
			public void onNoOrderOrCar() {
				// No car found: the flag is cleared so that cancel resets locally, and the failure
				// marker offers a click that posts the order again.
				isOrderSendingToCar = false;
				theMapController.showWaitResponseFailed(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogHelper.loadingDialog(MainActivity.this, ResourcesHelper.getString(R.string.resending_order), true, null);
						CommonRequest.postNewOrder(new ResponseListener<OrderCreateReslutModel>() {

							@Override
							public void onFail(OrderCreateReslutModel theReturnModel) {
								DialogHelper.removeLoadingDialog();
								ToastHelper.showShortInfo(theReturnModel.getMessage());
							}

							@Override
							public void onFinish(OrderCreateReslutModel theReturnModel) {
								DialogHelper.removeLoadingDialog();
								if (theReturnModel.getResult()) {
									// The restart reuses the listener still registered in
									// PushHelper, then redraws the waiting marker at the same
									// start point.
									reStartOrderStateService();
									theMapController.showWaitResponseMarker(true, true, theLatLng, 0);
								} else {
									ToastHelper.showShortInfo(theReturnModel.getMessage());
								}

							}
						}, true);
					}
				});
			}

			@Override
			public void onTimeCounter(int counterTime) {
				// Each tick passes the service's counter value to the waiting marker.
				theMapController.showWaitResponseMarker(false, false, theLatLng, counterTime);
			}

			@Override
			public void onSendingToCar(OrderStateResultModel theReturnModel) {
				theMapController.showWaitResponseMarker(theReturnModel.getMessage());
			}

			@Override
			public void onCarHasAccepted(OrderStateResultModel theReturnModel) {

				OrderCreateModel theOrderCreateModel = OrderCreateUtil.getInstance().getOrderCreateModel(false);
				// A direct order, or a missing create model, moves on to car tracking. An accepted
				// booking instead stops waiting, returns to idle and shows a one-button notice.
				if (theOrderCreateModel == null || theOrderCreateModel.getOrderType() == Constant.DIRECT_ORDER) {
					startCheckCarState(theReturnModel, false);
				} else {
					stopOrderStateService();
					setMainTitleDisplay();
					bottomBarLayout.setVisibility(View.VISIBLE);
					if (isFirstLocated) {
						theMapController.reShowLocationMarker(OrderCreateUtil.getInstance().getLocationAddress(), theSelectAddressListener);
					} else {
						refreshMyLocation(null);
					}
					DialogHelper bookSuccess = new DialogHelper(MainActivity.this);
					bookSuccess.setTitleContent(null, ResourcesHelper.getString(R.string.book_order_accecpted));
					bookSuccess.setIconType(IconType.INFO);
					bookSuccess.setButtonType(ButtonType.ONE);
					bookSuccess.setSubmitBtnText(R.string.me_known);
					bookSuccess.setCancelable(false);
					bookSuccess.show();
				}

			}
		};

		startOrderStateService(theOrderStateListener);
	}

	/**
	 * 开始等到车辆应答
	 * 
	 * @param theReturnModel
	 */
	private void startCheckCarState(final OrderStateResultModel theReturnModel, boolean isResume) {
		// These values are taken once from the order-state result. The car model built here is
		// reused for the drawer on every later update.
		final int orderId = theReturnModel.getData().getOrderId();
		final LatLng startAddressLatLng = new LatLng(theReturnModel.getData().getScheStartLatitude(),

		theReturnModel.getData().getScheStartLongitude());
		final CarResultModel acceptedCarModel = new CarResultModel(theReturnModel.getData().getCarNo(), theReturnModel.getData().getDriverName(),
				theReturnModel.getData().getDriverMobile(), theReturnModel.getData().getRate(), theReturnModel.getData().getOrderCount(),
				theReturnModel.getData().getCarLatitude(), theReturnModel.getData().getCarLongitude());

		if (isResume) {
			// Only a resumed trip shows this loading dialog. Each car-state callback below removes
			// it.
			DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.on_resume_order), true, null);
		}

		CarStateListener theCarStateListener = new CarStateListener() {
			@Override
			public void onOrderCanceled() {
				DialogHelper.removeLoadingDialog();
				ToastHelper.showShortInfo(R.string.consult_canceled_tip);
				// A trip cancelled from the other side stops the car-state service, shows a notice
				// and returns to idle.
				stopCarStateService();
				setMainTitleDisplay();
				bottomBarLayout.setVisibility(View.VISIBLE);
				if (isFirstLocated) {
					theMapController.reShowLocationMarker(OrderCreateUtil.getInstance().getLocationAddress(), theSelectAddressListener);
				} else {
					refreshMyLocation(null);
				}
			}

			@Override
			public void onGoingToPassenger(final CarStateResultModel theReturnModel) {
				DialogHelper.removeLoadingDialog();
				setAccetpedTitleDispaly(acceptedCarModel, orderId);
				// The marker gets the scheduled start point, the car's current position, and the
				// distance and wait values from each update.
				theMapController.showAccecpedMarker(startAddressLatLng,
						new LatLng(theReturnModel.getData().getLatitude(), theReturnModel.getData().getLongitude()), theReturnModel.getData()
								.getDistance(), theReturnModel.getData().getWaitTime());
			}

			@Override
			public void onReceivedPassenger(final CarStateResultModel theReturnModel) {
				DialogHelper.removeLoadingDialog();
				setDrivingTitleDispaly(acceptedCarModel);
				// While driving, the marker shows the car position, distance, wait time and
				// running total amount.
				theMapController.showDrivingMarker(new LatLng(theReturnModel.getData().getLatitude(), theReturnModel.getData().getLongitude()),
						theReturnModel.getData().getDistance(), theReturnModel.getData().getWaitTime(), theReturnModel.getData().getTotalAmount());

			}

			@Override
			public void onOrderFinished(final CarStateResultModel theReturnModel) {
				// Returns the screen to idle first, then opens OrderDetailActivity with the order
				// id under Constant.ORDER_ID.
				DialogHelper.removeLoadingDialog();
				setMainTitleDisplay();
				bottomBarLayout.setVisibility(View.VISIBLE);
				if (isFirstLocated) {
					theMapController.reShowLocationMarker(OrderCreateUtil.getInstance().getLocationAddress(), theSelectAddressListener);
				} else {
					refreshMyLocation(null);
				}
				Intent orderDetailIntent = new Intent(MainActivity.this, OrderDetailActivity.class);
				Bundle orderDetailBundle = new Bundle();
				orderDetailBundle.putInt(Constant.ORDER_ID, orderId);
				orderDetailIntent.putExtras(orderDetailBundle);
				startActivity(orderDetailIntent);
			}

		};

		startCarStateService(theCarStateListener, orderId);

	}

	/**
	 * Click on the location marker. It opens the address search with type 1, which differs from
	 * the direct-order entry point.
	 */
	private OnClickListener theSelectAddressListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent searchAddressIt = new Intent();
			searchAddressIt.setClass(MainActivity.this, AddressActivity.class);
			Bundle theAddressBundle = new Bundle();
			theAddressBundle.putInt("com.welsavio.dzzc.intent.serachAddressType", 1);
			searchAddressIt.putExtras(theAddressBundle);
			startActivity(searchAddressIt);
		}
	};

	/**
	 * 查询周围车辆
	 * 
	 * @param theNearbyCarsModel
	 */
	private void getNearbyCars(final NearbyCarsModel theNearbyCarsModel) {
		TokenHelper.startTokenRequest(new TokenHelper.OnTokenGetLisenter() {
			@Override
			public void beforeGet() {

			}

			@Override
			public void onGet() {
				CommonRequest.getNearbyCars(new ResponseListener<NearbyCarsResultModel>() {

					@Override
					public void onFail(NearbyCarsResultModel theReturnModel) {
					}

					@Override
					public void onFinish(NearbyCarsResultModel theReturnModel) {
						// A failed or empty response leaves the map's car markers unchanged.
						if (!theReturnModel.getResult()) {
							return;
						}
						if (theReturnModel.getData() == null || theReturnModel.getData().size() <= 0) {
							return;
						} else {
							// Only latitude and longitude come from the response. The other
							// constructor arguments are fixed: empty strings, a rate of 3.5, and a
							// running index in the order-count position, so three cars get 1, 2
							// and 3.
							int carIndex = 0;
							java.util.List<CarResultModel> cars = new java.util.ArrayList<CarResultModel>();
							for (InnerModel car : theReturnModel.getData()) {
								cars.add(new CarResultModel("", "", "", 3.5, ++carIndex, car.getLatitude(), car.getLongitude()));
							}

							theMapController.addCarMarkers(cars);
						}
					}
				}, theNearbyCarsModel);
			}

			@Override
			public void onFaild(TokenResultModel tr) {

			}
		}, false);

	}

	/**
	 * 定位SDK监听函数
	 */
	private final class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes are ignored when the location is null or the map view is gone.
			if (location == null || mainMapView == null)
				return;
			LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			// The marker moves at once, while the address is resolved asynchronously. The
			// pending-refresh flag is cleared on every fix, even before the geocode returns.
			theMapController.showLocationMarker(currentLatLng);
			theGeoPoiSearch.reverseGeo(currentLatLng);
			isRefreshMyLocation = false;
		}

	}

	/**
	 * Created as a field initializer during construction, so it already exists when onCreate
	 * registers it with the location client.
	 */
	private MyLocationListenner myLocationListenner = new MyLocationListenner();

	/**
	 * Success stores the address as both the location and the from-address, and its city as both
	 * the location city and the selected city. It then fetches nearby cars and refreshes the
	 * marker. The net-disabled and failure callbacks do nothing, so isFirstLocated stays false and
	 * the refresh button keeps requesting fixes.
	 */
	private GeoPoiSearch.OnLocationAddressGetListener locationAddressGetListener = new GeoPoiSearch.OnLocationAddressGetListener() {

		@Override
		public void onNetDisable() {

		}

		@Override
		public void onGetSuccess(AddressModel addressModel) {
			isFirstLocated = true;
			OrderCreateUtil.getInstance().setLocationCity(new CityModel(addressModel.getCityName(), "", ""));
			OrderCreateUtil.getInstance().setSlectCity(new CityModel(addressModel.getCityName(), "", ""));
			OrderCreateUtil.getInstance().setLocationAddress(addressModel);
			OrderCreateUtil.getInstance().setFromAddress(addressModel);
			// NearbyCarsModel takes longitude first, then latitude.
			getNearbyCars(new NearbyCarsModel(addressModel.getLng(), addressModel.getLat()));
			theMapController.refreshLocationMarker(addressModel, theSelectAddressListener);
		}

		@Override
		public void onGetFail() {

		}
	};

	/**
	 * 开启行程查询服务
	 * 
	 * @param theOrderStateListener
	 */
	private void startCheckOrderService(OrderStateListener theOrderStateListener) {
		// Registering before starting puts the listener in PushHelper before the service begins.
		PushHelper.getInstance().registerCheckOrderListener(theOrderStateListener);
		startService(new Intent(MainActivity.this, CheckOrderService.class));
	}

	/**
	 * 开启等待叫车行程
	 * 
	 * @param theOrderStateListener
	 */
	private void startOrderStateService(OrderStateListener theOrderStateListener) {
		// The flag is set here, so the cancel dialog treats the order as waiting from the moment
		// tracking starts.
		isOrderSendingToCar = true;
		PushHelper.getInstance().registerOrderStateListener(theOrderStateListener);
		startService(new Intent(MainActivity.this, OrderStateService.class));
	}

	/**
	 * 重新开启等待叫车行程
	 */
	private void reStartOrderStateService() {
		// Restarts only while a listener is still registered; it does not register a new one.
		if (PushHelper.getInstance().getOrderStateListener() != null) {
			isOrderSendingToCar = true;
			startService(new Intent(MainActivity.this, OrderStateService.class));
		}
	}

	/**
	 * 开启等待车辆应行程
	 * 
	 * @param theCarStateListener
	 * 
	 * @param orderId
	 */
	private void startCarStateService(CarStateListener theCarStateListener, int orderId) {
		// Leaving the waiting phase clears the flag. The order id travels to the service as an
		// extra under Constant.ORDER_ID.
		isOrderSendingToCar = false;
		PushHelper.getInstance().registerCarStateListener(theCarStateListener);
		Intent carStateIntent = new Intent(MainActivity.this, CarStateService.class);
		Bundle carStateBundle = new Bundle();
		carStateBundle.putInt(Constant.ORDER_ID, orderId);
		carStateIntent.putExtras(carStateBundle);
		startService(carStateIntent);
	}

	/**
	 * 开启更新检查
	 * 
	 * @param theAppUpdateCheckListener
	 */
	private void startCheckAppUpdateService(AppUpdateCheckListener theAppUpdateCheckListener) {
		// The update listener is registered before the check service starts.
		PushHelper.getInstance().registerAppUpdateCheckListener(theAppUpdateCheckListener);
		startService(new Intent(MainActivity.this, CheckUpdateService.class));
	}

	/**
	 * 停止行程查询服务
	 */
	private void stopCheckOrderService() {
		// Each stop helper unregisters its listener before stopping the service, so no result is
		// delivered after the stop.
		PushHelper.getInstance().unregisterCheckOrderListener();
		stopService(new Intent(MainActivity.this, CheckOrderService.class));
	}

	/**
	 * 停止等待叫车应答行程
	 */
	private void stopOrderStateService() {
		PushHelper.getInstance().unregisterOrderStateListener();
		stopService(new Intent(MainActivity.this, OrderStateService.class));
	}

	/**
	 * 停止等待车辆应答行程
	 */
	private void stopCarStateService() {
		PushHelper.getInstance().unregisterCarStateListener();
		stopService(new Intent(MainActivity.this, CarStateService.class));
	}

	/**
	 * 停止软件更新检查
	 */
	private void stopCheckAppUpdate() {
		PushHelper.getInstance().unregisterAppUpdateCheckListener();
		stopService(new Intent(MainActivity.this, CheckUpdateService.class));
	}

}

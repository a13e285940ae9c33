/*
 * Builds a car booking from a city, a pickup and drop-off address and a time, all kept in the
 * shared OrderCreateUtil singleton that other screens also write to. Each picker is opened with
 * startActivityForResult, and onActivityResult reads the new value back from the singleton,
 * refreshes its label and recomputes the estimate. calculateTravelPrice runs a driving route
 * search between the two addresses, adds up the step distances, then asks the server for a price
 * using that distance. billConfirm checks that the user is bound, fetches a token, then posts the
 * order; back() clears the shared order so the next booking starts empty.
 */
package com.welsavio.dzzc.surface;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.model.OrderCreateReslutModel;
import com.welsavio.common.model.TokenResultModel;
import com.welsavio.common.model.TypePriceResultModel;
import com.welsavio.common.model.transport.TokenHelper;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.richtextview.RichTextView;
import com.welsavio.common.ui.bookingdatepicker.BookingDatePicker;
import com.welsavio.common.ui.commontitle.CommonTitleBar;
import com.welsavio.common.ui.component.UiHelper;
import com.welsavio.common.ui.webview.WebViewModel;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.common.util.TextUtil;
import com.welsavio.common.util.Utils;
import com.welsavio.dzzc.R;

import datetime.DateTime;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

@SuppressWarnings("deprecation")
public class BookingActivity extends BaseFragmentActivity
{
	/**
	 * Marks the date/time picker's result message; selectTime sets it on the Message it hands to
	 * BookingDatePicker, and messageHandler matches on it.
	 */
	private final int MSG_TYPE_DATE_TIME = 1;

	@ViewInject(id = R.id.common_title_bar)
	private CommonTitleBar titleBarView;

	@ViewInject(click = "selectCity", id = R.id.booking_btn_city_picker)
	private TextView mBtnCity;

	@ViewInject(click = "selectStartAddress", id = R.id.booking_btn_start_address_picker)
	private TextView mBtnFrom;

	@ViewInject(click = "selectEndAddress", id = R.id.booking_btn_end_address_picker)
	private TextView mBtnTo;

	@ViewInject(click = "selectTime", id = R.id.booking_btn_show_time_picker)
	private View mBtnTimePicker;

	@ViewInject(id = R.id.bookingLayout)
	private RelativeLayout mLayoutBooking;

	@ViewInject(click = "selectTime", id = R.id.booking_layout_time_picked)
	private RelativeLayout mLayoutPickedTime;

	@ViewInject(id = R.id.booking_txt_time_day)
	private TextView mTxtPickedDay;

	@ViewInject(id = R.id.booking_txt_time_date)
	private TextView mTxtPickedDate;

	@ViewInject(id = R.id.booking_txt_time_hour_minute)
	private TextView mTxtPickedHourMinute;

	/**
	 * The chosen booking time. It stays null until the user picks one in booking mode; in direct
	 * mode onCreate sets it to ten minutes from now.
	 */
	private DateTime mBookingDate;

	@ViewInject(click = "selectCarType", id = R.id.booking_layout_fixed_price)
	private RelativeLayout mEstimatePriceLayout;

	@ViewInject(click = "selectCarType", id = R.id.booking_txt_price)
	private RichTextView mTxtPrice;

	@ViewInject(click = "billConfirm", id = R.id.confirm)
	private TextView mConfirm;

	/**
	 * Sum of the step distances of the last route found. It is reset to 0 at the start of every
	 * recalculation, sent to getTypePrice, and put into the car-type page URL as scheMiles.
	 */
	private int distance = 0;

	/**
	 * The singleton holds the order under construction; this screen mostly reads city and
	 * addresses that picker screens store there.
	 */
	private OrderCreateUtil orderCreate = OrderCreateUtil.getInstance();

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_TYPE_DATE_TIME:
					// The picker puts the chosen time into msg.obj as a Long, which is wrapped in
					// a DateTime. The labels are then refreshed and the estimate recomputed.
					mBookingDate = new DateTime((Long) msg.obj);
					setBookTime();
					calculateTravelPrice();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_activity);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		// Direct orders fix the time at now plus ten minutes and make the picked-time layout
		// unclickable, so that time cannot be changed. Booking orders leave the time empty until
		// selectTime is used.
		if (orderCreate.getOrderType() == Constant.DIRECT_ORDER)
		{
			setTitleBarDisplay(R.string.directly_car_title);

			DateTime theBookDate = new DateTime();
			theBookDate.addMinute(10);
			mBookingDate = theBookDate;
			setBookTime();
			mLayoutPickedTime.setClickable(false);
		}
		else
		{
			setTitleBarDisplay(R.string.booking_car_title);
		}

		// Labels are filled from the singleton, so values already chosen show at once.
		// calculateTravelPrice returns early unless canGetCarType(false) lets it go on.
		setCity();
		setFormAddress();
		setToAddress();
		calculateTravelPrice();

		Utils.setSyncTime();
	}

	@Override
	public void onBackPressed()
	{
		back();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK changes anything. The request codes match the launches: 0 city, 2
		// car-type page, 3 or 5 start address, 4 or 6 end address (the lower code in direct mode).
		switch (resultCode)
		{
			case RESULT_OK:
				switch (requestCode)
				{
					case 0:
						// The label still shows the old city, so a mismatch means the user chose a
						// new one. Both addresses are then cleared, since they belonged to the old
						// city, and every label and the estimate are rebuilt. Choosing the same
						// city again changes nothing.
						if (!mBtnCity.getText().toString().equals(orderCreate.getSlectCity().getAreaName()))
						{
							orderCreate.setFromAddress(null);
							orderCreate.setToAddress(null);

							setCity();
							setFormAddress();
							setToAddress();
							calculateTravelPrice();
						}

						break;
					case 3:
					case 5:
						setFormAddress();
						calculateTravelPrice();
						break;
					case 4:
					case 6:
						setToAddress();
						calculateTravelPrice();
						break;
					case 2:
						// The car-type page returns a callback URL whose value and text query
						// parameters carry the car type ids and the text to show. If either is
						// empty, a toast appears and the earlier selection stays.
						Uri theUri = Uri.parse(data.getStringExtra(Constant.CALLBACK_URL_VALUE));
						String value = theUri.getQueryParameter("value");
						String text = theUri.getQueryParameter("text");
						if (TextUtil.isEmpty(value) || TextUtil.isEmpty(text))
						{
							ToastHelper.showShortInfo(R.string.self_choose_car_type_failed);
							break;
						}

						orderCreate.setCarTypeIds(value);
						mTxtPrice.setText(text);
						mTxtPrice.setTextColor(ResourcesHelper.getColor(R.color.text_color_yellow));
						break;
				}
				break;
			case RESULT_CANCELED:
				break;
		}
	}

	/**
	 * Clears the shared order before closing. The back key, the title button and a successful
	 * order all leave through here.
	 */
	private void back()
	{
		orderCreate.cleanOrderInfo();

		finish();
		overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}

	private void setTitleBarDisplay(int resId)
	{
		titleBarView.setTitleBarType(CommonTitleBar.TitleBarType.commonTitle);
		titleBarView.setTitle(ResourcesHelper.getString(resId));
		titleBarView.setTitleIbtClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Routes through onBackPressed so the title button also clears the order.
				onBackPressed();
			}
		});
	}

	private void setBookTime()
	{
		if (mBookingDate == null)
			return;

		// When Utils.getDateTimeText returns null, the time is not stored in the singleton and the
		// labels stay as they were.
		String dateTimeText = Utils.getDateTimeText(mBookingDate);
		if (dateTimeText != null)
		{
			orderCreate.setOrderTime(mBookingDate);

			// Once a time exists, the picked-time layout replaces the plain picker button.
			UiHelper.show(mLayoutPickedTime);
			UiHelper.hide(mBtnTimePicker);

			mTxtPickedDay.setText(Utils.getDay(dateTimeText));
			String[] monthAndDay = Utils.getDate(dateTimeText).split(ResourcesHelper.getString(R.string.month));
			if ((monthAndDay != null) && (monthAndDay.length > 0))
			{
				// Zero-pad month and day; the day part still carries its suffix character
				if (monthAndDay[0].length() < 2)
					monthAndDay[0] = "0" + monthAndDay[0];

				if (monthAndDay[1].length() < 3)
					monthAndDay[1] = "0" + monthAndDay[1];

				// Example: if the parts are "3" and "5" followed by the day suffix, they become
				// "03" and "05" plus the suffix, joined by the month string.
				String pickedDate = monthAndDay[0] + ResourcesHelper.getString(R.string.month) + monthAndDay[1];

				mTxtPickedDate.setText(pickedDate);
				mTxtPickedHourMinute.setText(Utils.getTime(dateTimeText));
			}
		}
	}

	/**
	 * Each label shows the chosen value in yellow, or a light-gray prompt when the singleton holds
	 * null. setFormAddress and setToAddress follow the same pattern.
	 */
	private void setCity()
	{
		if (orderCreate.getSlectCity() != null)
		{
			mBtnCity.setText(orderCreate.getSlectCity().getAreaName());
			mBtnCity.setTextColor(ResourcesHelper.getColor(R.color.text_color_yellow));
		}
		else
		{
			mBtnCity.setText(ResourcesHelper.getString(R.string.booking_txt_pick_city));
			mBtnCity.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
		}
	}

	private void setFormAddress()
	{
		if (orderCreate.getFromAddress() != null)
		{
			mBtnFrom.setText(orderCreate.getFromAddress().getName());
			mBtnFrom.setTextColor(ResourcesHelper.getColor(R.color.text_color_yellow));
		}
		else
		{
			mBtnFrom.setText(ResourcesHelper.getString(R.string.set_where_to_from));
			mBtnFrom.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
		}
	}

	private void setToAddress()
	{
		if (orderCreate.getToAddress() != null)
		{
			mBtnTo.setText(orderCreate.getToAddress().getName());
			mBtnTo.setTextColor(ResourcesHelper.getColor(R.color.text_color_yellow));
		}
		else
		{
			mBtnTo.setText(ResourcesHelper.getString(R.string.set_where_to_go));
			mBtnTo.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
		}
	}

	private void calculateTravelPrice()
	{
		// Distance and car type ids are cleared first, so values from an earlier route never
		// survive, even when the method returns early.
		distance = 0;
		orderCreate.setCarTypeIds(null);

		if (!orderCreate.canGetCarType(false))
			return;

		// Price clicks stay off while the search runs, so selectCarType cannot open the page with
		// a distance of 0. They come back on only after a usable route.
		mEstimatePriceLayout.setClickable(false);
		mTxtPrice.setClickable(false);

		mTxtPrice.setText(ResourcesHelper.getString(R.string.booking_get_estimate_price));
		mTxtPrice.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
		orderCreate.setCarTypeIds(null);

		PlanNode fromNode = PlanNode.withLocation(new LatLng(orderCreate.getFromAddress().getLat(), orderCreate.getFromAddress()
				.getLng()));
		PlanNode toNode = PlanNode.withLocation(new LatLng(orderCreate.getToAddress().getLat(), orderCreate.getToAddress().getLng()));
		// A fresh search is made on each call and destroyed inside its own driving callback. Only
		// drivingSearch is issued, so the transit and walking callbacks stay empty.
		final RoutePlanSearch theRoutePlanSearch = RoutePlanSearch.newInstance();
		theRoutePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener()
		{
			@Override
			public void onGetTransitRouteResult(TransitRouteResult transitRouteResult)
			{
			}

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult)
			{
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result)
			{
				theRoutePlanSearch.destroy();
				// A null result, an error code or an empty route list shows the failure text and
				// leaves the price unclickable.
				if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR) || (result.getRouteLines() == null)
						|| (result.getRouteLines().size() <= 0))
				{
					mTxtPrice.setText(ResourcesHelper.getString(R.string.driving_route_get_failed));
					mTxtPrice.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
					return;
				}

				List<DrivingRouteLine.DrivingStep> theDrivingSteps = result.getRouteLines().get(0).getAllStep();
				if ((theDrivingSteps == null) || (theDrivingSteps.size() <= 0))
				{
					mTxtPrice.setText(ResourcesHelper.getString(R.string.driving_route_get_failed));
					mTxtPrice.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
					return;
				}

				// Only the first route line is used. Its steps are summed; for example, steps of
				// 1200, 800 and 350 give a distance of 2350.
				distance = 0;
				for (DrivingRouteLine.DrivingStep theDrivingStep : theDrivingSteps)
				{
					distance += theDrivingStep.getDistance();
				}

				// Clicks are enabled before the price reply arrives, so the car-type page can
				// still be opened even when the price request fails.
				mEstimatePriceLayout.setClickable(true);
				mTxtPrice.setClickable(true);
				// On success the server's car type id is stored in the singleton and scheAmount is
				// shown. A false result or a failure shows the failure text plus the server
				// message as a toast.
				CommonRequest.getTypePrice(new ResponseListener<TypePriceResultModel>()
				{
					@Override
					public void onFail(TypePriceResultModel theDataModel)
					{
						mTxtPrice.setText(ResourcesHelper.getString(R.string.booking_get_estimate_price_failed));
						mTxtPrice.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
						ToastHelper.showShortInfo(theDataModel.getMessage());
					}

					@Override
					public void onFinish(TypePriceResultModel theDataModel)
					{
						if (theDataModel.getResult())
						{
							orderCreate.setCarTypeIds(theDataModel.getData().getCarTypeId());
							mTxtPrice.setText(theDataModel.getData().getScheAmount());
							mTxtPrice.setTextColor(ResourcesHelper.getColor(R.color.text_color_yellow));
						}
						else
						{
							mTxtPrice.setText(ResourcesHelper.getString(R.string.booking_get_estimate_price_failed));
							mTxtPrice.setTextColor(ResourcesHelper.getColor(R.color.light_gray));
							ToastHelper.showShortError(theDataModel.getMessage());
						}
					}
				}, distance);
			}
		});

		theRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(fromNode).to(toNode));
	}

	public void selectCity(View view)
	{
		DZZCApp.getInstance().playSound(R.raw.sfx_click);

		Intent selectCityIntent = new Intent();
		selectCityIntent.setClass(this, CityPickerActivity.class);
		startActivityForResult(selectCityIntent, 0);
	}

	/**
	 * The Message is obtained with messageHandler as its target, so the picker can send it back
	 * carrying the chosen time.
	 */
	public void selectTime(View view)
	{
		DZZCApp.getInstance().playSound(R.raw.sfx_click);
		Message message = Message.obtain(messageHandler);
		message.what = MSG_TYPE_DATE_TIME;
		new BookingDatePicker(this, findViewById(android.R.id.content), message).showDialog();
	}

	public void selectStartAddress(View view)
	{
		DZZCApp.getInstance().playSound(R.raw.sfx_click);

		// Addresses can only be searched within a city, so the user is asked to pick one first.
		if (orderCreate.getSlectCity() == null)
		{
			ToastHelper.showShortInfo(getString(R.string.sel_city_first));
		}
		else
		{
			Intent selectFromAddressIntent = new Intent();
			selectFromAddressIntent.setClass(this, AddressActivity.class);

			// The extra and the request code use the same number: 3 in direct mode and 5
			// otherwise. onActivityResult treats 3 and 5 the same way.
			selectFromAddressIntent.putExtra("com.welsavio.dzzc.intent.serachAddressType", (orderCreate.getOrderType() == Constant.DIRECT_ORDER)
					? 3 : 5);
			startActivityForResult(selectFromAddressIntent, (orderCreate.getOrderType() == Constant.DIRECT_ORDER) ? 3 : 5);
		}
	}

	public void selectEndAddress(View view)
	{
		DZZCApp.getInstance().playSound(R.raw.sfx_click);

		if (orderCreate.getSlectCity() == null)
			ToastHelper.showShortInfo(ResourcesHelper.getString(R.string.sel_city_first));
		else
		{
			Intent selectFromAddressIntent = new Intent();
			selectFromAddressIntent.setClass(this, AddressActivity.class);
			// Mirrors selectStartAddress, using 4 in direct mode and 6 otherwise for both the
			// extra and the request code.
			selectFromAddressIntent.putExtra("com.welsavio.dzzc.intent.serachAddressType", (orderCreate.getOrderType() == Constant.DIRECT_ORDER)
					? 4 : 6);
			startActivityForResult(selectFromAddressIntent, (orderCreate.getOrderType() == Constant.DIRECT_ORDER) ? 4 : 6);
		}
	}

	public void selectCarType(View view)
	{
		// With the true argument, canGetCarType may stop here. Otherwise the city, order time,
		// both addresses (name followed by address) and the route distance are URL-encoded into
		// the page query.
		if (!orderCreate.canGetCarType(true))
			return;

		WebViewModel carTypePriceWebViewModel = new WebViewModel();
		carTypePriceWebViewModel.title = ResourcesHelper.getString(R.string.car_type_price_calculate);

		carTypePriceWebViewModel.url = String.format(
				"http://m.carservice.example:20301/carType/specialCar/list?areaName=%1$s&scheOnTime=%2$s&startAddress=%3$s&endAddress=%4$s&scheMiles=%5$s",

				new Object[]
						{ Uri.encode(orderCreate.getSlectCity().getAreaName()), Uri.encode(orderCreate.getOrderTime().toString(Constant.DEFAULT_DATETIME_FORMATTER)),
								Uri.encode(orderCreate.getFromAddress().getName() + orderCreate.getFromAddress().getAddress()),
								Uri.encode(orderCreate.getToAddress().getName() + orderCreate.getToAddress().getAddress()), distance });

		Intent carTypeWebViewIntent = new Intent(this, WebActivity.class);
		carTypeWebViewIntent.putExtra(WebActivity.DATA_MODEL, carTypePriceWebViewModel);
		// Request code 2 sends the page's callback URL to case 2 of onActivityResult.
		startActivityForResult(carTypeWebViewIntent, 2);
	}

	public void billConfirm(View view)
	{
		DZZCApp.getInstance().playSound(R.raw.sfx_click);

		// The checks run in order: bound user, a ready order, then a car type. With no car type
		// yet, the estimate is restarted instead of sending the order.
		if (!isUserBind())
			return;

		if (!orderCreate.canGetCarType(true))
			return;

		if (orderCreate.isCarTypeNotGet())
		{
			calculateTravelPrice();
			return;
		}

		// The button stays disabled and the loading dialog stays up until a token or order
		// callback ends; every one of those paths removes the dialog and re-enables the button.
		mConfirm.setEnabled(false);
		DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.sending_order), true, null);
		TokenHelper.startTokenRequest(new TokenHelper.OnTokenGetLisenter()
		{
			@Override
			public void beforeGet()
			{

			}

			@Override
			public void onGet()
			{
				// The order is posted only after the token request succeeds.
				CommonRequest.postNewOrder(new ResponseListener<OrderCreateReslutModel>()
				{

					@Override
					public void onFinish(OrderCreateReslutModel theReturnModel)
					{
						DialogHelper.removeLoadingDialog();
						mConfirm.setEnabled(true);
						if (theReturnModel.getResult())
						{
							orderCreate.getOrderCreateModel(true);
							Intent sendOrderIntent = new Intent(BookingActivity.this, MainActivity.class);
							sendOrderIntent.putExtra(Constant.MAIN_ACTIVITY_ACTION, Constant.SEND_ORDER_ACTION);
							startActivity(sendOrderIntent);
							// After a successful order, MainActivity is opened with
							// SEND_ORDER_ACTION, and back() clears the shared order and closes
							// this screen.
							back();
						}
						else
						{
							// These two codes show a fixed info message instead of the server's
							// text.
							if ((theReturnModel.getCode().intValue() == 30003)
									|| (theReturnModel.getCode().intValue() == 40001))
								ToastHelper.showShortInfo(R.string.order_on_execute_txt);
							else
								ToastHelper.showShortError(theReturnModel.getMessage());
						}
					}

					@Override
					public void onFail(OrderCreateReslutModel theReturnModel)
					{
						DialogHelper.removeLoadingDialog();
						mConfirm.setEnabled(true);
						ToastHelper.showShortInfo(theReturnModel.getMessage());
					}
				}, false);
			}

			@Override
			public void onFaild(TokenResultModel tokenResultModel)
			{
				DialogHelper.removeLoadingDialog();

				// Its result is ignored; it is called only so the login screen opens if the user
				// is no longer bound.
				isUserBind();
				mConfirm.setEnabled(true);
			}
		}, true);
	}

	/**
	 * When Preferences reports the user is not bound, LoginActivity is started as a side effect
	 * and false is returned, so callers only need to stop.
	 */
	private boolean isUserBind()
	{
		boolean result = true;

		if (!Preferences.getInstance().isBind())
		{
			startActivity(new Intent(this, LoginActivity.class));
			result = false;
		}

		return result;
	}
}

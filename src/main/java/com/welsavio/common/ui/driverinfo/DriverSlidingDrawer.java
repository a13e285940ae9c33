/*
 * Wraps a sliding drawer that shows a driver's name, rating, licence, order count and a call
 * button. The drawer stays hidden until showDriverInfo fills the fields, makes it visible and
 * opens it. After that, gestures on the scroll view, reported through gListener, open or close it.
 * Every open or close also scrolls the content to the bottom.
 */
package com.welsavio.common.ui.driverinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsavio.common.base.BaseLayout;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.model.CarResultModel;
import com.welsavio.common.ui.component.FiveStar;
import com.welsavio.common.ui.component.FourDirectionSlidingDrawer;
import com.welsavio.common.ui.component.Gesturer;
import com.welsavio.common.util.LogUtil;
import com.welsavio.dzzc.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class DriverSlidingDrawer extends BaseLayout {

	@ViewInject(id = R.id.driver_slidingdrawer)
	private FourDirectionSlidingDrawer mSlidingDrawer;
	@ViewInject(id = R.id.slidingdrawer_content)
	private ScrollView mScrollView;
	@ViewInject(id = R.id.slidingdrawer_driver_name)
	private TextView mDriverName;
	@ViewInject(id = R.id.slidingdrawer_driver_five_star)
	private FiveStar mDriverStar;
	@ViewInject(id = R.id.slidingdrawer_car_info)
	private TextView mCarInfo;
	@ViewInject(id = R.id.pop_driver_order_count)
	private TextView mOrderCount;
	@ViewInject(id = R.id.slidingdrawer_call_driver)
	private ImageView mCallDriver;

	/**
	 * Receives open or close decisions from the Gesturer attached to the scroll view: true opens
	 * the drawer and false closes it.
	 */
	public Gesturer.GestureListener gListener = new Gesturer.GestureListener() {

		@Override
		public void onGesture(boolean isOpen) {
			if (isOpen) {
				openDrawer();
			} else {
				closeDrawer();
			}
		}
	};

	public DriverSlidingDrawer(Context context) {
		super(context);
		init();
	}

	public DriverSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DriverSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.driver_slidingdrawer_view;
	}

	/**
	 * Uses the injected views, so it must run after the BaseLayout constructor has inflated and
	 * bound them. The drawer starts GONE, so nothing shows before showDriverInfo.
	 */
	private void init() {
		mSlidingDrawer.setVisibility(View.GONE);
		mSlidingDrawer
				.setOnDrawerOpenListener(new FourDirectionSlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
		LogUtil.d("DrawerHelper init");
		setGestureToDrawer();
	}

	/**
	 * The isOpened check keeps repeated open gestures from restarting the drawer; the scroll to
	 * the bottom runs either way.
	 */
	private void openDrawer() {
		if (!mSlidingDrawer.isOpened()) {
			mSlidingDrawer.open();
		}
		mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	private void closeDrawer() {
		if (mSlidingDrawer.isOpened()) {
			mSlidingDrawer.animateClose();
		}
		mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	/**
	 * Each call creates a new Gesturer and replaces the scroll view's touch listener; init already
	 * calls this once.
	 */
	public void setGestureToDrawer() {
		Gesturer gesturer = new Gesturer(gListener);
		mScrollView.setOnTouchListener(gesturer);
		mScrollView.setLongClickable(true);
	}

	/**
	 * With a null car the fields keep whatever they showed before, but the drawer is still made
	 * visible and opened. The call button is rebound each time to the latest car's number.
	 * ACTION_VIEW on a tel: URI opens the dialer rather than placing the call.
	 */
	public void showDriverInfo(final CarResultModel theCar) {
		if (theCar != null) {
			mDriverName.setText(theCar.getDriverName());
			mCarInfo.setText(theCar.getLicense());
			mOrderCount.setText(String.format(
					ResourcesHelper.getString(R.string.driver_profile_order_count),
					theCar.getBillCount()));
			mDriverStar.setLevel(theCar.getStartLevel());
			mCallDriver.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent phoneIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("tel:" + theCar.getDriverMoible()));
					getContext().startActivity(phoneIntent);
				}
			});
		}
		mSlidingDrawer.setVisibility(View.VISIBLE);
		openDrawer();
	}
}

/*
 * Shows the first-run guide as a swipeable pager of two full-screen images with a row of dots
 * beneath, one dot per image. prepareData builds the image views and dots together, and the
 * adapter serves those same views. onPageSelected moves the enabled dot and reveals the start
 * button on the last page. Opening the guide clears the first-boot flag at once, and the start
 * button opens MainActivity and closes the guide.
 */
package com.welsavio.dzzc.surface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.config.preference.PreferenceEditorProxy;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.util.ViewUtil;
import com.welsavio.dzzc.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 用户引导页
 * 
 */
public class IntroduceActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	@ViewInject(id = R.id.introduce_viewpager)
	private ViewPager mViewPager;
	@ViewInject(id = R.id.image_index_points_layout)
	private LinearLayout imageIndexPoints;
	@ViewInject(id = R.id.immediately_use_tvw, click = "startUseClick")
	private TextView immediatelyUse;
	@ViewInject(id = R.id.image_description_tvw)
	private TextView imageDescription;

	/**
	 * Index of the dot now enabled, kept within the size of imageViewList so the previous dot can
	 * be switched off.
	 */
	private int currentSelectPosition = 0;
	private List<ImageView> imageViewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduce_activity);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

		// Must run before the adapter is set and before the first dot is enabled, since both read
		// what it fills.
		prepareData();

		ViewPagerAdapter pageAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(pageAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(currentSelectPosition);
		imageIndexPoints.getChildAt(currentSelectPosition).setEnabled(true);

		// The flag is written and committed as soon as onCreate runs, before the user reaches the
		// last page.
		Preferences.getInstance().setFirstBoot(false);
		PreferenceEditorProxy.getInstance().commitImmediately();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int currentPosition) {

		// Only the last image, index size minus one, shows the start button; with two images that
		// is page 1.
		if ((currentPosition % imageViewList.size()) == (imageViewList.size() - 1)) {
			ViewUtil.show(immediatelyUse);
		} else {
			ViewUtil.invisible(immediatelyUse);
		}
		// Disables the old dot before enabling the new one, so one dot stays lit.
		imageIndexPoints.getChildAt(currentSelectPosition).setEnabled(false);
		imageIndexPoints.getChildAt(currentPosition % imageViewList.size()).setEnabled(true);
		currentSelectPosition = currentPosition % imageViewList.size();
	}

	/**
	 * 立即使用
	 */
	public void startUseClick(View clickedView) {
		Intent nextIntent = new Intent(this, MainActivity.class);
		startActivity(nextIntent);
		finish();
	}

	private void prepareData() {
		// Each id yields one image and one dot, so adding an id adds a page and its dot.
		int[] imageResIDs = new int[] { R.drawable.app_guide1, R.drawable.app_guide2 };

		imageViewList = new ArrayList<ImageView>();
		for (int i = 0; i < imageResIDs.length; i++) {
			ImageView theImageView = new ImageView(this);
			theImageView.setBackgroundResource(imageResIDs[i]);
			imageViewList.add(theImageView);

			// 添加图片下方索引点
			View theView = new View(this);
			theView.setBackgroundDrawable(getResources().getDrawable(R.drawable.introduce_dot_background));
			LinearLayout.LayoutParams theLayoutParams = new LinearLayout.LayoutParams(
					ResourcesHelper.getDimensionPixelSize(R.dimen.image_index_point_width),
					ResourcesHelper.getDimensionPixelSize(R.dimen.image_index_point_height));
			theLayoutParams.leftMargin = ResourcesHelper
					.getDimensionPixelSize(R.dimen.image_index_point_margin_left);
			theView.setLayoutParams(theLayoutParams);
			// Dots start disabled; onCreate enables the first.
			theView.setEnabled(false);
			imageIndexPoints.addView(theView);
		}
	}

	private final class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Counts the list, so the pager has as many pages as images and positions stay within
			// range.
			return imageViewList == null ? 0 : imageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViewList.get(position % imageViewList.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view itself, which isViewFromObject recognises by identity.
			container.addView(imageViewList.get(position % imageViewList.size()));
			return imageViewList.get(position % imageViewList.size());
		}
	}

}

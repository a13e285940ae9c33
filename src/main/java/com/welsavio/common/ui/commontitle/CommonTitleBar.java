/*
 * A compound title bar that inflates its own layout into itself and switches among four preset
 * arrangements of a left button, a title image, a main title and a subtitle. Each constructor ends
 * in init(), which inflates the layout and caches the four child views. Every later method works
 * on those cached references, so setTitleBarType, the text setters and the click setters can be
 * called in any order once the view exists.
 */
package com.welsavio.common.ui.commontitle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavio.dzzc.R;

public class CommonTitleBar extends RelativeLayout {

	/**
	 * Looked up once in init(). The getters and text setters null-check these and return null or
	 * do nothing if the layout lacks the id. showSubTitle, hideSubTitle, setTitleBarType and the
	 * click setters use them without a check.
	 */
	private TextView mainTitle, subTitle;

	private ImageButton titleIbt;

	private ImageView titleImg;

	public static enum TitleBarType {
		mainTitle, commonTitle, commonAndSubTitle, onlySubtitle
	}

	public CommonTitleBar(Context context) {
		super(context);
		init();
	}

	public CommonTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Passing this as the root attaches the inflated children to this RelativeLayout, so view
		// is the bar itself and findViewById searches its new children.
		View view = LayoutInflater.from(this.getContext()).inflate(
				R.layout.common_title_view, this);
		titleIbt = (ImageButton) view.findViewById(R.id.title_bar_title_ibt);
		titleImg = (ImageView) view.findViewById(R.id.title_bar_title_img);
		mainTitle = (TextView) view.findViewById(R.id.title_bar_title_tvw);
		subTitle = (TextView) view.findViewById(R.id.title_bar_sub_tvw);
	}

	public String getTitle() {
		String ret = null;
		if (mainTitle != null) {
			ret = mainTitle.getText().toString();
		}
		return ret;
	}

	public void setTitle(String title) {
		if (mainTitle != null) {
			mainTitle.setText(title);
		}
	}

	public void showSubTitle() {
		subTitle.setVisibility(View.VISIBLE);
	}

	public void hideSubTitle() {
		subTitle.setVisibility(View.GONE);
	}

	public String getSubTitle() {
		String ret = null;
		if (subTitle != null) {
			ret = subTitle.getText().toString();
		}
		return ret;
	}

	public void setSubTitle(String subTitle) {
		if (this.subTitle != null) {
			this.subTitle.setText(subTitle);
		}
	}

	public void setTitleIbtClickListener(View.OnClickListener clickListener) {
		titleIbt.setOnClickListener(clickListener);
	}

	public void setSubTitleClickListener(View.OnClickListener clickListener) {
		subTitle.setOnClickListener(clickListener);
	}

	/**
	 * The mainTitle type shows the button with the menu icon and the image, and hides both texts.
	 * commonTitle and commonAndSubTitle show the back icon and the main title, and only the latter
	 * also shows the subtitle. Any other type, onlySubtitle here, hides the button and image,
	 * leaves the icon unchanged and shows both texts. A null argument throws on equals.
	 */
	public void setTitleBarType(TitleBarType theType) {
		if (theType.equals(TitleBarType.mainTitle)) {
			titleIbt.setVisibility(View.VISIBLE);
			titleImg.setVisibility(View.VISIBLE);
			mainTitle.setVisibility(View.GONE);
			subTitle.setVisibility(View.GONE);
			titleIbt.setImageResource(R.drawable.title_menu_icon);
		} else if (theType.equals(TitleBarType.commonTitle)) {
			titleIbt.setVisibility(View.VISIBLE);
			titleImg.setVisibility(View.GONE);
			mainTitle.setVisibility(View.VISIBLE);
			subTitle.setVisibility(View.GONE);
			titleIbt.setImageResource(R.drawable.title_back_icon);
		} else if (theType.equals(TitleBarType.commonAndSubTitle)) {
			titleIbt.setVisibility(View.VISIBLE);
			titleImg.setVisibility(View.GONE);
			mainTitle.setVisibility(View.VISIBLE);
			subTitle.setVisibility(View.VISIBLE);
			titleIbt.setImageResource(R.drawable.title_back_icon);
		} else {
			titleIbt.setVisibility(View.GONE);
			titleImg.setVisibility(View.GONE);
			mainTitle.setVisibility(View.VISIBLE);
			subTitle.setVisibility(View.VISIBLE);
		}

	}
}

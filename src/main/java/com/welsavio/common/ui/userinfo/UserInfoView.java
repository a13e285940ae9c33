/*
 * Shows the signed-in user's avatar, nickname and level inside a RelativeLayout built from
 * menu_user_view. initView reads a UserInfoResultModel and either shows a guest state or the
 * user's details. The avatar comes from ImageFetcher through the callback. getLevelUrl reads the
 * same stored model.
 */
package com.welsavio.common.ui.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavio.common.helper.ImageFetcher;
import com.welsavio.common.model.UserInfoResultModel;
import com.welsavio.common.util.TextUtil;
import com.welsavio.dzzc.R;

public class UserInfoView extends RelativeLayout {
	private ImageView photo, levelicon,arrow;
	private TextView name, levelname;
	private UserInfoResultModel userInfo;
	/**
	 * A null bitmap falls back to the default head image, the same one used for the guest state.
	 */
	private ImageFetcher.ImageloadCallback callback = new ImageFetcher.ImageloadCallback() {

		@Override
		public void onSuccess(Bitmap bitmap) {
			if (bitmap == null) {
				photo.setImageResource(R.drawable.menu_icn_head);
			} else {
				photo.setImageBitmap(bitmap);
			}

		}
	};

	public UserInfoView(Context context) {
		super(context);
		init();

	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating with this view as parent attaches the layout here; the lookups must run before
		// initView or setName use the fields.
		View rootview = LayoutInflater.from(getContext()).inflate(R.layout.menu_user_view, this);
		photo = (ImageView) rootview.findViewById(R.id.user_head);
		name = (TextView) rootview.findViewById(R.id.user_name);
		levelname = (TextView) rootview.findViewById(R.id.user_level_name);
		levelicon = (ImageView) rootview.findViewById(R.id.user_level_icon);
		arrow = (ImageView) rootview.findViewById(R.id.user_arrow);
		
	}

	private void setLevelIcon(int level) {
	}

	public void setName(String theName) {
		name.setText(theName);
	}

	// The level URL when the user has a level with a level URL, otherwise null
	public String getLevelUrl() {
		// Assumes getData() is non-null whenever the model is set; a level of -1 means no level
		// here, as in initView.
		if (userInfo != null && userInfo.getData().getLevel() != -1) {
			if (TextUtil.isEmpty(userInfo.getData().getLevelUrl())) {
				return null;
			}
			return userInfo.getData().getLevelUrl();
		} else {
			return null;
		}

	}

	public void initView(UserInfoResultModel info) {
		userInfo = info;
		// A null model or a false result shows the guest text with the default head; INVISIBLE
		// keeps the hidden widgets' space in the layout.
		if(userInfo ==null || !userInfo.getResult()){
			photo.setImageResource(R.drawable.menu_icn_head);
			name.setVisibility(View.VISIBLE);
			name.setText(R.string.dzzc_memeber_txt);
			levelname.setVisibility(View.INVISIBLE);
			levelicon.setVisibility(View.INVISIBLE);
			arrow.setVisibility(View.INVISIBLE);
		}else{
			// The photo is set through the callback, not on this line.
			ImageFetcher.fetch(userInfo.getData().getPhoto(), callback);
			name.setVisibility(View.VISIBLE);
			name.setText(userInfo.getData().getNickname());
			// Level -1 hides all three level widgets; level 0 shows the name and arrow but not the
			// icon; level 3 shows all three.
			if (userInfo.getData().getLevel() == -1) {
				levelname.setVisibility(View.INVISIBLE);
				levelicon.setVisibility(View.INVISIBLE);
				arrow.setVisibility(View.INVISIBLE);
			} else {
				
				if (userInfo.getData().getLevel() == 0) {
					levelicon.setVisibility(View.INVISIBLE);
				} else {
					levelicon.setVisibility(View.VISIBLE);
				}
				arrow.setVisibility(View.VISIBLE);
				levelname.setVisibility(View.VISIBLE);
				levelname.setText(userInfo.getData().getLevelname());
				setLevelIcon(userInfo.getData().getLevel());
			}
		}
		

	}
}

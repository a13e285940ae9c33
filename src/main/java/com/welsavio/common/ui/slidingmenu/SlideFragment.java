/*
 * Fragment base whose back-key hook defaults to false, meaning not handled; subclasses can
 * override it to consume the key.
 */
package com.welsavio.common.ui.slidingmenu;

import android.support.v4.app.Fragment;

public class SlideFragment extends Fragment {

	/**
	 * 返回键处理, true when the fragment has handled it
	 */
	public boolean onBackPressed() {
		return false;
	}
}

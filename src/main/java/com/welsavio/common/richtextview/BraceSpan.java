/*
 * Builds spans the same way as the base class but always passes null as the search string.
 */
package com.welsavio.common.richtextview;

import java.util.ArrayList;

public class BraceSpan extends BaseSpan {

	@Override
	public ArrayList<Span> getSpans(String hightLightText, String findStr) {
		return super.getSpans(hightLightText, null);
	}

}

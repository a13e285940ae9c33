/*
 * Text helpers: an emptiness test stricter than TextUtils, resource strings through
 * ResourcesHelper, and URL encoding.
 */
package com.welsavio.common.util;

import com.welsavio.common.helper.ResourcesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 文本工具类
 */
public class TextUtil {

	/**
	 * null、空串、空白串以及文本 "null" 都视为空
	 */
	public static boolean isEmpty(String text) {
		if (text == null) {
			return true;
		}
		String theText = text.trim();
		// Trimming first means "  null " counts as empty, but the check is case-sensitive, so
		// "NULL" does not.
		return theText.length() == 0 || "null".equals(theText);
	}

	public static String getString(int resId) {
		return ResourcesHelper.getString(resId);
	}

	/**
	 * UTF-8 URL 编码
	 */
	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, Constant.CHARSET_ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}
}

/*
 * A clickable span drawn in a parsed color with no underline. A click with a non-empty link goes
 * to webView. Otherwise a digits-only key opens the phone dialer through the main activity, or
 * simply re-clicks the widget.
 */
package com.welsavio.common.richtextview;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welsavio.common.util.LogUtil;
import com.welsavio.common.util.TextUtil;
import com.welsavio.dzzc.surface.MainActivity;

import java.util.regex.Pattern;

public class NoLineClickSpan extends ClickableSpan {
	private String colors;
	private String key, link, title;

	public NoLineClickSpan(String colors, String key, String link, String title) {
		this.colors = colors;
		this.key = key;
		this.link = link;
		this.title = title;
	}

	@Override
	public void onClick(View widget) {
		LogUtil.d("Span OnClick Key: " + key + " link:" + link + " title:" + title);
		// 链接存在的情况
		if (!TextUtil.isEmpty(link)) {
			webView(link, title);
		} else {
			// 如果是纯数字
			if (isNumber(key)) {
				// 简单作个电话判断
				if (key.length() >= 11) {
					actionCall(key);
				} else {
					widget.performClick();
				}
			}
		}

	}

	public boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Color.parseColor throws IllegalArgumentException when colors is not a color string it
		// recognises.
		ds.setColor(Color.parseColor(colors));
		ds.setUnderlineText(false);
	}

	private void actionCall(String key) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + key);
		intent.setData(data);
		MainActivity.getInstance().startActivity(intent);
	}

	private void webView(String link, String title) {
	}
}

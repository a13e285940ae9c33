/*
 * setText(String) finds brace spans with BraceSpan, then rebuilds the text piece by piece. Plain
 * text between spans is copied, and each key is appended without its braces and covered with a
 * NoLineClickSpan in the highlight colour.
 */
package com.welsavio.common.richtextview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the {…} parts of its text without the braces and highlighted. Text without braces is
 * shown unchanged.
 */
public class RichTextView extends TextView {
	// 高亮颜色
	private static final String HIGHLIGHT_COLOR = "#FF6600";

	public RichTextView(Context context) {
		super(context);
	}

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This is an overload, not an override: calls with a String come here, while calls with
	 * another CharSequence go to TextView unchanged.
	 */
	public void setText(String text) {
		ArrayList<Span> spans = new BraceSpan().getSpans(text, null);
		if (spans.isEmpty()) {
			super.setText(text);
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int last = 0;
		for (Span span : spans) {
			// Trace for "a{bc}d": append "a", then "bc" spanned from 1 to 3, then "d" copied from
			// index 5, giving "abcd".
			builder.append(text, last, span.spanStart);
			int start = builder.length();
			builder.append(span.key);
			builder.setSpan(new NoLineClickSpan(HIGHLIGHT_COLOR, span.key, span.link, span.title), start, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			last = span.spanEnd;
		}
		builder.append(text, last, text.length());
		super.setText(builder);
	}
}

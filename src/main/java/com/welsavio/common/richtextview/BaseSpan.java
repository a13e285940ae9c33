/*
 * Scans the text left to right for brace pairs and returns one Span per pair, in order of
 * appearance. A non-null findStr always returns an empty list.
 */
package com.welsavio.common.richtextview;

import java.util.ArrayList;

/**
 * 查找文本中需要高亮的部分
 */
public class BaseSpan {

	/**
	 * With findStr null (the only use, through BraceSpan) the spans are the {…} parts of the text:
	 * spanStart and spanEnd cover the braces, key is the text inside them. A null text gives no spans.
	 */
	public ArrayList<Span> getSpans(String hightLightText, String findStr) {
		ArrayList<Span> spans = new ArrayList<Span>();
		if (hightLightText == null) {
			return spans;
		}
		if (findStr == null) {
			int start = hightLightText.indexOf('{');
			while (start != -1) {
				// The search for the close starts after this open, so a nested open becomes part
				// of the key: in "{a{b}" the span covers 0 to 5 and the key is "a{b".
				int end = hightLightText.indexOf('}', start + 1);
				if (end == -1) {
					// An open brace with no close ends the scan; that brace and everything after
					// it stay plain text.
					break;
				}
				Span span = new Span();
				span.spanStart = start;
				span.spanEnd = end + 1;
				span.key = hightLightText.substring(start + 1, end);
				spans.add(span);
				// The next search starts after the close, so pairs never overlap.
				start = hightLightText.indexOf('{', end + 1);
			}
		}
		return spans;
	}
}

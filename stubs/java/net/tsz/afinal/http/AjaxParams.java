/*
 * Stand-in for the outside afinal library's request parameters, written from the app's callers
 * (AjaxHttpParams, CommonHttpRequest): an ordered map, one value per name.
 */
package net.tsz.afinal.http;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AjaxParams {

	/**
	 * Kept in put order; afinal's map has no fixed order.
	 */
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public AjaxParams() {
	}

	public AjaxParams(Map<String, String> source) {
		for (Map.Entry<String, String> entry : source.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	public AjaxParams(String key, String value) {
		put(key, value);
	}

	/** Pairs of name and value; a null value is left out. */
	public AjaxParams(Object... keysAndValues) {
		if (keysAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("keysAndValues must hold pairs");
		}
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// afinal would send the text null for it instead.
			if (keysAndValues[i + 1] != null) {
				put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
			}
		}
	}

	/** A null name or value is ignored; a name put again keeps its place and takes the new value. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/** No caller posts files: a file is only checked, and get and post send the text values. */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
	}

	/** A new, modifiable list of the text values in the order they were put. */
	public List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/** The URL-encoded query text (UTF-8, a space as +). */
	public String getParamString() {
		return URLEncodedUtils.format(getParamsList(), "UTF-8");
	}
}

/*
 * Extends afinal's AjaxParams with lookup by key and with name-sorted views of the parameters,
 * used to build ordered strings such as query strings. getSortedParamsString and
 * getSortedUrlParamsString both go through getSortedParamsList, which orders the pairs with
 * KVPairComparator.
 */
package com.welsavio.common.net;

import com.welsavio.common.util.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.message.BasicNameValuePair;

public class AjaxHttpParams extends AjaxParams {

	public static AjaxHttpParams newInstance() {
		return new AjaxHttpParams();
	}

	private AjaxHttpParams() {
	}

	public AjaxHttpParams(Object... keysAndValues) {
		super(keysAndValues);
	}

	public AjaxHttpParams(Map<String, String> source) {
		super(source);
	}

	public AjaxHttpParams(String key, String value) {
		super(key, value);
	}

	private class KVPairComparator implements Comparator<BasicNameValuePair> {

		@Override
		public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {

			return lhs.getName().compareTo(rhs.getName());
		}
	}

	/**
	 * Scans the list in order and returns the value of the first pair whose name equals key;
	 * returns null when the list is empty or has no such name.
	 */
	public String get(String key) {
		String returnStr = null;

		List<BasicNameValuePair> theParamsList = super.getParamsList();

		if (theParamsList == null || theParamsList.isEmpty())
			return null;

		for (BasicNameValuePair param : theParamsList) {

			if (param.getName().equals(key)) {
				returnStr = param.getValue();
				break;
			}
		}

		return returnStr;
	}

	@Override
	public List<BasicNameValuePair> getParamsList() {

		return super.getParamsList();
	}

	public List<BasicNameValuePair> getSortedParamsList() {

		List<BasicNameValuePair> theParamsList = super.getParamsList();

		// Sorts whatever list getParamsList returns, in place; names compare with
		// String.compareTo, so "B" sorts before "a".
		Collections.sort(theParamsList, new KVPairComparator());

		return theParamsList;
	}

	@Override
	public void put(String key, File file) {
		// Any exception from the superclass is swallowed, so this call never tells the caller
		// whether the file was attached.
		try {
			super.put(key, file);
		} catch (FileNotFoundException e) {
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Joins entries with no separator: pairs b=2 and a=1 give "a1b2" with names, or "12" without
	 * them.
	 */
	public String getSortedParamsString(boolean isNeedNameKey) {
		List<BasicNameValuePair> theParamsList = getSortedParamsList();
		StringBuilder paramStrBuilder = new StringBuilder();

		for (BasicNameValuePair param : theParamsList) {

			if (isNeedNameKey)
				paramStrBuilder.append(param.getName());

			paramStrBuilder.append(param.getValue());
		}

		return paramStrBuilder.toString();
	}

	/**
	 * Builds key=value pairs joined by "&", with each side passed through TextUtil.encode; for
	 * example, b=2 and a=1 give "a=1&b=2".
	 */
	public String getSortedUrlParamsString() {
		List<BasicNameValuePair> theParamsList = getSortedParamsList();
		StringBuilder paramStrBuilder = new StringBuilder();

		String theKey;
		String theValue;

		for (BasicNameValuePair param : theParamsList) {

			theKey = TextUtil.encode(param.getName());
			theValue = TextUtil.encode(param.getValue());

			if (paramStrBuilder.length() > 0) {
				paramStrBuilder.append("&");
			}

			paramStrBuilder.append(theKey).append("=").append(theValue);
		}

		return paramStrBuilder.toString();
	}
}

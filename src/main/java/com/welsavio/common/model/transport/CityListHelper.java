/*
 * Supplies the city list by queueing caller listeners and answering from a copy in preferences,
 * the in-memory list or a network request. executeCityListGetLisenter and handleFailedOrError each
 * drain the shared queue once and clear the in-flight flag, so each queued listener hears one
 * outcome. A successful download is sorted by group name and saved with the current time for later
 * reuse.
 */
package com.welsavio.common.model.transport;

import com.welsavio.common.config.Preferences;
import com.welsavio.common.gson.GsonHelper;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.model.CityListResultModel;
import com.welsavio.common.model.CityModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.util.TextUtil;

import datetime.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市列表获取帮助类
 * 
 */
public class CityListHelper {

	static List<CityModel> cityList;
	private static boolean onRequestCityList = false;
	/**
	 * Holds the latest caller's flag, so it applies to whatever request is in flight;
	 * handleFailedOrError clears it after showing one toast.
	 */
	private static boolean isAutoShowError = false;

	private static List<OnCityListGetLisenter> onCityListGetLisenters = new ArrayList<OnCityListGetLisenter>();

	public static List<CityModel> getCityList() {
		return cityList;
	}

	public static void startCityListRequest(OnCityListGetLisenter theOnCityListGetLisenter, boolean autoShowError) {

		isAutoShowError = autoShowError;

		if (theOnCityListGetLisenter != null) {
			synchronized (onCityListGetLisenters) {
				onCityListGetLisenters.add(theOnCityListGetLisenter);
			}
		}

		String cityListConfigStr = Preferences.getInstance().getCityListConfig();

		if (!TextUtil.isEmpty(cityListConfigStr)) {

			CityListConfig theCityListConfig = GsonHelper.getTypedGsonBuilder().create()
					.fromJson(cityListConfigStr, CityListConfig.class);

			// The stored copy is reused while daysBetween against its save time is below 1; this
			// path returns before the in-flight check, so it answers even while a request is
			// running.
			if (new DateTime().daysBetween(theCityListConfig.getSaveTime()) < 1) {
				cityList = theCityListConfig.getCityList();
				executeCityListGetLisenter();
				return;
			}

		}

		// Only one request runs at a time; later callers just queue their listener and are
		// answered when that request ends.
		if (!onRequestCityList) {

			if (cityList != null) {
				executeCityListGetLisenter();
			} else {
				onRequestCityList = true;
				CommonRequest.getCityList(new ResponseListener<CityListResultModel>() {

					@Override
					public void onFail(CityListResultModel theReturnModel) {
						handleFailedOrError(theReturnModel);
					}

					@Override
					public void onFinish(CityListResultModel theReturnModel) {

						if (theReturnModel.getResult()) {
							cityList = theReturnModel.getData();
							// Sorted in place by group name before saving, so groups B, A, C come
							// back as A, B, C from both the cache and the network.
							Collections.sort(cityList, new Comparator<CityModel>() {

								@Override
								public int compare(CityModel lhs, CityModel rhs) {
									return lhs.getGroupName().compareTo(rhs.getGroupName());
								}
							});
							CityListConfig theCityListConfig = new CityListConfig(new DateTime(), cityList);
							Preferences.getInstance().saveCityListConfig(
									GsonHelper.getTypedGsonBuilder().create().toJson(theCityListConfig));
							executeCityListGetLisenter();
						} else {
							handleFailedOrError(theReturnModel);
						}
					}
				});
			}
		}

	}

	static void executeCityListGetLisenter() {
		onRequestCityList = false;
		synchronized (onCityListGetLisenters) {
			if (onCityListGetLisenters.size() > 0) {
				// Listeners run on a copy taken before the queue is cleared, so a listener that
				// calls startCityListRequest again is queued for the next result instead of
				// disturbing this loop.
				List<OnCityListGetLisenter> theLisenters = new ArrayList<OnCityListGetLisenter>(onCityListGetLisenters);
				onCityListGetLisenters.clear();
				for (OnCityListGetLisenter theOnCityListGetLisenter : theLisenters) {
					theOnCityListGetLisenter.cityListGet();
				}
			}
		}
	}

	static void handleFailedOrError(CityListResultModel theReturnModel) {
		onRequestCityList = false;
		synchronized (onCityListGetLisenters) {
			if (onCityListGetLisenters.size() > 0) {
				List<OnCityListGetLisenter> theLisenters = new ArrayList<OnCityListGetLisenter>(onCityListGetLisenters);
				onCityListGetLisenters.clear();
				for (OnCityListGetLisenter theOnCityListGetLisenter : theLisenters) {
					theOnCityListGetLisenter.failedOrError(theReturnModel);
				}
			}
		}
		// Later failures stay silent until a caller passes true again.
		if (isAutoShowError) {
			isAutoShowError = false;
			ToastHelper.showShortInfo(theReturnModel.getMessage());
		}
	}

	public interface OnCityListGetLisenter {
		public void cityListGet();

		public void failedOrError(CityListResultModel theReturnModel);
	}

	/**
	 * Gson form stored in preferences, holding the list and when it was saved; the empty
	 * constructor lets Gson build it.
	 */
	public static class CityListConfig {

		private DateTime saveTime;
		private List<CityModel> cityList;

		public CityListConfig() {
		}

		public CityListConfig(DateTime theSaveTime, List<CityModel> theCityList) {
			saveTime = theSaveTime;
			cityList = theCityList;
		}

		public DateTime getSaveTime() {
			return saveTime;
		}

		public void setSaveTime(DateTime theSaveTime) {
			saveTime = theSaveTime;
		}

		public List<CityModel> getCityList() {
			return cityList;
		}

		public void setCityList(List<CityModel> theCityList) {
			cityList = theCityList;
		}

	}

}

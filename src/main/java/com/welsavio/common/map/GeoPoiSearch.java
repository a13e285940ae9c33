/*
 * Turns a city and keyword, or a coordinate, into lists of AddressModel and hands them to up to
 * three optional listeners, one per kind of request. getPoi feeds the search listener, and
 * reverseGeo feeds both the location listener and the suggestion listener from one reply. Both
 * methods check the network first. They report offline state, a failed start, an error or an empty
 * reply through separate callbacks. The result callbacks run later and use the same fields the
 * request methods write, so a new request takes the place of a pending one.
 */
package com.welsavio.common.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.model.AddressModel;
import com.welsavio.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps POI keyword search and reverse geocoding, reporting to whichever listeners are set. Each
 * search object is destroyed once: when a newer search replaces it, when its result arrives, or at
 * once when the request could not be started.
 */
public class GeoPoiSearch {

	/**
	 * The search in flight, or null when none is pending.
	 */
	private PoiSearch thePoiSearch = null;
	private OnLocationAddressGetListener locationAddressGetListener = null;
	private OnSearchAddressesGetListener searchAddressesGetListener = null;
	
	/**
	 * The geocoder in flight, or null when none is pending.
	 */
	private GeoCoder theGeoSearch = null;
	private OnSuggestAddressesGetListener suggestAddressesGetListener = null;

	/**
	 * Both arguments must be non-null because they are trimmed. When offline, no search object is
	 * created and only onNetDisable is sent. Each call destroys the search still held in the field
	 * and creates a new one there; the result callback destroys and clears the one the field holds.
	 */
	public void getPoi(final String cityName, final String keyword) {
		// The offline path leaves thePoiSearch as it is, so a pending search still completes.
		final boolean isNetworkAvailable = Utils.getNetworkEnable(DZZCApp.getInstance().getApplicationContext());
		if(!isNetworkAvailable) {
			if(this.searchAddressesGetListener != null) {
				this.searchAddressesGetListener.onNetDisable();
			}
		} else {
			if(this.thePoiSearch != null) {
				this.thePoiSearch.destroy();
			}
			this.thePoiSearch = PoiSearch.newInstance();
			// The listener is attached before searching so that the reply reaches
			// getPoiSearchResultListener.
			this.thePoiSearch.setOnGetPoiSearchResultListener(getPoiSearchResultListener);
			// Asks for the first page only; false means the request was not sent.
			final boolean searchPoiResult = this.thePoiSearch.searchInCity(new PoiCitySearchOption()
					.city(cityName.trim()).keyword(keyword.trim()).pageNum(0));

			if(!searchPoiResult) {
				if(this.searchAddressesGetListener != null) {
					this.searchAddressesGetListener.onGetFail();
				}

				this.thePoiSearch.destroy();
				this.thePoiSearch = null;
			}
		}
	}

	private OnGetPoiSearchResultListener getPoiSearchResultListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(final PoiResult result) {
			if(searchAddressesGetListener != null) {
				// A reply counts only when it has NO_ERROR and at least one POI; anything else is
				// a single onGetFail.
				if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR
						&& (result.getAllPoi() != null && result.getAllPoi().size() > 0)) {
					final List<AddressModel> searchAddresses = new ArrayList<AddressModel>();
					for(PoiInfo thePoiInfo : result.getAllPoi()) {
						// POIs without coordinates are skipped; for example, three POIs that all
						// lack a location leave an empty list, which gives onGetFail rather than
						// an empty success.
						if(thePoiInfo != null && thePoiInfo.location != null) {
							searchAddresses.add(new AddressModel(null, thePoiInfo.name, thePoiInfo.city, null
									, thePoiInfo.name, thePoiInfo.location.latitude, thePoiInfo.location.longitude
									, thePoiInfo.name, thePoiInfo.address));
						}
					}
					
					if(searchAddresses.isEmpty()) {
						searchAddressesGetListener.onGetFail();
					} else {
						searchAddressesGetListener.onGetSuccess(searchAddresses);
					}
				} else {
					searchAddressesGetListener.onGetFail();
				}
			}

			// Runs even when no listener is set, so the search is released after every reply.
			if(thePoiSearch != null) {
				thePoiSearch.destroy();
				thePoiSearch = null;
			}
		}

		@Override
		public void onGetPoiDetailResult(final PoiDetailResult result) {
			thePoiSearch.destroy();
		}
		
	};

	/**
	 * One request serves both the location listener and the suggestion listener. When offline,
	 * both get onNetDisable and no geocoder is created. As in getPoi, a geocoder still held in the
	 * field is destroyed before a new one takes its place.
	 */
	public void reverseGeo(final LatLng theLatLng) {
		final boolean isNetworkAvailable = Utils.getNetworkEnable(DZZCApp.getInstance().getApplicationContext());
		if(!isNetworkAvailable) {
			if(this.locationAddressGetListener != null) {
				this.locationAddressGetListener.onNetDisable();
			}
			if(this.suggestAddressesGetListener != null) {
				this.suggestAddressesGetListener.onNetDisable();
			}
		} else {
			if(this.theGeoSearch != null) {
				this.theGeoSearch.destroy();
			}
			this.theGeoSearch = GeoCoder.newInstance();
			this.theGeoSearch.setOnGetGeoCodeResultListener(getGeoCoderResultListener);
			// The option carries only the coordinate; false means the request was not sent.
			final boolean reverseGeoResult = this.theGeoSearch.reverseGeoCode(new ReverseGeoCodeOption().location(theLatLng));

			if(!reverseGeoResult) {
				if(this.locationAddressGetListener != null) {
					this.locationAddressGetListener.onGetFail();
				}
				if(this.suggestAddressesGetListener != null) {
					this.suggestAddressesGetListener.onGetFail();
				}

				this.theGeoSearch.destroy();
				this.theGeoSearch = null;
			}
		}
	}

	private OnGetGeoCoderResultListener getGeoCoderResultListener = new OnGetGeoCoderResultListener() {

		// 地理编码
		@Override
		public void onGetGeoCodeResult(final GeoCodeResult geoCodeResult) {
			theGeoSearch.destroy();
		}

		// 反地理编码
		@Override
		public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
			// The geocoder is released before any listener runs, so a listener that calls
			// reverseGeo again keeps its new geocoder.
			if(theGeoSearch != null) {
				theGeoSearch.destroy();
				theGeoSearch = null;
			}

			// The POI path needs NO_ERROR and a non-empty POI list; all other replies take the
			// fallback below.
			if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR
					&& result.getPoiList() != null && result.getPoiList().size() > 0) {
				// 获取当前位置地址成功
				if(locationAddressGetListener != null) {
					// The location takes the first POI's name and address but the reply's own
					// coordinates and city, not the POI's.
					final PoiInfo theFirst = result.getPoiList().get(0);

					final AddressModel locationAddress = new AddressModel(null
							, theFirst.name, result.getAddressDetail().city, null
							, theFirst.name, result.getLocation().latitude
							, result.getLocation().longitude, theFirst.name, theFirst.address);
					locationAddressGetListener.onGetSuccess(locationAddress);
				}

				// 获取页面正中心地址成功
				if(suggestAddressesGetListener != null) {
					// Suggestions use each POI's own coordinates with the reply's city and skip
					// POIs that lack a location.
					final List<AddressModel> suggestAddresses = new ArrayList<AddressModel>();
					
					for(PoiInfo thePoiInfo : result.getPoiList()) {
						if(thePoiInfo != null && thePoiInfo.location != null) {
							suggestAddresses.add(new AddressModel(null, thePoiInfo.name
									, result.getAddressDetail().city, null, thePoiInfo.name
									, thePoiInfo.location.latitude, thePoiInfo.location.longitude
									, thePoiInfo.name, thePoiInfo.address));
						}
					}
					
					if(suggestAddresses.isEmpty()) {
						suggestAddressesGetListener.onGetFail();
					} else {
						suggestAddressesGetListener.onGetSuccess(suggestAddresses);
					}
				}

			} else {
				// 未获取到周边POI时，使用反地理编码的地址
				if(locationAddressGetListener != null) {
					// With no POIs, the location falls back to the reply's address; the detail
					// text joins city, district, street and number with no separators, so parts
					// "A", "B", "C" and "12" give "ABC12".
					if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
						final AddressModel locationAddress = new AddressModel(null
								, result.getAddress(), result.getAddressDetail().city, null
								, result.getAddress(), result.getLocation().latitude
								, result.getLocation().longitude, result.getAddress()
								, result.getAddressDetail().city + result.getAddressDetail().district
									+ result.getAddressDetail().street + result.getAddressDetail().streetNumber);
						locationAddressGetListener.onGetSuccess(locationAddress);
					} else {
						locationAddressGetListener.onGetFail();
					}
				}

				// 获取页面中心点地址失败
				if(suggestAddressesGetListener != null) {
					// In this branch the suggestion listener always fails, even when the location
					// listener just got an address.
					suggestAddressesGetListener.onGetFail();
				}
			}
		}
	};

	/**
	 * Setters replace any earlier listener; passing null stops callbacks of that kind, because
	 * every call site checks for null.
	 */
	public void setOnLocationAddressGetListener(final OnLocationAddressGetListener theListener) {
		this.locationAddressGetListener = theListener;
	}
	
	/**
	 * onNetDisable comes only before a request starts; onGetFail covers both a failed start and an
	 * error reply.
	 */
	public interface OnLocationAddressGetListener {
		public void onGetSuccess(AddressModel locationAddress);
		public void onGetFail();
		public void onNetDisable();
	}
	
	public void setOnSearchAddressesGetListener(final OnSearchAddressesGetListener theListener) {
		this.searchAddressesGetListener = theListener;
	}

	/**
	 * onGetSuccess is called only with a non-empty list.
	 */
	public interface OnSearchAddressesGetListener {
		public void onGetSuccess(List<AddressModel> searchAddresses);
		public void onGetFail();
		public void onNetDisable();
	}
	
	public void setOnSuggestAddressesGetListener(OnSuggestAddressesGetListener theListener) {
		this.suggestAddressesGetListener = theListener;
	}
	
	/**
	 * Fed only by reverseGeo, and onGetSuccess is given only a non-empty list.
	 */
	public interface OnSuggestAddressesGetListener {
		public void onGetSuccess(List<AddressModel> suggestAddresses);
		public void onGetFail();
		public void onNetDisable();
	}
}

/*
 * Stand-in for the outside map SDK's reverse geocode result (package
 * com.baidu.mapapi.search.geocode), written from the app's callers (GeoPoiSearch).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	/**
	 * Holds no province, unlike the SDK's AddressComponent.
	 */
	public static class AddressComponent {
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	private final LatLng location;
	private final String address;
	private final AddressComponent addressDetail;
	private final List<PoiInfo> poiList;

	ReverseGeoCodeResult(ERRORNO error, LatLng location, String address, AddressComponent addressDetail, List<PoiInfo> poiList) {
		super(error);
		this.location = location;
		this.address = address;
		this.addressDetail = addressDetail;
		this.poiList = poiList;
	}

	/** The point asked about. */
	public LatLng getLocation() {
		return location;
	}

	/** The full address of the nearest place: city, district and street address. */
	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/** The places near the point, nearest first; empty when none is near. */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}

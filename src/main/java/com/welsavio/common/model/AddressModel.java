/*
 * Holds one place chosen on the map, with its ids, city, keyword, coordinates, tag and street
 * address. It converts to and from JSON using the Gson builder from GsonHelper, and is
 * Serializable so it can be stored or passed whole through Java serialization.
 */
package com.welsavio.common.model;

import com.welsavio.common.gson.GsonHelper;
import com.welsavio.common.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class AddressModel implements Serializable {
	private static final long serialVersionUID = 8035358548399019540L;

	/**
	 * 地址信息唯一ID
	 */
	private String uid;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 所属城市名称
	 */
	private String cityName;

	/**
	 * 所属城市ID
	 */
	private String cityId;

	/**
	 * 关键字
	 */
	private String keyword;

	/**
	 * 纬度
	 */
	private double lat;

	/**
	 * 经度
	 */
	private double lng;

	/**
	 * 标签
	 */
	private String tag;

	/**
	 * 地址
	 */
	private String address;
	
	public AddressModel() {
	}

	/**
	 * Coordinates come as lat then lng; both are double, so swapped arguments still compile.
	 */
	public AddressModel(String uid, String name, String cityName, String cityId, String keyword, double lat, double lng, String tag, String address) {
		this.uid = uid;
		this.name = name;
		this.cityName = cityName;
		this.cityId = cityId;
		this.keyword = keyword;
		this.lat = lat;
		this.lng = lng;
		this.tag = tag;
		this.address = address;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getAddress() {
		// Only the read side goes through Utils.trimText; the field keeps the value exactly as it
		// was set.
		return Utils.trimText(this.address);
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTotalAddressName() {
		// Joins name and the stored address with no separator and without the trimming that
		// getAddress applies, so name "A" and address "B" give "AB".
		return this.name + this.address;
	}

	public String serializeToJson() {

		GsonBuilder gsonBuilder = GsonHelper.getTypedGsonBuilder();
		Gson gson = gsonBuilder.create();
		return gson.toJson(this);
	}

	/**
	 * Builds a new instance from the JSON and leaves this object unchanged, so callers must use
	 * the return value.
	 */
	public AddressModel deserializeFromJson(String jsonString) {

		GsonBuilder gsonBuilder = GsonHelper.getTypedGsonBuilder();
		Gson gson = gsonBuilder.create();
		return gson.fromJson(jsonString, AddressModel.class);
	}
}

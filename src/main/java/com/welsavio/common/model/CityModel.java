/*
 * One city entry with its display name, a group label and an abbreviation; matching by name
 * ignores case.
 */
package com.welsavio.common.model;

import android.annotation.SuppressLint;

import com.welsavio.common.util.Utils;

import java.io.Serializable;

public class CityModel implements Serializable {
	private static final long serialVersionUID = 4852063419703368214L;

	/**
	 * 名称
	 */
	private String areaName;
	
	/**
	 * 分组
	 */
	private String groupName;
	
	private String abbreviation;

	public CityModel() {
		
	}
	
	public CityModel(String areaName, String groupName, String abbreviation) {
		this.areaName = areaName;
		this.groupName = groupName;
		this.abbreviation = abbreviation;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	@SuppressLint("DefaultLocale")
	public String getGroupName() {
		// Upper-cases on each read and expects groupName to be set, since the call is made on the
		// field directly.
		return this.groupName.toUpperCase();
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}
	
	public boolean equalsByName(String cityName) {
		// Null or empty input gives false; otherwise the names are compared ignoring case, and a
		// null areaName also gives false.
		return cityName == null || Utils.isTextEmpty(cityName) ? false : cityName.equalsIgnoreCase(this.areaName);
	}
}

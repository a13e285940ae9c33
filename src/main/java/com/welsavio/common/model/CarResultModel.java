/*
 * Server reply describing a car and its driver: plate, driver name and phone, star level, order
 * count and the car's latitude and longitude, on top of the shared result, code and message.
 */
package com.welsavio.common.model;

public class CarResultModel extends BaseModel {
	private static final long serialVersionUID = 6797011366989517825L;

	/**
	 * 车牌号
	 */
	private String license;

	/**
	 * 司机姓名
	 */
	private String driverName;
	
	/**
	 * 司机电话
	 */
	private String driverMoible;

	/**
	 * 星级
	 */
	private double startLevel;

	/**
	 * 接单量
	 */
	private int billCount;

	/**
	 * 纬度
	 */
	private double lat;

	/**
	 * 经度
	 */
	private double lng;

	/**
	 * Lets an instance be created empty and filled through the setters.
	 */
	public CarResultModel() {
	}

	/**
	 * Argument order is license, name, phone, star level, order count, then lat before lng; the
	 * two coordinates share a type, so swapping them still compiles.
	 */
	public CarResultModel(String license, String driverName, String driverMoible, double startLevel, int billCount, double lat, double lng) {
		this.license = license;
		this.driverName = driverName;
		this.driverMoible = driverMoible;
		this.startLevel = startLevel;
		this.billCount = billCount;
		this.lat = lat;
		this.lng = lng;
	}
	
	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverMoible() {
		return driverMoible;
	}

	public void setDriverMoible(String driverMoible) {
		this.driverMoible = driverMoible;
	}

	/**
	 * Star level is a double, so fractional ratings are kept.
	 */
	public double getStartLevel() {
		return startLevel;
	}

	public void setStartLevel(double startLevel) {
		this.startLevel = startLevel;
	}

	public int getBillCount() {
		return billCount;
	}

	public void setBillCount(int billCount) {
		this.billCount = billCount;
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
}

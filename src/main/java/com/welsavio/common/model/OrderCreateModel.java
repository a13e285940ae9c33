/*
 * Request data for creating an order: order type, passenger token and app version, scheduled
 * boarding time, start and end points, car type ids and a remark. Each point is given as area
 * name, longitude, latitude and address. Unlike the reply models, it neither extends BaseModel nor
 * implements Serializable. The driver token and driver app version are not constructor arguments,
 * so they stay null until their setters are called.
 */
package com.welsavio.common.model;

public class OrderCreateModel {
	/**
	 * Order type passes through as given; its values are not checked here.
	 */
	private int orderType;
	private String driverToken;
	private String driverAppVersionNo;
	private String passengerToken;
	private String passengerAppVersionNo;
	/**
	 * Held as a long and copied as given; no conversion is done here.
	 */
	private long scheGetOnTime;
	private String scheStartAreaName;
	/**
	 * Start coordinates are stored longitude first, the reverse of the lat, lng order in
	 * AddressModel.
	 */
	private double scheStartLongitude;
	private double scheStartLatitude;
	private String scheStartAddress;
	private String scheEndAreaName;
	/**
	 * End coordinates follow the same longitude, latitude order as the start.
	 */
	private double scheEndLongitude;
	private double scheEndLatitude;
	private String scheEndAddress;
	/**
	 * A single string, passed through without parsing.
	 */
	private String scheCarTypeIds;
	private String remark;
	
	/**
	 * Takes the passenger fields first, then the start group and the end group, each as area name,
	 * longitude, latitude and address; four doubles sit side by side, so a swapped pair still
	 * compiles, and callers must keep this order.
	 */
	public OrderCreateModel(int orderType, String passengerToken, String passengerAppVersionNo, long scheGetOnTime,
			String scheStartAreaName, double scheStartLongitude, double scheStartLatitude, String scheStartAddress,
			String scheEndAreaName, double scheEndLongitude, double scheEndLatitude, String scheEndAddress,
			String scheCarTypeIds, String remark) {
		this.orderType = orderType;
		this.passengerToken = passengerToken;
		this.passengerAppVersionNo = passengerAppVersionNo;
		this.scheGetOnTime = scheGetOnTime;
		this.scheStartAreaName = scheStartAreaName;
		this.scheStartLongitude = scheStartLongitude;
		this.scheStartLatitude = scheStartLatitude;
		this.scheStartAddress = scheStartAddress;
		this.scheEndAreaName = scheEndAreaName;
		this.scheEndLongitude = scheEndLongitude;
		this.scheEndLatitude = scheEndLatitude;
		this.scheEndAddress = scheEndAddress;
		this.scheCarTypeIds = scheCarTypeIds;
		this.remark = remark;
	}
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public String getDriverToken() {
		return driverToken;
	}
	/**
	 * Only way to give the driver token a value, since the constructor does not set it.
	 */
	public void setDriverToken(String driverToken) {
		this.driverToken = driverToken;
	}
	public String getDriverAppVersionNo() {
		return driverAppVersionNo;
	}
	/**
	 * Likewise the only way to set the driver app version.
	 */
	public void setDriverAppVersionNo(String driverAppVersionNo) {
		this.driverAppVersionNo = driverAppVersionNo;
	}
	public String getPassengerToken() {
		return passengerToken;
	}
	public void setPassengerToken(String passengerToken) {
		this.passengerToken = passengerToken;
	}
	public String getPassengerAppVersionNo() {
		return passengerAppVersionNo;
	}
	public void setPassengerAppVersionNo(String passengerAppVersionNo) {
		this.passengerAppVersionNo = passengerAppVersionNo;
	}
	public long getScheGetOnTime() {
		return scheGetOnTime;
	}
	public void setScheGetOnTime(long scheGetOnTime) {
		this.scheGetOnTime = scheGetOnTime;
	}
	public String getScheStartAreaName() {
		return scheStartAreaName;
	}
	public void setScheStartAreaName(String scheStartAreaName) {
		this.scheStartAreaName = scheStartAreaName;
	}
	public double getScheStartLongitude() {
		return scheStartLongitude;
	}
	public void setScheStartLongitude(double scheStartLongitude) {
		this.scheStartLongitude = scheStartLongitude;
	}
	public double getScheStartLatitude() {
		return scheStartLatitude;
	}
	public void setScheStartLatitude(double scheStartLatitude) {
		this.scheStartLatitude = scheStartLatitude;
	}
	public String getScheStartAddress() {
		return scheStartAddress;
	}
	public void setScheStartAddress(String scheStartAddress) {
		this.scheStartAddress = scheStartAddress;
	}
	public String getScheEndAreaName() {
		return scheEndAreaName;
	}
	public void setScheEndAreaName(String scheEndAreaName) {
		this.scheEndAreaName = scheEndAreaName;
	}
	public double getScheEndLongitude() {
		return scheEndLongitude;
	}
	public void setScheEndLongitude(double scheEndLongitude) {
		this.scheEndLongitude = scheEndLongitude;
	}
	public double getScheEndLatitude() {
		return scheEndLatitude;
	}
	public void setScheEndLatitude(double scheEndLatitude) {
		this.scheEndLatitude = scheEndLatitude;
	}
	public String getScheEndAddress() {
		return scheEndAddress;
	}
	public void setScheEndAddress(String scheEndAddress) {
		this.scheEndAddress = scheEndAddress;
	}
	public String getScheCarTypeIds() {
		return scheCarTypeIds;
	}
	public void setScheCarTypeIds(String scheCarTypeIds) {
		this.scheCarTypeIds = scheCarTypeIds;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}

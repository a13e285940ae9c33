/*
 * Holds coordinates set once by the constructor, which takes longitude before latitude; there are
 * no getters.
 */
package com.welsavio.common.model;

/**
 * 附近车辆请求参数. CommonRequest posts every declared field by name, so it holds only these two.
 */
public class NearbyCarsModel {
	private double longitude;
	private double latitude;

	public NearbyCarsModel(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}
}

/*
 * Server reply listing nearby cars, each with a car number and a position given as longitude and
 * latitude.
 */
package com.welsavio.common.model;

import java.io.Serializable;
import java.util.List;

public class NearbyCarsResultModel extends BaseModel{
	private static final long serialVersionUID = -940996203787981428L;
	private List<InnerModel> data;
	
	public List<InnerModel> getData() {
		return data;
	}

	public void setData(List<InnerModel> data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so each entry belongs to an enclosing reply; its fields are named
	 * longitude and latitude, not lat and lng as in the other models.
	 */
	public class InnerModel implements Serializable{
		private static final long serialVersionUID = 7355495248077101880L;
		private String carno;
		private double longitude;
		private double latitude;
		public String getCarno() {
			return carno;
		}
		public void setCarno(String carno) {
			this.carno = carno;
		}
		public double getLongitude() {
			return longitude;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
		public double getLatitude() {
			return latitude;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
	}
}

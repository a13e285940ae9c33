/*
 * Response model for order state. data holds an InnerModel with the order status and id, the
 * pickup point, the car number, driver details and rating, and the car's current position. All of
 * it is read through getters only; the outer model alone has a setter.
 */
package com.welsavio.common.model;

import java.io.Serializable;

public class OrderStateResultModel extends BaseModel {
	private static final long serialVersionUID = 4418316523950391764L;
	private InnerModel data;

	public InnerModel getData() {
		return data;
	}

	public void setData(InnerModel data) {
		this.data = data;
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing
	 * OrderStateResultModel.
	 */
	public class InnerModel implements Serializable {
		private static final long serialVersionUID = -2606733720415722107L;
		/**
		 * 订单状态: 0 无订单或无车, 10 派单中, 20 已接单
		 */
		private int status;
		private int orderId;
		/**
		 * 上车地点
		 */
		private double scheStartLatitude;
		private double scheStartLongitude;
		private String carNo;
		private String driverName;
		private String driverMobile;
		/**
		 * 司机星级
		 */
		private double rate;
		/**
		 * 司机接单数
		 */
		private int orderCount;
		/**
		 * The car's own position, separate from the pickup point above.
		 */
		private double carLatitude;
		private double carLongitude;

		public int getStatus() {
			return status;
		}

		public int getOrderId() {
			return orderId;
		}

		public double getScheStartLatitude() {
			return scheStartLatitude;
		}

		public double getScheStartLongitude() {
			return scheStartLongitude;
		}

		public String getCarNo() {
			return carNo;
		}

		public String getDriverName() {
			return driverName;
		}

		public String getDriverMobile() {
			return driverMobile;
		}

		public double getRate() {
			return rate;
		}

		public int getOrderCount() {
			return orderCount;
		}

		public double getCarLatitude() {
			return carLatitude;
		}

		public double getCarLongitude() {
			return carLongitude;
		}
	}
}

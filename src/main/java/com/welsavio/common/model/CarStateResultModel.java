/*
 * Response model for car state. The payload is an InnerModel under data, with the status, car
 * position, distance, wait time and current fare. InnerModel has only getters.
 */
package com.welsavio.common.model;

import java.io.Serializable;

public class CarStateResultModel extends BaseModel {
	private static final long serialVersionUID = -5172308826045591823L;
	private InnerModel data;

	public InnerModel getData() {
		return data;
	}

	public void setData(InnerModel data) {
		this.data = data;
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing
	 * CarStateResultModel.
	 */
	public class InnerModel implements Serializable {
		private static final long serialVersionUID = 1190446290127523561L;
		/**
		 * 车辆状态: 50 司机前往上车点, 100 乘客已上车, 200 行程结束未支付, 400 已取消
		 */
		private int status;
		/**
		 * 车辆位置
		 */
		private double latitude;
		private double longitude;
		private double distance;
		/**
		 * 分钟: 接驾时为预计到达时间, 行驶中为低速时间
		 */
		private double waitTime;
		/**
		 * 当前车费
		 */
		private double totalAmount;

		public int getStatus() {
			return status;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public double getDistance() {
			return distance;
		}

		public double getWaitTime() {
			return waitTime;
		}

		public double getTotalAmount() {
			return totalAmount;
		}
	}
}

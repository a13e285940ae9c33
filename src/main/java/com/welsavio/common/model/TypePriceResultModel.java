/*
 * Wraps a result that carries a car type id and the scheduled amount for that type.
 */
package com.welsavio.common.model;

import java.io.Serializable;

public class TypePriceResultModel extends BaseModel {

	private static final long serialVersionUID = 5151833732887414488L;
	private InnerModel data;

	public InnerModel getData() {
		return data;
	}

	public void setData(InnerModel data) {
		this.data = data;
	}

	public class InnerModel implements Serializable {

		private static final long serialVersionUID = 8317217323459631594L;
		private String carTypeId;
		/**
		 * scheAmount is a String, not a number, so callers must parse it before doing any
		 * arithmetic. A null or non-numeric value fails at that parse.
		 */
		private String scheAmount;

		public String getCarTypeId() {
			return carTypeId;
		}
		public void setCarTypeId(String carTypeId) {
			this.carTypeId = carTypeId;
		}
		public String getScheAmount() {
			return scheAmount;
		}
		public void setScheAmount(String scheAmount) {
			this.scheAmount = scheAmount;
		}
	}
}

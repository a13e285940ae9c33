/*
 * Server reply that adds, to the shared result, code and message, a nested data object carrying a
 * single order string.
 */
package com.welsavio.common.model;

import java.io.Serializable;

public class AliPayResultModel extends BaseModel{
	private static final long serialVersionUID = 7390998983005342752L;
	private InnerModel data;
	
	public InnerModel getData() {
		return data;
	}

	public void setData(InnerModel data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing AliPayResultModel.
	 */
	public class InnerModel implements Serializable{
		private static final long serialVersionUID = 8510225681087966976L;
		
		private String orderString;

		public String getOrderString() {
			return orderString;
		}

		public void setOrderString(String orderString) {
			this.orderString = orderString;
		}
	}
}

/*
 * Wraps a payment result whose data holds a single orderString, kept as a plain string and not
 * parsed here.
 */
package com.welsavio.common.model;

import java.io.Serializable;

/**
 * 微信支付结果
 */
public class WeChatPayResultModel extends BaseModel {

	private static final long serialVersionUID = -9158831618499380715L;
	private InnerModel data;

	public InnerModel getData() {
		return data;
	}

	public void setData(InnerModel data) {
		this.data = data;
	}

	public class InnerModel implements Serializable {

		private static final long serialVersionUID = 5181524323461732030L;
		/**
		 * orderString stays null until setOrderString is called, and an enclosing
		 * WeChatPayResultModel must exist before this inner instance can be created.
		 */
		private String orderString;

		public String getOrderString() {
			return orderString;
		}

		public void setOrderString(String orderString) {
			this.orderString = orderString;
		}
	}
}

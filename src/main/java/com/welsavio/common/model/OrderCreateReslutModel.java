/*
 * Reply to an order creation request, with its data payload kept as an untyped Object.
 */
package com.welsavio.common.model;

public class OrderCreateReslutModel extends BaseModel{
	private static final long serialVersionUID = -8121231834567534198L;
	private Object data;
	
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}

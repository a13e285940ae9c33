/*
 * Reply to an order cancellation that keeps its data payload untyped as a plain Object.
 */
package com.welsavio.common.model;

public class CancleOrderReslutModel extends BaseModel{
	private static final long serialVersionUID = 3396325935734532496L;
	private Object data;
	
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}

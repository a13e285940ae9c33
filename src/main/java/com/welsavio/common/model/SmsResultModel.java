/*
 * Carries a result whose data is an untyped Object, so readers must check and cast it before use.
 */
package com.welsavio.common.model;

public class SmsResultModel extends BaseModel
{
	private static final long serialVersionUID = 6386854040080777248L;
	private Object data;
	public Object getData()
	{
		return data;
	}
	public void setData(Object data)
	{
		this.data = data;
	}
}

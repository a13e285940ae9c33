/*
 * Common reply envelope that the result models extend, adding their own data field to the result
 * flag, code and message.
 */
package com.welsavio.common.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
	private static final long serialVersionUID = -3342457803854447780L;

	/**
	 * 返回结果
	 */
	private Boolean result;

	/**
	 * 结果代码
	 */
	private Integer code;

	/**
	 * 结果消息
	 */
	private String message;

	/**
	 * Boxed Boolean and Integer let a missing value stay null instead of false or 0, so check for
	 * null before unboxing.
	 */
	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

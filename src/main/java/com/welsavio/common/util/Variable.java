package com.welsavio.common.util;

/**
 * 在界面之间传递的全局变量
 */
public class Variable {
	/** 微信支付结果：-1000 表示没有待处理的结果，0 成功，-2 取消，其他失败 */
	public static int wechatpayResultCode = -1000;
	/** 微信支付 appid */
	public static String wechatpayAppid;
}

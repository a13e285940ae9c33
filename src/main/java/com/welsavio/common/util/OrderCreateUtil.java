/*
 * Holds one shared order draft that screens fill in step by step: city, addresses, time and car
 * types. canGetCarType checks that the draft is complete, and generateOrderCreate turns it into an
 * OrderCreateModel. getOrderCreateModel(true) also keeps that model for later resends, and
 * cleanOrderInfo resets the draft to the located position.
 */
package com.welsavio.common.util;

import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.model.AddressModel;
import com.welsavio.common.model.CityModel;
import com.welsavio.common.model.OrderCreateModel;
import com.welsavio.common.model.transport.TokenHelper;
import com.welsavio.dzzc.R;

import datetime.DateTime;

/**
 * 订单草稿（单例）：订单类型、城市、地址、用车时间、车型，以及最近一次发送的订单（重新发送时使用）
 */
public class OrderCreateUtil {

	/**
	 * Created on the first getInstance call and kept in a static field, so every caller shares the
	 * same draft for the life of the process.
	 */
	private static OrderCreateUtil instance;

	/** 订单类型：0 立即用车，100 预约用车 */
	private int orderType = Constant.DIRECT_ORDER;
	/** 定位城市 */
	private CityModel locationCity;
	/** 选择的城市 */
	private CityModel slectCity;
	/** 定位地址 */
	private AddressModel locationAddress;
	/** 出发地 */
	private AddressModel fromAddress;
	/** 目的地 */
	private AddressModel toAddress;
	/** 用车时间 */
	private DateTime orderTime;
	/** 车型ID */
	private String carTypeIds;
	/** 最近一次发送的订单 */
	private OrderCreateModel orderCreateModel;

	private OrderCreateUtil() {
	}

	public static OrderCreateUtil getInstance() {
		if (instance == null) {
			instance = new OrderCreateUtil();
		}
		return instance;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public CityModel getLocationCity() {
		return locationCity;
	}

	public void setLocationCity(CityModel locationCity) {
		this.locationCity = locationCity;
	}

	public CityModel getSlectCity() {
		return slectCity;
	}

	public void setSlectCity(CityModel slectCity) {
		this.slectCity = slectCity;
	}

	public AddressModel getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(AddressModel locationAddress) {
		this.locationAddress = locationAddress;
	}

	public AddressModel getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(AddressModel fromAddress) {
		this.fromAddress = fromAddress;
	}

	public AddressModel getToAddress() {
		return toAddress;
	}

	public void setToAddress(AddressModel toAddress) {
		this.toAddress = toAddress;
	}

	public DateTime getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(DateTime orderTime) {
		this.orderTime = orderTime;
	}

	public void setCarTypeIds(String carTypeIds) {
		this.carTypeIds = carTypeIds;
	}

	/**
	 * 尚未取得车型
	 */
	public boolean isCarTypeNotGet() {
		// Uses TextUtil.isEmpty, so blank text or the text "null" also counts as not yet obtained.
		return TextUtil.isEmpty(carTypeIds);
	}

	/**
	 * 城市、出发地、目的地和用车时间是否都已设置（可以获取车型和价格）
	 *
	 * @param showTip 缺少时是否提示缺少的项
	 */
	public boolean canGetCarType(boolean showTip) {
		// The checks run in a fixed order and stop at the first missing item, so at most one toast
		// is shown; for example, no city and no destination shows only the city prompt.
		if (slectCity == null) {
			if (showTip) {
				ToastHelper.showShortInfo(R.string.sel_city_first);
			}
			return false;
		}
		if (fromAddress == null) {
			if (showTip) {
				ToastHelper.showShortInfo(R.string.set_where_to_from);
			}
			return false;
		}
		if (toAddress == null) {
			if (showTip) {
				ToastHelper.showShortInfo(R.string.set_where_to_go);
			}
			return false;
		}
		if (orderTime == null) {
			if (showTip) {
				ToastHelper.showShortInfo("请选择用车时间");
			}
			return false;
		}
		return true;
	}

	/**
	 * 由草稿生成新订单
	 */
	public OrderCreateModel generateOrderCreate() {
		// Requires orderTime, slectCity, fromAddress and toAddress to be set, which canGetCarType
		// returning true ensures; slectCity.getAreaName() fills two argument slots, one beside
		// each address.
		return new OrderCreateModel(orderType, TokenHelper.getUserToken(), String.valueOf(Utils.getAppVersionCode()),
				orderTime.getTimeInMillis(), slectCity.getAreaName(), fromAddress.getLng(), fromAddress.getLat(),
				fromAddress.getAddress(), slectCity.getAreaName(), toAddress.getLng(), toAddress.getLat(),
				toAddress.getAddress(), carTypeIds, null);
	}

	/**
	 * @param isNew true：由草稿生成并保存刚发送的订单；false：返回保存的订单（没有则为 null）
	 */
	public OrderCreateModel getOrderCreateModel(boolean isNew) {
		if (isNew) {
			// The saved model is a snapshot: only another true call replaces it, and it survives
			// cleanOrderInfo.
			orderCreateModel = generateOrderCreate();
		}
		return orderCreateModel;
	}

	/**
	 * 退出下单界面时清除目的地、用车时间和车型，城市和出发地恢复为定位城市和定位地址；定位信息、订单类型和保存的订单保留
	 */
	public void cleanOrderInfo() {
		// Restores the located city and address; if none was located, both become null, so
		// canGetCarType fails until new ones are set.
		slectCity = locationCity;
		fromAddress = locationAddress;
		toAddress = null;
		orderTime = null;
		carTypeIds = null;
	}
}

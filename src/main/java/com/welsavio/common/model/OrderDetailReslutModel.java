/*
 * Holds one order's details as returned in a result. The outer class wraps a single InnerModel in
 * data. InnerModel carries flat fields for the passenger and driver, scheduled versus actual times
 * and places, the car, the fare breakdown, payment, coupon, rating, order state and remark. Every
 * member is a plain accessor with no checks, so values are kept exactly as set, and nothing ties
 * the fare parts to the subtotal or total. Callers read getData() and then the field they need,
 * and must handle data being null when setData was never called.
 */
package com.welsavio.common.model;

import datetime.DateTime;

import java.io.Serializable;

/**
 * The data field is null until setData is called, so a chained call such as getData().getOrderId()
 * throws NullPointerException on an unfilled result.
 */
public class OrderDetailReslutModel extends BaseModel {

	private static final long serialVersionUID = -8121231834567534198L;

	private InnerModel data;

	public InnerModel getData() {
		return data;
	}

	public void setData(InnerModel theData) {
		data = theData;
	}

	/**
	 * InnerModel is a non-static inner class, so an instance can only be created through an
	 * enclosing OrderDetailReslutModel (outer.new InnerModel()). It also keeps a hidden reference
	 * to that object, which Java serialization of an InnerModel tries to write as well. Unset
	 * numeric fields read as 0 or 0.0, isCash reads as false, and the String and DateTime fields
	 * read as null, so a zero amount cannot be told apart from one that was never filled.
	 */
	public class InnerModel implements Serializable {

		/**
		 * Changing this value makes InnerModel data serialized with the old value fail to
		 * deserialize with InvalidClassException.
		 */
		private static final long serialVersionUID = 2191537782816543276L;

		// 主键编号
		private int orderId;

		public int getOrderId() {
			return orderId;
		}

		public void setOrderId(int orderId) {
			this.orderId = orderId;
		}

		// 乘车人手机
		private String passengerMobile;

		public String getPassengerMobile() {
			return passengerMobile;
		}

		public void setPassengerMobile(String passengerMobile) {
			this.passengerMobile = passengerMobile;
		}

		// 司机姓名
		private String driverName;

		public String getDriverName() {
			return driverName;
		}

		public void setDriverName(String driverName) {
			this.driverName = driverName;
		}

		// 司机手机号码
		private String driverMobile;

		public String getDriverMobile() {
			return driverMobile;
		}

		public void setDriverMobile(String driverMobile) {
			this.driverMobile = driverMobile;
		}

		// 司机总订单数量
		public int driverOrderCount;

		/**
		 * driverOrderCount is a public field, so other code can read or change it directly without
		 * going through this getter and setter.
		 */
		public int getDriverOrderCount() {
			return driverOrderCount;
		}

		public void setDriverOrderCount(int driverOrderCount) {
			this.driverOrderCount = driverOrderCount;
		}

		// 司机评价星级
		public double driverEvalStr;

		/**
		 * driverEvalStr is also public, and it is a double, so it can hold a fractional rating
		 * such as 4.5, unlike evalStar further down, which is an int.
		 */
		public double getDriverEvalStr() {
			return driverEvalStr;
		}

		public void setDriverEvalStr(double driverEvalStr) {
			this.driverEvalStr = driverEvalStr;
		}

		// 预约乘车时间
		private DateTime scheGetOnTime;

		/**
		 * The scheduled and actual values are separate fields with no link between them, so
		 * getGetOnTime can return null while getScheGetOnTime is set.
		 */
		public DateTime getScheGetOnTime() {
			return scheGetOnTime;
		}

		public void setScheGetOnTime(DateTime scheGetOnTime) {
			this.scheGetOnTime = scheGetOnTime;
		}

		// 实际乘车时间
		private DateTime getOnTime;

		public DateTime getGetOnTime() {
			return getOnTime;
		}

		public void setGetOnTime(DateTime getOnTime) {
			this.getOnTime = getOnTime;
		}

		//预约起点区域名称
		private String scheStartAreaName;
		public String getScheStartAreaName() {
			return scheStartAreaName;
		}
		public void setScheStartAreaName(String scheStartAreaName) {
			this.scheStartAreaName = scheStartAreaName;
		}

		//实际起点区域名称
		private String startAreaName;
		public String getStartAreaName() {
			return startAreaName;
		}
		public void setStartAreaName(String startAreaName) {
			this.startAreaName = startAreaName;
		}

		// 预约起点经度
		private double scheStartLongitude;

		/**
		 * Coordinates are plain doubles with no range check. An unset coordinate reads 0.0, which
		 * is also a valid longitude or latitude, so it cannot be used to detect a missing
		 * position.
		 */
		public double getScheStartLongitude() {
			return scheStartLongitude;
		}

		public void setScheStartLongitude(double scheStartLongitude) {
			this.scheStartLongitude = scheStartLongitude;
		}

		// 实际起点经度
		private double startLongitude;

		public double getStartLongitude() {
			return startLongitude;
		}

		public void setStartLongitude(double startLongitude) {
			this.startLongitude = startLongitude;
		}

		// 预约起点纬度
		private double scheStartLatitude;

		public double getScheStartLatitude() {
			return scheStartLatitude;
		}

		public void setScheStartLatitude(double scheStartLatitude) {
			this.scheStartLatitude = scheStartLatitude;
		}

		// 实际起点纬度
		private double startLatitude;

		public double getStartLatitude() {
			return startLatitude;
		}

		public void setStartLatitude(double startLatitude) {
			this.startLatitude = startLatitude;
		}

		// 预约起点地址名称
		private String scheStartAddress;

		public String getScheStartAddress() {
			return scheStartAddress;
		}

		public void setScheStartAddress(String scheStartAddress) {
			this.scheStartAddress = scheStartAddress;
		}

		// 实际起点地址名称
		private String startAddress;

		public String getStartAddress() {
			return startAddress;
		}

		public void setStartAddress(String startAddress) {
			this.startAddress = startAddress;
		}

		//预约目的地区域名称
		private String scheEndAreaName;
		public String getScheEndAreaName() {
			return scheEndAreaName;
		}
		public void setScheEndAreaName(String scheEndAreaName) {
			this.scheEndAreaName = scheEndAreaName;
		}

		//实际目的地区域名称
		private String endAreaName;
		public String getEndAreaName() {
			return endAreaName;
		}
		public void setEndAreaName(String endAreaName) {
			this.endAreaName = endAreaName;
		}

		// 预约目的地经度
		private double scheEndLongitude;

		public double getScheEndLongitude() {
			return scheEndLongitude;
		}

		public void setScheEndLongitude(double scheEndLongitude) {
			this.scheEndLongitude = scheEndLongitude;
		}

		// 实际目的地经度
		private double endLongitude;

		public double getEndLongitude() {
			return endLongitude;
		}

		public void setEndLongitude(double endLongitude) {
			this.endLongitude = endLongitude;
		}

		// 预约目的地纬度
		private double scheEndLatitude;

		public double getScheEndLatitude() {
			return scheEndLatitude;
		}

		public void setScheEndLatitude(double scheEndLatitude) {
			this.scheEndLatitude = scheEndLatitude;
		}

		// 实际目的地纬度
		private double endLatitude;

		public double getEndLatitude() {
			return endLatitude;
		}

		public void setEndLatitude(double endLatitude) {
			this.endLatitude = endLatitude;
		}

		// 预约目的地地址名称
		private String scheEndAddress;

		public String getScheEndAddress() {
			return scheEndAddress;
		}

		public void setScheEndAddress(String scheEndAddress) {
			this.scheEndAddress = scheEndAddress;
		}

		// 实际目的地地址名称
		private String endAddress;

		public String getEndAddress() {
			return endAddress;
		}

		public void setEndAddress(String endAddress) {
			this.endAddress = endAddress;
		}

		// 预约车型
		private String scheCarTypes;

		public String getScheCarTypes() {
			return scheCarTypes;
		}

		public void setScheCarTypes(String scheCarTypes) {
			this.scheCarTypes = scheCarTypes;
		}

		// 车牌号
		private String carNo;

		public String getCarNo() {
			return carNo;
		}

		public void setCarNo(String carNo) {
			this.carNo = carNo;
		}

		// 车辆类型
		private String carTypeName;

		public String getCarTypeName() {
			return carTypeName;
		}

		public void setCarTypeName(String carTypeName) {
			this.carTypeName = carTypeName;
		}

		// 乘车总公里数
		private double totalMiles;

		public double getTotalMiles() {
			return totalMiles;
		}

		public void setTotalMiles(double totalMiles) {
			this.totalMiles = totalMiles;
		}

		// 车费
		private double baseAmount;

		/**
		 * The fare parts, subTotalAmount, totalAmount, paidAmount and couponAmount are stored
		 * independently, and nothing here adds them up. Any relation between them holds only if
		 * the code that sets them keeps it. As doubles, sums such as 0.1 + 0.2 give
		 * 0.30000000000000004, so round before display and compare amounts with a tolerance.
		 */
		public double getBaseAmount() {
			return baseAmount;
		}

		public void setBaseAmount(double baseAmount) {
			this.baseAmount = baseAmount;
		}

		// 车费含里程数
		private double BaseMiles;

		/**
		 * The field is named BaseMiles with a capital B, while the accessors use baseMiles.
		 * JavaBeans-style mapping sees the property baseMiles, but anything that maps by field
		 * name sees BaseMiles, so keep both names in mind when renaming.
		 */
		public double getBaseMiles() {
			return BaseMiles;
		}

		public void setBaseMiles(double baseMiles) {
			// No this. is needed here, because the field BaseMiles and the parameter baseMiles
			// differ in case.
			BaseMiles = baseMiles;
		}

		// 里程费
		private double milesPrice;

		public double getMilesPrice() {
			return milesPrice;
		}

		public void setMilesPrice(double milesPrice) {
			this.milesPrice = milesPrice;
		}

		// 里程费小计
		private double milesAmount;

		public double getMilesAmount() {
			return milesAmount;
		}

		public void setMilesAmount(double milesAmount) {
			this.milesAmount = milesAmount;
		}

		// 远途费基准里程
		private double longBaseMiles;

		public double getLongBaseMiles() {
			return longBaseMiles;
		}

		public void setLongBaseMiles(double longBaseMiles) {
			this.longBaseMiles = longBaseMiles;
		}

		// 远途费每公里价格
		private double longMilesPrice;

		public double getLongMilesPrice() {
			return longMilesPrice;
		}

		public void setLongMilesPrice(double longMilesPrice) {
			this.longMilesPrice = longMilesPrice;
		}

		// 等候速度
		private double waitSpeed;

		public double getWaitSpeed() {
			return waitSpeed;
		}

		public void setWaitSpeed(double waitSpeed) {
			this.waitSpeed = waitSpeed;
		}

		// 等候费单价（元/分）
		private double waitPrice;

		public double getWaitPrice() {
			return waitPrice;
		}

		public void setWaitPrice(double waitPrice) {
			this.waitPrice = waitPrice;
		}

		// 等候时间（分钟）
		private double waitTime;

		public double getWaitTime() {
			return waitTime;
		}

		public void setWaitTime(double waitTime) {
			this.waitTime = waitTime;
		}

		// 等候费小计
		private double waitAmount;

		public double getWaitAmount() {
			return waitAmount;
		}

		public void setWaitAmount(double waitAmount) {
			this.waitAmount = waitAmount;
		}

		// 附加费
		private double extraAmount;

		public double getExtraAmount() {
			return extraAmount;
		}

		public void setExtraAmount(double extraAmount) {
			this.extraAmount = extraAmount;
		}

		// 小计
		private double subTotalAmount;

		public double getSubTotalAmount() {
			return subTotalAmount;
		}

		public void setSubTotalAmount(double subTotalAmount) {
			this.subTotalAmount = subTotalAmount;
		}

		// 总价
		private double totalAmount;

		public double getTotalAmount() {
			return totalAmount;
		}

		public void setTotalAmount(double totalAmount) {
			this.totalAmount = totalAmount;
		}

		// 已付金额
		private double paidAmount;

		public double getPaidAmount() {
			return paidAmount;
		}

		public void setPaidAmount(double paidAmount) {
			this.paidAmount = paidAmount;
		}

		// 优惠券码
		private String couponCode;

		public String getCouponCode() {
			return couponCode;
		}

		public void setCouponCode(String couponCode) {
			this.couponCode = couponCode;
		}

		// 优惠券金额
		private double couponAmount;

		public double getCouponAmount() {
			return couponAmount;
		}

		public void setCouponAmount(double couponAmount) {
			this.couponAmount = couponAmount;
		}

		// 承认现金支付
		private boolean isCash;

		/**
		 * The getter is named getIsCash rather than isCash(), so JavaBeans introspection reports
		 * the property as isCash, which matches the field name.
		 */
		public boolean getIsCash() {
			return isCash;
		}

		public void setIsCash(boolean isCash) {
			this.isCash = isCash;
		}

		// 评价等级
		private int evalStar;

		/**
		 * There is no range check, so any int is accepted as a rating.
		 */
		public int getEvalStar() {
			return evalStar;
		}

		public void setEvalStar(int evalStar) {
			this.evalStar = evalStar;
		}

		// 评价内容
		private String evalContent;

		public String getEvalContent() {
			return evalContent;
		}

		public void setEvalContent(String evalContent) {
			this.evalContent = evalContent;
		}

		// 订单状态
		private int orderState;

		/**
		 * The state is a bare int whose codes are not defined in this class, and it reads 0 when
		 * unset.
		 */
		public int getOrderState() {
			return orderState;
		}

		public void setOrderState(int orderState) {
			this.orderState = orderState;
		}
		
		//订单备注
		private String Remark;

		public String getRemark() {
			return Remark;
		}

		/**
		 * This has the same case split as BaseMiles: the field is Remark, while the bean property
		 * is remark.
		 */
		public void setRemark(String remark) {
			Remark = remark;
		}
	}
}

/*
 * Holds one listener per kind of push event and forwards each incoming event to whichever listener
 * is registered at the moment. The kinds are order checking, dispatched or released orders, trip
 * progress and app update checks. Every forwarding method checks its slot for null, so an event
 * that arrives while nothing is registered is dropped without notice. Registering overwrites the
 * slot and unregistering clears it, so each slot has at most one receiver. The two
 * OrderStateListener slots get the same kinds of events, but through separate methods, so the
 * caller picks the slot by the method it calls.
 */
package com.welsavio.common.helper;

import com.welsavio.common.model.CarStateResultModel;
import com.welsavio.common.model.OrderStateResultModel;
import com.welsavio.common.model.VersionResultModel;

public class PushHelper {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static PushHelper instance;
	
	// 接单中的Listener
	private OrderStateListener checkOrderListener;
	
	// 已派送或释放的Listener
	private OrderStateListener orderStateListener;
	
	// 出车中的Listener
	private CarStateListener carStateListener;
	
	// 升级的Listener
	private AppUpdateCheckListener appUpdateCheckListener;
	
	public static PushHelper getInstance() {
		if(instance == null) {
			instance = new PushHelper();
		}
		return instance;
	}

	/**
	 * These getters return the slot as it is now: null before any register call and after an
	 * unregister.
	 */
	public OrderStateListener getCheckOrderListener() {
		return checkOrderListener;
	}

	public OrderStateListener getOrderStateListener() {
		return orderStateListener;
	}

	public CarStateListener getCarStateListener() {
		return carStateListener;
	}
	
	public AppUpdateCheckListener getAppUpdateCheckListener() {
		return appUpdateCheckListener;
	}

	// 无订单或车辆推送
	public void onCheckNoOrderOrCar() {
		// Only the check-order slot receives this; the order-state slot has its own onNoOrderOrCar
		// further down.
		if(checkOrderListener != null) {
			checkOrderListener.onNoOrderOrCar();
		}
	}

	// 已送车推送
	public void onCheckSendingToCar(final OrderStateResultModel orderStateModel) {
		if(checkOrderListener != null) {
			checkOrderListener.onSendingToCar(orderStateModel);
		}
	}

	// 车已接单推送
	public void onCheckCarHasAccepted(final OrderStateResultModel orderStateModel) {
		if(checkOrderListener != null) {
			checkOrderListener.onCarHasAccepted(orderStateModel);
		}
	}

	
	// 无订单或车辆推送
	public void onNoOrderOrCar() {
		// Same events as the onCheck methods above but sent to orderStateListener; the countdown
		// below exists only on this path.
		if(orderStateListener != null) {
			orderStateListener.onNoOrderOrCar();
		}
	}

	// 倒计时推送
	public void onTimeCounter(int second) {
		// The second count is passed on unchanged, and nothing is stored, so a listener registered
		// later misses earlier ticks.
		if(orderStateListener != null) {
			orderStateListener.onTimeCounter(second);
		}
	}
	
	// 已送车推送
	public void onSendingToCar(final OrderStateResultModel orderStateModel) {
		if(orderStateListener != null) {
			orderStateListener.onSendingToCar(orderStateModel);
		}
	}
	
	// 车已接单推送
	public void onCarHasAccepted(final OrderStateResultModel orderStateModel) {
		if(orderStateListener != null) {
			orderStateListener.onCarHasAccepted(orderStateModel);
		}
	}
	
	// 订单取消
	public void onOrderCanceled() {
		// A cancellation carries no model and goes only to the car-state slot.
		if(carStateListener != null) {
			carStateListener.onOrderCanceled();
		}
	}
	
	// 代驾司机已出发推送
	public void onGoingToPassenger(CarStateResultModel carStateModel) {
		if(carStateListener != null) {
			carStateListener.onGoingToPassenger(carStateModel);
		}
	}
	
	// 代驾司机已接收乘客推送
	public void onReceivedPassenger(CarStateResultModel carStateModel) {
		if(carStateListener != null) {
			carStateListener.onReceivedPassenger(carStateModel);
		}
	}
	
	// 代驾服务结束推送
	public void onOrderFinished(CarStateResultModel carStateModel) {
		if(carStateListener != null) {
			carStateListener.onOrderFinished(carStateModel);
		}
	}

	// 版本检查完成
	public void onUpdateCheckFinshed(VersionResultModel versiontModel) {
		// The version model is passed on as received; with no listener registered the result is
		// lost.
		if(appUpdateCheckListener != null) {
			appUpdateCheckListener.onUpdateCheckFinshed(versiontModel);
		}
	}
	
	
	// 接单中订单状态监听
	public void registerCheckOrderListener(OrderStateListener orderStateListener) {
		// Replaces any listener registered before, and the replaced one is not told; it just stops
		// getting events.
		checkOrderListener = orderStateListener;
	}
	/**
	 * Takes no argument, so it clears the slot whichever listener was registered last.
	 */
	public void unregisterCheckOrderListener() {
		checkOrderListener = null;
	}
	
	// 已派送、释放的订单状态监听
	public void registerOrderStateListener(OrderStateListener orderStateListener) {
		this.orderStateListener = orderStateListener;
	}
	public void unregisterOrderStateListener() {
		orderStateListener = null;
	}

	// 开始服务后的状态监听
	public void registerCarStateListener(CarStateListener carStateListener) {
		this.carStateListener = carStateListener;
	}
	public void unregisterCarStateListener() {
		carStateListener = null;
	}
	
	public void registerAppUpdateCheckListener(AppUpdateCheckListener appUpdateCheckListener) {
		this.appUpdateCheckListener = appUpdateCheckListener;
	}
	public void unregisterAppUpdateCheckListener() {
		appUpdateCheckListener = null;
	}

	/**
	 * 倒计时及订单推送接口
	 */
	public interface OrderStateListener {
		
		// 无派单或司机时回调方法
		public void onNoOrderOrCar();
		
		// 派单及倒计时时回调方法
		public void onTimeCounter(int second);
				
		// 已派送时回调方法
		public void onSendingToCar(final OrderStateResultModel orderStateModel);
		
		// 已接单时回调方法
		public void onCarHasAccepted(final OrderStateResultModel orderStateModel);
	}
	
	/**
	 * Receives trip progress after service has started and is fed only by onOrderCanceled,
	 * onGoingToPassenger, onReceivedPassenger and onOrderFinished.
	 */
	public interface CarStateListener {

		// 订单取消
		public void onOrderCanceled();
		
		// 代驾司机已出发推送
		public void onGoingToPassenger(final CarStateResultModel carStateModel);

		// 代驾司机已接收乘客推送
		public void onReceivedPassenger(final CarStateResultModel carStateModel);

		// 代驾服务结束推送
		public void onOrderFinished(final CarStateResultModel carStateModel);
	}
	
	/**
	 * Fed only by onUpdateCheckFinshed, with the model passed through as received.
	 */
	public interface AppUpdateCheckListener {

		// 检查更新完成
		public void onUpdateCheckFinshed(VersionResultModel versiontModel);
	}
}

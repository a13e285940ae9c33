/*
 * Drives the Baidu map through a trip's display states (location, waitResponse, waitArrive,
 * driving), held in currentMapShownState. Callers push position and order updates into the show
 * methods. The first call into a new state clears the map, adds that state's markers and moves the
 * camera; later calls only move the cached marker and pan. Delayed camera steps check the state
 * again before running, so an earlier phase cannot override a later one. The two listeners
 * registered in the constructor pick which bubble a tap shows. They share the cached markers,
 * bubbles and isLocationInfoWindowShow with the show methods, and act only in the location state.
 */
package com.welsavio.common.map;

import android.annotation.SuppressLint;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.welsavio.common.handler.UiThreadHandler;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.model.AddressModel;
import com.welsavio.common.model.CarResultModel;
import com.welsavio.dzzc.R;

import java.util.List;

/*
 * 百度地图控制器
 */
public class MapController {
	
	/*
	 * 地图上车图片
	 */
	private BitmapDescriptor carMarkerIcon;
	
	/*
	 * 地图上当前位置图片
	 */
	private BitmapDescriptor locationMarkerIcon;
	
	/*
	 * 百度地图
	 */
	private BaiduMap baiduMap;
	
	/*
	 * 定位地址覆盖物
	 */
	private Marker locationMarker;
	
	/*
	 * 定位地址信息气泡
	 */
	private InfoWindow locationInfoWindow;
	
	/*
	 * 定位地址信息气泡是否显示
	 * 点击地图时，若气泡未显示则重新显示
	 */
	private boolean isLocationInfoWindowShow; 
	
	/*
	 * 当前定位地址周边的出租车
	 */
	private List<CarResultModel> locationNearbyCars;
	
	/*
	 * 等待司机接单气泡
	 */
	private TwoTextViewInfoWindow waitResponseInfoWindow;
	
	/*
	 * 接单车
	 */
	private Marker acceptedCarMarker;
	
	/*
	 * 正在行驶出租车
	 */
	private Marker drivingCarMarker;
	
	/*
	 * 地图当前展示状态
	 */
	private MapShownState currentMapShownState;
	
	/*
	 * MapController构造函数
	 * @param theBaiduMap
	 */
	public MapController(BaiduMap theBaiduMap){
		// Field initialisers run before the constructor body, so both listener fields are already
		// set when registered here. The two icons are created once and reused by every marker
		// until recycle() runs.
		baiduMap = theBaiduMap;
		currentMapShownState = MapShownState.location;
		baiduMap.setOnMapClickListener(theOnMapClickListener);
		baiduMap.setOnMarkerClickListener(theMarkerClickListener);
		carMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.specialcar_map_waterdrop);
		locationMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_departure_icon);
	}
	
	/*
	 * 获取BaiduMap成员变量
	 * @return baiduMap
	 */
	public BaiduMap getBaiduMap(){
		return baiduMap;
	}
	/*
	 * 设置BaiduMap成员变量
	 * @param theBaiduMap
	 */
	public void setBaiduMap(BaiduMap theBaiduMap){
		// Only the reference is swapped; the listeners registered in the constructor stay on the
		// previous map object.
		baiduMap = theBaiduMap;
	}
	
	/*
	 * 清空地图覆盖物
	 */
	public void mapClear(){
		// Removing every overlay leaves the cached Marker fields pointing at removed overlays,
		// which is why the show methods reassign or null them after calling this.
		if (baiduMap != null){
			baiduMap.clear();
		}
	}
	
	/*
	 * 显示地图信息气泡
	 */
	public void showInfoWindow(InfoWindow theInfoWindow){
		// The null guards let callers pass the null update they build when getMapStatus() returns
		// null.
		if (baiduMap != null && theInfoWindow != null){
			baiduMap.showInfoWindow(theInfoWindow);
		}
	}
	
	/*
	 * 以动画方式更新地图状态
	 */
	public void animateMapStatus(MapStatusUpdate theMapStatusUpdate){
		if (baiduMap != null && theMapStatusUpdate != null){
			baiduMap.animateMapStatus(theMapStatusUpdate);
		}
	}
	
	/*
	 * 添加地图覆盖物
	 * @param theMarkerOptions
	 */
	public Marker addOverlay(MarkerOptions theMarkerOptions){
		// Returns null when there is no map or options, so a marker field assigned from it can
		// stay null.
		if (baiduMap != null && theMarkerOptions != null){
			return (Marker)baiduMap.addOverlay(theMarkerOptions);
		}
		return null;
	}
	
	/*
	 * 获取地图当前状态
	 * @return 地图当前的MapStatus
	 */
	public MapStatus getMapStatus(){
		if (baiduMap != null){
			return baiduMap.getMapStatus();
		}
		return null;
	}
	
	
	/*
	 * 获取当前展示状态
	 * @return theMapShownState
	 */
	public MapShownState getCurrentMapShownState(){
		return currentMapShownState;
	}
	
	/**
	 * 跳转到当前定位地址
	 */
	public void gotoLocation(){
		// In driving, centres on the moving car; in every other state, on the cached location
		// marker. Only the target changes, not the zoom, and nothing happens if the chosen marker
		// was never created.
		if (currentMapShownState.equals(MapShownState.driving)){
			if (drivingCarMarker != null){
				MapStatusUpdate theUpdate = MapStatusUpdateFactory.newLatLng(drivingCarMarker.getPosition());
				animateMapStatus(theUpdate);
			}
		} else {
			if (locationMarker != null){
				MapStatusUpdate theUpdate = MapStatusUpdateFactory.newLatLng(locationMarker.getPosition());
				animateMapStatus(theUpdate);
			}
		}
	}
	
	/**
	 * 初始化定位显示
	 * 
	 * @param theLatLng
	 */
	public void showLocationMarker(final LatLng theLatLng) {
		// Runs 1500 ms later and only if in location state both at call time and then. Zoom 6 gives
		// a wide view while the loading bubble is shown.
		if (MapShownState.location.equals(currentMapShownState)){
			UiThreadHandler.postOnceDelayed(new Runnable(){
	
				@Override
				public void run() {
					if (!currentMapShownState.equals(MapShownState.location)){
						return;
					}
					// Set before the bubble appears, so a map tap, which re-shows only when this
					// flag is false, does not show it again.
					isLocationInfoWindowShow = true;
					// Reusing an existing marker keeps one location overlay instead of adding a
					// new one per call.
					if (locationMarker != null) {
						locationMarker.setPosition(theLatLng);
					} else {
						locationMarker = addOverlay(MapHelper.getLocationMarker(theLatLng, locationMarkerIcon));
					}
					// The loading bubble replaces any earlier locationInfoWindow, so later taps
					// re-show this one until an address bubble replaces it.
					locationInfoWindow = MapHelper.getLocationInfoWindow(theLatLng);
					showInfoWindow(locationInfoWindow);
					MapStatusUpdate theUpdate = MapStatusUpdateFactory.newLatLngZoom(theLatLng, (float) 6.0);
					animateMapStatus(theUpdate);
				}
				
			}, 1500);
		}
	}
	
	/*
	 * 刷新用车定位标识
	 * @param theAddress  定位AddressModel
	 * @param theOnClickListener  点击事件
	 */
	public void refreshLocationMarker(final AddressModel theAddress, final View.OnClickListener theOnClickListener){
		// Camera sequence from the call: at 3000 ms zoom 12 to take in the nearby cars, at 5000 ms
		// zoom 18, at 7000 ms settle on 17. The state is checked when scheduling and again at each
		// step, so no step runs once an order has left the location state.
		if (currentMapShownState.equals(MapShownState.location)){
			UiThreadHandler.postOnceDelayed(new Runnable(){

				@Override
				public void run() {
					if (!currentMapShownState.equals(MapShownState.location)){
						return;
					}
					if (locationMarker != null){
						locationMarker.setPosition(new LatLng(theAddress.getLat(), theAddress.getLng()));
					} else {
						locationMarker = addOverlay(MapHelper.getLocationMarker(new LatLng(theAddress.getLat(), theAddress.getLng()), locationMarkerIcon));
					}
					// The address bubble, with the caller's click handler, replaces the loading
					// bubble as the one that taps bring back.
					locationInfoWindow = MapHelper.refreshLocationInfoWindow(theAddress, theOnClickListener);
					showInfoWindow(locationInfoWindow);
					isLocationInfoWindowShow = true;
					//先显示全部车辆
					MapStatusUpdate theFirstUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(theAddress.getLat(), theAddress.getLng()), (float) 12.0);
					animateMapStatus(theFirstUpdate);
					UiThreadHandler.postOnceDelayed(new Runnable(){
	
						@Override
						public void run() {
							if (!currentMapShownState.equals(MapShownState.location)){
								return;
							}
							//再显示最近车辆
							MapStatusUpdate theSecondUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(theAddress.getLat(), theAddress.getLng()), (float) 18.0);
							animateMapStatus(theSecondUpdate);
							UiThreadHandler.postOnceDelayed(new Runnable(){
	
								@Override
								public void run() {
									if (!currentMapShownState.equals(MapShownState.location)){
										return;
									}
									//再显示用车定位地址
									MapStatusUpdate theUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(theAddress.getLat(), theAddress.getLng()), (float) 17.0);
									animateMapStatus(theUpdate);
								}
								
							}, 2000);
						}
						
					}, 2000);
				}
				
			}, 3000);
		}
	}
	
	/*
	 * 重新显示用车定位标识
	 * @param theAddress  定位AddressModel
	 * @param theOnClickListener  点击事件
	 */
	public void reShowLocationMarker(final AddressModel theAddress, View.OnClickListener theOnClickListener){
		// Leaving waitResponse drops the bubble and redraws the cached nearby cars, which the wait
		// scene cleared; its location marker is still on the map. From waitArrive or driving the
		// map is cleared, and the location marker and the cached nearby cars are redrawn.
		if (currentMapShownState.equals(MapShownState.waitResponse)){
			waitResponseInfoWindow = null;
			if (locationNearbyCars != null && locationNearbyCars.size() > 0){
				for (CarResultModel theCar:locationNearbyCars){
					addOverlay(MapHelper.getCarMarker(theCar, carMarkerIcon));
				}
			}
		} else if (currentMapShownState.equals(MapShownState.waitArrive) || currentMapShownState.equals(MapShownState.driving)) {
			// Nulling these before the clear makes the next showAccecpedMarker or
			// showDrivingMarker take its first-call branch, which switches state and redraws from
			// scratch.
			acceptedCarMarker = null;
			drivingCarMarker = null;
			waitResponseInfoWindow = null;
			mapClear();
			if (locationMarker != null){
				// mapClear removed the old overlay, so a new one is added at the stored marker's
				// position and the field takes the new reference.
				locationMarker = addOverlay(MapHelper.getLocationMarker(locationMarker.getPosition(), locationMarkerIcon));
			}
			if (locationNearbyCars != null && locationNearbyCars.size() > 0){
				for (CarResultModel theCar:locationNearbyCars){
					addOverlay(MapHelper.getCarMarker(theCar, carMarkerIcon));
				}
			}
		}
		// The state is set before any camera step. Unlike the steps in refreshLocationMarker, the
		// delayed step below does not check the state when it runs.
		currentMapShownState = MapShownState.location;
		isLocationInfoWindowShow = true;
		locationInfoWindow = MapHelper.refreshLocationInfoWindow(theAddress, theOnClickListener);
		MapStatusUpdate theFirstUpdate = null;
		MapStatus currentStatus = getMapStatus();
		if (currentStatus != null){
			// Building on the current status resets rotation and tilt to 0, so a rotated or tilted
			// view flattens while zooming to 18 on the address. Two seconds later the view settles
			// at 17. With no status, the update stays null and animateMapStatus skips it.
			theFirstUpdate = MapStatusUpdateFactory.newMapStatus((new MapStatus.Builder(currentStatus)).rotate(0).overlook(0).target(new LatLng(theAddress.getLat(), theAddress.getLng())).zoom((float) 18.0).build());
		}
		animateMapStatus(theFirstUpdate);
		UiThreadHandler.postOnceDelayed(new Runnable(){

			@Override
			public void run() {
				//再显示用车定位地址
				MapStatusUpdate theSecondUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(theAddress.getLat(), theAddress.getLng()), (float) 17.0);
				animateMapStatus(theSecondUpdate);
			}
			
		}, 2000);
		showInfoWindow(locationInfoWindow);
	}
	
	/*
	 * 添加附近车列表
	 * @param cars 车列表
	 */
	public void addCarMarkers(final List<CarResultModel> cars) {
		// Both the cache and the markers are set only when the delayed task runs, 5000 ms after
		// the call. A reShowLocationMarker before then redraws the previous list. The task checks
		// no state, so the cars are added in whatever state the map is in by then. A null or empty
		// list is still cached but adds nothing.
		UiThreadHandler.postOnceDelayed(new Runnable(){

			@Override
			public void run() {
				locationNearbyCars = cars;
				if (cars != null && cars.size() > 0){
					for (CarResultModel theCar:cars){
						addOverlay(MapHelper.getCarMarker(theCar, carMarkerIcon));
					}
				}
			}
			
		}, 5000);
	}
	
	/*
	 * 展示等待司机响应状态
	 * @param responseMessage 司机响应消息
	 */
	public void showWaitResponseMarker(final String responseMessage){
		// Only the first line of an existing, visible wait bubble is refreshed; otherwise the
		// message is dropped.
		if (waitResponseInfoWindow != null && waitResponseInfoWindow.isShowInfoView()){
			waitResponseInfoWindow.refreshFirstTextView(responseMessage);
			showInfoWindow(waitResponseInfoWindow);
		}
	}
	
	/*
	 * 展示等待司机响应状态
	 * @param theLatLng 叫车当前位置
	 * @param seconds 预计响应时间/秒
	 */
	@SuppressLint("DefaultLocale")
	public void showWaitResponseMarker(boolean isFirst, boolean isReShow, LatLng theLatLng, int seconds){
		// The scene is rebuilt only on the first call or when isReShow is set: map cleared, a
		// fresh location marker at theLatLng, a new bubble, and a flattened camera at zoom 16.
		// Other calls only refresh the text.
		if (waitResponseInfoWindow == null || isReShow){
			currentMapShownState = MapShownState.waitResponse;
			mapClear();
			locationMarker = addOverlay(MapHelper.getLocationMarker(theLatLng, locationMarkerIcon));
			isLocationInfoWindowShow = false;
			waitResponseInfoWindow = MapHelper.showWaitResponseInfoWindow(theLatLng);
			waitResponseInfoWindow.setIsShowInfoView(true);
			MapStatusUpdate theUpdate = null;
			MapStatus currentStatus = getMapStatus();
			if (currentStatus != null){
				theUpdate = MapStatusUpdateFactory.newMapStatus((new MapStatus.Builder(currentStatus)).rotate(0).overlook(0).target(theLatLng).zoom((float) 16.0).build());
			}
			animateMapStatus(theUpdate);
		}
		// Only a first call resets the title line; later calls keep whatever
		// showWaitResponseMarker(String) wrote there.
		if (isFirst){
			waitResponseInfoWindow.refreshFirstTextView(ResourcesHelper.getString(R.string.wait_for_response_title));
		}
		// The seconds are formatted into the wait_response_time resource string on every call.
		waitResponseInfoWindow.refreshSecondTextView(String.format(ResourcesHelper.getString(R.string.wait_response_time), seconds));
		showInfoWindow(waitResponseInfoWindow);
	}
	
	/*
	 * 展示超时无响应状态
	 */
	public void showWaitResponseFailed(View.OnClickListener theClickListener){
		// Replaces the bubble content with the failure hint and its click handler; does nothing if
		// no wait bubble was built.
		if (waitResponseInfoWindow != null){
			waitResponseInfoWindow.showHintTextView(R.string.wait_response_failed, theClickListener);
			showInfoWindow(waitResponseInfoWindow);
		}
	}

	/*
	 * 绘制接单车显示窗口以及车图标和位置
	 * @param accecprtCarLatLng 接单车位置
	 */
	@SuppressLint("DefaultLocale") 
	public void showAccecpedMarker(LatLng startAddressLatLng, LatLng accecprtCarLatLng, double distance, double remnantMinutes){
		// A new bubble is built on every call, so text from the previous update never carries
		// over.
		TwoTextViewInfoWindow acceptedCarInfoWindow = MapHelper.showAcceptCarInfoWindow(accecprtCarLatLng);
		// A value of -1 for either figure means the estimate is unknown and gives the
		// calculate_time_distance hint. Worked cases: remnantMinutes 0.8 gives car_had_arrive, 2.5
		// gives car_will_arrive, and 4.0 with distance 1.234 shows "1.23" and "4.00" in the
		// default locale.
		if (distance != -1 && remnantMinutes != -1){
			if (remnantMinutes <= 1){
				acceptedCarInfoWindow.showHintTextView(R.string.car_had_arrive, null);
			} else if (remnantMinutes > 1 && remnantMinutes <= 3){
				acceptedCarInfoWindow.showHintTextView(R.string.car_will_arrive, null);
			} else {
				acceptedCarInfoWindow.refreshTextView(String.format("%.2f", distance), String.format("%.2f", remnantMinutes));
			}
		} else {
			acceptedCarInfoWindow.showHintTextView(R.string.calculate_time_distance, null);
		}
		// The first call enters waitArrive. The start marker added here is not stored in
		// locationMarker, so gotoLocation keeps using the earlier reference.
		if (acceptedCarMarker == null){
			currentMapShownState = MapShownState.waitArrive;
			isLocationInfoWindowShow = false;
			mapClear();
			addOverlay(MapHelper.getLocationMarker(startAddressLatLng, locationMarkerIcon));
			acceptedCarMarker = addOverlay(MapHelper.getCarMarker(accecprtCarLatLng, carMarkerIcon));
			MapStatusUpdate theUpdate = null;
			MapStatus currentStatus = getMapStatus();
			if (currentStatus != null){
				theUpdate = MapStatusUpdateFactory.newMapStatus((new MapStatus.Builder(currentStatus)).rotate(0).overlook(0).target(accecprtCarLatLng).zoom((float) 18.0).build());
			}
			animateMapStatus(theUpdate);
		} else {
			// Later updates move the cached car marker and pan without changing zoom.
			acceptedCarMarker.setPosition(accecprtCarLatLng);
			MapStatusUpdate theUpdate = MapStatusUpdateFactory.newLatLng(accecprtCarLatLng);
			animateMapStatus(theUpdate);
		}
		showInfoWindow(acceptedCarInfoWindow);
	}

	/*
	 * 绘制行程显示窗口以及车图标和位置
	 * @param drivingCarLatLng 行程车位置
	 */
	public void showDrivingMarker(LatLng drivingCarLatLng, double drivingDistance, double lowSpeedTime, double amount){
		// Same pattern as the accepted car: the first call clears the map, so no start marker
		// remains while driving; later calls only move and pan.
		DrivingStateInfoWindow drivingStateInfoWindow = MapHelper.showDrivingInfoWindow(drivingCarLatLng);
		drivingStateInfoWindow.setDrivingState(drivingDistance, lowSpeedTime, amount);
		if (drivingCarMarker == null){
			currentMapShownState = MapShownState.driving;
			isLocationInfoWindowShow = false;
			mapClear();
			drivingCarMarker = addOverlay(MapHelper.getCarMarker(drivingCarLatLng, carMarkerIcon));
			MapStatusUpdate theUpdate = null;
			MapStatus currentStatus = getMapStatus();
			if (currentStatus != null){
				theUpdate = MapStatusUpdateFactory.newMapStatus((new MapStatus.Builder(currentStatus)).rotate(0).overlook(0).target(drivingCarLatLng).zoom((float) 18.0).build());
			}
			animateMapStatus(theUpdate);
		} else {
			drivingCarMarker.setPosition(drivingCarLatLng);
			MapStatusUpdate theUpdate = MapStatusUpdateFactory.newLatLng(drivingCarLatLng);
			animateMapStatus(theUpdate);
		}
		showInfoWindow(drivingStateInfoWindow);
	}
	
	/*
	 * 当有用户点击地图，重新显示气泡
	 */
	private BaiduMap.OnMapClickListener theOnMapClickListener = new BaiduMap.OnMapClickListener() {
		// Returning false leaves POI taps unhandled here.
		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			return false;
		}
		
		@Override
		public void onMapClick(LatLng point) {
			// Acts only in the location state and only when the bubble is flagged hidden. For
			// example, after a car bubble sets the flag to false, tapping empty map brings the
			// location bubble back.
			if (currentMapShownState.equals(MapShownState.location)){
				if (locationInfoWindow != null && !isLocationInfoWindowShow){
					isLocationInfoWindowShow = true;
					showInfoWindow(locationInfoWindow);
				}
			}
		}
	};
	
	/*
	 * 当有用户点击覆盖物，显示气泡
	 */
	private BaiduMap.OnMarkerClickListener theMarkerClickListener = new BaiduMap.OnMarkerClickListener(){

		@Override
		public boolean onMarkerClick(Marker theMarker) {
			// The click is consumed, returning true, only in the location state; in other states
			// it returns false.
			boolean isMapMarkerClick = false;
			if (currentMapShownState.equals(MapShownState.location)){
				// The location marker, and any car marker without car info, give null here and
				// fall back to the location bubble.
				InfoWindow theCarInfoWindow = MapHelper.getCarInfoWindow(theMarker);
				if (theCarInfoWindow != null){
					isLocationInfoWindowShow = false;
					showInfoWindow(theCarInfoWindow);
				} else {
					isLocationInfoWindowShow = true;
					showInfoWindow(locationInfoWindow);
				}
				isMapMarkerClick = true;
			}
			return isMapMarkerClick;
		}
		
	};
	
	/*
	 * 释放地图图标
	 */
	public void recycle(){
		// Releases the shared icons, so markers added after this call would use released
		// descriptors.
		carMarkerIcon.recycle();
		locationMarkerIcon.recycle();
	}
	
	/*
	 * 地图当前展示状态枚举
	 */
	public enum MapShownState{
		/**
		 * Declared in trip order. The show methods move forward through it, and
		 * reShowLocationMarker returns to location from any state.
		 */
		location, waitResponse, waitArrive, driving
	}
}

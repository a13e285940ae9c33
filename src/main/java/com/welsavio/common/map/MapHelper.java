/*
 * Static factories for the Baidu map objects the controller uses. They set up the MapView and the
 * location client options, and build marker options tagged in their extra Bundle with a marker
 * type, plus car data for nearby cars. They also inflate bubble layouts into InfoWindows.
 * getCarInfoWindow reads the Bundle keys written by the marker builders back to recognise a tapped
 * nearby car. Every bubble inflates with the application context and uses the same vertical
 * offset.
 */
package com.welsavio.common.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.welsavio.common.base.DZZCApp;
import com.welsavio.common.model.AddressModel;
import com.welsavio.common.model.CarResultModel;
import com.welsavio.common.ui.component.FiveStar;
import com.welsavio.common.util.ViewUtil;
import com.welsavio.common.util.WindowUtil;
import com.welsavio.dzzc.R;

/**
 * Holds only constants and static methods; no instance state.
 */
public class MapHelper {

	/*
	 * 地图覆盖物类型
	 * 展示出租车 carMarkerType
	 * 展示起始地点覆盖物 locationMarkerType
	 */
	public static final int carMarkerType = 1;
	/**
	 * Values stored under markerTypeTag; reading code tests only for carMarkerType.
	 */
	public static final int locationMarkerType = 2;
	
	/*
	 * 地图覆盖物的zIndex
	 * locationMarker -> markerIndex
	 * carMarker -> markerIndex
	 */
	public static final int markerIndex = 0;
	
	/**
	 * Extra-info Bundle keys; getCarInfoWindow reads both, so renaming either here breaks car
	 * bubbles.
	 */
	public static final String markerTypeTag = "com.welsavio.common.map.markertype";
	
	public static final String markerCarInfoTag = "com.welsavio.common.map.markercarinfo";
	
	/*
	 * 气泡Y轴偏移量
	 */
	public static final int yOffsetInfoWindow = -WindowUtil.dip2pxInteger(20);
	
	/**
	 * 获取地图控件的BaiduMap对象，并初始化基本设置
	 * 
	 * @param baiduMapView 地图控件的MapView对象
	 * @return retBaiduMap BaiduMap对象
	 */
	public static BaiduMap getBaiduMap(MapView baiduMapView) {
		// 设置不显示地图上比例尺
		baiduMapView.showScaleControl(false);
		// 设置不显示地图上缩放按钮
		baiduMapView.showZoomControls(false);

		// 设置不显示百度地图Logo
		for(int i = 0; i < baiduMapView.getChildCount(); i++) {
			// Only the first ImageView among the direct children is hidden; the loop stops there
			// and leaves any later ones visible.
			View child = baiduMapView.getChildAt(i);
			if (child instanceof ImageView) {
				ViewUtil.invisible(child);
				break;
			}
		}

		// 获取BaiduMap
		BaiduMap retBaiduMap = baiduMapView.getMap();
		// 开启楼块显示
		retBaiduMap.setBuildingsEnabled(true);
		// 关闭定位图层
		retBaiduMap.setMyLocationEnabled(false);
		// 设置地图显示模式
		retBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, 
				true, null));
		// Building layers are turned on and the built-in location layer is off, so position is
		// shown only through the markers added by the controller.
		return retBaiduMap;
	}

	/**
	 * 获取地图定位配置对象
	 * 
	 * @return retLocationClientOption 地图定位配置对象
	 */
	public static LocationClientOption getLocationClientOption() {
		// Scan span 0, GPS enabled and "bd09ll" coordinates, so fixes share the map's LatLng
		// system. Address and device direction are not requested, so results carry neither.
		LocationClientOption retLocationClientOption = new LocationClientOption();
		
		//设置扫描间隔
		retLocationClientOption.setScanSpan(0);
		// 启用gps
		retLocationClientOption.setOpenGps(true);
		// 设置坐标类型
		retLocationClientOption.setCoorType("bd09ll");
		// 设置是否需要地址信息
		retLocationClientOption.setIsNeedAddress(false);
		// 设置是否需要设备方向
		retLocationClientOption.setNeedDeviceDirect(false);
		
		return retLocationClientOption;
	}

	/**
	 * 获取定位覆盖物对象
	 * 
	 * @return retMarkerOptions 定位覆盖物对象
	 */
	public static MarkerOptions getLocationMarker(LatLng theLatLng, BitmapDescriptor theBitmapDescriptor) {
		// Tagged locationMarkerType, so tapping it never yields a car bubble. It shares zIndex 0
		// with the car markers.
		MarkerOptions retMarkerOptions = (new MarkerOptions())
				.position(theLatLng)
				.zIndex(markerIndex)
				.icon(theBitmapDescriptor);
		Bundle markerBundle = new Bundle();
		markerBundle.putInt(markerTypeTag, locationMarkerType);
		retMarkerOptions.extraInfo(markerBundle);
		return retMarkerOptions;
	}
	
	/**
	 * 获取刷新后地图上定位图标
	 * 
	 * @param theAddress 定位地址AddressModel
	 */
	public static MarkerOptions refreshLocationMarker(AddressModel theAddress, BitmapDescriptor theBitmapDescriptor) {
		// Builds the same options as getLocationMarker, taking the position from an AddressModel.
		MarkerOptions retMarkerOptions = (new MarkerOptions())
				.position(new LatLng(theAddress.getLat(), theAddress.getLng()))
				.zIndex(markerIndex)
				.icon(theBitmapDescriptor);
		Bundle markerBundle = new Bundle();
		markerBundle.putInt(markerTypeTag, locationMarkerType);
		retMarkerOptions.extraInfo(markerBundle);
		return retMarkerOptions;
	}
	
	/**
	 * 获取车辆定位图标
	 * 
	 * @param theLatLng 定位LatLng
	 * @return retMarkerOptions 车辆覆盖物对象
	 */
	public static MarkerOptions getCarMarker(LatLng theLatLng, BitmapDescriptor theBitmapDescriptor) {
		// This overload stores no car info, so the accepted-car and driving-car markers built with
		// it give no car bubble when tapped.
		MarkerOptions retMarkerOptions = (new MarkerOptions())
				.position(theLatLng)
				.zIndex(markerIndex)
				.icon(theBitmapDescriptor);
		Bundle markerBundle = new Bundle();
		markerBundle.putInt(markerTypeTag, carMarkerType);
		retMarkerOptions.extraInfo(markerBundle);
		return retMarkerOptions;
	}
	
	/**
	 * 获取车辆定位图标
	 * 
	 * @param theCar 车辆数据对象
	 * @return retMarkerOptions 车辆覆盖物对象
	 */
	public static MarkerOptions getCarMarker(CarResultModel theCar, BitmapDescriptor theBitmapDescriptor) {
		MarkerOptions retMarkerOptions = (new MarkerOptions())
				.position(new LatLng(theCar.getLat(), theCar.getLng()))
				.zIndex(markerIndex)
				.icon(theBitmapDescriptor);
		Bundle markerBundle = new Bundle();
		markerBundle.putInt(markerTypeTag, carMarkerType);
		// The whole car record is stored as Serializable so a tap can rebuild the driver bubble
		// from the marker alone.
		markerBundle.putSerializable(markerCarInfoTag, theCar);
		retMarkerOptions.extraInfo(markerBundle);
		return retMarkerOptions;
	}
	
	/**
	 * 获取显示车辆信息的气泡
	 * 
	 * @param theMarker 车辆覆盖物
	 * @return retInfoWindow 显示车辆信息的气泡
	 */
	public static InfoWindow getCarInfoWindow(Marker theMarker) {
		InfoWindow retInfoWindow = null;

		// Three checks must all pass (a Bundle with the type key, a car type, car info present);
		// any failure returns null, which the controller treats as "show the location bubble".
		Bundle markerBundle = theMarker.getExtraInfo();
		if (markerBundle != null && markerBundle.containsKey(markerTypeTag)){
			if (markerBundle.getInt(markerTypeTag) == carMarkerType){
				if (markerBundle.containsKey(markerCarInfoTag)){
					CarResultModel theCar = (CarResultModel)markerBundle.getSerializable(markerCarInfoTag);
					View carInfoPop = LayoutInflater.from(DZZCApp.getInstance()).inflate(R.layout.driver_info_pop, null);
					
					TextView popDriverName = (TextView)carInfoPop.findViewById(R.id.pop_driver_name);
					popDriverName.setText(theCar.getDriverName());
					
					TextView carInfo = (TextView)carInfoPop.findViewById(R.id.pop_car_info);
					carInfo.setText(theCar.getLicense());
					
					TextView carOrderCount = (TextView)carInfoPop.findViewById(R.id.pop_driver_order_count);
					// Shows the bill count followed by a unit suffix.
					carOrderCount.setText(theCar.getBillCount() + " 单");
					
					FiveStar driverFiveStar = (FiveStar)carInfoPop.findViewById(R.id.pop_driver_five_star);
					driverFiveStar.setLevel(theCar.getStartLevel());
					
					// Anchored at the coordinates stored in the car record, not at the marker's
					// current position.
					retInfoWindow = new InfoWindow(carInfoPop, new LatLng(theCar.getLat(), theCar.getLng()), yOffsetInfoWindow);
				}
			}
		}
		return retInfoWindow;
	}
	
	/*
	 * 获取正在定位气泡对象
	 * @param theLatLng 定位LatLng
	 * @return 正在定位气泡对象
	 */
	public static InfoWindow getLocationInfoWindow(LatLng theLatLng){
		View loadingLocationPop = LayoutInflater.from(DZZCApp.getInstance()).inflate(R.layout.loading_location_pop, null);
		return new InfoWindow(loadingLocationPop, theLatLng, yOffsetInfoWindow);
	}
	
	/*
	 * 刷新定位详细信息气泡对象
	 * @param theAddress 地址气泡对象
	 * @param theOnClickListener 点击气泡事件
	 * @return 显示定位信息的气泡
	 */
	public static InfoWindow refreshLocationInfoWindow(AddressModel theAddress, View.OnClickListener theOnClickListener){
		View currentLocationPop = LayoutInflater.from(DZZCApp.getInstance()).inflate(R.layout.current_location_pop, null);
		// With a null listener the bubble gets no click handler.
		if (theOnClickListener != null){
			currentLocationPop.setOnClickListener(theOnClickListener);
		}
		TextView locationNameView = (TextView)currentLocationPop.findViewById(R.id.current_location_name_tvw);
		locationNameView.setText(theAddress.getName());
		TextView locationAddressView = (TextView)currentLocationPop.findViewById(R.id.current_location_address_tvw);
		locationAddressView.setText(theAddress.getAddress());
		// Anchored at the address coordinates, matching the marker placed for the same address.
		return new InfoWindow(currentLocationPop, new LatLng(theAddress.getLat(), theAddress.getLng()), yOffsetInfoWindow);
	}
	
	/*
	 * 等待司机响应气泡信息
	 * @param theLatLng 用户打车位置
	 */
	public static TwoTextViewInfoWindow showWaitResponseInfoWindow(LatLng theLatLng){
		View twoTextViewPop = LayoutInflater.from(DZZCApp.getInstance()).inflate(R.layout.two_textview_pop, null);
		// Title texts are left as the layout defines them; the controller fills the two text
		// lines.
		return new TwoTextViewInfoWindow(twoTextViewPop, theLatLng, yOffsetInfoWindow);
	}
	
	/*
	 * 等待接单车气泡信息
	 * @param theLatLng 接单车现在位置
	 */
	public static TwoTextViewInfoWindow showAcceptCarInfoWindow(LatLng theLatLng){
		View twoTextViewPop = LayoutInflater.from(DZZCApp.getInstance()).inflate(R.layout.two_textview_pop, null);
		TwoTextViewInfoWindow retInfoWindow = new TwoTextViewInfoWindow(twoTextViewPop, theLatLng, yOffsetInfoWindow);
		// Sets the distance and remaining-time titles; showAccecpedMarker then fills the values or
		// a hint.
		retInfoWindow.setTextViewTitle(R.string.accepted_car_distance, R.string.accepted_car_remnantseconds);
		return retInfoWindow;
	}
	
	/*
	 * 用车已经开始气泡信息
	 * @param theLatLng 行车车现在位置
	 */
	public static DrivingStateInfoWindow showDrivingInfoWindow(LatLng theLatLng){
		View drivingViewPop = LayoutInflater.from(DZZCApp.getInstance()).inflate(R.layout.driving_state_pop, null);
		// Returns the driving bubble empty; showDrivingMarker fills in distance, low-speed time
		// and amount.
		return new DrivingStateInfoWindow(drivingViewPop, theLatLng, yOffsetInfoWindow);
	}
}

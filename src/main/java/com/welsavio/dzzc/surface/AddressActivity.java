/*
 * Lets the user pick a start or destination address for an order from a list of nearby or searched
 * places, and stores the choice in the shared OrderCreateUtil singleton. onCreate reads the
 * address type from the intent, sets the search hint, and starts a reverse-geocode search around
 * an existing order address or the current location. Search text, the retry view and clearing the
 * search bar all start GeoPoiSearch requests or reuse earlier results. GeoPoiSearch reports back
 * through two listener fields, whose callbacks switch among the loading, empty, network-error and
 * result views. A tapped row is saved as the from or to address, and the screen then either opens
 * BookingActivity or returns RESULT_OK.
 */
package com.welsavio.dzzc.surface;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.map.GeoPoiSearch;
import com.welsavio.common.model.AddressModel;
import com.welsavio.common.model.CityModel;
import com.welsavio.common.ui.commonsearch.CommonSearchBar;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.common.util.ViewUtil;
import com.welsavio.dzzc.R;
import com.welsavio.dzzc.departure.DepartureSearchAdapter;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 地址选择界面
 */
public class AddressActivity extends BaseFragmentActivity {
	//选择出发地 或者终点 标识
	private int searchAddressType = -1;
	
	@ViewInject(id = R.id.common_search_bar)
	private CommonSearchBar searchBarView;//标题栏
	
	@ViewInject(id=R.id.suggest_list_view)
	private ListView suggestListView;
	private DepartureSearchAdapter suggestAdapter;
	private List<AddressModel> suggestList;
	
	@ViewInject(id=R.id.search_load_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id=R.id.suggest_fail_tvw)
	private TextView fail;
	@ViewInject(id=R.id.suggest_resend_tvw)
	private TextView resend;
	
	//查询类
	private GeoPoiSearch theGeoPoiSearch = new GeoPoiSearch();
	//附近列表
	private List<AddressModel> nearbyList;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_activity);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		theGeoPoiSearch.setOnSearchAddressesGetListener(searchAddressesGetListener);
		theGeoPoiSearch.setOnSuggestAddressesGetListener(suggestAddressesGetListener);
		initLoading();
		initException();
    	initSuggestListView();
    	
    	//设置标题
		Intent i = getIntent();
        // When the extra is missing, the type stays -1 and matches no case, so initSearchTitleView
        // is never called and the search bar gets no listener or hint.
        searchAddressType = i.getIntExtra("com.welsavio.dzzc.intent.serachAddressType", searchAddressType);
        AddressModel dependAddress = null;
		// Odd types 1, 3 and 5 seed the search from the order's from-address, and 2, 4 and 6 from
		// its to-address.
		switch(searchAddressType){
			case 1:{
				initSearchTitleView(R.string.set_where_to_from);
				if (OrderCreateUtil.getInstance().getFromAddress() != null) {
					dependAddress = OrderCreateUtil.getInstance().getFromAddress();
	        	}
			}break;
			case 3:{
				initSearchTitleView(R.string.set_where_to_from);
				if (OrderCreateUtil.getInstance().getFromAddress() != null) {
					dependAddress = OrderCreateUtil.getInstance().getFromAddress();
	        	}
			}break;
			case 5:{
				initSearchTitleView(R.string.set_where_to_from);
				if (OrderCreateUtil.getInstance().getFromAddress() != null) {
					dependAddress = OrderCreateUtil.getInstance().getFromAddress();
	        	}
			}break;
			case 2:	
			case 4:	
			case 6:{
				initSearchTitleView(R.string.set_where_to_go);
				if (OrderCreateUtil.getInstance().getToAddress() != null) {
					dependAddress = OrderCreateUtil.getInstance().getToAddress();
	        	}
			}break;
		}
		
		//使用当前地址
		if (dependAddress == null 
				&& OrderCreateUtil.getInstance().getLocationAddress() != null
				&& (OrderCreateUtil.getInstance().getSlectCity() ==null || (OrderCreateUtil.getInstance().getSlectCity().getAreaName().equals(OrderCreateUtil.getInstance().getLocationCity().getAreaName())))) {
			dependAddress = OrderCreateUtil.getInstance().getLocationAddress();
		}
    	
    	// A non-null address starts a reverse-geocode search around it, while null leaves the
    	// screen blank until the user types.
    	showSuggestAddresses(dependAddress);
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	private void back(){
		finish();
		// The back animation is set after finish() so it replaces the closing transition.
		overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}
	
	
	//显示加载
	private void showLoading(){
		// Each show* method leaves at most one of the fail text, retry text, loading layout and
		// list visible, so calling one fully switches the screen state.
		ViewUtil.hide(fail);
		ViewUtil.hide(resend);
		ViewUtil.show(loadingLayout);
		ViewUtil.hide(suggestListView);
	}
	
	//网络错误
	private void showNetError(){
		ViewUtil.hide(fail);
		ViewUtil.show(resend);
		ViewUtil.hide(loadingLayout);
		ViewUtil.hide(suggestListView);
		resend.setClickable(true);
	}
	
	//清空界面 系统搜索内容为空资源变化
	private void showClear(){
		ViewUtil.hide(fail);
		ViewUtil.hide(resend);
		ViewUtil.hide(loadingLayout);
		ViewUtil.hide(suggestListView);
	}
	
	//0结果
	private void showEmpty(){
		ViewUtil.show(fail);
		ViewUtil.hide(resend);
		ViewUtil.hide(loadingLayout);
		ViewUtil.hide(suggestListView);
	}
	
	
	//有数据返回
	private void showResult(List<AddressModel> resultAddresses){
		ViewUtil.hide(fail);
		ViewUtil.hide(resend);
		ViewUtil.hide(loadingLayout);
		ViewUtil.show(suggestListView);
		// The list is refilled in place rather than reassigned. The object handed to the adapter
		// in initSuggestListView is never replaced, so notifyDataSetChanged refers to this same
		// list.
		suggestList.clear();
		suggestList.addAll(resultAddresses);
		suggestAdapter.notifyDataSetChanged();
	}
	
	//逆地址获取
    private void showSuggestAddresses(AddressModel dependAddress){
    	if (dependAddress != null) {
    		showLoading();
            // The request is asynchronous. The loading view stays up until a GeoPoiSearch callback
            // calls showResult, showEmpty or showNetError.
            theGeoPoiSearch.reverseGeo(new LatLng(dependAddress.getLat(), dependAddress.getLng()));
		}
		else {
			showClear();
		}
    }
    
    private void initLoading(){
    	ViewUtil.hide(loadingLayout);
    }
	
	
    //搜索栏响应
    private void initSearchTitleView(int resId){
		searchBarView.setInputHint(resId);
    	searchBarView.setSearchBarListener(searchBarListener);
    }
    //搜索栏响应
 	private CommonSearchBar.SearchBarListener searchBarListener = new CommonSearchBar.SearchBarListener() {
 		public void onShow() {
         }
 		public void onBack() {
 			back();
 		}
 		//清除
 		public void onClear() {
 			// Only type 1 restores the cached nearby results when the search text is cleared.
 			// Every other type, or an empty cache, clears the screen.
 			if (searchAddressType == 1 && nearbyList != null && nearbyList.size() > 0) {
 				showResult(nearbyList);
 			} else {
 				showClear();
 			}
 		}
 	
 		//开始输入
 		public void onStartInput() {
 			searchBarView.showInputMethod();
 		}
 		//输入内容改变
 		public void onInputChange(String input) {	
 			// The city is chosen in this order: the user-selected city, then the located city. If
 			// neither exists, a toast is shown and no search is sent.
 			CityModel dependCity = null;
 			if (OrderCreateUtil.getInstance().getSlectCity() != null) {
 				dependCity = OrderCreateUtil.getInstance().getSlectCity();
			}
			else if(OrderCreateUtil.getInstance().getLocationCity() != null){
				dependCity = OrderCreateUtil.getInstance().getLocationCity();
			}
 			if (dependCity != null) {
 				showLoading();
 	 			// Each text change sends a new POI search in the chosen city, with the current
 	 			// input as the keyword.
 	 			theGeoPoiSearch.getPoi(dependCity.getAreaName(), input);
			}
 			else {
 				ToastHelper.showShortInfo(R.string.located_failed_txt);
			}
 		}
 	};
 	
 	//网络异常
 	private void initException(){
		// Sets a click listener on the retry text that does nothing.
		resend.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View v) {     			
			}
		});
	}
    
 	//建议地址列表
	private void initSuggestListView(){
		suggestList = new ArrayList<AddressModel>();
		suggestAdapter = new DepartureSearchAdapter(this, suggestList);
		suggestListView.setAdapter(suggestAdapter);
		suggestListView.setClickable(true);
		suggestListView.setOnItemClickListener(suggestItemListener);
		suggestListView.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                 searchBarView.hideInputMethod(); 
            	// Returning false leaves the event unconsumed, so the list can still scroll and
            	// handle item clicks after the keyboard is hidden.
            	return false;
            }
        }); 
		
		// Retries the POI search with the text now in the search bar. The city is chosen the same
		// way as in onInputChange.
		resend.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View v) {     	
				CityModel dependCity = null;
				if (OrderCreateUtil.getInstance().getSlectCity() != null) {
					dependCity = OrderCreateUtil.getInstance().getSlectCity();
				}
				else if(OrderCreateUtil.getInstance().getLocationCity() != null){
					dependCity = OrderCreateUtil.getInstance().getLocationCity();
				}
				if (dependCity != null) {
					showLoading();
		 			theGeoPoiSearch.getPoi(dependCity.getAreaName(), searchBarView.getInput());
				}
				else {
					ToastHelper.showShortInfo(R.string.located_failed_txt);
				}		
			}
		});
	}
	
	//建议地址列表项点击
	private AdapterView.OnItemClickListener suggestItemListener = new AdapterView.OnItemClickListener() {
		//返回结果参数赋值
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			int headerIndex = suggestListView.getHeaderViewsCount();
			// The click position counts header rows, so they are subtracted to get the data index.
			// For example, with one header, position 3 maps to suggestList index 2.
			AddressModel selectAddress = suggestList.get(position - headerIndex);
			
			//设置地址
			if (searchAddressType == 1 || searchAddressType == 3 || searchAddressType == 5) {
				OrderCreateUtil.getInstance().setFromAddress(selectAddress);
			}
			else {
				OrderCreateUtil.getInstance().setToAddress(selectAddress);
			}
			
			//跳转
			if (searchAddressType == 1 || searchAddressType == 2) {
				Intent i = new Intent(AddressActivity.this,BookingActivity.class);
				startActivity(i);
			}
			else {
				setResult(RESULT_OK,new Intent());
			}
			finish();
		}
	};
     
 	//地址检索回调 
   private GeoPoiSearch.OnSearchAddressesGetListener searchAddressesGetListener = new GeoPoiSearch.OnSearchAddressesGetListener() {
		//返回搜索结果  
   		public void onGetSuccess(List<AddressModel> searchAddresses) {
			showResult(searchAddresses);
		}
   		//返回失败
   		public void onGetFail(){
   			showEmpty();
   		}
   		//网络不好
   		public void onNetDisable(){
   			showNetError();
   		}
	};
 	
   //地址建议检索回调 
   private GeoPoiSearch.OnSuggestAddressesGetListener suggestAddressesGetListener = new GeoPoiSearch.OnSuggestAddressesGetListener() {
		//返回搜索结果  
   		public void onGetSuccess(List<AddressModel> suggestAddresses) {
   			// The last successful suggestion result is kept so that onClear can show it again for
   			// type 1.
   			nearbyList = suggestAddresses;
   			showResult(suggestAddresses);
		}
   		//返回失败
   		public void onGetFail(){
   			showEmpty();
   		}
   		//网络不好
   		public void onNetDisable(){
   			showNetError();
   		}
	};

}

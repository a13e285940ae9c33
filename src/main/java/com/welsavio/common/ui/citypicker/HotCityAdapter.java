/*
 * Binds a list of CityModel to list rows, each inflated from the hot-city layout with a letter
 * header and the city's area name. Rows are reused through a ViewHolder kept as the view's tag,
 * and updateListView swaps the backing list and asks the list to rebind. The SectionIndexer
 * methods return null or 0, so this adapter gives no section lookup.
 */
package com.welsavio.common.ui.citypicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welsavio.common.model.CityModel;
import com.welsavio.dzzc.R;

import java.util.List;

public class HotCityAdapter extends BaseAdapter implements SectionIndexer{
	/**
	 * Held by reference and read directly by getCount, getItem and getView, so it must not be
	 * null, and edits to it show only after updateListView or notifyDataSetChanged.
	 */
	private List<CityModel> theCityList = null;
	private Context theContext;
	
	public HotCityAdapter(Context context, List<CityModel> theList) {
		this.theContext = context;
		this.theCityList = theList;
	}
	
	public void updateListView(List<CityModel> theList){
		this.theCityList = theList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.theCityList.size();
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when the list is replaced.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return theCityList.get(position);
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		final CityModel theCity = theCityList.get(position);
		// The letter header is shown only for position 0, decided on every bind since a recycled
		// row comes with the header of the position it showed before; its text is whatever the
		// layout provides.
		if (view == null) {
			// A new row looks up its two TextViews once and stores them in a holder tagged on the
			// view, so a recycled row in the else branch skips findViewById.
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(this.theContext).inflate(R.layout.city_hot_item, null);
			viewHolder.cityLetter = (TextView) view.findViewById(R.id.city_hot_letter);
			viewHolder.cityName = (TextView) view.findViewById(R.id.city_hot_Name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		if(position != 0){
			viewHolder.cityLetter.setVisibility(View.GONE);
		}else{
			viewHolder.cityLetter.setVisibility(View.VISIBLE);
		}

		viewHolder.cityName.setText(theCity.getAreaName());
		
		return view;
	}
	
	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private final static class ViewHolder {
		TextView cityLetter;
		TextView cityName;
	}
}

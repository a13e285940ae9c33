/*
 * Binds CityModel rows showing the area name, with a group header above the first row of each
 * group. Its SectionIndexer uses the first character of a group name as the section value. getView
 * calls getSectionForPosition and getPositionForSection to decide whether a row shows the header.
 * updateListView replaces the list and triggers a rebind.
 */
package com.welsavio.common.ui.citypicker;

import android.annotation.SuppressLint;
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

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Read directly by every method, so it must not be null. Each group name must be non-empty,
	 * because charAt(0) is taken on it.
	 */
	private List<CityModel> cityList = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<CityModel> list) {
		this.mContext = mContext;
		this.cityList = list;
	}

	public void updateListView(List<CityModel> list) {
		this.cityList = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.cityList.size();
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public Object getItem(int position) {
		return cityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getSectionForPosition(int position) {
		// The section is the char code of the group name's first character. For example, "B" gives
		// 66.
		return cityList.get(position).getGroupName().charAt(0);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = cityList.get(i).getGroupName();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		final CityModel mContent = cityList.get(position);

		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.city_picker_item, null);
			viewHolder.cityLetter = (TextView) view.findViewById(R.id.city_picker_letter);
			viewHolder.cityName = (TextView) view.findViewById(R.id.city_picker_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		int section = getSectionForPosition(position);
		
		// The group header is shown only on the first row of its group, decided on every bind
		// since a recycled row comes with the header of the city it showed before.
		if (position != getPositionForSection(section)) {
			viewHolder.cityLetter.setVisibility(View.GONE);
		}else {
			viewHolder.cityLetter.setVisibility(View.VISIBLE);
			viewHolder.cityLetter.setText(mContent.getGroupName());
		}

		viewHolder.cityName.setText(mContent.getAreaName());
		return view;
	}
	
	
	/**
	 * Static holder for the two TextViews cached on each row's tag.
	 */
	private final static class ViewHolder {
		TextView cityLetter;
		TextView cityName;
	}

}

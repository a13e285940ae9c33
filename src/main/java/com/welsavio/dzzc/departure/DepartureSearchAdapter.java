/*
 * Backs a list of address suggestions in which each row shows an AddressModel's name on the first
 * line and its address on the second, with the name used again when the address is empty. Rows are
 * inflated once and then recycled through a ViewHolder kept in the view's tag. Item ids are simply
 * list positions.
 */
package com.welsavio.dzzc.departure;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsavio.common.model.AddressModel;
import com.welsavio.common.util.TextUtil;
import com.welsavio.dzzc.R;

import java.util.List;

public class DepartureSearchAdapter extends BaseAdapter {

	private LayoutInflater theInflater;
	/**
	 * Held by reference and never modified here, so changes the caller makes to the list show up
	 * after notifyDataSetChanged.
	 */
	private List<AddressModel> addressList;

	/**
	 * Caches the row's two TextViews so a recycled row does not need findViewById again.
	 */
	private final class ViewHolder {

		public TextView addressName;
		public TextView addressInfo;
	}

	public DepartureSearchAdapter(Context context, List<AddressModel> addressList) {
		this.addressList = addressList;
		theInflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public AddressModel getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public boolean isEmpty() {
		return (getCount() == 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder theViewHolder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder is attached as the tag; otherwise the holder from that earlier inflation is
		// reused.
		if (convertView == null) {
			convertView = theInflater.inflate(R.layout.departure_suggest_item, parent, false);
			theViewHolder = new ViewHolder();
			theViewHolder.addressName = (TextView) convertView.findViewById(R.id.departure_item_name);
			theViewHolder.addressInfo = (TextView) convertView.findViewById(R.id.departure_item_info);
			convertView.setTag(theViewHolder);
		} else {
			theViewHolder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind so a recycled row always shows both lines with the name
		// left-aligned.
		theViewHolder.addressName.setVisibility(View.VISIBLE);
		theViewHolder.addressInfo.setVisibility(View.VISIBLE);
		theViewHolder.addressName.setGravity(Gravity.LEFT);

		AddressModel theItem = getItem(position);
		theViewHolder.addressName.setText(theItem.getName());

		String theAddressInfo = getItem(position).getAddress();
		// When TextUtil reports the address empty, the name fills both lines, so a place with no
		// address shows its name twice.
		if (TextUtil.isEmpty(theAddressInfo)) {
			theAddressInfo = theItem.getName();
		}
		theViewHolder.addressInfo.setText(theAddressInfo);

		return convertView;
	}
}

/*
 * Holds two CommonAddressItem, home and company, from its layout, and turns a click on either into
 * onHome or onCompany on one CommonAddressListener. setHome and setCompany fill an item, attach
 * the matching inner forwarder and set its divider. Until those are called, the items have no
 * listener and clicks do nothing.
 */
package com.welsavio.common.ui.commonsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welsavio.dzzc.R;

public class CommonAddressView extends LinearLayout {

	private CommonAddressItem home;
	private CommonAddressItem company;
	private CommonAddressListener listener;

	public CommonAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CommonAddressView(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi")
	public CommonAddressView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.common_address_view, this);
		home = (CommonAddressItem) view.findViewById(R.id.address_home_item);
		company = (CommonAddressItem) view
				.findViewById(R.id.address_company_item);
	}
	
	public void setCompany(int icon, int tag) {
		company.setView(icon, tag);
		// The item gets the inner forwarder, not the outer listener. That forwarder reads listener
		// at click time, so setListener works whether it is called before or after this.
		company.setListener(listenercompany);
		// This overrides any earlier setCompanyLine call, so call setCompanyLine after setCompany
		// to show the company divider.
		setCompanyLine(false);
	}

	
	public void setCompanyLine(boolean show) {
		company.setLineShow(show);
	}

	
	public void setHome(int icon, int tag) {
		home.setView(icon, tag);
		home.setListener(listenerhome);
		// The home item shows its divider by default, while the company item hides it.
		setHomeLine(true);
	}

	
	public void setHomeLine(boolean show) {
		home.setLineShow(show);
	}
	
	public void setListener(CommonAddressListener listener) {
		this.listener = listener;
	}

	/**
	 * If no CommonAddressListener is set, the click is dropped.
	 */
	private CommonAddressItem.AddressItemListener listenerhome = new CommonAddressItem.AddressItemListener() {

		@Override
		public void onItemClick() {
			if (listener != null) {
				listener.onHome();
			}
		}
	};

	private CommonAddressItem.AddressItemListener listenercompany = new CommonAddressItem.AddressItemListener() {

		@Override
		public void onItemClick() {
			if (listener != null) {
				listener.onCompany();
			}
		}
	};

	public interface CommonAddressListener {
		public void onHome();

		public void onCompany();
	}

}

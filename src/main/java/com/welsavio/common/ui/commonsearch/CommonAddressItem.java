/*
 * A compound row that inflates an icon, a text tag and a divider line into itself. A click on the
 * item goes to the optional AddressItemListener. setView fills the icon and text from resource
 * ids, and setLineShow shows the divider or removes it from layout.
 */
package com.welsavio.common.ui.commonsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavio.dzzc.R;

public class CommonAddressItem extends RelativeLayout implements View.OnClickListener {
    
    private ImageView icon;
    private TextView tag;
    private ImageView line;
    private AddressItemListener listener;
    
    public CommonAddressItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonAddressItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CommonAddressItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        // With this as the root, the layout is attached here and inflate returns this item itself,
        // so the click listener below covers the whole item.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_address_item, this);
        icon = (ImageView) view.findViewById(R.id.address_item_icon);
        tag = (TextView) view.findViewById(R.id.address_item_tag);
        line = (ImageView) view.findViewById(R.id.address_item_line);
        view.setOnClickListener(this);
    }


	@Override
	public void onClick(View v) {
		// Clicks before setListener, or after setting it to null, are ignored.
		if(listener != null) {
			listener.onItemClick();
		}
	}
	
	/**
	 * Both arguments are resource ids: a drawable for the icon and a string for the tag.
	 */
	public void setView(int iconId, int tagId) {
		icon.setImageResource(iconId);
		tag.setText(tagId);
	}
	
	public void setLineShow(boolean show){
		if(show){
			line.setVisibility(View.VISIBLE);
		}else{
			// GONE also frees the line's space, unlike INVISIBLE.
			line.setVisibility(View.GONE);
		}
	}
	
	public void setListener(AddressItemListener listener){
		this.listener = listener;
	}
	
	public interface AddressItemListener{
		public void onItemClick();
	}
}

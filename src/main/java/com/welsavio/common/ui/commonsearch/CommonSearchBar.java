/*
 * A search bar with a back button, a text input and a clear button, whose events go to one
 * SearchBarListener. Tapping the input or its surrounding layout reports onShow. A text change
 * that starts at index 0 reports onStartInput. After each change, the trimmed text is reported as
 * onClear when empty or as onInputChange otherwise, and the clear button is hidden or shown to
 * match. The soft keyboard is shown and hidden through the MainActivity instance.
 */
package com.welsavio.common.ui.commonsearch;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welsavio.common.util.LogUtil;
import com.welsavio.common.util.TextUtil;
import com.welsavio.dzzc.R;
import com.welsavio.dzzc.surface.MainActivity;

public class CommonSearchBar extends RelativeLayout {

	private ImageButton back;
	private ImageButton clear;
	private EditText input;
	private RelativeLayout editLayout;
	/**
	 * Only the back and layout click listeners check this for null. clearInput and
	 * afterTextChanged call it directly, so set it before any text change or clear.
	 */
	private SearchBarListener searchBarListener;

	public CommonSearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CommonSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonSearchBar(Context context) {
		super(context);
		init();
	}

	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.common_search_view, this);
		editLayout = (RelativeLayout) view.findViewById(R.id.search_bar_input_layout);
		back = (ImageButton) view.findViewById(R.id.search_bar_back_ibt);
		input = (EditText) view.findViewById(R.id.input_search_box);
		clear = (ImageButton) view.findViewById(R.id.clear_search_box);
		editLayout.setOnClickListener(layoutListener);
		back.setOnClickListener(backListener);
		clear.setOnClickListener(clearListener);
		// Both the layout and the EditText take the same listener, so a tap on either one reports
		// onShow.
		input.setOnClickListener(layoutListener);
		input.addTextChangedListener(changeListener);
	}
	
	private OnClickListener backListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(searchBarListener != null){
				searchBarListener.onBack();
			}
		}
	};

	private OnClickListener clearListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			clearInput();
		}
	};

	/**
	 * Setting the text to empty also runs the watcher. beforeTextChanged sees start 0 and fires
	 * onStartInput, and afterTextChanged reports onClear, so onClear reaches the listener twice
	 * for one clear.
	 */
	public void clearInput(){
		hideView(clear);
		input.setText("");
		searchBarListener.onClear();
	}
	private OnClickListener layoutListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.d("isClick");
			if(searchBarListener != null){
				searchBarListener.onShow();
			}
		}
	};
	
	private TextWatcher changeListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			LogUtil.d("CommonSearchInputs=" + s);
			LogUtil.d("CommonSearchInputstart=" + start);
			LogUtil.d("CommonSearchInputcount=" + count);
			LogUtil.d("CommonSearchInputafter=" + after);
			// start is 0 for the first character typed into an empty field. It is also 0 for any
			// edit at the very front of existing text and for setText. Typing "a" into an empty
			// field gives start 0, and then typing "b" gives start 1, which does not fire.
			if(start == 0){
				if(searchBarListener!=null){
					searchBarListener.onStartInput();
				}
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Trimming makes whitespace-only text count as empty, which reports onClear and hides the
			// clear button.
			String text = s.toString().trim();
			if(TextUtil.isEmpty(text)){
				searchBarListener.onClear();
				hideView(clear);
			}else{
				searchBarListener.onInputChange(text);
				showView(clear);
			}
		}
	};

	public String getInput(){
		// Trimmed the same way as the text sent to onInputChange.
		return input.getText().toString().trim();
	}

	public void showView(View v){
		v.setVisibility(View.VISIBLE);
	}

	public void hideView(View v){
		v.setVisibility(View.GONE);
	}

	public void setInputHint(int inputHint){
		input.setHint(inputHint);
	}
	
	public void setSearchBarListener(SearchBarListener searchBarListener) { 
		this.searchBarListener = searchBarListener;
	}

	public void showInputMethod(){
		// Does nothing when there is no MainActivity instance to get the input method service
		// from.
		if(MainActivity.getInstance() == null){
			return;
		}
		InputMethodManager inputManager =
				(InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public void hideInputMethod(){
		if(MainActivity.getInstance() == null){
			return;
		}
		InputMethodManager inputManager =
				(InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * For each edit, afterTextChanged calls exactly one of onClear or onInputChange, the latter
	 * with non-empty trimmed text.
	 */
	public interface SearchBarListener{
		public void onBack();
		public void onShow();
		public void onInputChange(String text);
		public void onClear();
		public void onStartInput();
	}
	
}

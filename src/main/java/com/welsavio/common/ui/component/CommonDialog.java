/*
 * A configurable modal dialog with an optional icon, a title and body text, one of three button
 * rows and an optional checkbox, plus static helpers that drive one shared loading dialog. Callers
 * set fields through the setters and then call show(). The first show runs onCreate, where
 * initLayout copies the title, content and button texts into the views, and every show() then
 * applies icon, button and title visibility. Each button click dismisses the dialog before calling
 * the matching CommonDialogListener method. The static part keeps a single Dialog and a loading
 * flag that loadingDialog sets and removeLoadingDialog clears.
 */
package com.welsavio.common.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavio.common.base.BaseDialog;
import com.welsavio.common.helper.ImageFetcher;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.util.LogUtil;
import com.welsavio.common.util.TextUtil;
import com.welsavio.dzzc.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class CommonDialog extends BaseDialog {
	/**
	 * Per dialog, so isShowing() reports whether this dialog is shown; a dismiss clears only its own.
	 */
	private boolean isShow = false;

	/**
	 * Each constant's name string equals its own constant name, and the ids follow declaration
	 * order. setIconVisibility matches constants by comparing name() with toString(), not by these
	 * fields.
	 */
	public static enum IconType {
		INFO("INFO", 0),
		HEART("HEART", 1),
		ADDRESS("ADDRESS", 2),
		MICRO("MICRO", 3),
		GPS("GPS", 4),
		RIGHT("RIGHT", 5),
		FACE("FACE", 6),
		RED("RED", 7),
		PAY("PAY", 8),
		GUIDE("GUIDE", 9),
		TIME("TIME", 10),
		COUPON("COUPON", 11),
		CRASH("CRASH", 12),
		PINK("PINK",13),
		WIFI("WIFI",14);

		private String name;
		private int id;

		private IconType(String theName, int theId) {
			this.name = theName;
			this.id = theId;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}
	}

	public static enum ButtonType {
		ONE("ONE", 0), TWO("TWO", 1), THREE("THREE", 2);

		private String name;
		private int id;

		private ButtonType(String theName, int theId) {
			this.name = theName;
			this.id = theId;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Both are read on every show(), so a change between shows takes effect on the next show. Null
	 * selects the info icon and the single-submit row.
	 */
	private IconType iconType;
	private ButtonType buttonType;
	/**
	 * Each field is annotated with the layout id it binds to. initLayout dereferences all of them
	 * right after setContentView, so they must be bound by then.
	 */
	@ViewInject(id = R.id.txtViewTitle)
	private TextView titleTextView;
	@ViewInject(id = R.id.txtViewOnlyContent)
	private TextView contentOnlyTextView;
	@ViewInject(id = R.id.txtViewContent)
	private TextView contentTextView;
	@ViewInject(id = R.id.btnCancel)
	private Button cancelButton;
	@ViewInject(id = R.id.btnSubmit)
	private Button submitButton;
	@ViewInject(id = R.id.btnOnlySubmit)
	private Button submitOnlyButton;
	@ViewInject(id = R.id.btnFirst)
	private Button firstButton;
	@ViewInject(id = R.id.btnSecond)
	private Button secondButton;
	@ViewInject(id = R.id.btnThird)
	private Button thirdButton;
	@ViewInject(id = R.id.layoutOnlySubmitBtn)
	private LinearLayout layoutOnlySubmit;
	@ViewInject(id = R.id.layoutSubmitCancelBtn)
	private LinearLayout layoutSubmitCancel;
	@ViewInject(id = R.id.layoutThreeBtn)
	private LinearLayout layoutThreeBtn;
	@ViewInject(id = R.id.imgViewIcon)
	private ImageView iconImageView;

	@ViewInject(id = R.id.checkbox)
	private CheckedTextView checkedTextView;
	private String title;
	private String content;
	private String contentOnly;
	private boolean flagShowIcon = true;

	/**
	 * Holds the last image fetched by updatePinkIconShow. Once it is non-null, setIconVisibility
	 * uses it for PINK instead of the coupon drawable.
	 */
	private BitmapDrawable pinkBmpDraw = null;
	/**
	 * Per dialog, so only a dialog that asked for the checkbox shows it.
	 */
	private boolean showCheckBox = false;
	/**
	 * May be null; clicks then only dismiss the dialog.
	 */
	private CommonDialogListener listener;

	// define the buttons text.
	private String btnSubmitTxt;
	private String btnCancelTxt;
	private String btnOnlyTxt;
	private String btnOneTxt;
	private String btnTwoTxt;
	private String btnThreeTxt;

	public CommonDialog(Context context) {
		super(context, R.style.CommonDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog);

		// Dialog.onCreate runs once per instance, on the first show(). Title, content and button
		// texts set after that point are never copied into the views.
		initLayout();
	}

	private void initLayout() {
		titleTextView.setText(title);
		contentTextView.setText(content);
		contentOnlyTextView.setText(contentOnly);
		iconImageView.setVisibility(View.GONE);

		// Null or empty submit, single and cancel texts fall back to the confirm or cancel string
		// resources. The three-button texts have no fallback and are set exactly as given,
		// possibly null.
		if (btnSubmitTxt == null || TextUtil.isEmpty(btnSubmitTxt)) {
			btnSubmitTxt = ResourcesHelper.getString(R.string.confirm);
		}
		submitButton.setOnClickListener(onClickListener);
		submitButton.setText(btnSubmitTxt);

		if (btnOnlyTxt == null || TextUtil.isEmpty(btnOnlyTxt)) {
			btnOnlyTxt = ResourcesHelper.getString(R.string.confirm);
		}
		submitOnlyButton.setOnClickListener(onClickListener);
		submitOnlyButton.setText(btnOnlyTxt);

		if (btnCancelTxt == null || TextUtil.isEmpty(btnCancelTxt)) {
			btnCancelTxt = ResourcesHelper.getString(R.string.cancel);
		}
		cancelButton.setOnClickListener(onClickListener);
		cancelButton.setText(btnCancelTxt);

		firstButton.setOnClickListener(onClickListener);
		firstButton.setText(btnOneTxt);
		secondButton.setOnClickListener(onClickListener);
		secondButton.setText(btnTwoTxt);
		thirdButton.setOnClickListener(onClickListener);
		thirdButton.setText(btnThreeTxt);

		// The checkbox has its own listener, so tapping it toggles the state without dismissing
		// the dialog.
		checkedTextView.setOnClickListener(onCheckedListener);

		setContentArray();

	}

	/**
	 * An empty title hides the title and the titled content view and shows the content-only view
	 * instead. Both content views receive the same text from setTitleContent, so only the layout
	 * changes.
	 */
	private void setTitleVisibility() {
		if (TextUtil.isEmpty(title)) {
			titleTextView.setVisibility(View.GONE);
			contentTextView.setVisibility(View.GONE);
			contentOnlyTextView.setVisibility(View.VISIBLE);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			contentTextView.setVisibility(View.VISIBLE);
			contentOnlyTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Null shows only the single-submit row. TWO swaps that row for the submit/cancel row. THREE
	 * hides both and shows the three-button row.
	 */
	private void setButtonVisibility() {
		if (buttonType == null) {
			layoutOnlySubmit.setVisibility(View.VISIBLE);
			layoutSubmitCancel.setVisibility(View.GONE);
		} else if (ButtonType.ONE.toString().equals(buttonType.name())) {
			layoutOnlySubmit.setVisibility(View.VISIBLE);
		} else if (ButtonType.TWO.toString().equals(buttonType.name())) {
			layoutSubmitCancel.setVisibility(View.VISIBLE);
			layoutOnlySubmit.setVisibility(View.GONE);
		} else if (ButtonType.THREE.toString().equals(buttonType.name())) {
			layoutThreeBtn.setVisibility(View.VISIBLE);
			layoutOnlySubmit.setVisibility(View.GONE);
			layoutSubmitCancel.setVisibility(View.GONE);
		}
	}

	/**
	 * The gravity checks are posted to run after layout, because getLineCount only reflects
	 * wrapping once the text has been laid out. Text that wraps to two or more lines is
	 * left-aligned, and a single line is centered.
	 */
	private void handleTextViewGravity() {
		if (contentTextView != null) {
			contentTextView.post(new Runnable() {
				@Override
				public void run() {
					if (contentTextView.getLineCount() > 1) {
						contentTextView.setGravity(Gravity.LEFT);
					} else {
						contentTextView.setGravity(Gravity.CENTER_HORIZONTAL);
					}
				}
			});
		}

		if (contentOnlyTextView != null) {
			contentOnlyTextView.post(new Runnable() {
				@Override
				public void run() {
					if (contentOnlyTextView.getLineCount() > 1) {
						contentOnlyTextView.setGravity(Gravity.LEFT);
					} else {
						contentOnlyTextView
								.setGravity(Gravity.CENTER_HORIZONTAL);
					}
				}
			});
		}
	}

	/**
	 * Order matters here. A null type shows the info icon before flagShowIcon is checked, so
	 * setIconVisible(false) hides the icon only when a type is set. FACE and RED reach the last
	 * branch and get the face drawable. RIGHT sets no background in this method.
	 */
	private void setIconVisibility() {
		iconImageView.setVisibility(View.VISIBLE);
		if (iconType == null) {
			iconImageView.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_info));
		} else if (!flagShowIcon) {
			iconImageView.setVisibility(View.GONE);
		} else if (IconType.INFO.toString().equals(iconType.name())) {
			iconImageView.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_info));
		} else if (IconType.HEART.toString().equals(iconType.name())) {
			iconImageView
					.setBackgroundDrawable(ResourcesHelper
							.getDrawable(R.drawable.dialog_icon_heart));
		} else if (IconType.ADDRESS.toString().equals(iconType.name())) {
			iconImageView
					.setBackgroundDrawable(ResourcesHelper
							.getDrawable(R.drawable.dialog_icon_address));
		} else if (IconType.MICRO.toString().equals(iconType.name())) {
			iconImageView
			.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_micro));
		} else if (IconType.GPS.toString().equals(iconType.name())) {
			iconImageView
					.setBackgroundDrawable(ResourcesHelper
							.getDrawable(R.drawable.dialog_icon_gps));
		} else if (IconType.PAY.toString().equals(iconType.name())) {
			iconImageView
			.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_pay));
		} else if (IconType.GUIDE.toString().equals(iconType.name())) {
			iconImageView
			.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_guide));
		} else if (IconType.TIME.toString().equals(iconType.name())) {
			iconImageView
			.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_time));
		} else if (IconType.COUPON.toString().equals(iconType.name())) {
			iconImageView
			.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_coupon));
		} else if (IconType.CRASH.toString().equals(iconType.name())) {
			iconImageView
			.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_crash));
		} else if (IconType.WIFI.toString().equals(iconType.name())) {
			iconImageView
			.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_wifi));
		}else if (IconType.PINK.toString().equals(iconType.name())) {
			// Uses the coupon drawable until an updatePinkIconShow fetch has succeeded.
			if(pinkBmpDraw != null)
			iconImageView.setBackgroundDrawable(pinkBmpDraw);
			else
			iconImageView
			.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_coupon));
		} else if(!IconType.RIGHT.toString().equals(iconType.name())){
			iconImageView
			.setBackgroundDrawable(ResourcesHelper
					.getDrawable(R.drawable.dialog_icon_face));
		}
	}

	private void setContentArray() {
	}

	/**
	 * Clears the flag after super.dismiss(), since isShowing() reports this flag rather than the
	 * window state.
	 */
	@Override
	public void dismiss() {
		super.dismiss();

		this.isShow = false;
	}

	/**
	 * Returns the flag set by show() and cleared by dismiss().
	 */
	@Override
	public boolean isShowing() {
		return this.isShow;
	}

	/**
	 * Returns false if the view is unbound or unchecked.
	 */
	public boolean isChecked() {
		return (checkedTextView != null && checkedTextView.isChecked()) ? true
				: false;
	}

	@Override
	public void show() {
		// super.show() comes first because on the first call it runs onCreate, which inflates and
		// binds the views that the following calls touch.
		super.show();

		setIconVisibility();
		setButtonVisibility();
		setTitleVisibility();

		this.isShow = true;

		LogUtil.d("showCheckBox :" + showCheckBox);
		// This only turns the checkbox on; false leaves whatever visibility the layout gave it.
		if (showCheckBox) {
			checkedTextView.setVisibility(View.VISIBLE);
		}

		// If posting the gravity tasks throws, the checkbox is hidden and the throwable is
		// swallowed, so show() still returns normally.
		try {
			handleTextViewGravity();
		} catch (Throwable ex) {
			checkedTextView.setVisibility(View.GONE);
		}

	}

	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
	}

	/**
	 * Shared by all six buttons. It dismisses first, so the callback runs with the dialog already
	 * closed, then routes by view id. Both btnSubmit and btnOnlySubmit call submit().
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();

			if (listener != null) {
				if (v.getId() == R.id.btnSubmit) {
					listener.submit();
				} else if (v.getId() == R.id.btnCancel) {
					listener.cancel();
				} else if (v.getId() == R.id.btnOnlySubmit) {
					listener.submit();
				} else if (v.getId() == R.id.btnFirst) {
					listener.firstClick();
				} else if (v.getId() == R.id.btnSecond) {
					listener.secondClick();
				} else if (v.getId() == R.id.btnThird) {
					listener.thirdClick();
				}
			}

		}
	};
	private View.OnClickListener onCheckedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Flips the checked state that isChecked() later reads.
			checkedTextView.toggle();

			LogUtil.d("checkbox state :" + checkedTextView.isChecked());
		}
	};

	public void setIconType(IconType type) {
		this.iconType = type;
	}

	public void setIconVisible(boolean visible) {
		this.flagShowIcon = visible;
	}

	public void setButtonType(ButtonType type) {
		this.buttonType = type;
	}

	public void setCheckboxVisibility(boolean visible) {
		this.showCheckBox = visible;
	}

	/**
	 * Null or empty text is ignored, so initLayout's default cancel string stays in effect.
	 */
	public void setCancelBtnText(String text) {
		if (text == null || TextUtil.isEmpty(text)) {
			return;
		} else {
			this.btnCancelTxt = text;
		}
	}

	/**
	 * Sets both the two-button submit text and the single-button text. Null or empty input is
	 * ignored, as for cancel.
	 */
	public void setSubmitBtnText(String text) {
		if (text == null || TextUtil.isEmpty(text)) {
			return;
		} else {
			this.btnSubmitTxt = text;
			this.btnOnlyTxt = text;
		}
	}

	public void setThreeBtnText(String one, String two, String three) {
		this.btnOneTxt = one;
		this.btnTwoTxt = two;
		this.btnThreeTxt = three;
	}

	/**
	 * The same text goes to both content views, so setTitleVisibility can pick either layout by
	 * the title alone.
	 */
	public void setTitleContent(String theTitle, String theContent) {
		this.title = theTitle;
		this.content = theContent;
		this.contentOnly = theContent;
	}

	/**
	 * A null or empty array leaves the content fields untouched. A one-element array sets both
	 * from its only entry.
	 */
	public void setTitleContent(String theTitle, String[] theContents) {
		this.title = theTitle;
		if (theContents == null || theContents.length == 0) {
			// all empty
		} else if (theContents.length < 2) {
			this.content = theContents[0];
			this.contentOnly = theContents[0];
		}
	}

	/**
	 * An empty URL does nothing. On success with a bitmap of positive height, the drawable is
	 * cached for later shows. If the view is bound, it is also applied and made visible at once,
	 * whatever the current icon type.
	 */
	public void updatePinkIconShow(String theIconUrl)
	{
		if(!TextUtil.isEmpty(theIconUrl))
		{
			ImageFetcher.fetch(theIconUrl, new ImageFetcher.ImageloadCallback() {
				
				@Override
				public void onSuccess(Bitmap picbitmap) {
					if(picbitmap != null && picbitmap.getHeight() > 0)
					{
						pinkBmpDraw = new BitmapDrawable(picbitmap);
						if(iconImageView != null)
						{
							iconImageView.setVisibility(View.VISIBLE);
							iconImageView.setBackgroundDrawable(pinkBmpDraw);
						}
					}
					
				}
			});
		}
	}
	
	public void setListener(CommonDialogListener theListener) {
		this.listener = theListener;
	}

	/**
	 * All methods have empty bodies, so callers override only the buttons they use.
	 */
	public static abstract class CommonDialogListener {
		public void submit() {
		}

		public void cancel() {
		}

		public void firstClick() {
		}

		public void secondClick() {
		}

		public void thirdClick() {
		}
	}
	
	/**
	 * progress
	 */
	private static boolean mIsLoading = false;
	/**
	 * One loading dialog is shared by all callers, and getInstance replaces it when asked for a
	 * different Context.
	 */
	private static Dialog progressDialog;
	
	/**
	 * True from a loadingDialog call with a non-null context until removeLoadingDialog runs.
	 */
	public static boolean isLoading() {
		return mIsLoading;
	}
	
	public static void removeLoadingDialog() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		mIsLoading = false;
	}
	
	/**
	 * Reuses the dialog only when its context equals the given one. Otherwise it dismisses the old
	 * dialog, which also clears mIsLoading, and builds a new one with the progress style.
	 */
	private static Dialog getInstance(Context context){
		if(progressDialog == null || !progressDialog.getContext().equals(context)) {
			if (progressDialog != null) {
				removeLoadingDialog();
			}
			progressDialog = new Dialog(context, R.style.progress_dialog);
		}
		return progressDialog;
	}
	
	/**
	 * A null context does nothing. The cancelable flag and cancel listener are applied on every
	 * call. The freshly inflated layout, its message and the loading animation are installed and
	 * shown only when the dialog is not already showing.
	 */
	public static void loadingDialog(Context context, String theMessage, boolean isCancelable, DialogInterface.OnCancelListener cancelListener) {
		if(context != null){
			Dialog progressDialog = getInstance(context);
			View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layoutRoot);
			
			TextView tipTextView = (TextView) view.findViewById(R.id.txtViewContent);
			tipTextView.setText(theMessage);
			progressDialog.setCancelable(isCancelable);
			progressDialog.setOnCancelListener(cancelListener);
			if(!progressDialog.isShowing()) {
				ImageView loadingImag = (ImageView) view.findViewById(R.id.imgViewIcon);
				Animation loadingImagAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
				loadingImag.startAnimation(loadingImagAnimation);
				progressDialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				progressDialog.show();
			}
			mIsLoading = true;
		}
	}
}

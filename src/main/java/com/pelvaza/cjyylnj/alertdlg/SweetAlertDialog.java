/*
 * Builds a dialog from the sweet_alert_dialog layout with a title, a text and two buttons; each
 * setter returns the dialog so calls can be chained before show. The dialog itself listens to both
 * buttons and routes every click through onClick. The alert type only changes the title color, and
 * only for WARNING_TYPE.
 */
package com.pelvaza.cjyylnj.alertdlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvaza.cjyylnj.R;

/**
 * Prompt with a title, a text and a confirm and a cancel button. A button with a listener calls
 * it and leaves closing to the listener; a button without one closes the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	public static final int WARNING_TYPE = 3;

	private TextView mTitleText;
	private TextView mContentText;
	private Button mConfirmButton;
	private Button mCancelButton;
	private OnSweetClickListener mConfirmClickListener;
	private OnSweetClickListener mCancelClickListener;

	public interface OnSweetClickListener {
		public void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sweet_alert_dialog);
		// Not cancelable, so back and outside touches leave it open; it closes through a button's
		// default dismiss, a listener's own call or an explicit dismiss.
		setCancelable(false);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mContentText = (TextView) findViewById(R.id.content_text);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		if (alertType == WARNING_TYPE)
			mTitleText.setTextColor(Color.rgb(0xE6, 0x51, 0x00));
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText.setText(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText.setText(text);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmButton.setText(text);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		mCancelButton.setText(text);
		// Setting the cancel text also makes the button visible again, undoing an earlier
		// hideCancelBtn.
		mCancelButton.setVisibility(View.VISIBLE);
		return this;
	}

	public SweetAlertDialog hideCancelBtn() {
		mCancelButton.setVisibility(View.GONE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the confirm button counts as cancel; only these two buttons are
		// registered with this listener.
		OnSweetClickListener listener = v == mConfirmButton ? mConfirmClickListener : mCancelClickListener;
		if (listener != null)
			listener.onClick(this);
		else
			dismiss();
	}
}

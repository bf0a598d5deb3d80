// Stand-in for the ad SDK (not rebuilt here): a blank placeholder interstitial shown as a dialog.
// Loading always "receives" the placeholder, so no ad server is asked.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class InterstitialAD {
	private final Activity activity;
	private AbstractInterstitialADListener listener;
	private Dialog popup;

	public InterstitialAD(Activity activity, String appId, String posId) {
		this.activity = activity;
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		if (listener != null)
			listener.onADReceive();
	}

	public void showAsPopupWindow() {
		if (popup == null) {
			popup = new Dialog(activity);
			View blank = new View(activity);
			blank.setBackgroundColor(Color.LTGRAY);
			blank.setMinimumHeight(300);
			blank.setMinimumWidth(300);
			popup.setContentView(blank);
		}
		popup.show();
	}

	public void closePopupWindow() {
		if (popup != null)
			popup.dismiss();
	}

	/**
	 * An open dialog stays up; call closePopupWindow before this.
	 */
	public void destroy() {
		popup = null;
	}
}

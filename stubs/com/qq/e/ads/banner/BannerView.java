// Stand-in for the ad SDK (not rebuilt here): a blank placeholder banner. Loading always
// "receives" the placeholder, so no ad server is asked.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
		setBackgroundColor(Color.LTGRAY);
		setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
	}

	/**
	 * Ignored here; the SDK rotates ads at this interval.
	 */
	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		if (listener != null)
			listener.onADReceiv();
	}

	public void destroy() {
		listener = null;
	}
}

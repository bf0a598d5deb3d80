/*
 * A top bar view that inflates its layout into itself and forwards back-button clicks to a
 * listener that can be set at any time after construction.
 */
package com.pelvaza.cjyylnj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class WordTopBar extends RelativeLayout {
	
	private Button backBtn;
	private OnAllClickListener listener;
	public void setOnAllClickListener(OnAllClickListener listener) {
		this.listener = listener;
	}
	public WordTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_topbar, this);
		backBtn = (Button) findViewById(R.id.leftButton);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before a listener is set are ignored.
				if (listener != null) {
					listener.OnBackButtonClick();
				}
			}
		});
		backBtn.setBackgroundResource(R.drawable.backbtn_normal);
	}
	public interface OnAllClickListener
	{
		public void OnBackButtonClick();
	}
}

package com.pelvaza.cjyylnj.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * On/off switch; a click toggles it. An owner that sets its own click listener calls onClick to
 * toggle before reading isOpen.
 */
public class Switch extends TextView implements View.OnClickListener {
	private boolean bOpen = false;

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// These values are pixels, not dp.
		setPadding(24, 12, 24, 12);
		setTextColor(Color.WHITE);
		setOnClickListener(this);
		// Every switch starts off, whatever text the layout set.
		close();
	}

	public void open() {
		bOpen = true;
		setText("开");
		setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
	}

	public void close() {
		bOpen = false;
		setText("关");
		setBackgroundColor(Color.rgb(0x75, 0x75, 0x75));
	}

	public boolean isOpen() {
		return bOpen;
	}

	@Override
	public void onClick(View v) {
		// Each click flips the state and redraws the text and colour together.
		if (bOpen)
			close();
		else
			open();
	}
}

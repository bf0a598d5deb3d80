package com.pelvaza.cjyylnj.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Row of radio buttons used as a segmented mode switch.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context) {
		super(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Disabling the group disables its buttons too, so a locked mode cannot be changed.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// RadioGroup.setEnabled alone leaves its buttons clickable, so each child is set to match.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setEnabled(enabled);
	}
}

package com.pelvaza.cjyylnj.segmented.utils;

import android.text.SpannableString;

/**
 * Text shown by a BootstrapTextView.
 */
public class BootstrapText extends SpannableString {

	/**
	 * Copies the source's text and any spans it already carries.
	 */
	public BootstrapText(CharSequence source) {
		super(source);
	}
}

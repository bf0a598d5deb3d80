/*
 * Contract for a view whose text is set as a BootstrapText or as a string passed to
 * setMarkdownText.
 */
package com.pelvaza.cjyylnj.segmented.font;

import android.support.annotation.Nullable;

import com.pelvaza.cjyylnj.segmented.utils.BootstrapText;

public interface BootstrapTextView {

  void setBootstrapText(@Nullable BootstrapText text);

  @Nullable
  BootstrapText getBootstrapText();

  void setMarkdownText(@Nullable String text);
}

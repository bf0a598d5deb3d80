package com.pelvaza.cjyylnj.segmented.font;

/**
 * A set of fonts to map icons codes to their glyphs.
 */
public interface IconSet {

  CharSequence fontPath();

  /**
   * Maps an icon key to the character shown in the font.
   */
  CharSequence unicodeForKey(CharSequence key);

  CharSequence iconCodeForAttrIndex(int index);
}

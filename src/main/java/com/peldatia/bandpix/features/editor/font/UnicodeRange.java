/*
 * Names fixed code point ranges for scripts and measures how much of a range a parsed font maps.
 * forLocale picks a range from a locale's language. getCoverage walks every cmap subtable's
 * segments, collects the code points inside the range and divides their count by the range length.
 */
package com.peldatia.bandpix.features.editor.font;

import com.peldatia.bandpix.features.editor.font.opentype.table.CmapIndex;
import com.peldatia.bandpix.features.editor.font.opentype.table.CmapSubtable;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class UnicodeRange {
  public static final UnicodeRange UPPERCASE_LATIN = new UnicodeRange('A', 'Z');
  public static final UnicodeRange LOWERCASE_LATIN = new UnicodeRange('a', 'z');
  public static final UnicodeRange DIGITS = new UnicodeRange('0', '9');
  public static final UnicodeRange HANGUL = new UnicodeRange(0xAC00, 0xD7AF);
  public static final UnicodeRange HIRAGANA = new UnicodeRange(0x3040, 0x30FF);
  public static final UnicodeRange CJK_IDEOGRAPHS = new UnicodeRange(0x4E00, 0x9FFF);
  public static final UnicodeRange THAI = new UnicodeRange(0x0E00, 0x0E7F);

  private int start;
  private int end;
  private int length;

  private UnicodeRange(int start, int end) {
    this.start = start;
    this.end = end;
    // Both ends are inclusive: 'A' to 'Z' gives 26, and HANGUL gives 0xD7AF - 0xAC00 + 1 = 11184.
    this.length = end - start + 1;
  }

  /**
   * Returns null for any language not listed, such as "en".
   */
  public static UnicodeRange forLocale(Locale locale) {
    String lang = locale.getLanguage();
    switch (lang) {
      case "ko": // HANGUL
        return HANGUL;
      case "ja": // HIRAGANA
        return HIRAGANA;
      case "zh": // CJK ideographs
        return CJK_IDEOGRAPHS;
      case "th": // Thai
        return THAI;
    }
    return null;
  }

  /**
   * Return the share of this range's code points that are mapped in the font's cmap table
   *
   *@param fontInfo parsed font
   */
  public float getCoverage(OpenTypeInfo fontInfo) {
    CmapIndex index = fontInfo.getCmapTable();
    // A set, so a code point mapped by several subtables counts once; e.g. 5592 distinct HANGUL
    // points give 5592 / 11184 = 0.5.
    Set<Integer> covered = new HashSet<>();
    for (CmapSubtable subtable : index.segments) {
      for (int i = 0; i < subtable.startCounts.length; ++i) {
        if (subtable.endCounts[i] < start) {
          continue;
        }
        // Breaking here relies on the segments within a subtable being sorted by start; later
        // segments of this subtable are not examined.
        if (subtable.startCounts[i] > end) {
          break;
        }
        for (int c = subtable.startCounts[i]; c <= subtable.endCounts[i]; ++c) {
          // Clamps a segment that straddles a range boundary to its overlap with the range.
          if (c < start) continue;
          if (c > end) break;
          covered.add(c);
        }
      }
    }
    // The covered count is divided by length, which holds end - start + 1.
    return covered.size() / (float) length;
  }
}

/*
 * Holds a font's parsed name and cmap tables and derives its display names from the name table.
 * Two static maps, built once at class load, turn numeric language ids into three-letter language
 * codes. getFontNames scans the name records and keeps those whose low language byte maps to
 * English or to the default locale's language. It stores family, subfamily and name in a FontName
 * that it builds on the first call and returns on every later call. getCmapTable hands the cmap
 * index to coverage checks.
 */
package com.peldatia.bandpix.features.editor.font;

import android.util.SparseArray;

import com.peldatia.bandpix.features.editor.font.opentype.table.CmapIndex;
import com.peldatia.bandpix.features.editor.font.opentype.table.FontName;
import com.peldatia.bandpix.features.editor.font.opentype.table.NameRecord;
import com.peldatia.bandpix.features.editor.font.opentype.table.NameTable;

import java.util.Locale;

public class OpenTypeInfo {
  /**
   * Keys with no entry, such as 41 or 48, make get return null, which getFontNames treats as a
   * language to skip.
   */
  private static final SparseArray<String> MAC_LANGUAGES = buildMacLanguages();
  /**
   * Covers ids 0 to 94 and 128 to 150; lookups of any other id return null.
   */
  private static final SparseArray<String> WINDOWS_LANGUAGES = buildWindowsLanguages();

  /**
   * Must be non-null before getFontNames runs, since that method iterates its records without a
   * null check.
   */
  private NameTable nameTable;
  private CmapIndex cmapTable;
  /**
   * Cache filled by the first getFontNames call; null until then.
   */
  private FontName fontNames;

  /**
   * Stores both tables as given; neither is read until a getter runs.
   */
  public OpenTypeInfo(NameTable nameTable, CmapIndex cmapTable) {
    this.nameTable = nameTable;
    this.cmapTable = cmapTable;
  }

  /**
   * Several ids share one code, for example 23 and 24, so a lookup from code back to id is not
   * unique.
   */
  private static SparseArray<String> buildMacLanguages() {
    SparseArray<String> langs = new SparseArray();

    langs.put(1, "ara");
    langs.put(2, "bul");
    langs.put(3, "cat");
    langs.put(4, "zho");
    langs.put(5, "cym");
    langs.put(6, "dan");
    langs.put(7, "kat");
    langs.put(8, "ell");
    langs.put(9, "eng");
    langs.put(10, "spa");
    langs.put(11, "fin");
    langs.put(12, "fra");
    langs.put(13, "heb");
    langs.put(14, "hun");
    langs.put(15, "isl");
    langs.put(16, "ita");
    langs.put(17, "jpn");
    langs.put(18, "kor");
    langs.put(19, "nld");
    langs.put(20, "nor");
    langs.put(21, "pol");
    langs.put(22, "por");
    langs.put(23, "rom");
    langs.put(24, "rom");
    langs.put(25, "rus");
    langs.put(26, "bos");
    langs.put(27, "slk");
    langs.put(28, "sqi");
    langs.put(29, "swe");
    langs.put(30, "tha");
    langs.put(31, "tur");
    langs.put(32, "urd");
    langs.put(33, "ind");
    langs.put(34, "ukr");
    langs.put(35, "bel");
    langs.put(36, "slk");
    langs.put(37, "est");
    langs.put(38, "lat");
    langs.put(39, "lit");
    langs.put(40, "tgk");
    langs.put(42, "vie");
    langs.put(43, "hye");
    langs.put(44, "aze");
    langs.put(45, "bas");
    langs.put(46, "lol");
    langs.put(47, "mkd");
    langs.put(50, "tsn");
    langs.put(52, "xho");
    langs.put(53, "zul");
    langs.put(54, "afr");
    langs.put(55, "kat");
    langs.put(56, "fao");
    langs.put(57, "hin");
    langs.put(58, "mal");
    langs.put(59, "sam");
    langs.put(60, "gle");
    langs.put(62, "mal");
    langs.put(63, "kaz");
    langs.put(64, "kut");
    langs.put(65, "kir");
    langs.put(66, "tur");
    langs.put(67, "uzb");
    langs.put(68, "tat");
    langs.put(69, "ben");
    langs.put(70, "pro");
    langs.put(71, "guj");
    langs.put(72, "oci");
    langs.put(73, "tam");
    langs.put(74, "tel");
    langs.put(75, "kan");
    langs.put(76, "mal");
    langs.put(77, "asm");
    langs.put(78, "mar");
    langs.put(79, "san");
    langs.put(80, "mon");
    langs.put(81, "tha");
    langs.put(82, "was");
    langs.put(83, "khm");
    langs.put(84, "lao");
    langs.put(86, "gaa");
    langs.put(87, "kon");
    langs.put(90, "syr");
    langs.put(91, "sin");
    langs.put(93, "inh");
    langs.put(94, "amh");
    langs.put(95, "tam");
    langs.put(97, "nep");
    langs.put(98, "fra");
    langs.put(99, "pap");
    langs.put(100, "fil");
    langs.put(101, "div");
    langs.put(104, "hau");
    langs.put(106, "yor");
    langs.put(107, "que");
    langs.put(108, "sel");
    langs.put(109, "bas");
    langs.put(110, "lus");
    langs.put(111, "ell");
    langs.put(112, "ido");

    langs.put(120, "yap");
    langs.put(122, "mri");
    langs.put(124, "moh");
    langs.put(126, "bre");
    langs.put(128, "uig");
    langs.put(129, "mri");
    langs.put(130, "nzi");
    langs.put(131, "cor");
    langs.put(132, "ale");
    langs.put(133, "xho");
    langs.put(134, "kho");
    langs.put(135, "kin");
    langs.put(136, "wol");
    langs.put(140, "dar");

    return langs;
  }

  private static SparseArray<String> buildWindowsLanguages() {
    SparseArray<String> langs = new SparseArray();

    langs.put(0, "eng");
    langs.put(1, "fra");
    langs.put(2, "kat");
    langs.put(3, "ita");
    langs.put(4, "nld");
    langs.put(5, "swe");
    langs.put(6, "spa");
    langs.put(7, "dan");
    langs.put(8, "por");
    langs.put(9, "nor");
    langs.put(10, "heb");
    langs.put(11, "ita");
    langs.put(12, "ara");
    langs.put(13, "fin");
    langs.put(14, "ell");
    langs.put(15, "isl");
    langs.put(16, "mal");
    langs.put(17, "tur");
    langs.put(18, "crh");
    langs.put(19, "zho");
    langs.put(20, "urd");
    langs.put(21, "hin");
    langs.put(22, "tha");
    langs.put(23, "kor");
    langs.put(24, "lit");
    langs.put(25, "pol");
    langs.put(26, "hun");
    langs.put(27, "est");
    langs.put(28, "lat");
    langs.put(29, "sam");
    langs.put(30, "fao");
    langs.put(31, "fao");
    langs.put(32, "rus");
    langs.put(33, "zho");
    langs.put(34, "fin");
    langs.put(35, "ipk");
    langs.put(36, "sqi");
    langs.put(37, "rom");
    langs.put(38, "cym");
    langs.put(39, "slk");
    langs.put(40, "slk");
    langs.put(41, "yid");
    langs.put(42, "sel");
    langs.put(43, "mkd");
    langs.put(44, "bul");
    langs.put(45, "ukr");
    langs.put(46, "mya");
    langs.put(47, "uzb");
    langs.put(48, "kaz");
    langs.put(49, "aze");
    langs.put(50, "aze");
    langs.put(51, "hye");
    langs.put(52, "kat");
    langs.put(53, "moh");
    langs.put(54, "kir");
    langs.put(55, "tah");
    langs.put(56, "tur");
    langs.put(57, "mon");
    langs.put(58, "mon");
    langs.put(59, "pap");
    langs.put(60, "kur");
    langs.put(61, "kas");
    langs.put(62, "sin");
    langs.put(63, "tha");
    langs.put(64, "nep");
    langs.put(65, "san");
    langs.put(66, "mar");
    langs.put(67, "ben");
    langs.put(68, "asm");
    langs.put(69, "guj");
    langs.put(70, "pro");
    langs.put(71, "ori");
    langs.put(72, "mal");
    langs.put(73, "kan");
    langs.put(74, "tam");
    langs.put(75, "tel");
    langs.put(76, "sin");
    langs.put(77, "mya");
    langs.put(78, "khm");
    langs.put(79, "lao");
    langs.put(80, "vie");
    langs.put(81, "ind");
    langs.put(82, "syr");
    langs.put(83, "mal");
    langs.put(84, "mal");
    langs.put(85, "amh");
    langs.put(86, "tig");
    langs.put(87, "gaa");
    langs.put(88, "som");
    langs.put(89, "swa");
    langs.put(90, "kin");
    langs.put(91, "run");
    langs.put(92, "nya");
    langs.put(93, "mal");
    langs.put(94, "epo");

    langs.put(128, "was");
    langs.put(129, "bas");
    langs.put(130, "cat");
    langs.put(131, "lat");
    langs.put(132, "que");
    langs.put(133, "gsw");
    langs.put(134, "aym");
    langs.put(135, "tat");
    langs.put(136, "uig");
    langs.put(137, "dzo");
    langs.put(138, "jav");
    langs.put(139, "sun");
    langs.put(140, "gaa");
    langs.put(141, "afr");
    langs.put(142, "bre");
    langs.put(143, "inh");
    langs.put(144, "sco");
    langs.put(145, "man");
    langs.put(146, "ipk");
    langs.put(147, "ton");
    langs.put(148, "ell");
    langs.put(149, "ell");
    langs.put(150, "aze");

    return langs;
  }

  /**
   * Shows only the name table; the cmap index and the cached names are left out.
   */
  @Override public String toString() {
    return "OpenTypeInfo{" +
        "nameTable=" + nameTable +
        '}';
  }

  public CmapIndex getCmapTable() {
    return cmapTable;
  }

  /**
   * Results are cached, so a change of default locale after the first call does not change the
   * returned names. Any field for which no matching record exists stays null.
   */
  public FontName getFontNames() {
    if (fontNames != null) return fontNames;
    fontNames = new FontName();

    // getISO3Language gives a three-letter code that can be compared with the map values, e.g.
    // "kor" for a Korean default locale.
    String systemLang = Locale.getDefault().getISO3Language();
    for (NameRecord name : nameTable.nameRecords) {
      if (name.platformId != 3) continue;  // only records of platform 3

      // Only the low byte of languageId is used as the key: 0x0409 & 0xFF is 9, which maps to
      // "eng". An id with no key gives null, and both comparisons below are false for null, so
      // such a record is skipped.
      String lang = MAC_LANGUAGES.get(name.languageId & 0xFF);
      // English names only fill empty slots; names in the system language override them
      int p;
      // English is tested first, so when the default language is also English every match gets p =
      // 0 and the first English record for each slot wins.
      if ("eng".equalsIgnoreCase(lang)) {
        p = 0;
      } else if (systemLang.equalsIgnoreCase(lang)) {
        p = 1;
      } else {
        continue;
      }

      // Ids 1, 2 and 4 fill family, subfamily and name. With p = 0 a record only fills an empty
      // slot; with p = 1 each record overwrites, so the last system-language record in list order
      // is kept, e.g. English "A", then system "B", then system "C" leaves "C".
      switch (name.nameId) {
        case 1:
          if (p == 0) {
            if (fontNames.family == null) fontNames.family = name.value;
          } else {
            fontNames.family = name.value;
          }
          break;
        case 2:
          if (p == 0) {
            if (fontNames.subfamily == null) fontNames.subfamily = name.value;
          } else {
            fontNames.subfamily = name.value;
          }
          break;
        case 4:
          if (p == 0) {
            if (fontNames.name == null) fontNames.name = name.value;
          } else {
            fontNames.name = name.value;
          }
          break;

        // just skip other names
      }
    }

    // The same cached instance is returned on every later call, so a caller that changes its
    // fields changes what later calls see.
    return fontNames;
  }
}

/*
 * Opens a font file, checks its header version, indexes its table directory by tag, then seeks to
 * and reads the name and cmap tables and wraps them in an OpenTypeInfo. The reader is closed in
 * the finally block on every path, including the early null return for an unsupported version and
 * any exception.
 */
package com.peldatia.bandpix.features.editor.font;

import com.peldatia.bandpix.features.editor.font.opentype.table.CmapIndex;
import com.peldatia.bandpix.features.editor.font.opentype.table.NameTable;
import com.peldatia.bandpix.features.editor.font.opentype.table.TableHeader;
import com.peldatia.bandpix.features.editor.font.opentype.table.TableRecord;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OpenTypeParser {
  public static OpenTypeInfo parse(File ttf) throws IOException {
    FontFileReader reader = new FontFileReader(ttf);
    try {
      TableHeader header = new TableHeader();
      header.read(reader);

      if (header.version != 0x10000 && header.version != 0x4F54544F) {
        // only support TrueType or .otf font
        return null;
      }

      Map<String, TableRecord> recordMap = new HashMap<>();
      for (int i = 0; i < header.numTables; ++i) {
        TableRecord record = new TableRecord();
        record.read(reader);
        // A repeated tag replaces the earlier record in the map.
        recordMap.put(record.tag, record);
      }

      // read NAME table
      TableRecord nameRecord = recordMap.get("name");
      // A font without a name table leaves nameRecord null, so this line throws
      // NullPointerException; the same holds for a missing cmap below.
      reader.seek(nameRecord.offset);

      NameTable table = new NameTable();
      table.read(reader);

      // read CMAP table
      TableRecord cmapRecord = recordMap.get("cmap");
      reader.seek(cmapRecord.offset);

      CmapIndex cmap = new CmapIndex();
      cmap.read(reader);

      return new OpenTypeInfo(table, cmap);
    } finally {
      reader.close();
    }
  }
}

/*
 * Parses a font's cmap table starting at the reader's current position. It reads the header and
 * every encoding record, then seeks to each record's subtable and keeps only the format 4
 * subtables in segments. CmapRecord and CmapSubtable each read their own fields, and the caller
 * must have positioned the reader at the table start.
 */
package com.peldatia.bandpix.features.editor.font.opentype.table;

import com.peldatia.bandpix.features.editor.font.FontFileReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CmapIndex {
    public long offset;
    public int version;
    public int numTables;
    public CmapRecord[] records;
    public List<CmapSubtable> segments = new ArrayList<>();


    public void read(FontFileReader reader)
        throws IOException {
        offset = reader.getPosition();
        version = reader.readUnsignedShort();
        numTables = reader.readUnsignedShort();

        records = new CmapRecord[numTables];
        for (int i = 0; i < numTables; i++) {
            records[i] = new CmapRecord();
            records[i].read(reader);
        }

        for (CmapRecord record : records) {
            // Record offsets are relative to the table start captured above, so a table at 1000
            // with a record offset of 12 is read at 1012; the reader ends after the last subtable
            // visited.
            reader.seek(offset + record.offset);
            CmapSubtable segment = new CmapSubtable();
            segment.read(reader);
            if (segment.format == 4) {
                segments.add(segment);
            }
        }
    }

    @Override
    public String toString() {
        return "CmapTable{" +
                "offset=" + offset +
                ", version=" + version +
                ", numTables=" + numTables +
                ", records=" + Arrays.toString(records) +
                ", segments=" + segments +
                '}';
    }
}

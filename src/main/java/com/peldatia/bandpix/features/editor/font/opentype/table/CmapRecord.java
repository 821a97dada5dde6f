/*
 * Reads one cmap encoding record: two unsigned 16-bit IDs and then an unsigned 32-bit subtable
 * offset, eight bytes in all, advancing the reader past them.
 */
package com.peldatia.bandpix.features.editor.font.opentype.table;

import com.peldatia.bandpix.features.editor.font.FontFileReader;

import java.io.IOException;

public class CmapRecord {

    public int platformId;
    public int encodingId;
    public long offset;

    public CmapRecord() {
    }

    public void read(FontFileReader reader)
        throws IOException {
        platformId = reader.readUnsignedShort();
        encodingId = reader.readUnsignedShort();
        // Held as a long because an unsigned 32-bit value can reach 4294967295, which is beyond
        // the int range.
        offset = reader.readUnsignedInt();
    }

    @Override
    public String toString() {
        return "CmapRecord{" +
                "platformId=" + platformId +
                ", encodingId=" + encodingId +
                ", offset=" + offset +
                '}';
    }
}

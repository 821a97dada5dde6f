/*
 * Reads the 12-byte font file header, an unsigned 32-bit version followed by four unsigned 16-bit
 * counts, and stores them as read without checks.
 */
package com.peldatia.bandpix.features.editor.font.opentype.table;

import com.peldatia.bandpix.features.editor.font.FontFileReader;

import java.io.IOException;

public class TableHeader {

    /**
     * Held as a long so the unsigned 32-bit version never turns negative.
     */
    public long version;
    public int numTables;
    /**
     * For 10 tables the format expects searchRange 128, entrySelector 3 and rangeShift 32, but
     * this class only stores the values it reads.
     */
    public int searchRange;
    public int entrySelector;
    public int rangeShift;

    public TableHeader() {
    }

    public void read(FontFileReader reader) throws IOException {
        // assumption: the file reader has been seeked to the start of the header
        version = reader.readUnsignedInt();
        numTables = reader.readUnsignedShort();
        searchRange = reader.readUnsignedShort();
        entrySelector = reader.readUnsignedShort();
        rangeShift = reader.readUnsignedShort();
    }

    @Override
    public String toString() {
        return "TableHeader{" +
                "version=" + version +
                ", numTables=" + numTables +
                ", searchRange=" + searchRange +
                ", entrySelector=" + entrySelector +
                ", rangeShift=" + rangeShift +
                '}';
    }
}

/*
 * Reads one 16-byte table directory entry: a four-character tag decoded as Latin-1, then the
 * checksum, offset and length as unsigned 32-bit values kept in long fields so that none turns
 * negative.
 */
package com.peldatia.bandpix.features.editor.font.opentype.table;

import com.peldatia.bandpix.features.editor.font.FontFileReader;

import java.io.IOException;

public class TableRecord {
    public String tag;
    public long checkSum;
    public long offset;
    public long length;

    public TableRecord() {
    }

    public void read(FontFileReader reader)
        throws IOException {
        tag = reader.readLatin1String(4);
        checkSum = reader.readUnsignedInt();
        offset = reader.readUnsignedInt();
        length = reader.readUnsignedInt();
    }

    @Override
    public String toString() {
        return "TableRecord{" +
                "tag='" + tag + '\'' +
                ", checkSum=" + checkSum +
                ", offset=" + offset +
                ", length=" + length +
                '}';
    }
}

/*
 * Reads one name record of six unsigned 16-bit fields, twelve bytes in all. The read method does
 * not set value. NameTable fills it later by seeking to its string storage plus this record's
 * offset and reading length bytes.
 */
package com.peldatia.bandpix.features.editor.font.opentype.table;

import com.peldatia.bandpix.features.editor.font.FontFileReader;

import java.io.IOException;

public class NameRecord {
    public int platformId;
    public int encodingId;
    public int languageId;
    public int nameId;
    public int length;
    public int offset;
    public String value;

    public NameRecord() {
    }

    public void read(FontFileReader reader)
        throws IOException {
        platformId = reader.readUnsignedShort();
        encodingId = reader.readUnsignedShort();
        languageId = reader.readUnsignedShort();
        nameId = reader.readUnsignedShort();
        length = reader.readUnsignedShort();
        offset = reader.readUnsignedShort();
    }

    @Override
    public String toString() {
        return "NameRecord{" +
                "platformId=" + platformId +
                ", encodingId=" + encodingId +
                ", languageId=" + languageId +
                ", nameId=" + nameId +
                ", length=" + length +
                ", offset=" + offset +
                ", value='" + value + '\'' +
                '}';
    }
}

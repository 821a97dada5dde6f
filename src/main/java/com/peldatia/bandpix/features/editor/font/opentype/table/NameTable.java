package com.peldatia.bandpix.features.editor.font.opentype.table;

import com.peldatia.bandpix.features.editor.font.FontFileReader;

import java.io.IOException;
import java.util.Arrays;

public class NameTable {
    public long offset;
    public int format;
    public int count;
    public int stringOffset; // local offset from start of table to where the string data is stored
    public NameRecord[] nameRecords;

    public void read(FontFileReader reader)
        throws IOException {
        offset = reader.getPosition();
        format = reader.readUnsignedShort();
        count = reader.readUnsignedShort();
        stringOffset = reader.readUnsignedShort();

        // All records are read back to back before any seek, since the string loop below moves the
        // reader away from the record list.
        nameRecords = new NameRecord[count];
        for (int i = 0; i < count; i++) {
            nameRecords[i] = new NameRecord();
            nameRecords[i].read(reader);
        }

        // pull out the strings
        for (NameRecord record : nameRecords) {
            // Record offsets count from the string storage, which starts stringOffset bytes into
            // the table. For example, a table at 1000 with stringOffset 30 and record offset 6 is
            // read at 1036.
            reader.seek(offset + stringOffset + record.offset);
            // Platform 0 and 3 strings are read as UTF-16BE. Every other platform is read as Latin-1.
            record.value = ((record.platformId == 0) || (record.platformId == 3)) ? reader.readUtf16BeString(record.length)
                : reader.readLatin1String(record.length);
        }
    }

    @Override
    public String toString() {
        return "NameTable{" +
                "offset=" + offset +
                ", format=" + format +
                ", count=" + count +
                ", stringOffset=" + stringOffset +
                ", nameRecords=" + Arrays.toString(nameRecords) +
                '}';
    }
}

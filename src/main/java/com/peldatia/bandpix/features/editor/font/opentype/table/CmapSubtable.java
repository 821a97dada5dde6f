/*
 * Reads one cmap subtable header and, for format 4, its segment arrays of end codes, start codes
 * and signed deltas. These arrays are parallel, so index i in each describes the same segment. Any
 * other format stops after the format field and leaves the remaining fields at zero or null, and
 * CmapIndex then discards that subtable.
 */
package com.peldatia.bandpix.features.editor.font.opentype.table;

import com.peldatia.bandpix.features.editor.font.FontFileReader;

import java.io.IOException;
import java.util.Arrays;

public class CmapSubtable {

    // we only implement format 4
    public int format;
    public int length;
    public int language;

    public int segCountX2;
    public int searchRange;
    public int entrySelector;
    public int rangeShift;
    public int[] endCounts;
    public int reservedPad;
    public int[] startCounts;
    public short[] idDeltas;

    public void read(FontFileReader reader)
        throws IOException {
        format = reader.readUnsignedShort();

        if (format != 4) {
            return;
        }

        //format 4
        length = reader.readUnsignedShort();
        language = reader.readUnsignedShort();
        segCountX2 = reader.readUnsignedShort();
        searchRange = reader.readUnsignedShort();
        entrySelector = reader.readUnsignedShort();
        rangeShift = reader.readUnsignedShort();

        // The header stores twice the segment count, so a value of 8 yields 4 entries in each
        // array; an odd value is rounded down.
        int segCount = segCountX2 / 2;

        endCounts = new int[segCount];
        for (int i = 0; i < segCount; i++) {
            endCounts[i] = reader.readUnsignedShort();
        }

        // The pad word sits between the end and start arrays and must be consumed so that
        // startCounts lines up with its data.
        reservedPad = reader.readUnsignedShort();

        startCounts = new int[segCount];
        for (int i = 0; i < segCount; i++) {
            startCounts[i] = reader.readUnsignedShort();
        }

        idDeltas = new short[segCount];
        for (int i = 0; i < segCount; i++) {
            // Deltas are read as signed shorts, unlike the unsigned counts above.
            idDeltas[i] = reader.readShort();
        }
    }

    @Override
    public String toString() {
        return "CmapTable{" +
                "format=" + format +
                ", length=" + length +
                ", language=" + language +
                ", segCountX2=" + segCountX2 +
                ", searchRange=" + searchRange +
                ", entrySelector=" + entrySelector +
                ", rangeShift=" + rangeShift +
                ", endCount=" + Arrays.toString(endCounts) +
                ", reservedPad=" + reservedPad +
                ", startCount=" + Arrays.toString(startCounts) +
                ", idDelta=" + Arrays.toString(idDeltas) +
                '}';
    }
}

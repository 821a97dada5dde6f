/*
 * Holds three text fields (name, family and subfamily) and a toString that prints all three.
 */
package com.peldatia.bandpix.features.editor.font.opentype.table;

public class FontName {
    public String name;
    public String family;
    public String subfamily;

    @Override
    public String toString() {
        return "FontName{" +
                "name='" + name + '\'' +
                ", family='" + family + '\'' +
                ", subfamily='" + subfamily + '\'' +
                '}';
    }
}

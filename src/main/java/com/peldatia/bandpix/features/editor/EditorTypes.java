/*
 * Lists the editor tools; fromName matches a tool name ignoring case, so "crop" gives CROP, and it
 * returns null when none matches.
 */
package com.peldatia.bandpix.features.editor;

public class EditorTypes {
    public enum EditorTool {
        MAIN, TEXT, MEME, STICKER, DRAW, FILTER, ADJUST, CROP, ROTATE, MOSAIC, SHAPE, TRIM;

        public static EditorTool fromName(String name) {
            for (EditorTool tool : EditorTool.values()) {
                if (tool.name().compareToIgnoreCase(name) == 0) {
                    return tool;
                }
            }
            return null;
        }
    }
}

/*
 * Builds a catalogue of collage layouts as plain data. There are layout types 0 to 27, and each
 * one is a set of rectangular cells given as corner points in fractions of the collage, plus a
 * matching set of divider entries. createLayouts picks the types whose cell count equals the
 * number of chosen images, or types 1 to 27 when none are chosen. For each type it creates a
 * CollageView, gives it a freshly built cell list from getCollageCells and tags it with the type
 * number. getCollageDividers is a separate lookup keyed by the same type numbers and is not called
 * from createLayouts. No state is kept: every call builds new lists, cells and points, so changes
 * to one view's cells cannot reach another's.
 */
package com.peldatia.bandpix.features.collage;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CollageLayoutFactory {
    /**
     * Returns one CollageView per layout type suited to images.size(). Only the count is read,
     * never the Uris themselves, so no image is assigned to the views here. images must not be
     * null, since size() is called on it directly.
     */
    public static List<CollageView> createLayouts(final Context context, List<Uri> images) {
        final List<CollageView> collageList = new ArrayList<>();
        // The image count selects a contiguous band of types whose cell count matches it: 1 gives
        // type 0, 2 gives types 1 to 2, 3 gives 3 to 8, 4 gives 9 to 21, 5 gives 22 to 25 and 6
        // gives 26 to 27. For example, with 4 images the loop runs i = 9 to 21 and yields 13
        // views, each with four cells.
        switch (images.size()) {
            case 0:
                // With no images, every type from 1 through 27 is offered, 27 views in all. Type
                // 0, the single full cell, is outside this range and so is not included.
                for (int i = 1; i <= 27; i++) {
                    CollageView collageView = new CollageView(context);
                    ArrayList<CollageCell> collageCells = CollageLayoutFactory.getCollageCells(i);
                    collageView.setCollageCell(collageCells);
                    // The view keeps the same number that built its cells, so its type and its
                    // cell list always agree.
                    collageView.setCollageType(i);
                    collageList.add(collageView);
                }
                break;
            case 1:
                // A single image gets only type 0, one cell covering the whole square.
                CollageView collageView = new CollageView(context);
                ArrayList<CollageCell> collageCells = CollageLayoutFactory.getCollageCells(0);
                collageView.setCollageCell(collageCells);
                collageView.setCollageType(0);
                collageList.add(collageView);
                break;
            case 2:
                // Type 1 stacks two cells split at y = 0.5, and type 2 sets them side by side
                // split at x = 0.5.
                for (int i = 1; i <= 2; i++) {
                    CollageView collageView2 = new CollageView(context);
                    ArrayList<CollageCell> collageCells1 = CollageLayoutFactory.getCollageCells(i);
                    collageView2.setCollageCell(collageCells1);
                    collageView2.setCollageType(i);
                    collageList.add(collageView2);
                }
                break;
            case 3:
                // Types 3 to 8 each have three cells, giving six views.
                for (int i = 3; i <= 8; i++) {
                    CollageView collageView3 = new CollageView(context);
                    ArrayList<CollageCell> collageCells2 = CollageLayoutFactory.getCollageCells(i);
                    collageView3.setCollageCell(collageCells2);
                    collageView3.setCollageType(i);
                    collageList.add(collageView3);
                }

                break;
            case 4:
                // Types 9 to 21 each have four cells, giving 13 views.
                for (int i = 9; i <= 21; i++) {
                    CollageView collageView4 = new CollageView(context);
                    ArrayList<CollageCell> collageCells3 = CollageLayoutFactory.getCollageCells(i);
                    collageView4.setCollageCell(collageCells3);
                    collageView4.setCollageType(i);
                    collageList.add(collageView4);
                }
                break;
            case 5:
                // Types 22 to 25 each have five cells, giving four views.
                for (int i = 22; i <= 25; i++) {
                    CollageView collageView5 = new CollageView(context);
                    ArrayList<CollageCell> collageCells4 = CollageLayoutFactory.getCollageCells(i);
                    collageView5.setCollageCell(collageCells4);
                    collageView5.setCollageType(i);
                    collageList.add(collageView5);
                }
                break;
            case 6:
                // Types 26 and 27 each have six cells, giving two views.
                for (int i = 26; i <= 27; i++) {
                    CollageView collageView6 = new CollageView(context);
                    ArrayList<CollageCell> collageCells5 = CollageLayoutFactory.getCollageCells(i);
                    collageView6.setCollageCell(collageCells5);
                    collageView6.setCollageType(i);
                    collageList.add(collageView6);
                }
                break;
            // Seven or more images match no case, so an empty list comes back rather than an
            // error.
            default:
                break;
        }

        // Within the chosen band, views are in ascending type order.
        return collageList;
    }

    // Four corner points of a cell, as fractions of the collage size.
    private static PointF[] cellPoints(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y, float p4x, float p4y) {
        // Every caller below passes corners in the order (left, top), (right, top), (right,
        // bottom), (left, bottom), with y growing downward.
        return new PointF[]{new PointF(p1x, p1y), new PointF(p2x, p2y), new PointF(p3x, p3y), new PointF(p4x, p4y)};
    }

    /**
     * Builds the cells for one layout type. Each cell's index is its position in the list, from 0
     * to n-1. Its rectangle uses unit fractions, and a shared edge between neighbours uses the
     * identical constant on both sides (0.3333 or 0.6666 for thirds), so the edges line up
     * exactly. Any type outside 0 to 27 falls through the switch and yields an empty list.
     */
    public static ArrayList<CollageCell> getCollageCells(int type) {
        // A new list, with new cells and points, is made on every call, so lists handed to
        // different views never share objects.
        ArrayList<CollageCell> collageCells = new ArrayList<>();
        switch (type) {
            //whole
            case 0:
                // Type 0 is the one cell spanning the whole square and the only single-cell type.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)));
                break;
            case 1:
                // The top half runs from y 0 to 0.5 across the full width, and the bottom cell
                // starts at the same 0.5.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 1f, 0f, 1f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.5f, 1f, 0.5f, 1f, 1f, 0f, 1f)));
                break;

            case 2:
                // The left half runs from x 0 to 0.5, and the right half at index 1 starts at that
                // same 0.5.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.5f, 0f, 0.5f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(1, cellPoints(0.5f, 0f, 1f, 0f, 1f, 1f, 0.5f, 1f)));
                break;
            case 3:
                // Type 3 has a tall left half, with the right half split into top and bottom at y
                // = 0.5.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.5f, 0f, 0.5f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(1, cellPoints(0.5f, 0f, 1f, 0f, 1f, 0.5f, 0.5f, 0.5f)));
                collageCells.add(new CollageCell(2, cellPoints(0.5f, 0.5f, 1f, 0.5f, 1f, 1f, 0.5f, 1f)));
                break;
            case 4:
                // Type 4 mirrors type 3: the left half is split at y = 0.5 and the right half is
                // whole.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.5f, 0f, 0.5f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.5f, 0.5f, 0.5f, 0.5f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(2, cellPoints(0.5f, 0f, 1f, 0f, 1f, 1f, 0.5f, 1f)));
                break;
            case 5:
                // Type 5 puts a full-width top half over two bottom quarters.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 1f, 0f, 1f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.5f, 0.5f, 0.5f, 0.5f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(2, cellPoints(0.5f, 0.5f, 1f, 0.5f, 1f, 1f, 0.5f, 1f)));
                break;
            case 6:
                // Type 6 puts two top quarters over a full-width bottom half.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.5f, 0f, 0.5f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0.5f, 0f, 1f, 0f, 1f, 0.5f, 0.5f, 0.5f)));
                collageCells.add(new CollageCell(2, cellPoints(0f, 0.5f, 1f, 0.5f, 1f, 1f, 0f, 1f)));
                break;

            case 7:
                // Three equal columns. The last one ends at 1 rather than at 0.6666 + 0.3333 =
                // 0.9999, so its width is 0.3334 and the row still reaches the right edge.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.3333f, 0f, 0.3333f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(1, cellPoints(0.3333f, 0f, 0.6666f, 0f, 0.6666f, 1f, 0.3333f, 1f)));
                collageCells.add(new CollageCell(2, cellPoints(0.6666f, 0f, 1f, 0f, 1f, 1f, 0.6666f, 1f)));
                break;
            case 8:
                // Three equal rows, the horizontal counterpart of type 7, where the last row again
                // ends at 1.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 1f, 0f, 1f, 0.3333f, 0f, 0.3333f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.3333f, 1f, 0.3333f, 1f, 0.6666f, 0f, 0.6666f)));
                collageCells.add(new CollageCell(2, cellPoints(0f, 0.6666f, 1f, 0.6666f, 1f, 1f, 0f, 1f)));
                break;
            case 9:
                // Type 9 is a two-by-two grid, listed row by row: top-left, top-right,
                // bottom-left, bottom-right.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.5f, 0f, 0.5f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0.5f, 0f, 1f, 0f, 1f, 0.5f, 0.5f, 0.5f)));
                collageCells.add(new CollageCell(2, cellPoints(0f, 0.5f, 0.5f, 0.5f, 0.5f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(3, cellPoints(0.5f, 0.5f, 1f, 0.5f, 1f, 1f, 0.5f, 1f)));
                break;
            case 10:
                // Four columns, each 0.25 wide.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.25f, 0f, 0.25f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(1, cellPoints(0.25f, 0f, 0.5f, 0f, 0.5f, 1f, 0.25f, 1f)));
                collageCells.add(new CollageCell(2, cellPoints(0.5f, 0f, 0.75f, 0f, 0.75f, 1f, 0.5f, 1f)));
                collageCells.add(new CollageCell(3, cellPoints(0.75f, 0f, 1f, 0f, 1f, 1f, 0.75f, 1f)));
                break;
            case 11:
                // Four rows, each 0.25 tall.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 1f, 0f, 1f, 0.25f, 0f, 0.25f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.25f, 1f, 0.25f, 1f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(2, cellPoints(0f, 0.5f, 1f, 0.5f, 1f, 0.75f, 0f, 0.75f)));
                collageCells.add(new CollageCell(3, cellPoints(0f, 0.75f, 1f, 0.75f, 1f, 1f, 0f, 1f)));
                break;
            case 12:
                // The left half is whole, and the right half is cut into three rows at the thirds.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.5f, 0f, 0.5f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(1, cellPoints(0.5f, 0f, 1f, 0f, 1f, 0.3333f, 0.5f, 0.3333f)));
                collageCells.add(new CollageCell(2, cellPoints(0.5f, 0.3333f, 1f, 0.3333f, 1f, 0.6666f, 0.5f, 0.6666f)));
                collageCells.add(new CollageCell(3, cellPoints(0.5f, 0.6666f, 1f, 0.6666f, 1f, 1f, 0.5f, 1f)));
                break;
            case 13:
                // The left half is cut into three rows and the right half is whole, the mirror of
                // type 12.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.5f, 0f, 0.5f, 0.3333f, 0f, 0.3333f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.3333f, 0.5f, 0.3333f, 0.5f, 0.6666f, 0f, 0.6666f)));
                collageCells.add(new CollageCell(2, cellPoints(0f, 0.6666f, 0.5f, 0.6666f, 0.5f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(3, cellPoints(0.5f, 0f, 1f, 0f, 1f, 1f, 0.5f, 1f)));
                break;
            case 14:
                // A full-width top half sits over three bottom columns.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 1f, 0f, 1f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.5f, 0.3333f, 0.5f, 0.3333f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(2, cellPoints(0.3333f, 0.5f, 0.6666f, 0.5f, 0.6666f, 1f, 0.3333f, 1f)));
                collageCells.add(new CollageCell(3, cellPoints(0.6666f, 0.5f, 1f, 0.5f, 1f, 1f, 0.6666f, 1f)));
                break;
            case 15:
                // Three top columns sit over a full-width bottom half.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.3333f, 0f, 0.3333f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0.3333f, 0f, 0.6666f, 0f, 0.6666f, 0.5f, 0.3333f, 0.5f)));
                collageCells.add(new CollageCell(2, cellPoints(0.6666f, 0f, 1f, 0f, 1f, 0.5f, 0.6666f, 0.5f)));
                collageCells.add(new CollageCell(3, cellPoints(0f, 0.5f, 1f, 0.5f, 1f, 1f, 0f, 1f)));
                break;
            case 16:
                // Three columns with the middle one split at y = 0.5. The right column comes last,
                // at index 3, after both middle cells.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.3333f, 0f, 0.3333f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(1, cellPoints(0.3333f, 0f, 0.6666f, 0f, 0.6666f, 0.5f, 0.3333f, 0.5f)));
                collageCells.add(new CollageCell(2, cellPoints(0.3333f, 0.5f, 0.6666f, 0.5f, 0.6666f, 1f, 0.3333f, 1f)));
                collageCells.add(new CollageCell(3, cellPoints(0.6666f, 0f, 1f, 0f, 1f, 1f, 0.6666f, 1f)));
                break;
            case 17:
                // Three rows with the middle row split at x = 0.5.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 1f, 0f, 1f, 0.3333f, 0f, 0.3333f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.3333f, 0.5f, 0.3333f, 0.5f, 0.6666f, 0f, 0.6666f)));
                collageCells.add(new CollageCell(2, cellPoints(0.5f, 0.3333f, 1f, 0.3333f, 1f, 0.6666f, 0.5f, 0.6666f)));
                collageCells.add(new CollageCell(3, cellPoints(0f, 0.6666f, 1f, 0.6666f, 1f, 1f, 0f, 1f)));
                break;
            case 18:
                // A top row split in two is followed by two full-width rows.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.5f, 0f, 0.5f, 0.3333f, 0f, 0.3333f)));
                collageCells.add(new CollageCell(1, cellPoints(0.5f, 0f, 1f, 0f, 1f, 0.3333f, 0.5f, 0.3333f)));
                collageCells.add(new CollageCell(2, cellPoints(0f, 0.3333f, 1f, 0.3333f, 1f, 0.6666f, 0f, 0.6666f)));
                collageCells.add(new CollageCell(3, cellPoints(0f, 0.6666f, 1f, 0.6666f, 1f, 1f, 0f, 1f)));
                break;
            case 19:
                // Two full-width rows are followed by a bottom row split in two.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 1f, 0f, 1f, 0.3333f, 0f, 0.3333f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.3333f, 1f, 0.3333f, 1f, 0.6666f, 0f, 0.6666f)));
                collageCells.add(new CollageCell(2, cellPoints(0f, 0.6666f, 0.5f, 0.6666f, 0.5f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(3, cellPoints(0.5f, 0.6666f, 1f, 0.6666f, 1f, 1f, 0.5f, 1f)));
                break;
            case 20:
                // Two full columns are followed by a right column split at y = 0.5.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.3333f, 0f, 0.3333f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(1, cellPoints(0.3333f, 0f, 0.6666f, 0f, 0.6666f, 1f, 0.3333f, 1f)));
                collageCells.add(new CollageCell(2, cellPoints(0.6666f, 0f, 1f, 0f, 1f, 0.5f, 0.6666f, 0.5f)));
                collageCells.add(new CollageCell(3, cellPoints(0.6666f, 0.5f, 1f, 0.5f, 1f, 1f, 0.6666f, 1f)));
                break;
            case 21:
                // A left column split at y = 0.5 is followed by two full columns.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.3333f, 0f, 0.3333f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.5f, 0.3333f, 0.5f, 0.3333f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(2, cellPoints(0.3333f, 0f, 0.6666f, 0f, 0.6666f, 1f, 0.3333f, 1f)));
                collageCells.add(new CollageCell(3, cellPoints(0.6666f, 0f, 1f, 0f, 1f, 1f, 0.6666f, 1f)));
                break;
            case 22:
                // Five cells: a full left column, then middle and right columns each split at y =
                // 0.5.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.3333f, 0f, 0.3333f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(1, cellPoints(0.3333f, 0f, 0.6666f, 0f, 0.6666f, 0.5f, 0.3333f, 0.5f)));
                collageCells.add(new CollageCell(2, cellPoints(0.3333f, 0.5f, 0.6666f, 0.5f, 0.6666f, 1f, 0.3333f, 1f)));
                collageCells.add(new CollageCell(3, cellPoints(0.6666f, 0f, 1f, 0f, 1f, 0.5f, 0.6666f, 0.5f)));
                collageCells.add(new CollageCell(4, cellPoints(0.6666f, 0.5f, 1f, 0.5f, 1f, 1f, 0.6666f, 1f)));
                break;
            case 23:
                // The left and middle columns are split at y = 0.5, and the right column is whole.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.3333f, 0f, 0.3333f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.5f, 0.3333f, 0.5f, 0.3333f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(2, cellPoints(0.3333f, 0f, 0.6666f, 0f, 0.6666f, 0.5f, 0.3333f, 0.5f)));
                collageCells.add(new CollageCell(3, cellPoints(0.3333f, 0.5f, 0.6666f, 0.5f, 0.6666f, 1f, 0.3333f, 1f)));
                collageCells.add(new CollageCell(4, cellPoints(0.6666f, 0f, 1f, 0f, 1f, 1f, 0.6666f, 1f)));
                break;
            case 24:
                // The outer columns are split at y = 0.5 around a whole middle column. Indices run
                // left top, left bottom, middle, right top, right bottom.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.3333f, 0f, 0.3333f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.5f, 0.3333f, 0.5f, 0.3333f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(2, cellPoints(0.3333f, 0f, 0.6666f, 0f, 0.6666f, 1f, 0.3333f, 1f)));
                collageCells.add(new CollageCell(3, cellPoints(0.6666f, 0f, 1f, 0f, 1f, 0.5f, 0.6666f, 0.5f)));
                collageCells.add(new CollageCell(4, cellPoints(0.6666f, 0.5f, 1f, 0.5f, 1f, 1f, 0.6666f, 1f)));
                break;
            case 25:
                // Three rows: the top and bottom rows are split at x = 0.5, and the middle row is
                // whole.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.5f, 0f, 0.5f, 0.3333f, 0f, 0.3333f)));
                collageCells.add(new CollageCell(1, cellPoints(0.5f, 0f, 1f, 0f, 1f, 0.3333f, 0.5f, 0.3333f)));
                collageCells.add(new CollageCell(2, cellPoints(0f, 0.3333f, 1f, 0.3333f, 1f, 0.6666f, 0f, 0.6666f)));
                collageCells.add(new CollageCell(3, cellPoints(0f, 0.6666f, 0.5f, 0.6666f, 0.5f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(4, cellPoints(0.5f, 0.6666f, 1f, 0.6666f, 1f, 1f, 0.5f, 1f)));
                break;
            case 26:
                // Six cells: the left column in three rows, the middle column in two halves and a
                // whole right column.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.3333f, 0f, 0.3333f, 0.3333f, 0f, 0.3333f)));
                collageCells.add(new CollageCell(1, cellPoints(0f, 0.3333f, 0.3333f, 0.3333f, 0.3333f, 0.6666f, 0f, 0.6666f)));
                collageCells.add(new CollageCell(2, cellPoints(0f, 0.6666f, 0.3333f, 0.6666f, 0.3333f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(3, cellPoints(0.3333f, 0f, 0.6666f, 0f, 0.6666f, 0.5f, 0.3333f, 0.5f)));
                collageCells.add(new CollageCell(4, cellPoints(0.3333f, 0.5f, 0.6666f, 0.5f, 0.6666f, 1f, 0.3333f, 1f)));
                collageCells.add(new CollageCell(5, cellPoints(0.6666f, 0f, 1f, 0f, 1f, 1f, 0.6666f, 1f)));
                break;
            case 27:
                // Each left cell is 0.6666 wide and 0.5 tall. Beside them, the right strip from x
                // 0.6666 to 1 is cut into rows 0.25 tall, so the four small cells start at y 0,
                // 0.25, 0.5 and 0.75.
                collageCells.add(new CollageCell(0, cellPoints(0f, 0f, 0.6666f, 0f, 0.6666f, 0.5f, 0f, 0.5f)));
                collageCells.add(new CollageCell(1, cellPoints(0.6666f, 0f, 1f, 0f, 1f, 0.25f, 0.6666f, 0.25f)));
                collageCells.add(new CollageCell(2, cellPoints(0.6666f, 0.25f, 1f, 0.25f, 1f, 0.5f, 0.6666f, 0.5f)));
                collageCells.add(new CollageCell(3, cellPoints(0f, 0.5f, 0.6666f, 0.5f, 0.6666f, 1f, 0f, 1f)));
                collageCells.add(new CollageCell(4, cellPoints(0.6666f, 0.5f, 1f, 0.5f, 1f, 0.75f, 0.6666f, 0.75f)));
                collageCells.add(new CollageCell(5, cellPoints(0.6666f, 0.75f, 1f, 0.75f, 1f, 1f, 0.6666f, 1f)));
                break;
        }
        // For an unknown type this list is empty, and indexing into it without a size check would
        // throw.
        return collageCells;
    }

    /**
     * Returns one float[4] entry per dividing line for a layout type. Read against getCollageCells
     * for the same type, a negative third value marks a vertical edge at x equal to its magnitude,
     * and the first two values give that edge's y range. A positive third value marks a horizontal
     * edge at y equal to the fourth value, and the first two values give its x range. In both
     * cases the point (|third|, fourth) lies on that edge, inside its range.
     */
    public static ArrayList<float[]> getCollageDividers(int type) {

        // The list stays empty for type 0, which has one cell and no inner edge, and for any
        // number without a case.
        ArrayList<float[]> dividers = new ArrayList<>();
        // f is pointed at a new array before every add, so entries already in the list are never
        // altered by later assignments.
        float f[];
        switch (type) {
            case 1:
                // Type 1 traced: the third value 0.5 is positive, so this is the horizontal line y
                // = 0.5 (the fourth value) running x 0 to 1. It is the shared edge of the two
                // halves, with the point (0.5, 0.5) at its centre.
                f = new float[]{0, 1, (0.5f), 0.5f};
                dividers.add(f);
                break;

            case 2:
                // In type 2, -0.5 gives the vertical line x = 0.5 over y 0 to 1, the edge between
                // the left and right halves.
                f = new float[]{0f, 1f, -0.5f, 0.5f};
                dividers.add(f);
                break;
            case 3:
                // A full-height line at x = 0.5 with the point (0.5, 0.25).
                f = new float[]{0f, 1f, -0.5f, 0.25f};
                dividers.add(f);
                // The horizontal at y = 0.5 covers only the right half, x 0.5 to 1, with the point
                // (0.75, 0.5) at its middle.
                f = new float[]{0.5f, 1f, 0.75f, 0.5f};
                dividers.add(f);
                break;
            case 4:
                // This horizontal at y = 0.5 is confined to the left half, x 0 to 0.5.
                f = new float[]{0f, 0.5f, 0.25f, 0.5f};
                dividers.add(f);
                f = new float[]{0f, 1f, -0.5f, 0.25f};
                dividers.add(f);
                break;
            case 5:
                // A full-width horizontal at y = 0.5.
                f = new float[]{0f, 1f, 0.75f, 0.5f};
                dividers.add(f);
                // This vertical at x = 0.5 covers only the bottom half, y 0.5 to 1.
                f = new float[]{0.5f, 1f, -0.5f, 0.75f};
                dividers.add(f);
                break;
            case 6:
                // A vertical at x = 0.5 over the top half only, ahead of the full-width
                // horizontal.
                f = new float[]{0f, 0.5f, -0.5f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.75f, 0.5f};
                dividers.add(f);
                break;
            case 7:
                // The two column edges of type 7 at the thirds, each over the full height.
                f = new float[]{0f, 1f, -0.3333f, 0.5f};
                dividers.add(f);
                f = new float[]{0f, 1f, -0.6666f, 0.5f};
                dividers.add(f);
                break;
            case 8:
                // The two row edges at the thirds, across the full width. The parentheses around
                // the constants have no effect.
                f = new float[]{0f, 1f, 0.5f, (0.3333f)};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.5f, (0.6666f)};
                dividers.add(f);
                break;
            case 9:
                // The two-by-two grid needs only two full-length lines, because each one crosses
                // both rows or both columns.
                f = new float[]{0f, 1f, -0.5f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.75f, 0.5f};
                dividers.add(f);
                break;
            case 10:

                // Column edges at x 0.25, 0.5 and 0.75.
                f = new float[]{0f, 1f, -0.25f, 0.5f};
                dividers.add(f);

                f = new float[]{0f, 1f, -0.5f, 0.5f};
                dividers.add(f);

                f = new float[]{0f, 1f, -0.75f, 0.5f};
                dividers.add(f);
                break;
            case 11:
                // Row edges at y 0.25, 0.5 and 0.75.
                f = new float[]{0f, 1f, 0.5f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.5f, 0.5f};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.5f, 0.75f};
                dividers.add(f);
                break;
            case 12:
                // The centre vertical, followed by two horizontals at the thirds that cover only
                // the right half.
                f = new float[]{0f, 1f, -0.5f, 0.25f};
                dividers.add(f);
                f = new float[]{0.5f, 1f, 0.75f, 0.3333f};
                dividers.add(f);
                f = new float[]{0.5f, 1f, 0.75f, 0.6666f};
                dividers.add(f);
                break;
            case 13:
                // The centre vertical, followed by two horizontals that cover only the left half,
                // x 0 to 0.5, with their points at x 0.25.
                f = new float[]{0f, 1f, -0.5f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 0.5f, 0.25f, 0.3333f};
                dividers.add(f);
                f = new float[]{0f, 0.5f, 0.25f, 0.6666f};
                dividers.add(f);
                break;
            case 14:
                // A full-width horizontal, followed by verticals at the thirds that span only the
                // bottom half, y 0.5 to 1, with their points at y 0.75.
                f = new float[]{0f, 1f, 0.75f, 0.5f};
                dividers.add(f);
                f = new float[]{0.5f, 1f, -0.3333f, 0.75f};
                dividers.add(f);
                f = new float[]{0.5f, 1f, -0.6666f, 0.75f};
                dividers.add(f);
                break;
            case 15:
                // Two verticals over the top half only, followed by the full-width horizontal.
                f = new float[]{0f, 0.5f, -0.3333f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 0.5f, -0.6666f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.75f, 0.5f};
                dividers.add(f);
                break;
            case 16:
                // Column edges at the thirds, plus a horizontal at y = 0.5 limited to the middle
                // column, x 0.3333 to 0.6666.
                f = new float[]{0f, 1f, -0.3333f, 0.25f};
                dividers.add(f);
                f = new float[]{0.3333f, 0.6666f, 0.5f, 0.5f};
                dividers.add(f);
                f = new float[]{0f, 1f, -0.6666f, 0.25f};
                dividers.add(f);
                break;
            case 17:
                // Row edges at the thirds, plus a vertical at x = 0.5 limited to the middle row.
                f = new float[]{0f, 1f, 0.75f, 0.3333f};
                dividers.add(f);
                f = new float[]{0.3333f, 0.6666f, -0.5f, 0.5f};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.75f, 0.6666f};
                dividers.add(f);
                break;
            case 18:
                // 0.17 is close to the centre of the span 0 to 0.3333 (0.16665), so the point sits
                // midway along the short vertical that splits the top row.
                f = new float[]{0f, 0.3333f, -0.5f, 0.17f};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.75f, 0.3333f};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.75f, 0.6666f};
                dividers.add(f);
                break;
            case 19:
                // Row edges at the thirds. On the bottom vertical, 0.83 is close to the centre of
                // 0.6666 to 1 (0.8333).
                f = new float[]{0f, 1f, 0.5f, (0.3333f)};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.75f, (0.6666f)};
                dividers.add(f);
                f = new float[]{0.6666f, 1f, -0.5f, 0.83f};
                dividers.add(f);
                break;
            case 20:
                // Column edges at the thirds, with a horizontal at y = 0.5 that covers only the
                // right column.
                f = new float[]{0f, 1f, -0.3333f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 1f, -0.6666f, 0.25f};
                dividers.add(f);
                f = new float[]{0.6666f, 1f, 0.83f, 0.5f};
                dividers.add(f);
                break;
            case 21:
                // The same column edges, with the horizontal split limited to the left column.
                f = new float[]{0f, 1f, -0.3333f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 1f, -0.6666f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 0.3333f, 0.17f, 0.5f};
                dividers.add(f);
                break;
            case 22:
                // The horizontal from x 0.3333 to 1 is a single entry that splits both the middle
                // and right columns, because their cells share the edge y = 0.5.
                f = new float[]{0f, 1f, -0.3333f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 1f, -0.6666f, 0.25f};
                dividers.add(f);
                f = new float[]{0.3333f, 1f, 0.83f, 0.5f};
                dividers.add(f);
                break;
            case 23:
                // Here the single horizontal spans the left and middle columns, x 0 to 0.6666.
                f = new float[]{0f, 1f, -0.3333f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 1f, -0.6666f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 0.6666f, 0.17f, 0.5f};
                dividers.add(f);
                break;
            case 24:
                // Two full verticals and two separate horizontals for the outer columns. The whole
                // middle column breaks the y = 0.5 edge into two pieces.
                f = new float[]{0f, 1f, -0.3333f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 1f, -0.6666f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 0.3333f, 0.17f, 0.5f};
                dividers.add(f);
                f = new float[]{0.6666f, 1f, 0.83f, 0.5f};
                dividers.add(f);
                break;
            case 25:
                // A short vertical in the top row, two full-width horizontals and a short vertical
                // in the bottom row.
                f = new float[]{0f, 0.3333f, -0.5f, 0.17f};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.75f, 0.3333f};
                dividers.add(f);
                f = new float[]{0f, 1f, 0.75f, 0.6666f};
                dividers.add(f);
                f = new float[]{0.6666f, 1f, -0.5f, 0.83f};
                dividers.add(f);
                break;
            case 26:
                // Five entries for six cells: two full verticals, the middle column's horizontal
                // at y = 0.5, and the left column's two horizontals at the thirds, limited to x 0
                // to 0.3333.
                f = new float[]{0f, 1f, -0.3333f, 0.25f};
                dividers.add(f);
                f = new float[]{0f, 1f, -0.6666f, 0.25f};
                dividers.add(f);
                f = new float[]{0.3333f, 0.6666f, 0.5f, 0.5f};
                dividers.add(f);
                f = new float[]{0f, 0.3333f, 0.17f, 0.3333f};
                dividers.add(f);
                f = new float[]{0f, 0.3333f, 0.17f, 0.6666f};
                dividers.add(f);
                break;
            case 27:
                // A full-width horizontal at y = 0.5, a full-height vertical at x = 0.6666 whose
                // point is at y = 0.125, and horizontals at y = 0.25 and 0.75 limited to the right
                // strip.
                f = new float[]{0f, 1f, 0.3333f, 0.5f};
                dividers.add(f);
                f = new float[]{0f, 1f, -0.6666f, 0.125f};
                dividers.add(f);
                f = new float[]{0.6666f, 1f, 0.83f, 0.25f};
                dividers.add(f);
                f = new float[]{0.6666f, 1f, 0.83f, 0.75f};
                dividers.add(f);
                break;
        }
        return dividers;
    }
}

/*
 * Shows an editable photo collage made of cells whose corners are stored as normalized 0-to-1
 * points, each holding a bitmap placed by its own Matrix and separated by dividers that can be
 * dragged to resize the cells next to them. Per-cell state lives in parallel lists indexed by cell
 * index (thumbnails, imageUris, cellMatrices, cellPaths, maxScales, samplingArray), so every
 * change must keep them the same length and order. onDraw runs layoutCells when flagged, then
 * clips each bitmap to its cell path with XOR and DST_OVER transfer modes and adds the frame,
 * divider lines and handles on top. onTouchEvent drives a state machine over TouchMode: pan, pinch
 * zoom, divider dragging in edit mode, a tap menu and a long-press swap of two cells' images.
 * exportImage renders the same layout in a background task at a larger size, decoding each image
 * again from its Uri and scaling the on-screen matrices to match.
 */
package com.peldatia.bandpix.features.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldatia.util.DisplayUtils;
import com.peldatia.util.ImageUtil;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.CameraActivity;
import com.peldatia.bandpix.features.mediapicker.MediaPickerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import logging.core.Logger;

/**
 * 콜라주 레이아웃을 보여주고 레이아웃 및 이미지 조작을 담당한다.
 */

public class CollageView extends View {

    /**
     * Longest side in pixels of the exported image; exportImage sets it to 3840 or 1920, and
     * RenderTask uses it both for the output size and to choose a decode sample size.
     */
    private int exportSize = 3840;
    //위치 크기가 유동적인 딜리미터
    private Bitmap handleBitmap;
    //이미지를 추가할 수 있는 이미지뷰
    private Bitmap addButtonBitmap;
    /**
     * Popup shown on a quick tap over a cell; it is dismissed on the next touch-down and every
     * time drawHandles runs in edit mode.
     */
    private CollageContextMenu contextMenu;
    /**
     * Per-cell minimum scale for pinch zoom, indexed by cell index; layoutCells (outside preview),
     * rebuildMatrices and replaceImage set it to the scale that makes the image cover its cell.
     */
    private float[] maxScales;
    //편집모드인 경우
    private boolean editMode;
    /**
     * Context from the constructor; the context menu casts it to Activity to start the camera and
     * picker screens for a result.
     */
    private Context mContext;
    /**
     * Copy of handleBitmap turned 90 degrees, drawn for vertical dividers; created in layoutCells
     * together with handleBitmap.
     */
    private Bitmap handleBitmapRotated;
    //딜리미터 좌표
    private List<PointF> handlePoints = new ArrayList<>();
    /**
     * Translation matrices that place each handle bitmap centred on its point in handlePoints;
     * index i belongs to divider i of edgeCoords.
     */
    private List<Matrix> handleMatrices = new ArrayList<>();
    //핸들 이미지 방향(true: 기본, false: 90도 회전)
    private List<Boolean> handleFlags = new ArrayList<>();
    /**
     * Cell index currently under the finger during a swap drag, drawn semi-transparent by onDraw;
     * -1 when no swap is under way.
     */
    private int swapTarget = -1;
    /**
     * Matrix for the floating swap preview; it starts as the shrunk copy built by
     * LongPressRunnable and then follows the finger offset from the press point.
     */
    private Matrix swapMatrix;
    /**
     * Crop of the selected cell's bitmap covering the part visible in the cell, drawn at
     * swapMatrix while a swap is dragged.
     */
    private Bitmap swapPreview;
    //콜라주 레이아웃 타입
    public int collageType;
    /**
     * Dividers in normalized coordinates, rebuilt from edgeCoords by buildEdges; a divider's index
     * equals the index of its coordinate array and of its handle.
     */
    private List<CollageEdge> edges = new ArrayList<CollageEdge>();
    /**
     * Outline of each cell in view pixels, inset by half the stroke and rounded by roundRadius;
     * onDraw uses each path both to clear the cell area and to fill behind the image.
     */
    private ArrayList<Path> cellPaths = new ArrayList<>();
    /**
     * Set once layoutCells has run; touches are ignored until then because matrices and handle
     * bitmaps do not exist yet.
     */
    private boolean laidOut = false;
    /**
     * Pointer position at touch-down; while a divider is dragged it advances to the finger only
     * when a move is accepted.
     */
    PointF lastTouch = new PointF();
    /**
     * Finger distance at the second touch-down; the pinch scale is the current distance divided by
     * this one.
     */
    float startZoomDistance = 1;
    float zoomDistance = 1;
    /**
     * Current gesture state; RESIZE is kept across gestures while edit mode is on, while the other
     * states return to NONE on release.
     */
    private TouchMode mode;
    //콜라주 모델
    private ArrayList<CollageCell> cells = new ArrayList<CollageCell>();
    //이미지 매트릭스 정보들
    private ArrayList<Matrix> cellMatrices = new ArrayList<>();
    /**
     * Divider descriptions from CollageLayoutFactory, four normalized values each: a negative c[2]
     * marks a vertical divider at x = -c[2] spanning y from c[0] to c[1], otherwise it is a
     * horizontal divider at y = c[3] spanning x from c[0] to c[1]; in both cases the handle sits
     * at (|c[2]|, c[3]).
     */
    private ArrayList<float[]> edgeCoords = new ArrayList<>();
    /**
     * True until the first onDraw has called layoutCells; after that a layout reruns only in
     * preview or when thumbnails change.
     */
    private boolean needsLayout = true;
    Matrix tempMatrix = new Matrix();
    /**
     * Snapshot of the selected cell's matrix at touch-down, or of swapMatrix once a swap starts;
     * drag and zoom rebuild the matrix from it on each move event, applying the whole change since
     * the gesture began instead of an increment.
     */
    Matrix dragStartMatrix = new Matrix();
    Matrix tempMatrix2 = new Matrix();
    /**
     * Preview mode sizes the collage to the measured view, lays out on every frame, uses a fixed
     * stroke and frame colour, and ignores touches.
     */
    private boolean previewMode = true;
    /**
     * While set, onDraw skips cell contents, borders, the swap preview and handles.
     */
    private boolean exporting = false;
    /**
     * Source Uri for each cell, or null for an empty cell; RenderTask decodes from these, not from
     * the thumbnails.
     */
    private List<Uri> imageUris = new ArrayList<>();
    /**
     * Bitmap shown in each cell at screen resolution, or null where the cell is empty and shows
     * the add button.
     */
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Index hit by the last touch-down: a divider index while mode is RESIZE, otherwise a cell
     * index; -1 when nothing was hit or edit mode was left.
     */
    private int selectedIndex = -1;
    private LongPressRunnable longPressRunnable = new LongPressRunnable();
    /**
     * Created on the constructor's thread, so LongPressRunnable runs on that thread's looper;
     * cancelLongPress removes it.
     */
    private Handler handler = new Handler();
    /**
     * Set when a long press turned into a swap; cleared at every new press and at every release.
     */
    private boolean swapReady = false;
    /**
     * Touch-down time in milliseconds; a release within 200 ms of it counts as a tap that opens
     * the context menu.
     */
    private long pressTime = 0L;

    /**
     * Receives the exported collage bitmap on the main thread once RenderTask finishes.
     */
    public static interface OnRenderListener {

        void onRendered(Bitmap result);
    }

    /**
     * Point a drag must leave by more than 20 px to cancel the pending long press; startLongPress
     * stores the same PointF object that lastTouch holds.
     */
    private PointF touchStart;
    /**
     * While set, onDraw takes its size from the measured view and onSizeChanged leaves the aspect
     * ratio alone.
     */
    private boolean resizing = false;
    /**
     * True while a divider is being dragged in edit mode; it hides the dashed cell outlines until
     * release.
     */
    private boolean resizeActive = false;
    /**
     * Colour of the background, frame and dividers, and also the colour the XOR pass paints to
     * clear each cell.
     */
    private int borderColor;
    /**
     * Shared paint whose colour, alpha and transfer mode onDraw switches for each cell and resets
     * afterwards.
     */
    private Paint cellPaint = new Paint();
    /**
     * Divider and frame thickness in pixels; zero switches drawing to dashed guides, and many
     * image placements add multiples of it as a margin.
     */
    private float strokeWidth = 20;
    /**
     * inSampleSize used to decode each cell's on-screen bitmap; RenderTask divides the on-screen
     * scale by it to get back to original pixels, so the entry must be nonzero for every cell that
     * has an image.
     */
    private float[] samplingArray;
    /**
     * Corner radius for the cell paths and for the corner path effect of the clearing paint.
     */
    private int roundRadius = 0;

    /**
     * Pixel size of the collage area; normalized cell and divider coordinates are multiplied by
     * these.
     */
    private int viewWidth, viewHeight;
    /**
     * Pixel size of the exported bitmap, derived from exportSize and the view's aspect ratio.
     */
    private int exportWidth, exportHeight;
    /**
     * Set by setThumbNail outside preview so the next onDraw reruns layoutCells; cleared right
     * after that draw.
     */
    private boolean thumbnailChanged = false;

    /**
     * Window position captured in init and subtracted when the popup menu is positioned.
     */
    private int[] windowOffset = new int[2];

    /**
     * Only a Context constructor exists, so the view is built in code rather than inflated from
     * layout XML.
     */
    public CollageView(Context context) {
        super(context);
        init(context);
    }

    //엣지 위에 놓인 셀 꼭짓점들의 {셀 인덱스, 꼭짓점 인덱스} 목록
    private ArrayList<int[]> findCellsOnEdge(CollageEdge edge) {
        // A vertex matches by exact float equality with the divider's line and an inclusive range
        // along it, so corners at both ends count and one cell can add several vertices. The
        // result must be collected before shiftEdges moves the divider, because afterwards its
        // position no longer matches the old vertices.
        ArrayList<int[]> indexAndPointIndex = new ArrayList<>();

        for (CollageCell cell : cells) {
            for (PointF pt : cell.getPoints()) {
                int[] touchData = new int[2];

                // A vertical divider needs the vertex to share its x and lie within its y span;
                // the horizontal branch below checks y and the x span instead.
                if (edge.vertical) {
                    if (edge.start.x == pt.x && pt.y >= edge.start.y && pt.y <= edge.end.y) {
                        // cell.getIndex() is the position in the parallel per-cell lists, and the
                        // vertex index comes from looking the point object up again in its cell.
                        touchData[0] = cell.getIndex();
                        touchData[1] = cell.indexOfPoint(pt);
                    } else {
                        continue;
                    }
                }
                else {
                    if (edge.start.y == pt.y && pt.x >= edge.start.x && pt.x <= edge.end.x) {
                        touchData[0] = cell.getIndex();
                        touchData[1] = cell.indexOfPoint(pt);
                    } else {
                        continue;
                    }
                }
                indexAndPointIndex.add(touchData);
            }
        }

        return indexAndPointIndex;
    }

    /**
     * Pulls the selected image back so it covers its cell after a pan; each side is tested against
     * matrix values read once at entry, mv[2] and mv[5] being the translation and mv[0] and mv[4]
     * the scale. It always edits cellMatrices at selectedIndex, so callers pass
     * cells.get(selectedIndex). A null bitmap, as for an empty cell, changes nothing. Example: a
     * cell starting at 300 px whose image's left edge sits at 320 px gets a post-translate of -20.
     */
    private void clampImageToCell(Bitmap bitmap, CollageCell cell) {
        if (bitmap == null) {
            return;
        }

        float[] mv = new float[9];
        cellMatrices.get(selectedIndex).getValues(mv);

        if (mv[2] > cell.getStartPoint().x * viewWidth) {
            //left
            cellMatrices.get(selectedIndex).postTranslate((cell.getStartPoint().x * viewWidth) - mv[2], 0);
        }

        if (mv[5] > cell.getStartPoint().y * viewHeight) {
            //up
            cellMatrices.get(selectedIndex).postTranslate(0, (cell.getStartPoint().y * viewHeight) - mv[5]);
        }

        // The right edge is the translation plus bitmap width times scale; when it falls short of
        // the padded cell's right side the image moves right by the shortfall. Example: start 300,
        // padded width 200 and an image ending at 480 give a shift of +20.
        if ((mv[2] + bitmap.getWidth() * mv[0]) - (cell.getStartPoint().x * viewWidth) - cell.getPaddedWidth() < 0) {
            //right
            cellMatrices.get(selectedIndex).postTranslate((cell.getPaddedWidth() + cell.getStartPoint().x * viewWidth) - mv[2] - bitmap.getWidth() * mv[0], 0);
        }

        if ((mv[5] + bitmap.getHeight() * mv[4]) - (cell.getStartPoint().y * viewHeight) - cell.getPaddedHeight() < 0) {
            //bottom
            cellMatrices.get(selectedIndex).postTranslate(0, (cell.getStartPoint().y * viewHeight + cell.getPaddedHeight()) - mv[5] - bitmap.getHeight() * mv[4]);
        }
    }

    /**
     * Moves divider selectedIndex by shifting, in normalized units, and drags the ends of
     * perpendicular dividers that touch it, then rebuilds edges. A perpendicular divider whose
     * start or end lies on the moved line gets that end moved and its handle recomputed at the
     * same fraction of its length. Every other divider is copied unchanged, and the new list keeps
     * the old order so divider, edge and handle indices stay aligned.
     */
    private void shiftEdges(CollageEdge edge, float shifting) {
        ArrayList<float[]> tempEdgeCoords = new ArrayList<>();

        for (int i = 0; edges.size() > i; i++) {
            float[] coord;

            if (i == selectedIndex) {
                //선택된 것
                if (edge.vertical) {
                    // Subtracting from the negated x moves the vertical divider by +shifting; its
                    // span c[0]..c[1] and its handle y stay the same.
                    coord = new float[]{
                            edgeCoords.get(i)[0], edgeCoords.get(i)[1], edgeCoords.get(i)[2] - shifting, edgeCoords.get(i)[3]
                    };
                } else {
                    coord = new float[]{
                            edgeCoords.get(i)[0], edgeCoords.get(i)[1], edgeCoords.get(i)[2], edgeCoords.get(i)[3] + shifting
                    };
                }
            } else {
                if (edge.vertical) {
                    // edge.vertical != (coord[2] < 0): only dividers of the other orientation are
                    // touched; coord[2] < 0 marks a vertical divider.
                    if (edgeCoords.get(i)[0] == edge.start.x && (edge.vertical != (edgeCoords.get(i)[2] < 0))) {
                        // The start of this horizontal divider lies on the moved line, so the
                        // start moves and the handle keeps its fraction of the length. Example:
                        // {0.5, 1, 0.75, y} shifted by 0.1 becomes {0.6, 1, 0.8, y}, still the
                        // midpoint.
                        coord = new float[]{
                                edgeCoords.get(i)[0] + shifting,
                                edgeCoords.get(i)[1],
                                ((edgeCoords.get(i)[2] - edgeCoords.get(i)[0]) / (edgeCoords.get(i)[1] - edgeCoords.get(i)[0]))
                                        * (edgeCoords.get(i)[1] - edgeCoords.get(i)[0] - shifting) + edgeCoords.get(i)[0] + shifting,
                                edgeCoords.get(i)[3]
                        };
                    } else if (edgeCoords.get(i)[1] == edge.start.x && (edge.vertical != (edgeCoords.get(i)[2] < 0))) {
                        // Here the end lies on the moved line: only c[1] moves and the handle is
                        // rescaled from the unchanged start. Example: {0, 0.5, 0.25, y} shifted by
                        // 0.1 becomes {0, 0.6, 0.3, y}.
                        coord = new float[]{
                                edgeCoords.get(i)[0],
                                edgeCoords.get(i)[1] + shifting,
                                ((edgeCoords.get(i)[2] - edgeCoords.get(i)[0]) / (edgeCoords.get(i)[1] - edgeCoords.get(i)[0]))
                                        * (edgeCoords.get(i)[1] - edgeCoords.get(i)[0] + shifting) + edgeCoords.get(i)[0],
                                edgeCoords.get(i)[3]
                        };
                    } else {
                        // add(i, ...) appends here, because exactly i arrays were added before it.
                        tempEdgeCoords.add(i, edgeCoords.get(i)); //원소에 대한 배열 하나씩 복사
                        continue;
                    }
                } else {
                    if (edgeCoords.get(i)[0] == edge.start.y && (edge.vertical != (edgeCoords.get(i)[2] < 0))) {
                        // A horizontal divider moved, so the same two rules apply to vertical
                        // dividers whose top c[0] or bottom c[1] lies on its line, with the handle
                        // coordinate now in c[3].
                        coord = new float[]{
                                edgeCoords.get(i)[0] + shifting,
                                edgeCoords.get(i)[1],
                                edgeCoords.get(i)[2],
                                ((edgeCoords.get(i)[3] - edgeCoords.get(i)[0]) / (edgeCoords.get(i)[1] - edgeCoords.get(i)[0]))
                                        * (edgeCoords.get(i)[1] - edgeCoords.get(i)[0] - shifting) + edgeCoords.get(i)[0] + shifting
                        };
                    } else if (edgeCoords.get(i)[1] == edge.start.y && (edge.vertical != (edgeCoords.get(i)[2] < 0))) {
                        coord = new float[]{
                                edgeCoords.get(i)[0],
                                edgeCoords.get(i)[1] + shifting,
                                edgeCoords.get(i)[2],
                                ((edgeCoords.get(i)[3] - edgeCoords.get(i)[0]) / (edgeCoords.get(i)[1] - edgeCoords.get(i)[0]))
                                        * (edgeCoords.get(i)[1] - edgeCoords.get(i)[0] + shifting) + edgeCoords.get(i)[0]
                        };
                    } else {
                        tempEdgeCoords.add(i, edgeCoords.get(i)); //원소에 대한 배열 하나씩 복사
                        continue;
                    }
                }
            }
            tempEdgeCoords.add(coord);
        }

        // The old lists are emptied and replaced, so buildEdges reads the shifted coordinates; a
        // caller still holding an old CollageEdge keeps the pre-move position.
        edgeCoords.clear();
        edgeCoords = tempEdgeCoords;

        edges.clear();
        edges = buildEdges();
    }

    /**
     * After a swap, gives the two exchanged cells fresh matrices for their new bitmaps and keeps
     * every other cell's Matrix object; the selectedIndex parameter shadows the field. An image is
     * scaled to cover the cell plus two strokes per side, that scale becomes the cell's zoom
     * minimum, and half the overflow is subtracted to centre it. Example: a padded 300x200 cell,
     * stroke 10 and a 1000x500 bitmap give max(240/500, 340/1000) = 0.48, a 480x240 image, dx 90
     * and dy 20.
     */
    private void rebuildMatrices(int selectedIndex, int targetIndex) {
        ArrayList<Matrix> matrices = new ArrayList<>();

        for (final CollageCell cell : cells) {
            if (cell.getIndex() == selectedIndex || cell.getIndex() == targetIndex) {
                Matrix matrix = new Matrix();

                if (thumbnails.get(cell.getIndex()) != null) {
                    Bitmap bitmap = thumbnails.get(cell.getIndex());
                    float scale = Math.max((cell.getPaddedHeight() + strokeWidth * 4) / bitmap.getHeight(),
                            (cell.getPaddedWidth() + strokeWidth * 4) / bitmap.getWidth());
                    matrix.postScale(scale, scale);
                    maxScales[cell.getIndex()] = scale;
                    float dx = (thumbnails.get(cell.getIndex()).getWidth() * scale <= cell.getPaddedWidth()) ? 0 :
                            (thumbnails.get(cell.getIndex()).getWidth() * scale - cell.getPaddedWidth()) / 2f;
                    float dy = (thumbnails.get(cell.getIndex()).getHeight() * scale <= cell.getPaddedHeight()) ? 0 :
                            (thumbnails.get(cell.getIndex()).getHeight() * scale - cell.getPaddedHeight()) / 2f;
                    matrix.postTranslate(cell.getStartPoint().x * viewWidth - dx, cell.getStartPoint().y * viewHeight - dy);
                }

                if (thumbnails.get(cell.getIndex()) == null) {
                    // Subtracting dx = -W/2 + b/2 centres a button of width b in a padded width W,
                    // as in 300 and 60 giving start + 120; orientation code 1 adds a quarter
                    // stroke and code 2 subtracts one, the same offsets layoutCells uses and
                    // setStrokeWidth later adjusts.
                    float dx = -cell.getPaddedWidth() / 2 + addButtonBitmap.getWidth() / 2;
                    float dy = -cell.getPaddedHeight() / 2 + addButtonBitmap.getHeight() / 2;
                    float offsetX = 0;
                    float offsetY = 0;

                    switch (cell.getOrientation()[0]) {
                        case 2:
                            offsetX = -strokeWidth / 4;
                            break;
                        case 1:
                            offsetX = strokeWidth / 4;
                            break;
                    }

                    switch (cell.getOrientation()[1]) {
                        case 2:
                            offsetY = -strokeWidth / 4;
                            break;
                        case 1:
                            offsetY = strokeWidth / 4;
                            break;
                    }

                    matrix.postTranslate(cell.getStartPoint().x * viewWidth - dx + offsetX, cell.getStartPoint().y * viewHeight - dy + offsetY);
                }

                int directionX = cell.getStartPoint().x > 0 ? 1 : cell.getStartPoint().x == 0 ? 0 : -1;
                float dirX = directionX == -1 ? -strokeWidth / 4 : strokeWidth / 4;

                int directionY = cell.getStartPoint().y > 0 ? 1 : cell.getStartPoint().y == 0 ? 0 : -1;
                float dirY = directionY == -1 ? -strokeWidth / 4 : strokeWidth / 4;
                matrices.add(matrix);
            }
            else {
                matrices.add(cellMatrices.get(cell.getIndex()));
            }
        }
        cellMatrices.clear();
        // The shallow copy of the new list replaces the old one, so untouched cells keep their
        // existing Matrix objects and their pan and zoom.
        cellMatrices = (ArrayList<Matrix>) matrices.clone();
    }

    /**
     * Decides whether divider selectedIndex may move by deltaDistance in normalized units. A new
     * position within one stroke width of either frame side is refused; example: stroke 18 on a
     * 720 px wide view forbids x at or below 0.025 and at or above 0.975. Dividers of the same
     * orientation with exactly the same span are then checked using a 30 px margin, and layout 27
     * adds the fixed ordering of isEdgeBlocked for horizontal dividers.
     */
    private boolean canMoveEdge(float deltaDistance, int selectedIndex) {
        CollageEdge edge = edges.get(selectedIndex);
        // In pixels; it is divided by the view size below to compare with normalized coordinates.
        final float collideMargin = 30;

        if (edge.vertical) {
            if (edge.start.x + deltaDistance <= (strokeWidth) / viewWidth
                || edge.start.x + deltaDistance >= 1 - (strokeWidth) / viewWidth) {
                return false;
            }
        } else {
            if (edge.start.y + deltaDistance <= (strokeWidth) / viewHeight
                    || edge.start.y + deltaDistance >= 1 - (strokeWidth) / viewHeight) {
                return false;
            }
        }

        for (int i = 0; edges.size() > i; i++) {
            if (i == selectedIndex) {
                //같은 것
                continue;
            }
            else if (edges.get(i).vertical != edge.vertical) {
                //수직, 수평 다를 때
                continue;
            }

            if (edge.vertical) {
                // List order stands for position along the axis here: a divider later in the list
                // blocks when the new position plus the margin reaches it, an earlier one when
                // that sum is at or below it.
                if (i > selectedIndex) {
                    if ((edge.start.x + deltaDistance + collideMargin / viewWidth)
                            >= edges.get(i).start.x
                            && edge.start.y == edges.get(i).start.y
                            && edge.end.y == edges.get(i).end.y) {
                        return false;
                    }
                }
                else if (i < selectedIndex){
                    if ((edge.start.x + deltaDistance + collideMargin / viewWidth)
                            <= edges.get(i).start.x
                            && edge.start.y == edges.get(i).start.y
                            && edge.end.y == edges.get(i).end.y) {
                        return false;
                    }
                }
            }
            else {
                if (i > selectedIndex) {
                    if ((edge.start.y + deltaDistance + collideMargin / viewHeight)
                            >= edges.get(i).start.y
                            && edge.start.x == edges.get(i).start.x
                            && edge.end.x == edges.get(i).end.x) {
                        return false;
                    }
                }
                else if (i < selectedIndex){
                    if ((edge.start.y + deltaDistance + collideMargin / viewHeight)
                            <= edges.get(i).start.y
                            && edge.start.x == edges.get(i).start.x
                            && edge.end.x == edges.get(i).end.x) {
                        return false;
                    }
                }

                // Runs inside the loop, so layout 27's extra check happens only while another
                // horizontal divider is being compared.
                if (collageType == 27 && isEdgeBlocked(deltaDistance, selectedIndex)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Ordering rule for layout 27's horizontal dividers 0, 2 and 3: divider 0 must stay below 2
     * and above 3, divider 2 above 0, and divider 3 below 0, each with the 30 px margin added to
     * the moving divider's new y. Any other index is never blocked here.
     */
    private boolean isEdgeBlocked(float deltaDistance, int selectedIndex) {
        CollageEdge selectedEdge = edges.get(selectedIndex);
        final float collideMargin = 30;

        if (selectedIndex == 0) {
            if (selectedEdge.start.y + deltaDistance + collideMargin / viewHeight <= edges.get(2).start.y) {
                return true;
            }
            if (selectedEdge.start.y + deltaDistance + collideMargin / viewHeight >= edges.get(3).start.y) {
                return true;
            }
        }
        else if (selectedIndex == 2) {
            if (selectedEdge.start.y + deltaDistance + collideMargin / viewHeight >= edges.get(0).start.y) {
                return true;
            }
        }
        else if (selectedIndex == 3) {
            if (selectedEdge.start.y + deltaDistance + collideMargin / viewHeight <= edges.get(0).start.y) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets defaults and resources shared by all modes; the stroke starts at 6 dp in pixels until
     * setStrokeWidth or preview mode changes it.
     */
    private void init(Context context) {
        this.mContext = context;
        borderColor = 0xFFFFFFFF;
        // The popup layout is inflated and measured once here, for the lifetime of the view.
        contextMenu = new CollageContextMenu(this);
        addButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_collage_add);
        strokeWidth = DisplayUtils.dpToPx(context, 6);
        getLocationInWindow(windowOffset);
        // A software layer gives the view its own offscreen bitmap, so the XOR and DST_OVER
        // transfer modes in onDraw combine only with pixels this view drew.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Arms the long-press timer; if nothing cancels it within 600 ms, LongPressRunnable may switch
     * to SWAP. touchStart keeps the passed object, which is lastTouch itself.
     */
    private void startLongPress(PointF pressPoint) {
        swapReady = false;
        touchStart = pressPoint;
        handler.postDelayed(longPressRunnable, 600);
    }

    /**
     * Outlines the view with a thin dashed line, drawn instead of the solid frame when the stroke
     * width is zero.
     */
    private void drawDashedFrame(Canvas canvas) {
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#333333"));
        rectPaint.setPathEffect(new DashPathEffect(new float[]{15f, 5f}, 1));
        rectPaint.setStrokeWidth(4);
        rectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(0, 0, viewWidth, 0, rectPaint);
        canvas.drawLine(0, 0, 0, viewHeight, rectPaint);
        canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, rectPaint);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, rectPaint);
    }

    /**
     * Zero-stroke counterpart of drawEdges: dividers become thin dashed lines, and in edit mode,
     * while no divider is being dragged, each cell path is outlined with a dashed line. With one
     * cell the method draws nothing.
     */
    private void drawEdgeGuides(Canvas canvas) {
        if (cells.size() == 1) {
            return;
        }

        Paint edgePaint = new Paint();
        edgePaint.setPathEffect(new DashPathEffect(new float[]{15f, 5f}, 1));
        edgePaint.setColor(Color.parseColor("#333333"));
        edgePaint.setStrokeWidth(2);
        edgePaint.setStyle(Paint.Style.STROKE);

        for (CollageEdge edge : edges) {
            float[] lineArray = edge.toLineArray();
            canvas.drawLines(lineArray, edgePaint);
        }

        if (editMode && !resizeActive && !exporting) {
            Paint selectPaint = new Paint();

            for (CollageCell cell : cells) {
                if (mode == TouchMode.SWAP) {
                    if (selectedIndex == cell.getIndex()) {
                    }
                }
                Path path = cell.buildPath(viewWidth, viewHeight,
                        strokeWidth / 2, roundRadius);

                selectPaint.setColor(Color.parseColor("#00b994"));
                selectPaint.setPathEffect(new DashPathEffect(new float[]{15f, 5f}, 1));
                selectPaint.setStrokeWidth(3);
                selectPaint.setStyle(Paint.Style.STROKE);

                canvas.drawPath(path, selectPaint);
            }
        }
    }

    /**
     * Draws each divider as a solid line in the border colour as thick as the stroke, then the
     * dashed cell outlines in edit mode while no divider is being dragged. With one cell only the
     * stroke width is updated and nothing is drawn.
     */
    private void drawEdges(Canvas canvas) {
        cellPaint.setStrokeWidth(strokeWidth);

        if (cells.size() == 1) {
            return;
        }

        cellPaint.setColor(borderColor);

        for (CollageEdge edge : edges) {
            float[] lineArray = edge.toLineArray();
            canvas.drawLines(lineArray, cellPaint);
        }

        if (editMode && !resizeActive && !exporting) {
            Paint selectPaint = new Paint();

            for (CollageCell cell : cells) {
                if (mode == TouchMode.SWAP) {
                    if (selectedIndex == cell.getIndex()) {
                    }
                }
                Path path = cell.buildPath(viewWidth, viewHeight,
                        strokeWidth / 2, roundRadius);

                selectPaint.setColor(Color.parseColor("#00b994"));
                selectPaint.setPathEffect(new DashPathEffect(new float[]{15f, 5f}, 1));
                selectPaint.setStrokeWidth(3);
                selectPaint.setStyle(Paint.Style.STROKE);

                canvas.drawPath(path, selectPaint);
            }
        }
    }

    /**
     * A stroke is centred on its line and these lines run along the view's edges, so half of the
     * doubled width falls outside the view and the visible frame is strokeWidth thick, the same as
     * a divider.
     */
    private void drawFrameBorder(Canvas canvas) {
        Paint rectPaint = new Paint();
        rectPaint.setStrokeWidth(strokeWidth * 2);
        rectPaint.setColor(borderColor);
        rectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(0, 0, viewWidth, 0, rectPaint);
        canvas.drawLine(0, 0, 0, viewHeight, rectPaint);
        canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, rectPaint);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, rectPaint);
    }

    /**
     * Rebuilds handle positions from edgeCoords on every edit-mode frame and draws them, so
     * findTouchedCell hit-tests against the places where the handles were last drawn. Any open
     * popup is dismissed each time this runs.
     */
    private void drawHandles(Canvas canvas) {
        if (contextMenu.isShowing()) {
            contextMenu.dismiss();
        }

        handlePoints.clear();
        handleMatrices.clear();

        for (float[] coord : edgeCoords) {
            Matrix m = new Matrix();

            // A negative c[2] marks a vertical divider, which uses the rotated handle bitmap and
            // the negated value as its x.
            if (coord[2] < 0) {
                handlePoints.add(new PointF(-coord[2] * viewWidth, coord[3] * viewHeight));
                handleFlags.add(false);
            }
            else {
                handlePoints.add(new PointF(coord[2] * viewWidth, coord[3] * viewHeight));
                handleFlags.add(true);
            }

            // Centres the handle on its point using half of the unrotated bitmap's width and
            // height.
            m.postTranslate(Math.abs(coord[2]) * viewWidth - handleBitmap.getWidth() / 2, coord[3] * viewHeight - handleBitmap.getHeight() / 2);
            handleMatrices.add(m);
        }

        for (int i = 0; i < handlePoints.size(); i++) {
            canvas.drawBitmap(handleFlags.get(i) ? handleBitmap : handleBitmapRotated, handleMatrices.get(i), cellPaint);
        }
    }

    /**
     * Hit test whose meaning depends on mode: in RESIZE it returns the index of a handle whose
     * square, one handle height on each side and centred on the handle, contains the touch;
     * otherwise it returns the cell whose normalized rectangle strictly contains it. When several
     * match, the last wins, and a touch on a boundary or outside every target gives -1. Before
     * layoutCells has loaded the handle bitmap it always returns -1.
     */
    private int findTouchedCell(float x, float y) {
        int selected = -1;

        if (handleBitmap == null) {
            return -1;
        }

        int hh = handleBitmap.getHeight() / 2;
        if (mode == TouchMode.RESIZE) {
            for (int i = 0; i < handlePoints.size(); i++) {
                if (Math.abs(handlePoints.get(i).x - x) < hh
                        && Math.abs(handlePoints.get(i).y - y) < hh) {
                    selected = i;
                }
            }
        } else {
            // Converts to the normalized space in which cell corners are stored.
            float xx = x / viewWidth;
            float yy = y / viewHeight;

            for (CollageCell cell : cells) {
                if (xx > cell.getStartPoint().x && xx < cell.getEndPoint().x
                        && yy > cell.getStartPoint().y && yy < cell.getEndPoint().y) {
                    selected = cell.getIndex();
                }
            }
        }

        return selected;
    }

    /**
     * Builds the layout from scratch for the current collageType and view size: divider
     * coordinates, edges, cell paths, one matrix per cell, and the handle bitmaps. Outside preview
     * an image is scaled to cover its cell plus two strokes per side and that scale is saved as
     * the zoom minimum; in preview the scale covers only the padded cell. Images are centred by
     * half their overflow, and an empty cell's matrix centres the add button. Every matrix is
     * replaced, so any earlier pan and zoom is lost.
     */
    private void layoutCells() {
        edgeCoords = CollageLayoutFactory.getCollageDividers(collageType);
        edges = new ArrayList<CollageEdge>();
        edges = buildEdges();
        maxScales = new float[cells.size()];
        cellMatrices.clear();
        cellPaths.clear();

        // Only an absent or empty Uri list is filled with one null per cell; a list from
        // setImageSource is kept as it is.
        if (imageUris == null || imageUris.size() == 0) {
            imageUris = new ArrayList<Uri>();
            thumbnails = new ArrayList<Bitmap>();

            for (int i = 0; i < cells.size(); i++) {
                imageUris.add(i, null);
                if (previewMode) {
                    thumbnails.add(i, null);
                }
            }
        }

        for (CollageCell cell : cells) {
            cellPaths.add(cell.buildPath(
                    viewWidth, viewHeight, strokeWidth / 2, roundRadius));
            float scale = 1;

            if (!previewMode && !thumbnailChanged) {
                thumbnails.add(null);
            }

            // The 4 * strokeWidth makes the image extend beyond the padded cell by two strokes per
            // side before clipping. Example: a padded 300x200 cell, stroke 10 and a 600x600 bitmap
            // give max(240/600, 340/600), about 0.567.
            if (!previewMode && thumbnails.size() > 0) {
                Bitmap bitmap = thumbnails.get(cell.getIndex());
                scale = bitmap != null ? Math.max((cell.getPaddedHeight() + strokeWidth * 4) / bitmap.getHeight(),
                        (cell.getPaddedWidth() + strokeWidth * 4) / bitmap.getWidth()) : 1;
                maxScales[cell.getIndex()] = scale;
            }

            Matrix m = new Matrix();
            float dx = 0;
            float dy = 0;

            if (previewMode) {
                // Preview touches only cells that have a Uri and an entry in thumbnails; the scale
                // covers just the padded cell, with no stroke margin.
                if (imageUris.get(cell.getIndex()) != null && cell.getIndex() < thumbnails.size()) {
                    if (thumbnails.get(cell.getIndex()) != null) {
                        scale = Math.max((float) cell.getPaddedHeight() / thumbnails.get(cell.getIndex()).getHeight(),
                                (float) cell.getPaddedWidth() / thumbnails.get(cell.getIndex()).getWidth());
                        dx = (thumbnails.get(cell.getIndex()).getWidth() * scale <= cell.getPaddedWidth()) ? 0 :
                                (thumbnails.get(cell.getIndex()).getWidth() * scale - cell.getPaddedWidth()) / 2f;

                        dy = (thumbnails.get(cell.getIndex()).getHeight() * scale <= cell.getPaddedHeight()) ? 0 :
                                (thumbnails.get(cell.getIndex()).getHeight() * scale - cell.getPaddedHeight()) / 2f;
                    }

                    m.postScale(scale, scale);
                    m.postTranslate(cell.getStartPoint().x * viewWidth - dx, cell.getStartPoint().y * viewHeight - dy);
                }
            }
            else if (thumbnails.size() > 0) {
                if (thumbnails.get(cell.getIndex()) != null) {
                    m.postScale(scale, scale);
                    dx = (thumbnails.get(cell.getIndex()).getWidth() * scale <= cell.getPaddedWidth()) ? 0 :
                            (thumbnails.get(cell.getIndex()).getWidth() * scale - cell.getPaddedWidth()) / 2f;
                    dy = (thumbnails.get(cell.getIndex()).getHeight() * scale <= cell.getPaddedHeight()) ? 0 :
                            (thumbnails.get(cell.getIndex()).getHeight() * scale - cell.getPaddedHeight()) / 2f;
                    m.postTranslate(cell.getStartPoint().x * viewWidth - dx, cell.getStartPoint().y * viewHeight - dy);
                }
            }

            // Empty cells centre the add button and shift it a quarter stroke by orientation code:
            // 1 toward larger coordinates, 2 toward smaller ones.
            if (cell.getIndex() < thumbnails.size()) {
                if (thumbnails.get(cell.getIndex()) == null) {
                    dx = -cell.getPaddedWidth() / 2 + addButtonBitmap.getWidth() / 2;
                    dy = -cell.getPaddedHeight() / 2 + addButtonBitmap.getHeight() / 2;
                    float offsetX = 0;
                    float offsetY = 0;

                    switch (cell.getOrientation()[0]) {
                        case 2:
                            offsetX = -strokeWidth / 4;
                            break;
                        case 1:
                            offsetX = strokeWidth / 4;
                            break;
                    }

                    switch (cell.getOrientation()[1]) {
                        case 2:
                            offsetY = -strokeWidth / 4;
                            break;
                        case 1:
                            offsetY = strokeWidth / 4;
                            break;
                    }

                    m.postTranslate(cell.getStartPoint().x * viewWidth - dx + offsetX,
                            cell.getStartPoint().y * viewHeight - dy + offsetY);

                }
            }

            Logger.log(dx + " ");
            cellMatrices.add(m);
        }

        // The handle bitmaps are decoded again on every layout, which in preview means every
        // frame; findTouchedCell and drawHandles need them.
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_collage_control);
        Logger.logFormat("handle size = %d", handleBitmap.getWidth());
        Matrix m = new Matrix();
        m.postRotate(90);
        // Rotated copy for vertical dividers, created with filtering turned on.
        handleBitmapRotated = Bitmap.createBitmap(handleBitmap, 0, 0, handleBitmap.getWidth(), handleBitmap.getHeight(), m, true);
        laidOut = true;
    }

    /**
     * Drops a pending long press; it has no effect when none is queued.
     */
    public void cancelLongPress() {
        handler.removeCallbacks(longPressRunnable);
    }

    /**
     * Recomputes every cell path into a new list after corners, stroke or radius change.
     * add(index, ...) needs the cells in index order starting at zero, because an insert position
     * may not exceed the current size.
     */
    private void rebuildCellPaths() {
        cellPaths = new ArrayList<Path>();

        for (CollageCell cell : cells) {
            cellPaths.add(cell.getIndex(), cell.buildPath(
                    viewWidth, viewHeight, strokeWidth / 2, roundRadius));
        }
    }

    /**
     * Refits every cell that has an image after a divider move. If the image has become smaller
     * than the padded cell less one stroke on either axis, its scale resets to the cover scale
     * with two strokes per side while the translation is kept; then each side is pulled in as in
     * clampImageToCell, except that the right and bottom checks allow a gap of one stroke.
     * Example: with stroke 10, an image ending 8 px short of the cell's right side stays, and one
     * ending 12 px short moves right by 12.
     */
    private void clampImages() {
        Bitmap bitmap;

        for (int i = 0; i < cells.size(); i++) {
            CollageCell cell = cells.get(i);
            bitmap = thumbnails.get(i);
            if (bitmap == null) {
                continue;
            }

            float[] mv = new float[9];
            cellMatrices.get(i).getValues(mv);
            float offsetX = cell.getStartPoint().x * viewWidth;
            float offsetY = cell.getStartPoint().y * viewHeight;
            float dx = mv[2];
            float dy = mv[5];
            float sx = mv[0];
            float sy = mv[4];

            float scale = Math.max((cell.getPaddedHeight() + strokeWidth * 4) / bitmap.getHeight(),
                    (cell.getPaddedWidth() + strokeWidth * 4) / bitmap.getWidth());

            if (bitmap.getWidth() * mv[0] < cell.getPaddedWidth() - strokeWidth ||
                    bitmap.getHeight() * mv[4] < cell.getPaddedHeight() - strokeWidth){
                // Only the scale entries change, so the side checks below use the old translation
                // together with the new scale.
                mv[0] = scale;
                mv[4] = scale;
            }
            cellMatrices.get(i).setValues(mv);

            if (mv[2] > cell.getStartPoint().x * viewWidth) {
                //left
                cellMatrices.get(i).postTranslate((cell.getStartPoint().x * viewWidth) - mv[2], 0);
            }

            if (mv[5] > cell.getStartPoint().y * viewHeight) {
                //up
                cellMatrices.get(i).postTranslate(0, (cell.getStartPoint().y * viewHeight) - mv[5]);
            }

            if ((mv[2] + bitmap.getWidth() * mv[0]) - (cell.getStartPoint().x * viewWidth) - cell.getPaddedWidth() + strokeWidth < 0) {
                //right
                cellMatrices.get(i).postTranslate((cell.getPaddedWidth() + cell.getStartPoint().x * viewWidth) - mv[2] - (bitmap.getWidth() * mv[0]), 0);
            }

            if ((mv[5] + bitmap.getHeight() * mv[4]) - (cell.getStartPoint().y * viewHeight) - cell.getPaddedHeight() + strokeWidth < 0) {
                //bottom
                cellMatrices.get(i).postTranslate(0, (cell.getStartPoint().y * viewHeight + cell.getPaddedHeight()) - mv[5] - (bitmap.getHeight() * mv[4]));
            }
        }
    }

    /**
     * Converts edgeCoords into CollageEdge objects in the same order, so a handle index is also an
     * edge index.
     */
    private ArrayList<CollageEdge> buildEdges() {
        ArrayList<CollageEdge> edges = new ArrayList<CollageEdge>();

        for (float[] c : edgeCoords) {
            CollageEdge edge;

            if (c[2] < 0) {
                // Example: {0.2, 0.8, -0.5, 0.5} becomes a vertical edge at x 0.5 from y 0.2 to y
                // 0.8.
                edge = new CollageEdge(-c[2], c[0], -c[2], c[1]);
            } else {
                edge = new CollageEdge(c[0], c[3], c[1], c[3]);
            }
            edges.add(edge);
        }

        return edges;
    }

    /**
     * Starts an asynchronous export: the longer view side maps to exportSize and the other side
     * keeps the aspect ratio, and the listener receives the bitmap later on the main thread.
     * Example: a 720x960 view gives 2880x3840 at full resolution and 1440x1920 otherwise. The
     * touch state is reset to NONE first.
     */
    public void exportImage(OnRenderListener listener, boolean isFullRes) {
        mode = TouchMode.NONE;

        exportSize = isFullRes ? 3840 : 1920;
        float width = 0;
        float height = 0;

        // Ties take the height branch, so a square view gets exportSize on both sides.
        if (viewHeight >= viewWidth) {
            height = exportSize;
            width = viewWidth * height / viewHeight;
        }
        else {
            width = exportSize;
            height = viewHeight * width / viewWidth;
        }

        exportWidth = (int)width;
        exportHeight = (int)height;

        RenderTask task = new RenderTask(listener);
        task.execute();
    }

    /**
     * Applies a new view size without reloading the layout: handle points and matrices, cell paths
     * and one matrix per cell are rebuilt, then a redraw is requested. Images cover the padded
     * cell without the stroke margin of layoutCells and are centred; empty cells centre the add
     * button without the orientation offset. It needs handleBitmap from an earlier layoutCells and
     * a thumbnails entry for every cell, and it discards any pan and zoom.
     */
    public void resizeLayout(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        cellPaths.clear();
        cellMatrices.clear();
        handlePoints.clear();
        handleMatrices.clear();

        for (float[] c : edgeCoords) {
            // Math.abs undoes the negated x of vertical dividers.
            handlePoints.add(new PointF(Math.abs(c[2] * viewWidth), c[3] * viewHeight));
        }

        for (PointF p : handlePoints) {
            Matrix m = new Matrix();
            m.postTranslate(p.x - handleBitmap.getWidth() / 2, p.y - handleBitmap.getHeight() / 2);
            handleMatrices.add(m);
        }

        for (CollageCell cell : cells) {
            cellPaths.add(cell.buildPath(
                    viewWidth, viewHeight, strokeWidth / 2, roundRadius));

            float scale = 0;
            if (thumbnails.get(cell.getIndex()) != null) {
                Bitmap bitmap = thumbnails.get(cell.getIndex());
                scale = Math.max((float) cell.getPaddedHeight() / bitmap.getHeight(),
                        (float) cell.getPaddedWidth() / bitmap.getWidth());
            }

            Matrix m = new Matrix();
            float dx = 0;
            float dy = 0;

            if (thumbnails.get(cell.getIndex()) != null) {
                m.postScale(scale, scale);
                dx = (thumbnails.get(cell.getIndex()).getWidth() * scale <= cell.getPaddedWidth()) ? 0 :
                        (thumbnails.get(cell.getIndex()).getWidth() * scale - cell.getPaddedWidth()) / 2f;
                dy = (thumbnails.get(cell.getIndex()).getHeight() * scale <= cell.getPaddedHeight()) ? 0 :
                        (thumbnails.get(cell.getIndex()).getHeight() * scale - cell.getPaddedHeight()) / 2f;
            }

            if (thumbnails.get(cell.getIndex()) == null) {
                dx = -cell.getPaddedWidth() / 2 + addButtonBitmap.getWidth() / 2;
                dy = -cell.getPaddedHeight() / 2 + addButtonBitmap.getHeight() / 2;
            }

            int directionX = cell.getStartPoint().x > 0 ? 1 : cell.getStartPoint().x == 0 ? 0 : -1;
            float dirX = directionX == -1 ? -strokeWidth / 4 : strokeWidth / 4;
            int directionY = cell.getStartPoint().y > 0 ? 1 : cell.getStartPoint().y == 0 ? 0 : -1;
            float dirY = directionY == -1 ? -strokeWidth / 4 : strokeWidth / 4;

            m.postTranslate(cell.getStartPoint().x * viewWidth - dx,
                    cell.getStartPoint().y * viewHeight - dy);
            Logger.log("" + dx);
            cellMatrices.add(m);
        }

        invalidate();
    }

    /**
     * Loads the file at sourceUri's path into the selected cell, replacing its Uri, bitmap and
     * matrix at the same index. Only the bounds are read first: an image larger than the view on
     * either axis is decoded at a quarter size, and that factor is stored for export. Example: a
     * 4000x3000 file in a 720x960 view decodes at about 1000x750. selectedIndex must point at a
     * cell, as it does after the tap that opened the menu.
     */
    public void replaceImage(Uri sourceUri) {
        CollageCell cell = cells.get(selectedIndex);

        String path = sourceUri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;

        if (options.outWidth > viewWidth || options.outHeight > viewHeight) {
            inSampleSize = 4;
        }
        samplingArray[selectedIndex] = inSampleSize;

        Bitmap bitmap = ImageUtil.decodeBitmapWithExif(
                path, inSampleSize);

        // When decoding fails the cell keeps its previous image, Uri and matrix.
        if (bitmap == null) {
            return;
        }

        // Removing and then inserting at the same index keeps the parallel lists aligned.
        imageUris.remove(selectedIndex);
        imageUris.add(selectedIndex, sourceUri);
        thumbnails.remove(selectedIndex);
        cellMatrices.remove(selectedIndex);
        thumbnails.add(selectedIndex, bitmap);
        // This cover scale adds one stroke per side, less than the two used by layoutCells, and it
        // also becomes the cell's zoom minimum.
        float scale = Math.max((cell.getPaddedHeight() + strokeWidth * 2) / bitmap.getHeight(),
                (cell.getPaddedWidth() + strokeWidth * 2) / bitmap.getWidth());
        Matrix m = new Matrix();
        float dx = 0;
        float dy = 0;

        if (thumbnails.get(cell.getIndex()) != null) {
            m.postScale(scale, scale);
            dx = (thumbnails.get(cell.getIndex()).getWidth() * scale <= cell.getPaddedWidth()) ? 0 :
                    (thumbnails.get(cell.getIndex()).getWidth() * scale - cell.getPaddedWidth()) / 2f;
            dy = (thumbnails.get(cell.getIndex()).getHeight() * scale <= cell.getPaddedHeight()) ? 0 :
                    (thumbnails.get(cell.getIndex()).getHeight() * scale - cell.getPaddedHeight()) / 2f;
        }

        // Cells touching the frame's left or top side are shifted a full stroke, inner ones half a
        // stroke. Example: stroke 12 moves a left-column image 12 px right and an inner one 6 px.
        float strokeX = cell.getStartPoint().x == 0 ? strokeWidth : strokeWidth / 2;
        float strokeY = cell.getStartPoint().y == 0 ? strokeWidth : strokeWidth / 2;

        m.postTranslate(cell.getStartPoint().x * viewWidth - dx + strokeX,
                cell.getStartPoint().y * viewHeight - dy + strokeY);

        cellMatrices.add(selectedIndex, m);
        maxScales[cell.getIndex()] = scale;
        invalidate();
    }

    /**
     * Each frame: an optional relayout, then per cell the XOR pass clears the cell's shape and the
     * bitmap and a fill are drawn behind it with DST_OVER, then frame, dividers, swap preview and
     * handles on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Preview and resizing take the measured size on every frame; otherwise the size chosen in
        // onSizeChanged or resizeLayout stays.
        if (previewMode || resizing) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
        }

        if (previewMode) {
            // Preview always uses a 10 px stroke, whatever setStrokeWidth chose.
            strokeWidth = 10;
        }

        cellPaint.setColor(previewMode ? Color.parseColor("#c0c1c5")
                : borderColor);

        // layoutCells replaces every matrix, so in preview any pan is rebuilt on each frame.
        if (needsLayout || previewMode || thumbnailChanged) {
            layoutCells();
        }

        needsLayout = false;
        thumbnailChanged = false;

        Paint cellFrame = new Paint();
        cellFrame.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        cellFrame.setStrokeJoin(Paint.Join.ROUND);
        cellFrame.setPathEffect(new CornerPathEffect(roundRadius));
        cellFrame.setColor(borderColor);
        cellFrame.setAntiAlias(true);

        // The whole view starts in the border colour, and cells are cut out of it below.
        canvas.drawColor(borderColor);

        for (int i = 0; i < thumbnails.size(); i++) {
            if (exporting) {
                break;
            }

            // XOR of an opaque path over the opaque background gives zero alpha, which clears the
            // cell's shape to transparent.
            canvas.drawPath(cellPaths.get(i), cellFrame);
            // DST_OVER paints only where the destination is not yet opaque, so the bitmap shows
            // inside the cleared cell and the border around it stays.
            cellPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

            if (thumbnails.get(i) != null) {
                cellPaint.setColor(borderColor);

                // During a swap the lifted cell shows its shrunk crop, and the cell under the
                // finger is drawn at alpha 100 of 255.
                if (mode == TouchMode.SWAP && selectedIndex == i && !exporting) {
                    //선택된 셀
                    canvas.drawBitmap(swapPreview, swapMatrix, cellPaint);
                }
                else if (mode == TouchMode.SWAP && i == swapTarget) {
                    //교체할 셀
                    cellPaint.setAlpha(100);
                    canvas.drawBitmap(thumbnails.get(i), cellMatrices.get(i), cellPaint);
                    cellPaint.setAlpha(255);
                }
                else {
                    canvas.drawBitmap(thumbnails.get(i), cellMatrices.get(i), cellPaint);
                }
            }
            else {
                cellPaint.setColor(Color.parseColor("#000000"));

                // The add button is hidden in edit mode and during preview and export.
                if (!exporting && !previewMode && !editMode) {
                    canvas.drawBitmap(addButtonBitmap, cellMatrices.get(i), cellPaint);
                }
            }

            if (!previewMode) {
                cellPaint.setColor(0xFF000000);
            }

            // This fill also goes behind with DST_OVER; outside preview it is black, so any part
            // of the cell the image does not reach appears black.
            canvas.drawPath(cellPaths.get(i), cellPaint);

            if (!previewMode) {
                cellPaint.setColor(borderColor);
            }

            // The transfer mode is reset so the frame and dividers drawn after the loop paint
            // normally.
            cellPaint.setXfermode(null);

            if (i == thumbnails.size()) {
                canvas.drawPath(cellPaths.get(0), cellFrame);
                cellPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                canvas.drawBitmap(thumbnails.get(0), cellMatrices.get(0), cellPaint);
                canvas.drawPath(cellPaths.get(0), cellPaint);
                cellPaint.setXfermode(null);
            }
        }

        // A non-zero stroke gets the solid frame and dividers; a zero stroke gets dashed guides
        // instead, so the layout stays visible.
        if (strokeWidth != 0 && !exporting) {
            drawFrameBorder(canvas);
            drawEdges(canvas);
        } else if (strokeWidth == 0 && !exporting) {
            drawEdgeGuides(canvas);
            drawDashedFrame(canvas);
        }

        // Drawn again after the frame with no transfer mode, so the dragged crop appears above the
        // borders and other cells rather than behind them.
        if (mode == TouchMode.SWAP && thumbnails.get(selectedIndex) != null && !exporting) {
            canvas.drawBitmap(swapPreview, swapMatrix, cellPaint);
        }

        // Handles are drawn last so they sit above images and dividers.
        if (editMode && !exporting) {
            drawHandles(canvas);
        }

        laidOut = true;
    }

    /**
     * Unless resizing is set, fits a 3:4 width-to-height area in the space given: the height is
     * kept when it is less than four thirds of the width, otherwise the width is kept. Example:
     * 1080x1920 becomes 1080x1440 and 1080x1200 becomes 900x1200, in integer arithmetic. The
     * result is written into the layout params and into viewWidth and viewHeight.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!resizing) {
            if (h < w * 4 / 3) {
                getLayoutParams().height = h;
                getLayoutParams().width = h * 3 / 4;
                viewHeight = h;
                viewWidth = h * 3 / 4;
            } else {
                getLayoutParams().height = w * 4 / 3;
                getLayoutParams().width = w;
                viewHeight = w * 4 / 3;
                viewWidth = w;
            }
        }
    }

    /**
     * Active only outside preview and after layout. A press selects a divider handle in RESIZE
     * mode or a cell otherwise and arms the long press; moves resize, pan, zoom or drag the swap
     * preview depending on mode; a release completes a swap, clamps a pan, or opens the menu on a
     * quick tap. Every event is consumed, and only move and release reach the redraw at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (!previewMode) {
            if (!laidOut) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Press time for the tap test at release.
                    pressTime = Calendar.getInstance().getTimeInMillis();

                    // MENU marks this gesture as the one that closed the popup; a RESIZE mode
                    // survives presses so edit mode keeps targeting handles.
                    if (contextMenu.isShowing()) {
                        mode = TouchMode.MENU;
                        contextMenu.dismiss();
                    } else if (mode != TouchMode.RESIZE) {
                        mode = TouchMode.DRAG;
                    }

                    // In RESIZE this is a divider index, not a cell index.
                    selectedIndex = findTouchedCell(event.getX(), event.getY());
                    lastTouch.set(event.getX(), event.getY());

                    if (mode != TouchMode.RESIZE && selectedIndex >= 0) {
                        dragStartMatrix.set(cellMatrices.get(selectedIndex));
                    }

                    // The long press is armed even in RESIZE; the runnable itself refuses to start
                    // a swap there.
                    startLongPress(lastTouch);
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A second finger cancels the long press and starts a pinch from the current
                    // matrix; it is ignored in SWAP, and RESIZE keeps its mode.
                    cancelLongPress();
                    if (mode == TouchMode.SWAP) {
                        return true;
                    }
                    if (mode != TouchMode.RESIZE) {
                        mode = TouchMode.ZOOM;

                        if (selectedIndex >= 0) {
                            dragStartMatrix.set(cellMatrices.get(selectedIndex));
                        }
                    }
                    float dx = Math.abs(event.getX(0) - event.getX(1));
                    float dy = Math.abs(event.getY(0) - event.getY(1));
                    double distance = dx * dx + dy * dy;
                    zoomDistance = (float) Math.sqrt(distance);
                    startZoomDistance = (float) Math.sqrt(distance);
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mode == TouchMode.RESIZE) {
                        // A touch that hit no handle leaves selectedIndex at -1, which skips the
                        // divider move below; an index past the edge list returns at once.
                        if (selectedIndex >= edges.size()) {
                            return true;
                        }

                        resizeActive = true;
                        float deltaDistance;

                        if (selectedIndex >= 0) {
                            CollageEdge edge = edges.get(selectedIndex);
                            // Cell vertices on the divider are collected before shiftEdges, while
                            // they still match its old position.
                            final ArrayList<int[]> indexAndPointIndex = findCellsOnEdge(edge);

                            if (edge.vertical) {
                                // Delta in normalized units from the last accepted position, e.g.
                                // 36 px on a 720 px view is 0.05; lastTouch advances only when the
                                // move is allowed, so motion into a blocked area keeps adding up
                                // until the divider can follow.
                                deltaDistance = 0.0f + (event.getX() - lastTouch.x) / viewWidth;

                                if (canMoveEdge(deltaDistance, selectedIndex)) {
                                    shiftEdges(edge, deltaDistance);

                                    lastTouch.x = event.getX();

                                    for (int[] index : indexAndPointIndex) {
                                        // Each vertex found on the old line is given the same
                                        // delta and the divider's orientation, so cells follow the
                                        // divider before their paths and image fits are rebuilt.
                                        cells.get(index[0]).movePoint(index[1], deltaDistance, edge.vertical);
                                    }
                                    rebuildCellPaths();
                                    clampImages();
                                }
                            } else {
                                deltaDistance = 0.0f + (event.getY() - lastTouch.y) / viewHeight;

                                if (canMoveEdge(deltaDistance, selectedIndex)) {
                                    shiftEdges(edge, deltaDistance);

                                    lastTouch.y = event.getY();

                                    for (int[] index : indexAndPointIndex) {
                                        cells.get(index[0]).movePoint(index[1], deltaDistance, edge.vertical);
                                    }
                                    rebuildCellPaths();
                                    clampImages();
                                }
                            }
                        }

                        // Empty cells re-centre their add button on the resized cell; this
                        // setTranslate drops the quarter-stroke orientation offset.
                        for (CollageCell cell : cells) {
                            float dx = 0;
                            float dy = 0;

                            if (thumbnails.get(cell.getIndex()) == null) {
                                dx = -cell.getPaddedWidth() / 2 + addButtonBitmap.getWidth() / 2;
                                dy = -cell.getPaddedHeight() / 2 + addButtonBitmap.getHeight() / 2;
                                cellMatrices.get(cell.getIndex()).setTranslate(cell.getStartPoint().x * viewWidth - dx,
                                        cell.getStartPoint().y * viewHeight - dy);
                            }
                        }
                    }
                    else if (mode == TouchMode.DRAG) {
                        // Moving more than 20 px from the press point on either axis cancels the
                        // long press, so a pan does not turn into a swap.
                        float touchDistance = 20;
                        if (Math.abs(event.getX() - touchStart.x) > touchDistance ||
                                Math.abs(event.getY() - touchStart.y) > touchDistance) {
                            cancelLongPress();
                        }

                        if (selectedIndex >= 0 && thumbnails.get(selectedIndex) != null) {
                            // The offset is measured from the press point and applied to the
                            // snapshot, not added to the current matrix.
                            cellMatrices.get(selectedIndex).set(dragStartMatrix);
                            cellMatrices.get(selectedIndex).postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                        }
                    }
                    else if (mode == TouchMode.ZOOM) {
                        // Zooming needs a cell under the first finger.
                        if (selectedIndex < 0) {
                            return true;
                        }

                        float[] mv = new float[9];
                        dragStartMatrix.getValues(mv);

                        float dx = Math.abs(event.getX(0) - event.getX(1));
                        float dy = Math.abs(event.getY(0) - event.getY(1));
                        float distance = (float) Math.sqrt(dx * dx + dy * dy);

                        zoomDistance = distance;
                        float prev = mv[0];
                        // Zoom is relative to the matrix at the second touch-down, scaled by the
                        // ratio of finger distances, and never goes below maxScales for the cell.
                        // Example: a start distance of 200, a current distance of 300 and a start
                        // scale of 0.5 give 0.75.
                        float scale = distance / startZoomDistance * mv[0];
                        scale = Math.max(scale, maxScales[selectedIndex]);

                        // A finger distance of 10 px or less leaves the matrix unchanged.
                        if (distance > 10) {
                            CollageCell cell = cells.get(selectedIndex);
                            Bitmap bitmap = thumbnails.get(selectedIndex);
                            float centerX = cell.getStartPoint().x * viewWidth + cell.getPaddedWidth() / 2;
                            float centerY = cell.getStartPoint().y * viewHeight + cell.getPaddedHeight() / 2;

                            // Zooming keeps the cell's centre fixed: tcx is the centre's distance
                            // from the image origin before scaling, and the new origin is centre -
                            // tcx * scale / prev. Example: centre 150, origin 50, prev 1 and scale
                            // 1.5 give tcx 100 and a new origin of 0.
                            float tcx = (centerX - mv[2]);
                            float tcy = (centerY - mv[5]);

                            mv[0] = scale;
                            mv[4] = scale;
                            mv[2] -= ((tcx * (scale / prev)) + mv[2]) - centerX;
                            mv[5] -= ((tcy * (scale / prev)) + mv[5]) - centerY;
                            cellMatrices.get(selectedIndex).setValues(mv);
                        }
                    }
                    else if (mode == TouchMode.SWAP) {
                        // Outside every cell swapTarget becomes -1 and the preview stays where it
                        // was.
                        swapTarget = findTouchedCell(event.getX(), event.getY());

                        if (swapTarget < 0) {
                            break;
                        }

                        swapMatrix.set(dragStartMatrix);
                        swapMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (editMode) {
                        // Releasing ends divider dragging, so the cell outlines return.
                        resizeActive = false;
                    }
                    // A release with no selection ends here without a redraw.
                    if (selectedIndex == -1) {
                        return true;
                    }
                    cancelLongPress();
                    //최초 누를 때 메뉴를 눌러서 사라졌으면 새로운 메뉴를 열지 않음.
                    if (Calendar.getInstance().getTimeInMillis() - pressTime < 200
                            && mode != TouchMode.RESIZE
                            && mode != TouchMode.MENU) {
                        // A tap on a cell, empty or not, opens the menu at the finger; any gesture
                        // shorter than 200 ms that is not resizing and did not close the menu
                        // counts.
                        contextMenu.show(event);
                    }

                    //해당 셀이 스왑 준비된 상태라면
                    if (mode == TouchMode.SWAP) {
                        // The swap completes only over a different cell; otherwise the images stay
                        // where they are and the mode resets.
                        int from = selectedIndex;
                        int to = findTouchedCell(event.getX(), event.getY());

                        if (to < 0) {
                            mode = TouchMode.NONE;
                            break;
                        } else if (from == to) {
                            mode = TouchMode.NONE;
                            break;
                        }

                        // Bitmaps and URIs are swapped together into new lists, and the sampling
                        // sizes in place, so all three stay on the same cell index.
                        Bitmap selected = thumbnails.get(from);
                        Bitmap cell = thumbnails.get(to);
                        ArrayList<Bitmap> temp = new ArrayList<Bitmap>();
                        ArrayList<Uri> tempUri = new ArrayList<Uri>();

                        for (int i = 0; i < thumbnails.size(); i++) {
                            if (i == from) {
                                temp.add(cell);
                                tempUri.add(imageUris.get(to));
                            } else if (i == to) {
                                temp.add(selected);
                                tempUri.add(imageUris.get(from));
                            } else {
                                temp.add(thumbnails.get(i));
                                tempUri.add(imageUris.get(i));
                            }
                        }

                        thumbnails.clear();
                        thumbnails = temp;

                        imageUris.clear();
                        imageUris = tempUri;
                        float sampling = samplingArray[from];
                        samplingArray[from] = samplingArray[to];
                        samplingArray[to] = sampling;

                        swapTarget = -1;
                        // Only the two exchanged cells get new fitted matrices; the others keep
                        // their pan and zoom.
                        rebuildMatrices(from, to);

                        mode = TouchMode.NONE;
                    }

                    // A pan ends by pulling the image back over its cell.
                    if (mode == TouchMode.DRAG && thumbnails.get(selectedIndex) != null) {
                        clampImageToCell(thumbnails.get(selectedIndex), cells.get(selectedIndex));
                    }

                    if (mode != TouchMode.RESIZE) {
                        mode = TouchMode.NONE;
                    }
                    swapReady = false;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting one of two fingers outside edit mode ends the zoom and clamps the
                    // image; nothing is redrawn here.
                    if (mode != TouchMode.SWAP) {
                        if (selectedIndex >= 0) {
                            if (!editMode) {
                                mode = TouchMode.NONE;
                                clampImageToCell(thumbnails.get(selectedIndex), cells.get(selectedIndex));
                            }
                        }
                    }

                    return true;
                }
                default:
                    return true;
            }
            // Redraw after moves and releases that leave the switch with break.
            invalidate();
        }
        return true;
    }

    /**
     * Changes the colour used for the background, frame, dividers and cell clearing, then redraws.
     */
    public void setBorderColor(int bColor) {
        borderColor = bColor;
        invalidate();
    }

    /**
     * Replaces the cell model and allocates a zero-filled sampling array of the same size; images
     * set later need their factors from replaceImage or setSamplingArray before an export.
     */
    public void setCollageCell(ArrayList<CollageCell> cells) {

        this.cells = cells;
        samplingArray = new float[this.cells.size()];
    }

    /**
     * Chooses the layout whose dividers layoutCells loads; it takes effect at the next layout, and
     * canMoveEdge also tests it for layout 27.
     */
    public void setCollageType(int templateId) {
        collageType = templateId;
    }

    /**
     * Preview changes size handling, stroke, colours and layout frequency, and turns touch
     * handling off.
     */
    public void setPreview(boolean isPreview) {
        previewMode = isPreview;
    }

    public void setResize(boolean resize) {
        resizing = resize;
    }

    /**
     * Paths are rebuilt at once because onDraw reuses cellPaths between layouts.
     */
    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
        rebuildCellPaths();
        invalidate();
    }

    /**
     * Needs one nonzero factor per cell, matching the inSampleSize each thumbnail was decoded
     * with.
     */
    public void setSamplingArray(float[] arr) {
        samplingArray = arr;
    }

    /**
     * Takes the width divided by 2.83 as dp and converts it to pixels; example: 17 gives about 6
     * dp. Paths are rebuilt and every empty cell's add button moves by a quarter of the change, so
     * it lands where layoutCells would place it with the new stroke; going from 16 px to 12 px
     * moves a code-1 button 1 px left. Image matrices are left unchanged.
     */
    public void setStrokeWidth(int width) {
        float before = strokeWidth;
        strokeWidth = DisplayUtils.convertDpToPixel(mContext, width / 2.83F);
        rebuildCellPaths();

        for (int i = 0; i < thumbnails.size(); i++) {
            if (thumbnails.get(i) != null) {
                continue;
            }

            CollageCell cell = cells.get(i);
            Matrix matrix = cellMatrices.get(i);

            switch (cell.getOrientation()[0]) {
                case 1:
                    matrix.postTranslate(-(before - strokeWidth) / 4, 0);
                    break;
                case 2:
                    matrix.postTranslate((before - strokeWidth) / 4, 0);
                    break;
            }

            switch (cell.getOrientation()[1]) {
                case 1:
                    matrix.postTranslate(0, -(before - strokeWidth) / 4);
                    break;
                case 2:
                    matrix.postTranslate(0, (before - strokeWidth) / 4);
                    break;
            }
        }
        invalidate();
    }

    /**
     * Renders the export off the main thread and hands the bitmap to the listener back on it. It
     * reads the view's cells, matrices, Uris and sizes while running rather than copies made by
     * exportImage.
     */
    private class RenderTask extends AsyncTask<Void, Void, Bitmap> {

        OnRenderListener listener;

        RenderTask(OnRenderListener listener) {
            this.listener = listener;
        }

        /**
         * Draws every cell into a new ARGB bitmap of the export size with the same
         * clear-then-draw-behind technique as onDraw, but decodes each image again from its Uri at
         * a size suited to exportSize and maps the on-screen matrix into export pixels. Each
         * decoded bitmap is recycled right after it is drawn, so only one is held at a time.
         */
        protected Bitmap renderBitmap(Void... params) {
            Bitmap newImage = Bitmap.createBitmap(exportWidth, exportHeight, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(newImage);
            Paint cellPaint = new Paint();

            Paint cellFrame = new Paint();
            cellFrame.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            cellFrame.setStrokeJoin(Paint.Join.ROUND);
            cellFrame.setPathEffect(new CornerPathEffect(roundRadius));
            cellFrame.setColor(borderColor);
            cellFrame.setAntiAlias(true);

            newCanvas.drawColor(borderColor);

            float width = 0;
            float height = 0;

            // Same formula as exportImage, so the sizes come out the same.
            if (viewHeight >= viewWidth) {
                height = exportSize;
                width = viewWidth * height / viewHeight;
            }
            else {
                width = exportSize;
                height = viewHeight * width / viewWidth;
            }
            exportWidth = (int)width;
            exportHeight = (int)height;

            // Loops over imageUris and indexes cells, cellMatrices and samplingArray with the same
            // index, so all of them must line up.
            for (int index = 0; index < imageUris.size(); index++) {
                Bitmap bitmap = null;
                int inSampleSize = 1;
                String path = "";
                if (imageUris.get(index) != null) {
                    path = imageUris.get(index).getEncodedPath();
                }

                try {
                    // The encoded path is decoded here, with '+' first escaped as %2B because
                    // URLDecoder would otherwise turn it into a space.
                    path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(path, options);

                    inSampleSize = 1;

                    // The sample size grows with the larger side relative to exportSize: more than
                    // twice gives 2, four times 4, eight times 8. Example: exportSize 1920 and an
                    // 8000 px wide photo give 4, since 8000 exceeds 7680 but not 15360.
                    if (options.outWidth > exportSize * 2 || options.outHeight > exportSize * 2) {
                        inSampleSize = 2;
                    }
                    if (options.outWidth > exportSize * 4 || options.outHeight > exportSize * 4) {
                        inSampleSize = 4;
                    }
                    if (options.outWidth > exportSize * 8 || options.outHeight > exportSize * 8) {
                        inSampleSize = 8;
                    }
                    bitmap = ImageUtil.decodeBitmapWithExif(
                            path, inSampleSize);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The stroke is scaled by the export-to-view width ratio so dividers keep their
                // relative thickness.
                float xStrokeWeight = strokeWidth * width / viewWidth;
                newCanvas.drawPath(cells.get(index).buildPath(exportWidth, exportHeight,
                        xStrokeWeight / 2, roundRadius), cellFrame);
                cellPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

                if (bitmap != null) {
                    cellPaint.setColor(borderColor);
                    float[] value = new float[9];
                    cellMatrices.get(index).getValues(value);

                    Matrix zoom = new Matrix();
                    // On screen one thumbnail pixel stands for samplingArray[index] original
                    // pixels, while the export bitmap uses inSampleSize, so the scale is rescaled
                    // by their ratio and then by the export-to-view ratio. Example: view scale
                    // 0.3, on-screen sampling 4, export sample 2 and a 1920/720 ratio give 0.3 / 4
                    // * 2 * 2.667 = 0.4.
                    float scale = value[0] / samplingArray[index];
                    scale *= inSampleSize;
                    scale = scale * width / viewWidth;
                    zoom.postScale(scale, scale);
                    // Both translations use the width ratio; the export keeps the view's aspect,
                    // so the height ratio matches up to rounding.
                    zoom.postTranslate(value[2] * width / viewWidth, value[5] * width / viewWidth);
                    newCanvas.drawBitmap(bitmap, zoom, cellPaint);
                    bitmap.recycle();

                }

                // The cell gets a black fill behind the image, as on screen, and the transfer mode
                // is reset before the next cell.
                cellPaint.setColor(0xFF000000);
                xStrokeWeight = strokeWidth * width / viewWidth;
                newCanvas.drawPath(cells.get(index).buildPath(exportWidth, exportHeight, xStrokeWeight / 2, roundRadius), cellPaint);
                cellPaint.setColor(borderColor);
                cellPaint.setXfermode(null);

            }

            return newImage;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return renderBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverResult(bitmap);
        }

        protected void deliverResult(Bitmap result) {
            super.onPostExecute(result);
            listener.onRendered(result);
        }
    }

    /**
     * DRAG pans, ZOOM pinches, RESIZE moves dividers in edit mode, MENU marks a press that closed
     * the popup, and SWAP drags an image onto another cell.
     */
    private enum TouchMode {

        NONE, DRAG, ZOOM, RESIZE, MENU, SWAP
    }

    /**
     * Fires 600 ms after a press unless cancelled, and enters SWAP only when a cell with an image
     * is selected outside RESIZE. It builds swapMatrix from the cell's matrix at 90% scale, placed
     * 5% of the padded size inside the cell's top-left, makes that the new drag snapshot, and
     * crops the part of the bitmap visible in the cell into swapPreview.
     */
    private class LongPressRunnable implements Runnable {

        @Override
        public void run() {
            if (mode != TouchMode.RESIZE && selectedIndex >= 0 && thumbnails.get(selectedIndex) != null) {
                swapTarget = selectedIndex;
                swapReady = true;
                mode = TouchMode.SWAP;
                CollageCell cell = cells.get(selectedIndex);
                swapMatrix = new Matrix();
                float[] mv = new float[9];
                cellMatrices.get(selectedIndex).getValues(mv);
                mv[0] *= .9f;
                mv[2] = cell.getStartPoint().x * viewWidth + (float)(cell.getPaddedWidth() * 0.05);
                mv[4] *= .9f;
                mv[5] = cell.getStartPoint().y * viewHeight + (float)(cell.getPaddedHeight() * 0.05);
                swapMatrix.setValues(mv);
                dragStartMatrix.set(swapMatrix);

                if (selectedIndex >= 0 && swapReady && thumbnails.get(selectedIndex) != null) {
                    float[] matrixValue = new float[9];
                    CollageCell activeCell = cells.get(selectedIndex);
                    cellMatrices.get(selectedIndex).getValues(matrixValue);

                    // Inverts the matrix at the cell's top-left: (cellStart - translation) / scale
                    // is the bitmap pixel shown there, clamped at 0. The size is the padded cell
                    // divided by scale, trimmed by 1% and limited to the bitmap bounds. Example:
                    // scale 0.5, translation -100, cell start 0 and padded width 300 give x 200
                    // and width 594.
                    int swapX = (int) ((-matrixValue[2] + activeCell.getStartPoint().x * viewWidth) / matrixValue[0]);
                    swapX = Math.max(0, swapX);
                    int swapY = (int) ((-matrixValue[5] + activeCell.getStartPoint().y * viewHeight) / matrixValue[4]);
                    swapY = Math.max(0, swapY);
                    int swapWidth = (int) (activeCell.getPaddedWidth() / matrixValue[0] * 0.99);
                    swapWidth = Math.min(swapWidth, thumbnails.get(selectedIndex).getWidth() - swapX);
                    int swapHeight = (int) (activeCell.getPaddedHeight() / matrixValue[4] * 0.99);
                    swapHeight = Math.min(swapHeight, thumbnails.get(selectedIndex).getHeight() - swapY);
                    swapPreview = Bitmap.createBitmap(thumbnails.get(selectedIndex), swapX, swapY, swapWidth, swapHeight);
                }

                invalidate();
            }
        }
    }

    /**
     * A divider in normalized coordinates; the constructor orders the ends so start holds the
     * smaller x and y, and a divider is vertical when both ends share x.
     */
    public class CollageEdge {

        PointF start;

        PointF end;

        boolean vertical;

        public CollageEdge(float startX, float startY, float endX, float endY) {
            start = new PointF(Math.min(startX, endX), Math.min(startY, endY));
            end = new PointF(Math.max(startX, endX), Math.max(startY, endY));
            vertical = start.x == end.x;
        }

        /**
         * Converts to view pixels in the x0, y0, x1, y1 order that Canvas.drawLines takes for one
         * segment.
         */
        public float[] toLineArray() {
            return new float[]{start.x * viewWidth, start.y * viewHeight, end.x * viewWidth, end.y * viewHeight};
        }
    }

    /**
     * Popup of cell actions anchored to this view: camera and replace start activities for a
     * result with request codes 1 and 2, while rotate and mirror change the selected bitmap
     * directly. Every action works on selectedIndex as set by the touch that opened the menu.
     */
    class CollageContextMenu implements OnClickListener {

        View anchor;

        PopupWindow popupWindow;

        TextView cameraItem;

        TextView replaceItem;

        TextView rotationItem;

        TextView mirrorItem;

        ImageView arrowUp;

        ImageView arrowDown;

        View emptyItem1;

        View emptyItem2;

        View menuView;

        int menuWidth;

        int menuHeight;

        CollageContextMenu(View anchor) {
            this.anchor = anchor;

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            menuView = inflater.inflate(R.layout.layout_collage_context_menu, null);
            // Measured once with unspecified specs to get the menu's natural size for positioning.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            menuWidth = menuView.getMeasuredWidth();
            menuHeight = menuView.getMeasuredHeight();

            cameraItem = (TextView) menuView.findViewById(R.id.collage_popup_camera);
            replaceItem = (TextView) menuView.findViewById(R.id.collage_popup_replace);
            rotationItem = (TextView) menuView.findViewById(R.id.collage_popup_rotation);
            mirrorItem = (TextView) menuView.findViewById(R.id.collage_popup_mirror);
            arrowUp = (ImageView) menuView.findViewById(R.id.collage_context_arrow_up);
            arrowDown = (ImageView) menuView.findViewById(R.id.collage_context_arrow_down);
            emptyItem1 = menuView.findViewById(R.id.collage_popup_empty1);
            emptyItem2 = menuView.findViewById(R.id.collage_popup_empty2);
            cameraItem.setOnClickListener(this);
            replaceItem.setOnClickListener(this);
            rotationItem.setOnClickListener(this);
            mirrorItem.setOnClickListener(this);
            popupWindow = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        /**
         * Centres the menu horizontally on the touch: below the finger with the up arrow when the
         * menu view's current height would run past the top, otherwise above it with the down
         * arrow. An empty cell hides rotate and mirror and uses half the measured height as the
         * upward offset. Touch coordinates are view-local, so the view's window position is added
         * and windowOffset subtracted.
         */
        public void show(MotionEvent withMotion) {
            int popupHeight = 0;

            if (selectedIndex >= 0) {
                if (thumbnails.get(selectedIndex) == null) {
                    rotationItem.setVisibility(View.GONE);
                    mirrorItem.setVisibility(GONE);
                    emptyItem1.setVisibility(GONE);
                    emptyItem2.setVisibility(GONE);

                    popupHeight = menuHeight / 2;
                } else {
                    rotationItem.setVisibility(VISIBLE);
                    mirrorItem.setVisibility(VISIBLE);
                    emptyItem1.setVisibility(VISIBLE);
                    emptyItem2.setVisibility(VISIBLE);

                    popupHeight = menuHeight ;
                }
            }

            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int adjustY = menuView.getHeight();

            if (withMotion.getY() - adjustY < 0) {
                arrowUp.setVisibility(VISIBLE);
                arrowDown.setVisibility(GONE);
                popupWindow.showAtLocation(anchor, 0, (int) withMotion.getX() - windowOffset[0] + location[0] - menuWidth / 2,
                        (int) withMotion.getY() - windowOffset[1] + location[1]);
            } else {
                arrowUp.setVisibility(GONE);
                arrowDown.setVisibility(VISIBLE);
                popupWindow.showAtLocation(anchor, 0, (int) withMotion.getX() - windowOffset[0] + location[0] - menuWidth / 2,
                        (int) withMotion.getY() - popupHeight - windowOffset[1] + location[1]);
            }
        }

        /**
         * Camera and replace dismiss the menu after launching, while rotate and mirror leave it
         * open; the two launches need mContext to be an Activity.
         */
        @Override
        public void onClick(View v) {
            Activity activity;
            int requestCode;
            Intent requestIntent;

            switch (v.getId()) {
                case R.id.collage_popup_camera:
                    requestCode = 1;
                    requestIntent = CameraActivity.createCollageIntent(mContext);
                    activity = (Activity) mContext;
                    activity.startActivityForResult(requestIntent, requestCode);
                    dismiss();
                    break;
                case R.id.collage_popup_replace:
                    requestCode = 2;
                    requestIntent = MediaPickerActivity.createRequestIntent(mContext, true);
                    activity = (Activity) mContext;
                    activity.startActivityForResult(requestIntent, requestCode);
                    dismiss();
                    break;
                case R.id.collage_popup_rotation:
                    rotateImage();
                    break;
                case R.id.collage_popup_mirror:
                    mirrorImage();
                    break;
            }
        }
    }

    /**
     * Turns the selected bitmap 90 degrees and refits its matrix to cover the padded cell, centred
     * and with no stroke margin, which discards the earlier pan and zoom; maxScales is left as it
     * was. Does nothing when no cell or an empty cell is selected.
     */
    public void rotateImage() {
        if (selectedIndex < 0) {
            return;
        }
        Bitmap image = thumbnails.get(selectedIndex);
        if (image == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(90);
        Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, false);
        thumbnails.remove(selectedIndex);
        thumbnails.add(selectedIndex, rotated);
        CollageCell cell = cells.get(selectedIndex);
        float scale = Math.max((float) cell.getPaddedHeight() / rotated.getHeight(),
                (float) cell.getPaddedWidth() / rotated.getWidth());
        Matrix newMatrix = new Matrix();
        newMatrix.postScale(scale, scale);
        float dx = (thumbnails.get(cell.getIndex()).getWidth() * scale <= cell.getPaddedWidth()) ? 0 :
                (thumbnails.get(cell.getIndex()).getWidth() * scale - cell.getPaddedWidth()) / 2f;
        float dy = (thumbnails.get(cell.getIndex()).getHeight() * scale <= cell.getPaddedHeight()) ? 0 :
                (thumbnails.get(cell.getIndex()).getHeight() * scale - cell.getPaddedHeight()) / 2f;
        newMatrix.postTranslate(cell.getStartPoint().x * viewWidth - dx, cell.getStartPoint().y * viewHeight - dy);
        cellMatrices.remove(selectedIndex);
        cellMatrices.add(selectedIndex, newMatrix);
        invalidate();
    }

    /**
     * Flips the selected bitmap left to right and keeps its matrix, so the image keeps its pan and
     * zoom with the content mirrored.
     */
    public void mirrorImage() {
        Matrix m = new Matrix();
        m.postScale(-1, 1);
        if (selectedIndex >= 0 && thumbnails.get(selectedIndex) != null) {
            Bitmap bitmap = Bitmap.createBitmap(thumbnails.get(selectedIndex),
                    0, 0, thumbnails.get(selectedIndex).getWidth(), thumbnails.get(selectedIndex).getHeight(), m, false);
            thumbnails.remove(selectedIndex);
            thumbnails.add(selectedIndex, bitmap);
            invalidate();
        }
    }

    /**
     * Gives the same paths as rebuildCellPaths, but reuses the list and appends in iteration
     * order.
     */
    public void refreshPaths() {
        cellPaths.clear();

        for (CollageCell cell : cells) {
            cellPaths.add(cell.buildPath(
                    viewWidth, viewHeight, strokeWidth / 2, roundRadius));
        }
    }

    /**
     * Stores the caller's list itself, so later changes by the caller show up in layout and
     * export.
     */
    public void setImageSource(List<Uri> uris) {
        imageUris = uris;
    }

    /**
     * Stores the caller's list as the per-cell bitmaps; outside preview the next onDraw reruns
     * layoutCells, which refits every matrix.
     */
    public void setThumbNail(ArrayList<Bitmap> tns) {
        thumbnails = tns;

        if (!previewMode) {
            thumbnailChanged = true;
            invalidate();
        }
    }

    /**
     * Edit mode switches touches to divider handles and shows handles and cell outlines; leaving
     * it clears the selection, so the next tap must pick a cell again.
     */
    public void setTouchMode(boolean edit) {
        editMode = edit;

        if (editMode) {
            mode = TouchMode.RESIZE;
        } else {
            mode = TouchMode.NONE;
            selectedIndex = -1;
        }

        invalidate();
    }

    /**
     * Closes the popup if it is showing, for callers outside the view's own touch handling.
     */
    public void dismissMenu() {
        if (contextMenu != null && contextMenu.isShowing()) {
            contextMenu.dismiss();
        }
    }
}

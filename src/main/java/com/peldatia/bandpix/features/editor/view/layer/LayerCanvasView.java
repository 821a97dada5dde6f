/*
 * Replays an ordered list of drawing actions onto a view. On hardware-accelerated canvases, all
 * but the newest five actions are painted once into an ARGB_4444 bitmap that only grows forward,
 * and each frame draws that bitmap followed by the remaining actions. On other canvases every
 * action is replayed each frame. Removing an action that is already in the bitmap discards it, so
 * the next frame repaints from the first action.
 */
package com.peldatia.bandpix.features.editor.view.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LayerCanvasView extends View {

	/**
	 * This view calls only draw; the touch and eraser members are left to callers.
	 */
	public interface DrawAction {
		void draw(Canvas canvas);

		boolean isEraser();

		void onTouchDown(float x, float y);

		void onTouchMove(float x, float y);

		void onTouchUp(float x, float y);
	}

	private List<DrawAction> actions = new ArrayList<>();
	private BitmapCache cache = new BitmapCache();

	public LayerCanvasView(Context context) {
		super(context);
	}

	/**
	 * Removes the first equal entry and returns its former index, or -1 when it is absent.
	 */
	private int removeAction(DrawAction action) {
		int actionIndex = actions.indexOf(action);
		if (actionIndex >= 0) {
			actions.remove(actionIndex);
		}
		return actionIndex;
	}

	public void addAction(DrawAction action) {
		actions.add(action);
		invalidate();
	}

	public void removeAndRefresh(DrawAction action) {
		int index = removeAction(action);
		if (index >= 0 && cache.contains(index)) {
			cache.clear();
		}
		invalidate();
		View parent = (View) getParent();
		if (parent != null) {
			parent.invalidate();
		}
	}

	/**
	 * Keeps the lowest index removed; with actions 0 to 4 cached, removing entries at 6 and 8
	 * keeps the bitmap.
	 */
	public void removeAllAndRefresh(Collection<DrawAction> actions) {
		int index = Integer.MAX_VALUE;
		for (DrawAction action : actions) {
			int i = removeAction(action);
			if (i >= 0) {
				index = Math.min(index, i);
			}
		}
		if (index != Integer.MAX_VALUE && cache.contains(index)) {
			cache.clear();
		}
		invalidate();
		View parent = (View) getParent();
		if (parent != null) {
			parent.invalidate();
		}
	}

	public int getDrawActionCount() {
		return actions.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (actions.size() == 0) {
			return;
		}

		if (!canvas.isHardwareAccelerated()) {
			int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
			for (DrawAction action : actions) {
				action.draw(canvas);
			}
			if (saveCount != 0) {
				canvas.restoreToCount(saveCount);
			}
			return;
		}

		int index = actions.size() - 1;
		// With 12 actions, update(6) paints up to action 6 into the bitmap and actions 7 to 11 are
		// drawn directly; with 3 actions, update(-3) does nothing and all three are drawn
		// directly.
		if (cache.lastDrawn < index) {
			int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
			// The newest actions stay out of the cached bitmap and are drawn directly.
			cache.update(index - 5);
			cache.draw(canvas);
			for (int i = cache.lastDrawn + 1; i < actions.size(); i++) {
				actions.get(i).draw(canvas);
			}
			if (saveCount != 0) {
				canvas.restoreToCount(saveCount);
			}
		}
		else {
			// Reached when the bitmap already holds every action, as after rebuildCache.
			cache.draw(canvas);
		}
	}

	public void rebuildCache() {
		int index = actions.size() - 1;
		cache.update(index);
	}

	/**
	 * Actions 0 through lastDrawn are baked into bitmap; -1 means none are.
	 */
	private class BitmapCache {

		private int lastDrawn = -1;
		private Bitmap bitmap;
		private Canvas canvas = new Canvas();
		private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		private void clear() {
			bitmap = null;
			lastDrawn = -1;
		}

		private boolean contains(int index) {
			return 0 <= index && index <= lastDrawn;
		}

		private void draw(Canvas canvas) {
			if (bitmap == null) {
				return;
			}
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}

		/**
		 * Only appends actions after lastDrawn and never redraws earlier ones. Does nothing while
		 * the view has a zero width or height.
		 */
		private void update(int index) {
			if (index < 0 || index <= lastDrawn) {
				return;
			}

			// The size is read only when the bitmap is created, and the bitmap keeps that size
			// until clear.
			int width = getWidth();
			int height = getHeight();

			if (width == 0 || height == 0) {
				return;
			}

			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
				canvas.setBitmap(bitmap);
			}

			for (int i = lastDrawn + 1; i <= index; i++) {
				DrawAction action = actions.get(i);
				action.draw(canvas);
				lastDrawn = i;
			}
		}

	}
}

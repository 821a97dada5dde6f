/*
 * Keeps a shared name-to-Typeface map that is filled with built-in and bundled asset fonts when
 * the class loads and can be extended with fonts loaded from files. The map is read and written
 * under its own lock and supports lookup in both directions. The static fields read assets through
 * BandPixApplication.getContext(), so the class must not be loaded before that context is
 * available.
 */
package com.peldatia.bandpix.util;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
	private static final String TAG = TypefaceCache.class.getSimpleName();

	/**
	 * Evaluated during class initialization, before the font fields below; they all read from this
	 * AssetManager.
	 */
	public static AssetManager assets = BandPixApplication.getContext().getResources().getAssets();

	public static final Typeface sansSerifBoldFont = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	public static final Typeface serifBoldFont = Typeface.create(Typeface.SERIF, Typeface.BOLD);
	public static final Typeface monospaceBoldFont = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);

	/**
	 * createFromAsset runs during class initialization, so an unreadable asset makes loading this
	 * class fail.
	 */
	public static final Typeface antonFont = Typeface.createFromAsset(assets, "fonts/Anton.ttf");
	public static final Typeface swaggerFont = Typeface.createFromAsset(assets, "fonts/SDSwaggerTTF.ttf");

	public static final Typeface inklipFont = Typeface.createFromAsset(assets, "fonts/THEFACESHOP_INKLIPQUID.ttf");
	public static final Typeface tvnEnjoystoriesFont = Typeface.createFromAsset(assets, "fonts/tvN_Enjoystories-Bold.ttf");
	public static final Typeface yanoljaYacheFont = Typeface.createFromAsset(assets, "fonts/YanoljaYache-Bold.ttf");
	public static final Typeface yiSunShinFont = Typeface.createFromAsset(assets, "fonts/YiSunShin-Bold.ttf");

	public static final Typeface bandpixFont = Typeface.createFromAsset(assets, "fonts/bandpix.ttf");

	/**
	 * Keys are display names, and the same map serves getTypeface, loadTypeface and
	 * getTypefaceName. It is guarded by synchronizing on the map itself.
	 */
	private static final HashMap<String, Typeface> typefaceMap = new HashMap<String, Typeface>();

	static {
		typefaceMap.put("Default", Typeface.DEFAULT);
		typefaceMap.put("Sans Serif", Typeface.SANS_SERIF);
		typefaceMap.put("Sans Serif Bold", sansSerifBoldFont);
		typefaceMap.put("Serif", Typeface.SERIF);
		typefaceMap.put("Serif Bold", serifBoldFont);
		typefaceMap.put("Monospace", Typeface.MONOSPACE);
		typefaceMap.put("Monospace Bold", monospaceBoldFont);

		typefaceMap.put("Anton", antonFont);
		typefaceMap.put("Swagger TTF", swaggerFont);

		typefaceMap.put("THEFACESHOP INKLIPQUID", inklipFont);
		typefaceMap.put("tvN Enjoystories Bold", tvnEnjoystoriesFont);
		typefaceMap.put("Yanolja Yache Bold", yanoljaYacheFont);
		typefaceMap.put("YiSunShin Bold", yiSunShinFont);
	}

	/**
	 * Returns null for a name that is neither preloaded nor loaded earlier through loadTypeface.
	 */
	public static Typeface getTypeface(String typefaceName) {
		synchronized (typefaceMap) {
			return typefaceMap.get(typefaceName);
		}
	}

	public static Typeface loadTypeface(String typefaceName, File fontFile) {

		// An existing entry wins, so the file is not read again, and a preloaded name such as
		// "Anton" can never be replaced from a file.
		Typeface typeface = getTypeface(typefaceName);

		if (typeface != null) {
			return typeface;
		}

		synchronized (typefaceMap) {
			try {
				// Typeface.createFromFile throws a RuntimeException for a file it cannot read; the
				// method then logs and returns null, and nothing is stored under the name.
				typeface = Typeface.createFromFile(fontFile);
				typefaceMap.put(typefaceName, typeface);
			} catch (RuntimeException e) {
				LogUtil.logInfo(e, TAG, String.format("name : %s, file : %s", typefaceName, fontFile));
				return null;
			}
		}

		return typeface;
	}

	/**
	 * Matching is by reference, not equals, so only the exact Typeface object from the map is
	 * found. For example, a new Typeface.create(Typeface.SERIF, Typeface.BOLD) may not map back to
	 * "Serif Bold". With two keys mapped to one object, either key may be returned.
	 */
	public static String getTypefaceName(Typeface typeface) {

		synchronized (typefaceMap) {
			for (Map.Entry<String, Typeface> entry : typefaceMap.entrySet()) {
				Typeface value = entry.getValue();
				if (value == typeface) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * Only these three exact combinations are accepted. Gravity.CENTER already combines both axes,
	 * so it maps to CENTER. Gravity.LEFT alone, or LEFT with TOP, throws IllegalArgumentException.
	 */
	public static Paint.Align toPaintAlign(int gravity) {
		Paint.Align paintAlign;
		switch (gravity) {
			case Gravity.CENTER_VERTICAL | Gravity.LEFT:
				paintAlign = Paint.Align.LEFT;
				break;
			case Gravity.CENTER:
				paintAlign = Paint.Align.CENTER;
				break;
			case Gravity.CENTER_VERTICAL | Gravity.RIGHT:
				paintAlign = Paint.Align.RIGHT;
				break;
			default:
				throw new IllegalArgumentException("Unknown align code.");
		}
		return paintAlign;
	}
}

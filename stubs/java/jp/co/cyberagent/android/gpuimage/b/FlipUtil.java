/*
 * Stand-in (stub): a helper of the extended GPUImage that no registry serves; the editor's
 * rotate tool flips its horizontal/vertical flags through it.
 */
package jp.co.cyberagent.android.gpuimage.b;

public class FlipUtil {
    public static boolean toggle(boolean flipped) {
        return !flipped;
    }
}

/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class.
 * One reader, holding the looked-up get method, is created lazily under double-checked locking. If
 * the class or method cannot be found, the accessor stays null and get returns null for any key.
 * hwuiProperties is a public list of property names for callers to query.
 */
package com.peldatia.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyAccess {

    /**
     * Volatile so the double-checked read in getAccessor sees a fully constructed reader.
     */
    private static volatile SystemPropertiesReader accessor;

    /**
     * A public, mutable array, so any caller can change its entries.
     */
    public static String[] hwuiProperties = {
            "ro.hwui.disable_scissor_opt",
            "ro.hwui.texture_cache_size",
            "ro.hwui.layer_cache_size",
            "ro.hwui.gradient_cache_size",
            "ro.hwui.patch_cache_size",
            "ro.hwui.path_cache_size",
            "ro.hwui.shape_cache_size",
            "ro.hwui.drop_shadow_cache_size",
            "ro.hwui.r_buffer_cache_size",
            "ro.hwui.texture_cache_flush_rate",
            "ro.hwui.text_small_cache_width",
            "ro.hwui.text_small_cache_height",
            "ro.hwui.text_large_cache_width",
            "ro.hwui.text_large_cache_height",
            "ro.zygote.disable_gl_preload",
            "hwui.text_gamma_correction",
            "hwui.text_gamma",
            "hwui.text_gamma.black_threshold",
            "hwui.text_gamma.white_threshold",
             "hwui.use_gpu_pixel_buffers"
    };

    private static SystemPropertiesReader getAccessor() {
        if (accessor == null) {
            synchronized (SystemPropertyAccess.class) {
                if (accessor == null) {
                    // A failed lookup leaves accessor null, so every later call tries the
                    // reflection lookup again.
                    try { accessor = new SystemPropertiesReader(); } catch (Exception ignored) {}
                }
            }
        }
        return accessor;
    }

    public static String get(String key) {
        SystemPropertiesReader accessor = getAccessor();
        if (accessor != null) {
            try {
                return accessor.get(key);
            } catch (Exception e) {
                // Invocation or access failures are reported as null, the same as an absent
                // reader.
                return null;
            }
        }
        return null;
    }

    private static class SystemPropertiesReader {
        private Class systemPropertiesClass;
        private Method getMethod;
        public SystemPropertiesReader() throws ClassNotFoundException, NoSuchMethodException {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            getMethod = systemPropertiesClass.getMethod("get", String.class);
        }

        public String get(String key) throws InvocationTargetException, IllegalAccessException {
            // SystemProperties.get is static, so the receiver passed to invoke is null.
            return (String) getMethod.invoke(null, key);
        }
    }
}

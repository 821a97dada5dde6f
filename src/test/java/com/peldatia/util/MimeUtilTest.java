/*
 * Checks MimeUtil.getMimeType under Robolectric: the extension is matched without regard to case,
 * and null or extension-less paths give "unknown".
 */
package com.peldatia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MimeUtilTest {
    @Test
    public void mimeTypeFromTheLastDotLowercased() {
        assertEquals("image/jpeg", MimeUtil.getMimeType("/sdcard/DCIM/a.b/IMG.JPG"));
        // The dot in the folder name a.b does not count as an extension.
        assertEquals("unknown", MimeUtil.getMimeType("/sdcard/a.b/noext"));
        assertEquals("unknown", MimeUtil.getMimeType(null));
    }
}

/*
 * Reads a whole stream into memory, then decrypts it as Base64 AES text with the same XOR-derived
 * key CipherHelper uses. Returns the plaintext, or null on any failure.
 */
package com.peldatia.bandpix.util;

import android.util.Base64;

import com.peldatia.core.ndkutil.NdkUtil;
import com.peldatia.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilterResHelper {

    public static String readDecryptedString(InputStream is) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];

        try {

            int count;

            while ((count = is.read(buffer)) != -1) {

                bos.write(buffer, 0, count);

            }

            bos.flush();

        } catch (IOException e) {
            // A read error is only logged. Decryption still runs on the bytes read so far and
            // usually ends in the null return.
            LogUtil.logError(e,FilterResHelper.class.getSimpleName(),"FilterResHelper.decodeToString IOException");
        }
        try {
            String key = new String(Base64.decode("VlhJME0ydHFabnAyWWtKcmNqSmhjMlEyYkdaTVMydHE=",Base64.DEFAULT), "UTF-8");
            String token = new String(Base64.decode(NdkUtil.getAesKey(),Base64.DEFAULT), "UTF-8");
            String filterString = new String(bos.toByteArray());
            bos.close();
            // Closes the caller's stream, so the caller must not read from it afterwards.
            is.close();
            return CipherHelper.aesDecrypt(CipherHelper.xorStrings( key, token ), filterString);
        } catch (Exception e) {
            // Any failure in key decoding, closing or decryption returns null, so callers must
            // check for it.
            return null;
        }
    }
}

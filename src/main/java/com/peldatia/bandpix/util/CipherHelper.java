/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, and Base64 on the
 * ciphertext side. encrypt and decrypt build the same key by XOR-ing two strings character by
 * character. One is Base64-decoded from a constant here; the other is decoded from the value
 * NdkUtil.getAesKey returns. So text from encrypt is valid input to decrypt.
 */
package com.peldatia.bandpix.util;

import android.util.Base64;

import com.peldatia.core.ndkutil.NdkUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {

    public static String encrypt(String in) throws Exception {
        String key = new String(Base64.decode("VlhJME0ydHFabnAyWWtKcmNqSmhjMlEyYkdaTVMydHE=",Base64.DEFAULT), "UTF-8");
        String token = new String(Base64.decode(NdkUtil.getAesKey(),Base64.DEFAULT), "UTF-8");
        return aesEncrypt(xorStrings(key, token), in);
    }

    public static String decrypt(String in) throws Exception {
        String key = new String(Base64.decode("VlhJME0ydHFabnAyWWtKcmNqSmhjMlEyYkdaTVMydHE=",Base64.DEFAULT), "UTF-8");
        String token = new String(Base64.decode(NdkUtil.getAesKey(),Base64.DEFAULT), "UTF-8");
        return aesDecrypt(xorStrings(key, token), in);
    }

    /**
     * The result is as long as the shorter input. Example: "abc" with "ab" gives two chars, each
     * key char XOR the char at the same index.
     */
    public static String xorStrings(String key, String in) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < key.length() && i < in.length(); i++) {
            sb.append((char) (key.charAt(i) ^ in.charAt(i)));
        }
        return sb.toString();
    }

    public static String aesEncrypt(String Pkey, String in) throws Exception {
        // The IV is a new 16-byte array left at zero, as in aesDecrypt, so both sides use the same
        // IV.
        byte[] iv = new byte[128/8];
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        byte[] key;
        key = Pkey.getBytes();
        // After getBytes the key must be 16, 24 or 32 bytes long, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(key,"AES"), new IvParameterSpec(iv));
        byte[] ret = cipher.doFinal(in.getBytes());
        // NO_WRAP keeps the Base64 text on a single line.
        return Base64.encodeToString(ret, Base64.NO_WRAP);
    }

    public static String aesDecrypt(String Pkey, String in) throws Exception {
        byte[] iv = new byte[128/8];
        // DEFAULT decoding accepts input with or without line breaks.
        byte[] message = Base64.decode(in, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        byte[] key;
        key = Pkey.getBytes();
        cipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(key,"AES"), new IvParameterSpec(iv));
        byte[] ret = cipher.doFinal(message);
        // The platform default charset reverses the getBytes call in aesEncrypt.
        return new String(ret);
    }
}

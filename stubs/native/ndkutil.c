/*
 * Stand-in for the native library "ndkutil" that NdkUtil loads (System.loadLibrary("ndkutil")).
 * The device library can't be had here; this one returns a key of its own making, so that
 * CipherHelper's AES encrypt/decrypt round-trip on this host. It is not the app's key and decodes
 * none of the app's hidden resources.
 *
 * nativeGetAesKey returns, Base64-encoded, a 32-character ASCII string derived deterministically
 * from a fixed seed (a small linear congruential generator over [A-Za-z0-9]); CipherHelper XORs it
 * with its own 32-character string, giving a 32-byte AES key.
 */
#include <jni.h>

#define KEY_LEN 32

static const char ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

JNIEXPORT jstring JNICALL
Java_com_peldatia_core_ndkutil_NdkUtil_nativeGetAesKey(JNIEnv *env, jclass clazz) {
    unsigned char key[KEY_LEN];
    char out[((KEY_LEN + 2) / 3) * 4 + 1];
    unsigned int state = 0x5eed1234u;
    int i, o = 0;

    for (i = 0; i < KEY_LEN; i++) {
        state = state * 1103515245u + 12345u;
        key[i] = (unsigned char) ALPHABET[(state >> 16) % (sizeof(ALPHABET) - 1)];
    }
    for (i = 0; i < KEY_LEN; i += 3) {
        unsigned int v = key[i] << 16;
        int n = KEY_LEN - i;
        if (n > 1) v |= key[i + 1] << 8;
        if (n > 2) v |= key[i + 2];
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = n > 1 ? B64[(v >> 6) & 63] : '=';
        out[o++] = n > 2 ? B64[v & 63] : '=';
    }
    out[o] = 0;
    return (*env)->NewStringUTF(env, out);
}

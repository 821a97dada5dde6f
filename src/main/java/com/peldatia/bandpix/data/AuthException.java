/*
 * Unchecked exception with no message, raised and posted on the error bus when no usable access or
 * refresh token exists.
 */
package com.peldatia.bandpix.data;

public class AuthException extends RuntimeException {
}

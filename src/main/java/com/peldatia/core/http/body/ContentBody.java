/*
 * Base type for HTTP request bodies. Each subclass is built with a content type and writes its own
 * headers and bytes to an HttpURLConnection in writeTo. getResult can then report a TransferInfo
 * about what was sent. The static helpers build URL-encoded key=value strings that subclasses can
 * send.
 */
package com.peldatia.core.http.body;

import com.peldatia.core.transfer.library.model.TransferInfo;
import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.upload.model.ContentType;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public abstract class ContentBody {

  protected ContentType contentType;

  protected ContentBody(ContentType contentType) {
    this.contentType = contentType;
  }

  public abstract void writeTo(HttpURLConnection conn, boolean isCheckUploadCancel, TransferCallback callback) throws Exception;

  public abstract TransferInfo getResult();

  /**
   * Only values go through URLEncoder; names are appended as they are. A null or empty list gives
   * "". For example, pairs (a, "x y") and (b, "1") with UTF-8 give "a=x+y&b=1".
   */
  public static String encodeFormPairs(List<NameValuePair> parts, String encoding) throws Exception {
    StringBuffer content = new StringBuffer();

    if(parts != null && !parts.isEmpty()) {
      // The separator starts empty and becomes "&" after the first pair, so the result never
      // starts with "&".
      String sep = "";
      for(NameValuePair part : parts) {
        content.append(sep).append(part.getName()).append("=").append(URLEncoder.encode(part.getValue(), encoding));
        sep = "&";
      }
    }

    return content.toString();
  }

  /**
   * Adds surrounding double quotes and nothing else; the multipart headers use it for the name and
   * filename parameters.
   */
  protected static String quote(String value) {
    return "\"" + value + "\"";
  }

  // Only String values are encoded; other entries are skipped.
  public static String encodeParams(Map<String, Object> parts, String encoding) throws Exception {
    StringBuffer content = new StringBuffer();

    if(parts != null && !parts.isEmpty()) {
      String sep = "";
      for(Map.Entry<String, Object> part : parts.entrySet()) {
        if(part.getValue() instanceof String) {
          content.append(sep).append(part.getKey()).append("=").append(URLEncoder.encode((String)part.getValue(), encoding));
          // The separator changes only after a String entry is written, so skipped entries leave
          // no stray "&".
          sep = "&";
        }
      }
    }

    return content.toString();
  }

}

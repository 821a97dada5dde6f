/*
 * Turns a parameter map into a JSON object and sends it as a UTF-8 body. withParams merges entries
 * into params. writeTo converts them with toJsonValue, which recurses into maps, collections and
 * arrays, then measures the encoded bytes to set Content-Length and fixed-length streaming.
 * Nothing in the class changes includeNulls, so null values are written as JSON null. getResult
 * returns null.
 */
package com.peldatia.core.http.body;

import com.peldatia.core.transfer.library.model.TransferInfo;
import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.upload.model.ContentType;
import com.peldatia.core.upload.model.HeaderName;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonContentBody extends ContentBody {

  private boolean includeNulls = true;
  private Map<String, Object> params = new HashMap<String, Object>();

  public JsonContentBody(ContentType contentType) {
    super(contentType);
  }

  /**
   * Reads any array, including primitive arrays, through java.lang.reflect.Array, so int[]{1, 2}
   * becomes [1,2]. A non-array throws JSONException, which toJsonValue catches, turning the value
   * into null.
   */
  private static JSONArray toJsonArrayFromObject(Object value, boolean includeNulls) throws Exception {
    if(value.getClass().isArray()) {
      
      final int length = Array.getLength(value);
      JSONArray jsonArray = new JSONArray();
      
      for (int i = 0; i < length; ++i) {
        jsonArray.put(toJsonValue(Array.get(value, i), includeNulls));
      }

      return jsonArray;
    } else {
      throw new JSONException("Not a primitive value : " + value.getClass());
    }
  }

  /**
   * A null collection gives an empty JSON array rather than failing.
   */
  private static JSONArray toJsonArrayFromCollection(Collection collection, boolean includeNulls) {
    JSONArray jsonArray = new JSONArray();
      
    if(collection != null) {
      for (Object value : collection) {
        jsonArray.put(toJsonValue(value, includeNulls));
      }
    }

    return jsonArray;
  }

  /**
   * Each key is cast to String, so a non-String key throws ClassCastException and a null key
   * throws NullPointerException. Inside toJsonValue these are caught and the nested map becomes
   * null; at the top level in writeTo they propagate.
   */
  private static JSONObject toJsonObject(Map<?, ?> map, boolean includeNulls) throws Exception {
    JSONObject result = new JSONObject();

    for (Map.Entry<?, ?> entry : map.entrySet()) {
      String key = (String) entry.getKey();

      if(key == null) {
        throw new NullPointerException("Key is null.");
      }

      // When toJsonValue returns null, org.json's put removes the key, so dropped values are left
      // out of the object.
      result.put(key, toJsonValue(entry.getValue(), includeNulls));
    }

    return result;
  }

  @SuppressWarnings({"deprecation", "unchecked"})
  private static Object toJsonValue(Object value, boolean includeNulls) {
    try {

      if (value == null) {

        // JSONObject.NULL keeps the key with a JSON null. Plain null makes the caller's put leave
        // the key out.
        return includeNulls ? JSONObject.NULL : null;

      } else if (value instanceof JSONArray || value instanceof JSONObject) {

        return value;

      } else if (value instanceof Collection) {

        Collection valueAsCollection = (Collection<?>) value;
        return toJsonArrayFromCollection(valueAsCollection, includeNulls);

      } else if (value.getClass().isArray()) {

        return toJsonArrayFromObject(value, includeNulls);

      } else if (value instanceof Map) {

        Map<?, ?> values = (Map<?, ?>) value;
        return toJsonObject(values, includeNulls);

      } else if ( value instanceof Enum )  {

        return value;

      } else if (!(value instanceof Boolean ||
        value instanceof Byte ||
        value instanceof Character ||
        value instanceof Double ||
        value instanceof Float ||
        value instanceof Integer ||
        value instanceof Long ||
        value instanceof Short ||
        value instanceof String)) {

        // Other JDK types are sent as their string form, anything else is dropped.
        if (!value.getClass().getPackage().getName().startsWith("java.")) {
          return null;
        }
        return value.toString();

      }

      // Boxed primitives and Strings are returned unchanged for org.json to write.
      return value;

    } catch(Exception e) {
      //JSON error. skip value.
    }

    // Reached only when an exception was caught above.
    return null;
  }

  @Override
  public TransferInfo getResult() {
    return null;
  }

  @Override
  public void writeTo(HttpURLConnection conn, boolean isCheckUploadCancel, TransferCallback callback) throws Exception {
    JSONObject jsonObject = toJsonObject(params, includeNulls);
    // The body is encoded as UTF-8. Rebuilding the string as ISO-8859-1 maps each
    // byte to one char, so length() equals the byte count. writeBytes then emits those same bytes.
    // For example, a character encoded as 2 bytes gives length 2.
    byte[] encodedBytes = jsonObject.toString().getBytes("UTF-8");
    String encoded = new String(encodedBytes, "ISO-8859-1");

    long bodyLength = encoded.length();

    conn.setDoOutput(true);

    conn.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(),
      contentType.getValue() +
        "; charset=UTF-8");
    conn.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(bodyLength));
    // Fixed-length mode must be set before getOutputStream opens the stream.
    conn.setFixedLengthStreamingMode((int) bodyLength);

    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
    try {
      out.writeBytes(encoded);
      out.flush();
    } finally {
      // Close errors are ignored.
      try {
        out.close();
      } catch (IOException e) {

      }
    }
  }

  /**
   * Entries are merged into params. Repeated calls keep earlier keys, and later values replace
   * earlier ones for the same key.
   */
  public JsonContentBody withParams(Map<String, Object> parts) {
    this.params.putAll(parts);
    return this;
  }

}

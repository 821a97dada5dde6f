/*
 * Sends name/value pairs collected by addParam as one URL-encoded form body. writeTo encodes them
 * once, sets the content type, length and fixed-length streaming, and then writes the text.
 * getResult has nothing to report and returns null.
 */
package com.peldatia.core.http.body;

import com.peldatia.core.transfer.library.model.TransferInfo;
import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.upload.model.ContentType;
import com.peldatia.core.upload.model.HeaderName;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class FormContentBody extends ContentBody {

  private List<NameValuePair> parts = new ArrayList<NameValuePair>();

  public FormContentBody(ContentType contentType) {
    super(contentType);
  }

  @Override
  public TransferInfo getResult() {
    return null;
  }

  public FormContentBody addParam(NameValuePair part){
    parts.add(part);
    return this;
  }

  @Override
  public void writeTo(HttpURLConnection conn, boolean isCheckUploadCancel, TransferCallback callback) throws Exception {

    String encoded = encodeFormPairs(parts, "UTF-8");

    // The character count is used as the byte count. This matches because writeBytes writes one
    // byte per char and the encoded values are ASCII.
    long bodyLength = encoded.length();
    conn.setDoOutput(true);
    conn.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(), contentType.getValue() + "; charset=UTF-8");
    conn.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(bodyLength));
    // Fixed-length mode must be set before getOutputStream. After that, the connection expects
    // exactly bodyLength bytes.
    conn.setFixedLengthStreamingMode((int) bodyLength);

    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
    try {
      out.writeBytes(encoded);
      out.flush();
    } finally {
      // Any failure on close is ignored, so a body that was already flushed is not reported as
      // failed.
      try {
        out.close();
      } catch (IOException e) {


      }
    }

  }

}

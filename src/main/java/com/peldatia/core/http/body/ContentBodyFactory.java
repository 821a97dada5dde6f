/*
 * Picks the ContentBody subclass for a ContentType: form, multipart or JSON. A null type throws
 * IllegalArgumentException, and any other type returns null, so callers must check the result.
 */
package com.peldatia.core.http.body;

import com.peldatia.core.upload.model.ContentType;

public class ContentBodyFactory {

  public static ContentBody create(ContentType contentType) {

    if(contentType == null) {
      throw new IllegalArgumentException("Http Content Type is null.");
    }

    switch (contentType) {
      case APPLICATION_X_WWW_FORM_URLENCODED:
        return new FormContentBody(contentType);
      case MULTIPART_FORM_DATA:
        return new MultipartContentBody(contentType);
      case APPLICATION_JSON_TYPE:
        return new JsonContentBody(contentType);
      default: return null;
    }

  }

}

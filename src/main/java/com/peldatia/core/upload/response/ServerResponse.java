/*
 * Holds the raw HTTP status, the response body and the transfer statistics of one request.
 * validateStatusCode accepts only 200 and throws IllegalStateException for any other status.
 * parseResult turns the body into an UploadResult through JsonMapper and throws if the body is not
 * a JSON object.
 */
package com.peldatia.core.upload.response;

import com.peldatia.core.transfer.library.model.TransferInfo;
import com.peldatia.core.cache.JsonMapper;

import org.json.JSONObject;

public class ServerResponse {
    private int statusCode;
    private String responseBody;
    private TransferInfo fileDataTransferInfo;

    public ServerResponse(int statusCode, String responseBody, TransferInfo fileDataTransferInfo) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
        this.fileDataTransferInfo = fileDataTransferInfo;
    }

    /**
     * The body is parsed again on each call; nothing is cached.
     */
    public UploadResult parseResult() throws Exception {
        return JsonMapper.parseApiResponse(new JSONObject(this.responseBody));
    }

    public TransferInfo getFileDataTransferInfo() {
        return this.fileDataTransferInfo;
    }

    public void validateStatusCode() throws Exception {
        if (this.statusCode != 200 /* not equals HttpURLConnection.HTTP_OK */) {
            throw new IllegalStateException("Incorrect Response Status Code : " + this.statusCode);
        }
    }
    
    @Override
    public String toString() {
    	// Includes the whole body text, so the output grows with the response size.
    	return ServerResponse.class.getSimpleName() +
    				"[statusCode=" + statusCode +
    				", responseBody=" + responseBody +
    				", fileDataTransferInfo=" + fileDataTransferInfo +
    			"]";
    }
}

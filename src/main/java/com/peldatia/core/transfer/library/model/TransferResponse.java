/*
 * Pairs the parsed UploadResult of one request with the endpoint it was sent to and that request's
 * transfer statistics. UploadWorker.execute builds it only after the response has been validated.
 * isSuccess and getResult forward to the body.
 */
package com.peldatia.core.transfer.library.model;

import com.peldatia.core.upload.model.ApiEndpoint;
import com.peldatia.core.upload.response.UploadResult;

public class TransferResponse {
    private ApiEndpoint requestType;

    private UploadResult responseBody;

    /**
     * The byte and time totals for the request's data transfer, taken from
     * ServerResponse.getFileDataTransferInfo.
     */
    private TransferInfo fileDataTransferInfo;

    public TransferResponse(ApiEndpoint requestType, UploadResult responseBody, TransferInfo fileDataTransferInfo) {
        this.requestType = requestType;
        this.responseBody = responseBody;
        this.fileDataTransferInfo = fileDataTransferInfo;
    }

    public UploadResult getResponseBody() {
        return responseBody;
    }

    public TransferInfo getFileDataTransferInfo() {
        return fileDataTransferInfo;
    }

    /**
     * Both forwarding methods dereference responseBody, so it must be non-null.
     */
    public boolean isSuccess() {
        return responseBody.isSuccess();
    }

    public UploadedFile getResult() {
        return responseBody.getResult();
    }

    @Override
    public String toString() {
        return TransferResponse.class.getSimpleName() +
                "[requestType=" + requestType +
                ", responseBody=" + responseBody +
                ", fileDataTransferInfo=" + fileDataTransferInfo +
                "]";
    }
}

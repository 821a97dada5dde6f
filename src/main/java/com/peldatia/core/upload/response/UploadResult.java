/*
 * Models a parsed API reply: a numeric code, an sos flag and an optional server block.
 * verifyResponse throws CodedException for the three file-rejection codes and
 * IllegalStateException for any other code the endpoint does not accept; it returns this, so calls
 * can be chained. getResult then exposes the uploaded id and url.
 */
package com.peldatia.core.upload.response;

import android.util.Log;

import com.peldatia.core.transfer.library.model.UploadedFile;
import com.peldatia.core.upload.UploadManager;
import com.peldatia.core.upload.model.ApiEndpoint;
import com.peldatia.core.upload.model.CodedException;
import com.peldatia.core.upload.model.ResponseStatus;

public class UploadResult {
    private static final String TAG = "UploadResult";
    
    private int code = -1;
    private boolean sos = false;
    private UploadServer server = null;

    public boolean isSuccess() {
        return this.code == ResponseStatus.SUCCESS.getCode();
    }

    /**
     * Returns a new UploadedFile on each call; without a server block, id and url keep
     * UploadedFile's defaults.
     */
    public UploadedFile getResult() {
        final UploadedFile result = new UploadedFile();
        if (this.server != null) {
        	result.setId(this.server.getId());
            result.setUrl(this.server.getUrl());
        }
        return result;
    }

    public UploadServer getServer() {
        return this.server;
    }

    /**
     * Only when the reply set sos does this ask UploadManager to refresh the geo-IP location.
     */
    public void applyDefaultGeoIp() {
        if (sos) {
            Log.w(TAG, "[SOS : " + this.sos + "] Setting Default GeoIpLocation...");
            UploadManager.updateGeoIpLocation();
        }
    }

    public UploadResult verifyResponse(ApiEndpoint apiEndpoint) throws Exception {
    	// These rejection codes are tested before the endpoint switch, so they surface as
    	// CodedException carrying the code on every endpoint, chunk uploads included.
    	if (code == ResponseStatus.FILE_VALIDATION_ERROR.getCode() || code == ResponseStatus.FILE_SIZE_LIMIT_ERROR.getCode() || code == ResponseStatus.FILE_THUMBNAIL_CREATION_ERROR.getCode()) {
    		throw new CodedException(code, "|SUSPENDED BY SERVER|");
    	}
    	
        switch (apiEndpoint) {
            case CHUNK_UPLOAD:
                // Chunk uploads also accept CONTINUE; all other endpoints accept only SUCCESS.
                if (this.code != ResponseStatus.SUCCESS.getCode() && this.code != ResponseStatus.CONTINUE.getCode()) {
                    throw new IllegalStateException("Incorrect Response Code : "+code);
                }
                break;
            default:
                if (this.code != ResponseStatus.SUCCESS.getCode()) {
                    throw new IllegalStateException("Incorrect Response Code : "+code);
                }
                break;
        }
        return this;
    }
    
	public void setServer(UploadServer server) {
		this.server = server;
	}

	public void setSos(boolean sos) {
		this.sos = sos;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
    public String toString() {
    	return UploadResult.class.getSimpleName() +
    				"[code=" + code +
    				", sos=" + sos +
    				", message=" + server +
    			"]";
    }
}

/*
 * Describes one fixed-size unit of a file upload as an inclusive byte range and turns it into
 * request parameters. The constructor copies user, mode, file, type, id and unit count from a
 * request-side UploadTask and derives the offsets from the unit index. getParams runs validate
 * first, so an inconsistent unit throws IllegalArgumentException instead of producing a map.
 * NORMAL mode identifies the upload by user id; every other mode uses id plus an explicit range.
 */
package com.peldatia.core.upload.body;

import android.text.TextUtils;

import com.peldatia.core.transfer.library.model.request.UploadTask;
import com.peldatia.core.upload.model.MediaType;
import com.peldatia.core.upload.model.UploadMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChunkBody extends BaseUploadBody {
    private String serviceUserId;
    private UploadMode uploadType;

    private File file;
    private MediaType fileType;
    private String id;
    
    private int unitCount;
    private int unitIndex;
    private long startByteOffset;
    private long endByteOffset;
    private int bufferSize;
    
    public ChunkBody(UploadTask uploadTask, int unitIndex, int bufferSize) {
    	this.serviceUserId = uploadTask.getService().getUserId();
    	this.uploadType = uploadTask.getUploadType();

    	this.file = uploadTask.getFile();
        this.fileType = uploadTask.getFileType();
    	
        this.id = uploadTask.getId();
    	this.unitCount = uploadTask.getUnitCount();
    	
        this.unitIndex = unitIndex;
        // The last unit is clamped to the file end: with a 2500-byte file, unit size 1000 and
        // index 2, start is 2000 and end 2999 is cut to 2499. An empty file gives lastPos -1, so
        // end turns negative and validate rejects it.
        this.startByteOffset = unitIndex * uploadTask.getUnitSize();
        
        long lastPos = uploadTask.getFile().length() - 1;
        this.endByteOffset = this.startByteOffset + uploadTask.getUnitSize() - 1;
        if (this.endByteOffset > lastPos) this.endByteOffset = lastPos;

        this.bufferSize = bufferSize;
    }

    public String getServiceUserId() {
        return serviceUserId;
    }

    public int getBufferSize() {
        return bufferSize;
    }
    
    /**
     * Requires an existing non-empty file, a known type, an index in [0, unitCount), both offsets
     * within [0, file length) and a positive buffer. The mode then decides whether the user id or
     * the id must be non-empty.
     */
    public void validate() throws Exception {
        if (this.file == null || !this.file.exists() || this.file.length() <= 0 
        		|| this.fileType == null || this.unitIndex < 0 || this.unitIndex >= this.unitCount 
        		|| this.startByteOffset < 0 || this.startByteOffset >= this.file.length() 
        		|| this.endByteOffset < 0 || this.endByteOffset >= this.file.length() 
        		|| this.bufferSize <= 0) {
            throw new IllegalArgumentException("Incorrect Upload Parameter Values. : " + describe());
        } else {
            if (this.uploadType == UploadMode.NORMAL) {
                if (TextUtils.isEmpty(this.serviceUserId)) {
                    throw new IllegalArgumentException("Incorrect [" + this.uploadType + "] Upload Parameter Values. : " + describe());
                }
            } else {
                if (TextUtils.isEmpty(this.id)) {
                    throw new IllegalArgumentException("Incorrect [" + this.uploadType + "] Upload Parameter Values. : " + describe());
                }
            }
        }
    }
    public String describe() {
        return ChunkBody.class.getSimpleName() + "{serviceUserId=" + this.serviceUserId + ", uploadType=" + this.uploadType 
                + ", file=" + describeFile(this.file)+ ", fileType=" + this.fileType + ", id=" + this.id 
                + ", unitCount=" + this.unitCount + ", unitIndex=" + this.unitIndex 
                + ", startByteOffset=" + this.startByteOffset +", endByteOffset=" + this.endByteOffset 
                + ", bufferSize=" + this.bufferSize + "}";
    }

    @Override
    public File getFile() {
        return this.file;
    }

    @Override
    public Map<String, Object> getParams() throws Exception {
        // Validation runs on every call, so the map is never built for an invalid unit.
        validate();
        
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("file", this.file);
        params.put("unitCount", this.unitCount);
        params.put("unitIndex", this.unitIndex);
        params.put("startByteOffset", this.startByteOffset);
        params.put("endByteOffset", this.endByteOffset);
        params.put("bufferSize", this.bufferSize);
        if (this.uploadType == UploadMode.NORMAL) {
            params.put("userId", String.valueOf(this.serviceUserId));
        } else {
            params.put("id", this.id);
            // The range repeats both inclusive offsets, for example 2000-2499 for the clamped unit
            // above.
            params.put("range", String.format("%d-%d", this.startByteOffset, this.endByteOffset));
        }
        
        return params;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    @Override
    public String getContentType() {
        // validate is not called here, so this needs a non-null fileType.
        return fileType.getName();
    }

    public String getId() {
        return id;
    }
}

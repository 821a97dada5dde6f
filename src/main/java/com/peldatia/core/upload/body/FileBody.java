/*
 * Describes a whole-file upload preparation by copying the user id, file and media type from a
 * request-side UploadTask. After validate passes, getParams sends only the user id, file length
 * and file name as strings; the file itself is not placed in the map.
 */
package com.peldatia.core.upload.body;

import android.text.TextUtils;

import com.peldatia.core.transfer.library.model.request.UploadTask;
import com.peldatia.core.upload.model.MediaType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileBody extends BaseUploadBody {
	private String serviceUserId;
	
	private File file;
    private MediaType fileType;
	
	public FileBody(UploadTask uploadTask) {
		this.serviceUserId = uploadTask.getService().getUserId();
		this.file = uploadTask.getFile();
        this.fileType = uploadTask.getFileType();
	}

	/**
	 * Checks a non-empty user id and an existing file with positive length; the media type is not
	 * checked here.
	 */
	public void validate() throws Exception {
		if (TextUtils.isEmpty(this.serviceUserId) || file == null || !file.exists() || file.length() <= 0 ) {
			throw new IllegalArgumentException("Incorrect Preparation Parameter Values. : " + describe());
		}
	}
	
	public String describe() {
		return FileBody.class.getSimpleName() + "{serviceUserId=" + this.serviceUserId + ", file=" + describeFile(this.file) + "}";
	}

    @Override
    public String getContentType() {
        return fileType.getName();
    }
	
	@Override
	public File getFile() {
		return this.file;
	}

	@Override
	public Map<String, Object> getParams() throws Exception {
		validate();
		
		// Length and name are read from the file at call time, so they reflect the file as it is
		// now.
		final Map<String, Object> files = new HashMap<String, Object>();
		files.put("userId", String.valueOf(this.serviceUserId));
		files.put("length", String.valueOf(this.file.length()));
		files.put("filename", this.file.getName());
		
		return files;
	}
	
}

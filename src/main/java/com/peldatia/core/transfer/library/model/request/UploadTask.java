/*
 * Holds the state of one file upload that is split into fixed-size units. The constructor records
 * the upload settings and marks file data as not yet read. prepare() then snapshots the file's
 * length and modification time and sizes a per-unit progress array. Progress lives in an
 * AtomicIntegerArray, where 1 marks a unit as uploaded, so several threads can mark units without
 * locking. getRemainingSize and isAllUnitsUploaded read that array, while id and result are filled
 * in later through setters.
 */
package com.peldatia.core.transfer.library.model.request;

import com.peldatia.core.upload.model.MediaType;
import com.peldatia.core.upload.model.UploadMode;
import com.peldatia.core.upload.model.ParallelismMode;
import com.peldatia.core.upload.model.SdkVersion;
import com.peldatia.core.transfer.library.model.UploadedFile;
import com.peldatia.core.transfer.library.model.ClientInfo;
import com.peldatia.core.cache.FileUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class UploadTask {

    /**
     * Byte length of every unit except the last. It is 0 after the no-argument constructor until
     * setUnitSize is called.
     */
    private long unitSize;

    private SdkVersion sosVersion;
    private ClientInfo service;
    private String udServer;
    private UploadMode uploadType;
    private ParallelismMode uploadWay;
    private File file;
    private long fileLength;
    private long fileLastModifiedTime;
    private MediaType fileType;
    private String id;
    private int unitCount;
    /**
     * One slot per unit: 1 means the unit is uploaded, and any other value counts as pending. It
     * stays null until prepare() or setUnitUploadInfo runs.
     */
    private AtomicIntegerArray unitUploadInfo;
    private UploadedFile result;

    public UploadTask() {
        this.unitSize = 0;
        this.unitCount = 0;
    }

    public UploadTask(SdkVersion sosVersion, ClientInfo service, String udServer, UploadMode uploadType,
            ParallelismMode uploadWay, File file, MediaType fileType, long unitSize) {
        this.sosVersion = sosVersion;
        this.service = service;
        this.udServer = udServer;
        this.uploadType = uploadType;
        this.uploadWay = uploadWay;
        this.file = file;
        // -1 in fileLength, fileLastModifiedTime and unitCount marks that prepare() has not run
        // yet.
        this.fileLength = -1;
        this.fileLastModifiedTime = -1;
        this.fileType = fileType;
        this.id = null;
        this.unitSize = unitSize;
        this.unitCount = -1;
        this.unitUploadInfo = null;
        this.result = null;
    }

    public String getUdServer() {
        return udServer;
    }

    /**
     * Adds the bytes of every unit whose slot is not 1. Full units count unitSize each, and the
     * last unit counts only the bytes it really covers. If unitCount is still -1 or 0, the loop
     * does not run and the result is 0.
     */
    public long getRemainingSize() {
        long remainingSize = 0;
        // This is the index of the file's last byte, read from the file each time rather than from
        // the fileLength snapshot.
        long lastUnitSize = file.length() - 1;
        for (int i = 0; i < unitCount; i++) {
            if (unitUploadInfo.get(i) != 1) {
                if (i != (unitCount - 1)) {
                    remainingSize += unitSize;
                } else {
                    // Bytes from the last unit's start offset to the end. For a 2500-byte file,
                    // unitSize 1000 and 3 units, this is 2499 − 2000 + 1 = 500, so with nothing
                    // uploaded the total is 1000 + 1000 + 500 = 2500.
                    remainingSize += (lastUnitSize - unitSize * i + 1);
                }
            }
        }
        return remainingSize;
    }

    /**
     * Must run before any progress query. It returns this so calls can be chained after the
     * constructor, and it propagates any exception from FileUtils.countUnits.
     */
    public UploadTask prepare() throws Exception {
        this.fileLength = file.length();
        this.fileLastModifiedTime = file.lastModified();
        this.unitCount = FileUtils.countUnits(file, unitSize);
        // The new array is sized to unitCount with every slot 0, so every unit starts as pending.
        this.unitUploadInfo = new AtomicIntegerArray(unitCount);
        return this;
    }

    /**
     * Scans every slot without stopping early and returns true only if each one is 1, and also
     * when the array is empty. unitUploadInfo must already be set.
     */
    public boolean isAllUnitsUploaded() {
        boolean isAllUnitsUploaded = true;
        for (int i = 0; i < unitUploadInfo.length(); i++) {
            if (unitUploadInfo.get(i) != 1) {
                isAllUnitsUploaded = false;
            }
        }
        return isAllUnitsUploaded;
    }

    public SdkVersion getSosVersion() {
        return sosVersion;
    }

    public ClientInfo getService() {
        return service;
    }

    public UploadMode getUploadType() {
        return uploadType;
    }

    public ParallelismMode getUploadWay() {
        return uploadWay;
    }

    public File getFile() {
        return file;
    }

    public long getFileLength() {
        return fileLength;
    }

    public long getFileLastModifiedTime() {
        return fileLastModifiedTime;
    }

    public MediaType getFileType() {
        return fileType;
    }

    public long getUnitSize() {
        return unitSize;
    }

    public int getUnitCount() {
        return unitCount;
    }

    /**
     * Returns the live array, so setting a slot through it changes what getRemainingSize and
     * isAllUnitsUploaded report.
     */
    public AtomicIntegerArray getUnitUploadInfo() {
        return unitUploadInfo;
    }

    public UploadedFile getResult() {
        return result;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileLastModifiedTime(long fileLastModifiedTime) {
        this.fileLastModifiedTime = fileLastModifiedTime;
    }

    public void setUnitSize(long unitSize) {
        this.unitSize = unitSize;
    }

    public void setFileType(MediaType fileType) {
        this.fileType = fileType;
    }

    public void setUploadWay(ParallelismMode uploadWay) {
        this.uploadWay = uploadWay;
    }

    public void setService(ClientInfo service) {
        this.service = service;
    }

    public void setUnitUploadInfo(AtomicIntegerArray unitUploadInfo) {
        this.unitUploadInfo = unitUploadInfo;
    }

    public void setUdServer(String udServer) {
        this.udServer = udServer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResult(UploadedFile result) {
        this.result = result;
    }

    public void setUploadType(UploadMode uploadType) {
        this.uploadType = uploadType;
    }

    public void setSosVersion(SdkVersion sosVersion) {
        this.sosVersion = sosVersion;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return UploadTask.class.getSimpleName() + "{" +
                "sosVersion=" + sosVersion +
                ", service=" + service +
                ", udServer=" + udServer +
                ", uploadType=" + uploadType +
                ", uploadWay=" + uploadWay +
                ", file=" + file +
                ", fileLength=" + fileLength +
                ", fileLastModifiedTime=" + fileLastModifiedTime +
                ", fileLength=" + fileLength +
                ", fileType=" + fileType +
                ", id=" + id +
                ", unitSize=" + unitSize +
                ", unitCount=" + unitCount +
                ", unitUploadInfo=" + unitUploadInfo +
                ", result=" + result +
                "}";
    }

    public void setFile(File file) {
        this.file = file;
    }
}

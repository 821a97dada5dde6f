/*
 * Builds a multipart/form-data request holding text fields and, optionally, one byte range of a
 * file, so a file can be sent in chunks over several requests. writeTo first builds the text and
 * file part headers as one string. Their length, the range length and the closing boundary give
 * the fixed Content-Length. It then writes the headers, streams the range from the file with
 * progress callbacks, and ends with the closing boundary. getResult pairs the range length with
 * the writing time kept in uploadedBytes and needs setFilePart to have been called.
 */
package com.peldatia.core.http.body;

import com.peldatia.core.transfer.library.model.TransferInfo;
import com.peldatia.core.callback.TransferCallback;
import com.peldatia.core.upload.model.ContentType;
import com.peldatia.core.upload.model.HeaderName;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;

public class MultipartContentBody extends ContentBody {

  private List<NameValuePair> parts = new ArrayList<NameValuePair>();
  private FilePart filePart = null;

  /**
   * Holds the value returned by copyFileRange, the milliseconds spent writing. It stays -1 until
   * writeTo has streamed a file part.
   */
  private long uploadedBytes = -1;

  /**
   * One chunk of a file: the inclusive byte range start..end, its index among partCount chunks
   * (passed to the progress callback) and the read buffer size.
   */
  public static class FilePart {
    private String name;
    private File file;
    private int partIndex;
    private int partCount;
    private long start;
    private long end;
    private int bufferSize;
    public FilePart(String name, File file, int partIndex, int partCount, long start, long end, int bufferSize) {
      this.name = name;
      this.file = file;
      this.partIndex = partIndex;
      this.partCount = partCount;
      this.start = start;
      this.end = end;
      this.bufferSize = bufferSize;
    }

    public int getBufferSize() {
      return bufferSize;
    }

    /**
     * Both ends are inclusive, so start 0 and end 1023 give 1024.
     */
    public long getLength() {
      return this.end - this.start + 1;
    }

    public File getFile() {
      return file;
    }

    public int getPartCount() {
      return partCount;
    }

    public int getPartIndex() {
      return partIndex;
    }

    public long getEnd() {
      return end;
    }

    public long getStart() {
      return start;
    }

    public String getName() {
      return name;
    }
  }

  public MultipartContentBody(ContentType contentType) {
    super(contentType);
  }

  @Override
  public TransferInfo getResult() {
    return new TransferInfo(filePart.getLength(), uploadedBytes);
  }

  public MultipartContentBody addPart(NameValuePair part){
    parts.add(part);
    return this;
  }

  public void setFilePart(FilePart filePart) {
    this.filePart = filePart;
  }

  // Writes the byte range [start, end] of the file and returns the milliseconds spent writing.
  private static long copyFileRange(DataOutputStream out, File file, int pIndex, int pCount, long start, long end, int bufferSize, boolean isCheckUploadCancel, TransferCallback callback) throws Exception {
    // An end before start is raised to start, so the range is at least one byte.
    end = end < start ? start : end;
    byte[] buffer = null;

    int size = 0;
    int totalBytes = 0;
    int remaining = 0;
    int offset = 0;
    int length = 0;
    long spent = 0;
    long read = 0;
    long time = 0;

    RandomAccessFile raf = null;

    try {

      raf = new RandomAccessFile(file, "r");

      totalBytes = (int) (end - start + 1);
      remaining = totalBytes;
      // A bufferSize of zero or less reads the whole range into one buffer.
      size = bufferSize > 0 ? Math.min(totalBytes, bufferSize) : totalBytes;

      buffer = new byte[size];
      Arrays.fill(buffer, (byte) 0);

      raf.seek(start);

      // offset stays 0, so every read refills the buffer from its start. For example, a 2500-byte
      // range with bufferSize 1024 reads 1024, 1024 and then 452 bytes, after which remaining is 0
      // and the loop breaks. The loop also stops at end of file.
      while ((read = raf.read(buffer, offset, size)) != -1) {
        length = (int) read;
        time = System.currentTimeMillis();
        out.write(buffer, offset, length);
        // Only the time inside write is added, not the time spent reading the file.
        spent += (System.currentTimeMillis() - time);

        // Progress is reported only when isCheckUploadCancel is false, and it gives the size of
        // this chunk, not a running total.
        if(callback != null && !isCheckUploadCancel) callback.notifyProgress(length, totalBytes, pIndex, pCount);

        remaining -= length;
        // Shrinks the next read so it never goes past the end of the range.
        size = Math.min(remaining, size);
        if(remaining <= 0) {
          break;
        }
      }
    } finally {
      if (raf != null) {
        try {
          raf.close();
        } catch (IOException e) {

        }
      }
    }

    return spent;
  }

  private static String fileHeader(String partName, File file, long start, long end) throws Exception {
    StringBuffer header;
    String fileName;

    header = new StringBuffer();

    // The file name is turned into bytes in the platform charset and read back as ISO-8859-1, so
    // each char stands for one byte. writeBytes then writes those bytes, and length() equals the
    // bytes sent.
    fileName = new String(file.getName().getBytes(), "ISO-8859-1");

    return header.append("\r\n")
      .append("--***SOS-HTTP-REQUEST***").append("\r\n")
      .append(HeaderName.CONTENT_DISPOSITION.getValue() +
        ": form-data; name=" + quote(partName) + "; filename=" + quote(fileName) + "\r\n")
      .append(HeaderName.CONTENT_TYPE.getValue() +
        ": " + ContentType.APPLICATION_OCTET_STREAM_TYPE.getValue() + "\r\n")
      .append(HeaderName.CONTENT_TRANSFER_ENCODING.getValue() + ": " + "binary" + "\r\n")
      .append(HeaderName.CONTENT_LENGTH.getValue() + ": " + (end - start + 1)).append("\r\n")
      .append("\r\n")
      .toString();
  }

  private static String textPartHeader(String partName, String partValue) throws Exception {

    StringBuffer header;
    String value;

    header = new StringBuffer();

    // Same one-char-per-byte conversion as for file names, which matches the ISO-8859-1 charset
    // declared in this part's header.
    value = new String(partValue.getBytes(), "ISO-8859-1");

    return  header.append("\r\n")
      .append("--***SOS-HTTP-REQUEST***").append("\r\n")
      .append(HeaderName.CONTENT_DISPOSITION.getValue() + ": form-data; name=" + quote(partName) + "\r\n")
      .append(HeaderName.CONTENT_TYPE.getValue() + ": " + ContentType.TEXT_PLAIN_TYPE.getValue() + "; charset=ISO-8859-1")
      .append("\r\n")
      .append("\r\n")
      .append(value)
      .toString();
  }

  @Override
  public void writeTo(HttpURLConnection conn, boolean isCheckUploadCancel, TransferCallback callback) throws Exception {

    StringBuffer body = new StringBuffer();

    // Text parts are placed before the file part, in the order they were added.
    if(parts != null && !parts.isEmpty()){
      for(NameValuePair part : parts){
        body.append(textPartHeader(part.getName(), part.getValue()));
      }
    }

    long filePartSize = 0;
    if(filePart != null) {
      filePartSize = filePart.getEnd() - filePart.getStart() + 1;
      body.append(fileHeader(
        filePart.getName(),
        filePart.getFile(),
        filePart.getStart(),
        filePart.getEnd()));
    }

    String tail = "\r\n--***SOS-HTTP-REQUEST***--\r\n";
    // Each header char is one byte on the wire. For example, 300 header chars, a 1024-byte range
    // and the 30-char tail give 1354.
    long bodyLength = body.toString().length() + filePartSize + tail.length();

    conn.setDoOutput(true);
    // This boundary must match the one written in every part header and in the tail.
    conn.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(), contentType.getValue() + "; boundary=***SOS-HTTP-REQUEST***");
    conn.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(bodyLength));
    conn.setFixedLengthStreamingMode((int) bodyLength);


    DataOutputStream out = new DataOutputStream(conn.getOutputStream());

    // The headers are flushed before the file bytes so that they go out first.
    out.writeBytes(body.toString());
    out.flush();

    if(filePart != null){
      uploadedBytes = copyFileRange(out, filePart.getFile(),
        filePart.getPartIndex(),
        filePart.getPartCount(),
        filePart.getStart(),
        filePart.getEnd(),
        filePart.getBufferSize(), isCheckUploadCancel, callback);

    }

    // The closing boundary ends the body. Its length was already counted in bodyLength.
    out.writeBytes(tail);
    out.flush();
    out.close();
  }

}

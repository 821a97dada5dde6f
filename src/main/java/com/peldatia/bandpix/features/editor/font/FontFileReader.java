/*
 * Reads big-endian integers and fixed-length strings from a font file opened read-only through
 * RandomAccessFile. All reads share one file pointer and advance it, so a caller seeks to a
 * table's offset with seek and then reads its fields in order. getPosition reports where the next
 * read starts, and close releases the file.
 */
package com.peldatia.bandpix.features.editor.font;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class FontFileReader implements Closeable {
  private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
  private static final Charset UTF16BE = Charset.forName("UTF-16BE");
  private final RandomAccessFile file;

  /**
   * Construct a font file reader for the given {@link File}
   *
   *@param file font file
   */
  public FontFileReader(File file) throws FileNotFoundException {
    this.file = new RandomAccessFile(file, "r");
  }

  /**
   * Fills a len-byte array from the current position and decodes the whole array with the given
   * charset, so the pointer moves past the bytes read.
   */
  public String readString(int len, Charset charset) throws IOException {
    byte[] bytes = new byte[len];
    file.read(bytes);
    return new String(bytes, charset);
  }

  @Override
  public void close() throws IOException {
    file.close();
  }

  public String readLatin1String(int len) throws IOException {
    return readString(len, LATIN1);
  }

  public String readUtf16BeString(int len) throws IOException {
    return readString(len, UTF16BE);
  }

  public short readShort() throws IOException {
    return file.readShort();
  }

  /**
   * read unsigned 16-bit big-endian integer
   *
   *@return unsigned 16 bit integer
   */
  public int readUnsignedShort() throws IOException {
    return file.readUnsignedShort();
  }

  public void seek(long c) throws IOException {
    file.seek(c);
  }

  public long getPosition() throws IOException {
    return file.getFilePointer();
  }

  /**
   * read unsigned 32-bit big-endian integer
   *
   *@return unsigned 32bit integer
   */
  public long readUnsignedInt() throws IOException {
    // readInt yields a signed value, so the mask drops the sign extension: bytes FF FF FF FE read
    // as -2 and are returned as 4294967294.
    long b0 = (long) file.readInt();
    return b0 & 0xFFFFFFFFL;
  }
}

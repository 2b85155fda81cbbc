package com.other;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

/**
 * Create a data source for mime attachments from a byte array.
 */

public class ByteArrayDataSource implements DataSource {
  private byte[] data;            // data
  private String contentType;    // content-type

  /**
   * Reads the whole stream one byte at a time until -1. If an IOException occurs, data stays null
   * and getInputStream then throws.
   */
  public ByteArrayDataSource (InputStream is, String type) {
    this.contentType = type;
  
    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      int ch;
      while ((ch = is.read()) != -1)
        os.write(ch);
      data = os.toByteArray();
    } catch (IOException ioex) {
    }
  }

  /**
   * The given array is kept as it is, not copied, so later changes to it show in the data.
   */
  public ByteArrayDataSource(byte[] data, String type) {
    this.data = data;
    this.contentType = type;
  }

  /**
   * ISO-8859-1 gives one byte per character. Characters above U+00FF cannot be represented in it.
   */
  public ByteArrayDataSource(String data, String type) {
    try {
      this.data = data.getBytes("iso-8859-1");
    } catch (UnsupportedEncodingException e) { }

    this.contentType = type;
  }
  
  /**
   * Return an InputStream for the data.
   */
  public InputStream getInputStream() throws IOException {
    // Each call returns a new stream starting at byte 0, so the data can be read many times.
    if (data == null)
      throw new IOException("no data");
    return new ByteArrayInputStream(data);
  }

  /**
   * Not implemented, but required by the DataSource interface.
   */
  public OutputStream getOutputStream() throws IOException {
    throw new IOException("cannot do this");
  }

  /**
   * Return the content type.
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * Return a fixed placeholder name.
   */
  public String getName() {
    return "dummy";
  }
}

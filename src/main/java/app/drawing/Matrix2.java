package app.drawing;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Writes text to a stream. Does not throw; after the first
 * write error, further writes are ignored.
 */
public class Matrix2 {
  private final OutputStream stream;
  private OutputStreamWriter writer;
  private boolean failed = false;

  public Matrix2(final OutputStream fileOutput) throws UnsupportedEncodingException {
    this.stream = fileOutput;
    // UTF-8 matches the encoding declared in the SVG header.
    writer = new OutputStreamWriter(fileOutput, "UTF8"); // NOPMD
  }

  /**
   * Writing string of data.
   */
  public Matrix2 write(final String text) {
    if(!failed) {
      try {
        writer.append(text);
      }
      catch(final IOException e) {
        e.printStackTrace();
        // After the first failure all later writes are skipped. Flush errors are only printed.
        failed = true;
      }
    }
    return this;
  }

  /**
   * Flushes the writer.
   */
  public void flush() {
    try {
      writer.flush();
    }
    catch(final IOException e) {
      e.printStackTrace();
    }
  }

  public OutputStream getOutputStream() {
    // Flushes first so characters still buffered reach the stream before the caller writes to it
    // directly.
    flush();
    return stream;
  }
}

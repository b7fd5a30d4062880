package h;

import java.io.File;
import java.nio.charset.Charset;

import h.h0.c_2;
import i.d_2;
import i.f_2;
import i.l;
import i.s;

/** Supplies the request body for a request. */
public abstract class b0 {
  /** Returns the Content-Type header for this body. */
  public abstract v contentType();

  /**
   * Returns the number of bytes that will be written to {@code sink} in a call to {@link #writeTo}.
   */
  public abstract long contentLength();

  /** Writes the content of this request to {@code sink}. */
  public abstract void writeTo(d_2 sink);

  /** Returns a new request body that transmits {@code content}. */
  public static b0 create(final v contentType, final f_2 content) {
    return new b0() {
      @Override public v contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        return content.e();
      }

      @Override public void writeTo(d_2 sink) {
        sink.a(content);
      }
    };
  }

  /** Returns a new request body that transmits the content of {@code file}. */
  public static b0 create(final v contentType, final File file) {
    // A null file fails here at creation, not later at write time.
    if (file == null) throw new NullPointerException("content == null");

    return new b0() {
      @Override public v contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        // Read on each call, so a file that changes before writeTo can send a different count than
        // announced.
        return file.length();
      }

      @Override public void writeTo(d_2 sink) {
        s source = null;
        try {
          source = l.a(file);
          sink.a(source);
        } finally {
          // Runs even when opening or writing throws; source is still null if opening failed.
          c_2.a(source);
        }
      }
    };
  }

  /** Returns a new request body that transmits {@code content}. */
  public static b0 create(v contentType, String content) {
    // A null content type keeps the default charset and stays null.
    Charset charset = c_2.j;
    if (contentType != null) {
      charset = contentType.a();
      // A type with no charset gets "; charset=utf-8" appended, so the header names the charset
      // used to encode.
      if (charset == null) {
        charset = c_2.j;
        contentType = v.b(contentType + "; charset=utf-8");
      }
    }
    byte[] bytes = content.getBytes(charset);
    return create(contentType, bytes);
  }

  /** Returns a new request body that transmits {@code content}. */
  public static b0 create(final v contentType, final byte[] content) {
    return create(contentType, content, 0, content.length);
  }

  /** Returns a new request body that transmits {@code content}. */
  public static b0 create(final v contentType, final byte[] content,
      final int offset, final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    c_2.a(content.length, offset, byteCount);
    return new b0() {
      @Override public v contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        return byteCount;
      }

      @Override public void writeTo(d_2 sink) {
        // The array is not copied, so changes made to it after create show up in what is written.
        sink.write(content, offset, byteCount);
      }
    };
  }
}

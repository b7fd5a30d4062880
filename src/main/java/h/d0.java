package h;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import h.h0.c_2;

public abstract class d0 implements Closeable {
  private Reader a;

  /** Returns the Content-Type header for this body. */
  public abstract v d();

  /** Returns the number of bytes in the body. */
  public abstract long c();

  /** Returns the response as a stream. */
  public final InputStream a() {
    return e().p();
  }

  /** Returns the response as a reader. */
  public final Reader b() {
    Reader r = a;
    // The reader is built once and cached; later calls return the same instance, sharing its read
    // position.
    return r != null ? r : (a = new b_2(e(), g()));
  }

  /** Returns the response as a string. */
  public final String f() {
    i.e_2 source = e();
    try {
      Charset charset = c_2.a(source, g());
      return source.a(charset);
    } finally {
      // The source is closed even if decoding fails, so the body is used up after this call.
      c_2.a(source);
    }
  }

  private Charset g() {
    v contentType = d();
    return contentType != null ? contentType.a(c_2.j) : c_2.j;
  }

  /** Returns the response as a stream. */
  public abstract i.e_2 e();

  /** Closes the response. */
  @Override public void close() {
    c_2.a(e());
  }

  /** Returns a new response body that transmits {@code content}. */
  public static d0 a(final v contentType, byte[] content) {
    i.c_2 buffer = new i.c_2();
    // The array length becomes the reported content length.
    buffer.write_2(content);
    return a(contentType, content.length, buffer);
  }

  /** Returns a new response body that transmits {@code content}. */
  public static d0 a(final v contentType, final long contentLength,
      final i.e_2 content) {
    if (content == null) throw new NullPointerException("source == null");
    return new d0() {
      @Override public v d() {
        return contentType;
      }

      @Override public long c() {
        return contentLength;
      }

      @Override public i.e_2 e() {
        return content;
      }
    };
  }

  static final class b_2 extends Reader {
    private final i.e_2 a;
    private final Charset b;
    private boolean c;
    private Reader d;

    b_2(i.e_2 source, Charset charset) {
      this.a = source;
      this.b = charset;
    }

    @Override public void close() throws IOException {
      c = true;
      // Only one is closed: the reader once reading has started, otherwise the source itself.
      if (d != null) {
        d.close();
      } else {
        a.close();
      }
    }

    @Override public int read(char[] cbuf, int off, int len) throws IOException {
      // Reads after close fail even when no reader was ever built.
      if (c) throw new IOException("Stream closed");

      Reader delegate = this.d;
      if (delegate == null) {
        // The reader is built on the first read, so the source is untouched until then.
        Charset charset = c_2.a(a, b);
        delegate = this.d = new InputStreamReader(a.p(), charset);
      }
      return delegate.read(cbuf, off, len);
    }
  }
}

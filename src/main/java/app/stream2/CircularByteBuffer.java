package app.stream2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 此类实现了一个循环字节缓冲区.
 * 
 * 每个{@link CircularByteBuffer} 实例有一个内部字节数组用于储存处理过的字节。
 * 还有读指针和写指针，这样读操作就可以在写操作时进行，但必须在另一块线程
 *
 * 该实例为生产者消费者类型的应用提供了一个简单的可选方法。
 * 例如，消费者的读操作可以在生产者进行写操作的同一时间
 * 
 * 内部缓冲区可以是固定大小或者自动扩展大小,如果不扩展,缓存是
 * 有一个预定义的大小,默认为1024.
 *
 * 如果写操作是非阻塞的（构造时 {@code blocking} 为 {@code false}），
 * 缓冲区已满时抛出IOException。
 * 
 * {@code inputStream} 或 {@code outputStream}传递的空字节数组，
 * 会抛出NullPointerExceptions 异常。
 *
 * 当调用 {@link #clear()}时，对reader和writer同时有效
 */

public class CircularByteBuffer {

	/**
	 * 用于存储字节的字节缓冲区
	 */
	protected byte[] buffer;

	// 读写操作的指针
	protected volatile int readPos = 0, writePos = 0;
	
	/**
	 * 最近一次标记的位置，写入不会覆盖从此处起的数据；读取超过标记上限后标记失效。
	 */
	protected volatile int markPos = 0;
	/**
	 * Once more bytes than this have been read past markPos, the mark is dropped; see expireMark.
	 */
	protected volatile int markLimit = 0;

	// 多字节写入循环的开关
	private boolean open;
	/**
	 * Set only by size -1. The buffer then starts at 1024 bytes and doubles whenever a write does
	 * not fit.
	 */
	protected volatile boolean growable = false;
	
	/**
	 * 决定写入时缓冲区已满是否等待（否则抛出IOException）
	 */
	protected boolean blocking = true;

	// 输出流、输入流的关闭标志
	protected boolean writerClosed;
	protected boolean readerClosed;

	// 写入缓冲区的输出流
	protected OutputStream writer;
	
	// 从缓冲区读取的输入流
	protected InputStream reader;


	/**
	 * Creates a CircularByteBuffer with default size (1024 bytes)
	 * Write operations will wait when the buffer is full
	 */
	public CircularByteBuffer() {
		this(1024, true);
	}

	/**
	 * Creates a CircularByteBuffer with desired size (powers of 2 work best)
	 * Write operations will wait when the buffer is full
	 * Set to -1 for automatically growing buffer
	 * @param size		Desired buffer size
	 */
	public CircularByteBuffer(int size) {
		this(size, true);
	}

	/**
	 * Creates a CircularByteBuffer with desired size (powers of 2 work best)
	 * Set to -1 for automatically growing buffer
	 * @param size 		Desired buffer size
	 * @param blocking	Determines whether write methods wait for free space
	 *    when the buffer is full instead of throwing an IOException
	 */
	public CircularByteBuffer(int size, boolean blocking) {
		super();
		// -1 selects a growable buffer; any other size is the fixed capacity.
		if(size==-1) {
			buffer = new byte[1024];
			growable = true;
		}
		else {
			buffer = new byte[size];
			growable = false;
		}
		this.blocking = blocking;
		this.reader = new BufferInputStream();
		this.readerClosed = false;
		this.writer = new BufferOutputStream();
		this.writerClosed = false;
		open = true;
	}


	/**
	 * Bytes written but not yet read. readPos == writePos means empty. Example: length 8, readPos
	 * 6, writePos 2 gives 4.
	 */
	private int readableCount() {
		int n=0;
		if(readPos<=writePos) {
			n=writePos-readPos;
		}
		else {
			n=buffer.length-readPos+writePos;
		}
		return n;
	}

	/**
	 * After more than markLimit bytes are read past the mark, the mark follows readPos. Writers
	 * can then reuse that space, and reset() no longer goes back.
	 */
	private void expireMark() {
		if(markedCount()>markLimit) {
			markPos = readPos;
			markLimit = 0;
		}
	}

	private int markedCount() {
		int n=0;
		if(markPos<=readPos) {
			n=readPos-markPos;
		}
		else {
			n=buffer.length-markPos+readPos;
		}
		return n;
	}

	/**
	 * Copies the bytes from markPos up to writePos to the start of a doubled array. The offsets of
	 * readPos and writePos from the mark are kept. Example: length 8, mark 6, read 7, write 2
	 * becomes length 16, mark 0, read 1, write 4.
	 */
	private void growBuffer() {
		byte[] growbuffer = new byte[buffer.length*2];
		int markedCount = markedCount();
		int readableCount = readableCount();
		if(markPos<=writePos) {
			int len = writePos-markPos;
			System.arraycopy(buffer, markPos, growbuffer, 0, len);
		}
		else {
			int len1 = buffer.length-markPos;
			System.arraycopy(buffer, markPos, growbuffer, 0, len1);
			int len2 = writePos;
			System.arraycopy(buffer, 0, growbuffer, len1, len2);
		}
		buffer = growbuffer;
		markPos = 0;
		readPos = markedCount;
		writePos = markedCount+readableCount;
	}

	/**
	 * Free space is counted from markPos, not readPos, so marked bytes are never overwritten. One
	 * slot always stays empty so a full buffer is not mistaken for an empty one; a 1024-byte
	 * buffer holds at most 1023 bytes.
	 */
	private int writableCount() {
		if(writePos<markPos) {
			return markPos-writePos-1;
		}
		else {
			return buffer.length-1-(writePos-markPos);
		}
	}

	/**
	 * 清空缓冲区以及关闭状态标志
	 */
	public void clear() {
		// Resets both ends under the lock so the buffer is usable again after either side closed.
		synchronized(this) {
			readPos = 0;
			writePos = 0;
			markPos = 0;
			writerClosed = false;
			readerClosed = false;
		}
	}

	/**
	 * <p>Returns the number of bytes available in the buffer</p>
	 * <p>Warning: not to be used as the actual space in the stream, only use it
	 * as a minimum guarentee of data that will be available to read or skip
	 * on the next read operation (of course you need to take other things
	 * into account if multiple threads are in use.</p>
	 * @return Number of bytes currently maintained in internal buffer
	 */
	public int available2() {
		// Unlike available(), this does not throw after the reader is closed.
		synchronized(this) {
			return readableCount();
		}
	}

	/**
	 * The buffer's current capacity in bytes.
	 */
	public int getSize() {
		return buffer.length;
	}

	/**
	 * <p>In normal use, you should access the reader stream through this method.</p>
	 * <p><strong>Do not access the readerStream directly</strong></p>
	 * @return InputStream for buffer
	 */
	public InputStream getInputStream() {
		return this.reader;
	}

	/**
	 * <p>In normal use, you should access the writer stream through this method.</p>
	 * <p><strong>Do not access the writer directly</strong></p>
	 * @return OutputStream for buffer
	 */
	public OutputStream getOutputStream() {
		return this.writer;
	}


	// -------------------------------------------------------------------------
	// Stream classes


	/**
	 * OutputStream that writes into the circular buffer. Throws IOExceptions
	 * when either end is closed or, in non-blocking mode, when the buffer is full
	 */
	protected class BufferOutputStream extends OutputStream {

		/**
		 * Closes the writer without clearing the buffer
		 * Subsequent write operations will result in an exception
		 * @see java.io.OutputStream#close()
		 */
		@Override
		public void close() throws IOException {
			synchronized(CircularByteBuffer.this) {
				if(!writerClosed && !readerClosed)
					flush();
				writerClosed = true;
			}
		}

		@Override
		public void flush() throws IOException {
			synchronized(CircularByteBuffer.this) {
				if(writerClosed) {
					throw new IOException("OutputStream has been closed; cannot flush a closed OutputStream.");
				}
				if(readerClosed) {
					throw new IOException("Buffer closed by inputStream; cannot flush.");
				}
			}
		}

		@Override
		public void write(int i) throws IOException {
			boolean waiting = true;
			while(waiting) {
				synchronized(CircularByteBuffer.this) {
					if(writerClosed) {
						throw new IOException("OutputStream has been closed; cannot write to a closed OutputStream.");
					}
					if(readerClosed) {
						throw new IOException("Buffer closed by InputStream; cannot write to a closed buffer.");
					}

					int writableCount = writableCount();
					// A growable buffer doubles until one byte fits, so it never waits or throws
					// for space.
					while(growable && writableCount < 1) {
						growBuffer();
						writableCount = writableCount();
					}

					// Non-blocking mode throws here. Blocking mode retries after the sleep below.
					if(blocking == false && writableCount < 1) {
						throw new IOException("CircularByteBuffer is full; cannot write 1 byte");
					}
					else {
						if(writableCount > 0) {
							// -- Write operation can continue
							buffer[writePos] = (byte)(i & 0xFF);

							writePos++;
							if(writePos == buffer.length)
								writePos = 0;

							waiting = false;
						}
					}
				}
				if(waiting) {
					// Sleeps outside the lock so a reader can take it and free space. An interrupt
					// becomes an IOException. In blocking mode a full buffer with no reading
					// thread waits forever.
					try{
						Thread.sleep(100);
					}
					catch (Exception e) {
						throw new IOException("Waiting for available space in buffer interrupted.");
					}
				}
			}
		}

		@Override
		public void write(byte[] b) throws IOException {
			write(b, 0, b.length);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			while(len > 0 && open) {
				// -- Use synchronized so that any number of reader/writers can be used
				synchronized(CircularByteBuffer.this) {
					// -- Check reader and writer are active
					if(writerClosed) {
						throw new IOException("OutputStream has been closed; cannot write to a closed OutputStream.");
					}
					if(readerClosed) {
						throw new IOException("Buffer closed by InputStream; cannot write to a closed buffer.");
					}

					int writableCount = writableCount();
					// Grows until the whole request fits in one pass.
					while(growable && writableCount < len) {
						growBuffer();
						writableCount = writableCount();
					}

					// In non-blocking mode nothing is written unless all len bytes fit.
					if(blocking == false && writableCount < len) {
						throw new IOException("CircularByteBuffer is full; cannot write " + len + " bytes");
					}
					else {
						// -- Work out how many bytes we're going to write
						
						// -- "l" is whichever is the smaller, the number of bytes
						//	  in this write operation or the free space in the buffer
						final int l = Math.min(len, writableCount);
						// l1 fills up to the end of the array; l2 continues from index 0 for the
						// wrapped part.
						final int l1 = Math.min(l, buffer.length-writePos);
						final int l2 = Math.min(l-l1, buffer.length-markPos-1);
						final int lr = l1+l2;

						if(l1>0) {
							System.arraycopy(b, off, buffer, writePos, l1);
						}
						if(l2>0) {
							System.arraycopy(b, off+l1, buffer, 0, l2);
							writePos = l2;
						}
						else {
							writePos+=lr;
						}
						if(writePos == buffer.length)
							writePos = 0;

						// -- Increase offset && decrease remaining length
						off+=lr;
						len-=lr;
					}
				}

				// A blocking write may store part of the data, then sleep and continue with the
				// rest.
				if(len>0) {
					// -- Give the reader a chance to pick something up
					try{
						Thread.sleep(100);
					}
					catch (Exception e) {
						throw new IOException("Waiting for available space in buffer interrupted.");
					}
				}
			}
		}

	}


	/**
	 * InputStream that reads from the circular buffer.  <code>read(...)</code> methods
	 * throw an exception when the reader end has been closed and report the end of
	 * the stream once the writer end is closed and the buffer is empty
	 */
	protected class BufferInputStream extends InputStream {

		/**
		 * The number of available bytes are defined as either the number of
		 * write operations minus read (or skip operations) or the buffer size.
		 * Whichever is the smaller figure.
		 * @throws IOException if the read end has been closed.
		 */
		@Override
		public int available() throws IOException {
			synchronized(CircularByteBuffer.this) {
				if(readerClosed)
					throw new IOException("InputStream has been closed, it is not ready.");

				return readableCount();
			}
		}

		/**
		 * Closes the reader without clearing the buffer
		 * Subsequent read operations will result in an exception
		 * @see java.io.InputStream#close()
		 */
		@Override
		public void close() {
			synchronized(CircularByteBuffer.this) {
				readerClosed = true;
			}
		}

		@Override
		public void mark(int readlimit) {
			synchronized(CircularByteBuffer.this) {
				// A limit the buffer cannot hold, buffer.length - 1 or more, leaves the previous
				// mark unchanged.
				if((buffer.length-1)>readlimit) {
					markLimit = readlimit;
					markPos = readPos;
				}
			}
		}

		@Override
		public boolean markSupported() {
			return true;
		}

		@Override
		public int read() throws IOException {
			// -- Looping ... this probably isn't a tail-recursive optimisable method
			while(true) {
				synchronized(CircularByteBuffer.this) {
					// -- Read end open?
					if(readerClosed) {
						throw new IOException("InputStream has been closed; cannot read from a closed InputStream.");
					}

					// -- Read operation can continue
					if(readableCount()>0) {
						// Masked to 0..255 so a stored 0xFF is not returned as -1, the
						// end-of-stream value.
						int v = buffer[readPos] & 0xFF;

						readPos++;
						if(readPos == buffer.length)
							readPos = 0;

						expireMark();

						return v;
					}
					else {
						// -- If the writer's closed and the buffer is empty
						//	  the there won't be anymore data ever
						if(writerClosed)
							return -1;
					}
				}

				// -- Have a little wait
				try{
					Thread.sleep(100);
				}
				catch (Exception e) {
					throw new IOException("Blocking read operation interrupted.");
				}
			}
		}

		@Override
		public int read(byte[] b) throws IOException {
			return read(b, 0, b.length);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// -- Looping ... this probably isn't a tail-recursive optimisable method
			while(true) {
				synchronized(CircularByteBuffer.this) {
					// -- Read end open?
					if(readerClosed) {
						throw new IOException("InputStream has been closed; cannot read from a closed InputStream.");
					}

					// -- Read operation can continue
					final int readableCount = readableCount();
					if(readableCount>0 || len==0) {
						// Returns what is readable now, up to len, without waiting for more. It
						// waits only while nothing is readable.
						final int l = Math.min(len,readableCount);
						final int l1 = Math.min(l, buffer.length-readPos);
						final int l2 = l-l1;

						System.arraycopy(buffer,readPos,b,off,l1);
						if(l2>0) {
							System.arraycopy(buffer,0,b,off+l1,l2);
							readPos = l2;
						}
						else {
							readPos+=l;
						}
						if(readPos == buffer.length)
							readPos = 0;

						expireMark();

						return l;
					}
					else {
						// -- If the writer's closed and the buffer is empty
						//	  the there won't be anymore data ever
						if(writerClosed)
							return -1;
					}
				}

				// -- Have a little wait
				try{
					Thread.sleep(100);
				}
				catch (Exception e) {
					throw new IOException("Blocking read operation interrupted.");
				}
			}
		}

		/**
		 * The read position is reverted to the last marked position
		 * @throws IOException Thrown if the reader is closed
		 */
		@Override
		public void reset() throws IOException {
			synchronized(CircularByteBuffer.this) {
				if(readerClosed) {
					throw new IOException("InputStream has been closed; cannot reset a closed InputStream.");
				}

				// The bytes since the mark are still present, because writes stop at markPos.
				readPos = markPos;

			}
		}

		@Override
		public long skip(long n) throws IOException {
			// -- Looping ... this probably isn't a tail-recursive optimisable method
			while(true) {
				
				synchronized(CircularByteBuffer.this) {
					// -- Read end open?
					if(readerClosed) {
						throw new IOException("InputStream has been closed; cannot skip bytes on a closed InputStream.");
					}

					// -- Skip operation can continue
					int readableCount = readableCount();
					if(readableCount>0) {
						// Like read, this skips only what is buffered now. 0 means the writer is
						// closed and nothing is left.
						final int l = (int)Math.min(n,readableCount);
						final int l1 = Math.min(l, buffer.length-readPos);
						final int l2 = l-l1;

						if(l2>0) {
							readPos = l2;
						}
						else {
							readPos+=l;
						}
						if(readPos == buffer.length)
							readPos = 0;

						expireMark();

						return l;
					}
					else {
						// -- If the writer's closed and the buffer is empty
						//	  the there won't be anymore data ever
						if(writerClosed)
							return 0;
					}
				}

				// -- Have a little wait
				try{
					Thread.sleep(100);
				}
				catch (Exception e) {
					throw new IOException("Blocking read operation interrupted.");
				}
			}
		}

	}

}

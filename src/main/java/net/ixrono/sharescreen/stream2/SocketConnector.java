/*
 * Owns one TCP socket to the receiver. Each send writes and flushes straight away, and close shuts
 * the socket.
 */
package net.ixrono.sharescreen.stream2;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link to the receiver's video port. Connects (3 s timeout) in the constructor, so it must
 * be built off the main thread.
 */
public class SocketConnector extends Connector {
	private Socket socket;
	private OutputStream out;

	public SocketConnector(ConnectInfo info) {
		this(info.ip, info.videoPort);
	}

	SocketConnector(String ip, int port) {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(ip, port), 3000);
			// Turning Nagle's algorithm off sends small writes at once instead of holding them
			// back to coalesce.
			s.setTcpNoDelay(true);
			out = s.getOutputStream();
			// The socket is stored only after both connect and getOutputStream succeeded, so any
			// failure leaves isConnected false and send throws.
			socket = s;
		} catch (IOException e) {
			Log.w("SocketConnector", "connect " + ip + ":" + port + " failed", e);
		}
	}

	@Override
	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	@Override
	public void send(byte[] data, int offset, int length) throws IOException {
		if (!isConnected()) throw new IOException("not connected");
		out.write(data, offset, length);
		// The flush pushes each block out at once rather than waiting for the buffer to fill.
		out.flush();
	}

	@Override
	public void close() {
		// When connecting failed, socket is null and there is nothing to close.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

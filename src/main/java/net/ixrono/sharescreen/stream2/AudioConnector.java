/*
 * Chooses TCP or UDP once, in the constructor. Every later call goes through whichever link was
 * opened. When TCP is used, the UDP fields stay null.
 */
package net.ixrono.sharescreen.stream2;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Link to the receiver's audio port: TCP when ConnectInfo.audioByTcp is set, otherwise UDP, one
 * datagram per send.
 */
public class AudioConnector extends Connector {
	private SocketConnector tcp;
	private DatagramSocket udp;
	private InetSocketAddress target;

	public AudioConnector(ConnectInfo info) {
		if (info.audioByTcp) {
			// The SocketConnector connects at once, so this constructor can block up to that
			// connector's timeout.
			tcp = new SocketConnector(info.ip, info.audioPort);
			return;
		}
		try {
			target = new InetSocketAddress(info.ip, info.audioPort);
			// An unbound datagram socket gets any free local port. UDP has no handshake, so being
			// connected here only means the socket is open.
			udp = new DatagramSocket();
		} catch (IOException e) {
			// udp stays null after a failure, so isConnected is false and send throws.
			Log.w("AudioConnector", "open udp failed", e);
		}
	}

	@Override
	public boolean isConnected() {
		return tcp != null ? tcp.isConnected() : udp != null && !udp.isClosed();
	}

	@Override
	public void send(byte[] data, int offset, int length) throws IOException {
		if (tcp != null) {
			tcp.send(data, offset, length);
			return;
		}
		if (!isConnected()) throw new IOException("not connected");
		udp.send(new DatagramPacket(data, offset, length, target));
	}

	@Override
	public void close() {
		if (tcp != null) {
			tcp.close();
		} else if (udp != null) {
			udp.close();
		}
	}
}

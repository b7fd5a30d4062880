package net.ixrono.sharescreen.stream2;

import java.io.IOException;

/**
 * The link a stream writes its data to. The subclasses connect in their constructor;
 * isConnected tells whether that worked.
 */
public abstract class Connector {

	public abstract boolean isConnected();

	public abstract void send(byte[] data, int offset, int length) throws IOException;

	public abstract void close();
}

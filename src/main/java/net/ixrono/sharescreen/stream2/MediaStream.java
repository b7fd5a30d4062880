package net.ixrono.sharescreen.stream2;

import net.ixrono.sharescreen.common.StreamException;

/**
 * One media stream sent to the share receiver. The listener hears when the stream ends by
 * itself, that is when sending fails because the receiver went away.
 */
public abstract class MediaStream {

	public interface OnClosedListener {
		void onClosed();
	}

	private OnClosedListener onClosedListener;

	public abstract void start() throws StreamException;

	public abstract void stop();

	public void setOnClosedListener(OnClosedListener listener) {
		this.onClosedListener = listener;
	}

	protected void notifyClosed() {
		OnClosedListener listener = onClosedListener;
		if (listener != null) {
			listener.onClosed();
		}
	}
}

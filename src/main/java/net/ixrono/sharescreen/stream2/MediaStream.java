package net.ixrono.sharescreen.stream2;

import net.ixrono.sharescreen.common.StreamException;

/**
 * One media stream sent to the share receiver on a thread of its own. The listener hears when the
 * stream ends by itself, that is when sending fails because the receiver went away.
 */
public abstract class MediaStream {

	public interface OnClosedListener {
		void onClosed();
	}

	protected final Connector connector;
	protected volatile boolean running;
	private Thread thread;
	private OnClosedListener onClosedListener;

	protected MediaStream(Connector connector) {
		this.connector = connector;
	}

	public abstract void start() throws StreamException;

	/** Frees what start took (recorder, encoder); stop calls it once the sending thread ended. */
	protected abstract void release();

	/** Runs the sending loop, which goes on while running is set. */
	protected void startThread(Runnable loop, String name) {
		running = true;
		thread = new Thread(loop, name);
		thread.start();
	}

	public void stop() {
		running = false;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		thread = null;
		release();
		connector.close();
	}

	public void setOnClosedListener(OnClosedListener listener) {
		this.onClosedListener = listener;
	}

	/** The stream ended by itself while running: the loop stops and the listener hears it. */
	protected void notifyClosed() {
		OnClosedListener listener = onClosedListener;
		if (running) {
			running = false;
			if (listener != null) {
				listener.onClosed();
			}
		}
	}
}

/*
 * Sets up and runs screen-share streams selected by a bitmask mode, where bit 0x1 selects video
 * and audio needs both bits 0x2 and 0x8. startStream stores the params and listener, builds the
 * streams through prepareInternal, and starts them only if the video sender is ready. stopStream
 * stops whichever streams exist.
 */
package net.ixrono.sharescreen.stream2;

import net.ixrono.sharescreen.common.StreamException;
import net.ixrono.utils.audioutils.AudioChannel;

public class Client {
	/**
	 * Static, so every Client shares one audio mixer, which getAudioChannel exposes.
	 */
	private static AudioChannel mAudioChannel = new AudioChannel();
	private MediaStream mAudioStream = null;
	private MediaStream mVideoStream = null;
	private VideoStreamParams mVideoStreamParams = null;
	private ConnectInfo mConnectInfo = null;
	private ClientListener mClientListener;
	/**
	 * Stays true when no video is requested; prepareInternal clears it before building video and
	 * sets it again only if the socket connector reports connected.
	 */
	private boolean senderReady = true;
	
	public Client(ConnectInfo connectInfo){
		this.mConnectInfo = connectInfo;
	}
	
	private void prepareInternal(int mode) {
		//////////////////////////////////////////////////////////////
		// video (bit 0x1)
		//////////////////////////////////////////////////////////////
		if ((mode & 1) == 1) {
			senderReady = false;
			Connector connector = new SocketConnector(mConnectInfo);
			mVideoStream = new VideoStream(mVideoStreamParams, connector);
			if(connector.isConnected()){
				senderReady = true;
				if(mClientListener != null){
					mClientListener.connected(true);
				}
			}else{
				if(mClientListener != null){
					mClientListener.connected(false);
				}
			}
		}
		//////////////////////////////////////////////////////////////
		// audio (bits 0xa)
		//////////////////////////////////////////////////////////////
		if ((mode & 0xa) == 10) {
			// Reached only when both bits are set: mode 0xb (11) masks to 0xa and enables audio,
			// while mode 0x3 masks to 0x2 and does not.
			AudioConnector connector = new AudioConnector(mConnectInfo);
			mAudioStream = new AudioStream(mAudioChannel,connector);
		}
	}
	
	public AudioChannel getAudioChannel(){
		return mAudioChannel;
	}

	public void startStream(int mode,VideoStreamParams params,ClientListener listener) throws StreamException {
		this.mVideoStreamParams = params;
		this.mClientListener = listener;
		prepareInternal(mode);
		// A failed video connection also skips starting audio, and the listener has already been
		// told connected(false) by then.
		if (senderReady) {
			if ((mode & 1) == 1) {
				mVideoStream.start();
			}
			if ((mode & 0xa) == 10) {
				mAudioStream.start();
			}
		}
	}
	
	public void stopStream(){
		if (mVideoStream != null) {
			mVideoStream.stop();
		}
		if (mAudioStream != null) {
			mAudioStream.stop();
		}
	}
	
	public interface ClientListener{
		public void connected(boolean isSuccess);
	}
}

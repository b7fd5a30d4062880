/*
 * Callbacks an Mp3Player makes about playback state, position, volume and the PCM it hands out.
 */
package net.calritix.mp3player;

public interface PlayerListener {

	public void onStopped(Mp3Player player);
	public void onError(Mp3Player player);
	public void onComplete(Mp3Player player);
	public void onPrepared(Mp3Player player);
	public void onPositionChanged(long position);
	public void onVolumeChanged(int volume);
	public void onPlayerWriteData(byte[] buffer, int offset, int count);

}

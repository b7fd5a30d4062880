// Stand-in for the audio hook of the customised MediaPlayer-Extended fork
// (net.protyposis.android.mediaplayer, not on Maven Central): receives the decoded 16-bit PCM of
// the playing video's sound track.
package net.protyposis.android.mediaplayer;

public interface AudioDelegate {
    void onPlayerWriteData(byte[] data, int offset, int size);
}

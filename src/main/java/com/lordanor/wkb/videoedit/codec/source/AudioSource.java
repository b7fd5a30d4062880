package com.lordanor.wkb.videoedit.codec.source;

/**
 * The audio of a file span, decoded to PCM frames.
 */
public class AudioSource extends DecoderSource {
    public AudioSource(String path, long startUs, long endUs) {
        super(path, startUs, endUs, "audio/");
    }
}

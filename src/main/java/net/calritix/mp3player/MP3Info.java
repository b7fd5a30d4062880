/*
 * A play list entry: the title, author and file path of one audio file, plus a flag telling
 * whether it is the entry now playing.
 */
package net.calritix.mp3player;

/**
 * One entry of the audio player's play list.
 */
public class MP3Info {
    private String title;
    private String author;
    private String path;
    private boolean playing;

    /**
     * Leaves every field null and playing false until the setters fill them.
     */
    public MP3Info() {
    }

    public MP3Info(String title, String author, String path) {
        this.title = title;
        this.author = author;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean playing() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}

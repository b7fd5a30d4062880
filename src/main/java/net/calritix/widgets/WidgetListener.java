/*
 * Callbacks for starting playback of a named file and for pausing it.
 */
package net.calritix.widgets;

public interface WidgetListener {
    public void play(String fileName);

    public void pause();
}

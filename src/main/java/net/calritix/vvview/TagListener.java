/*
 * Callbacks for when a tag's data is loaded and when its display state changes.
 */
package net.calritix.vvview;

public interface TagListener {
    public void onTagLoaded(final TagData data);
    public void onTagStateChanged(final TagData data, boolean display);
}

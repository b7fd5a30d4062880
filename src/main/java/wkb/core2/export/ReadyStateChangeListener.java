/*
 * Callback contract for change and ready-state notifications, each tagged with an index and guid.
 */
package wkb.core2.export;

public interface ReadyStateChangeListener {
    public void onChange(int range, int index, String guid);

    public void onReady(int readyState, int index, int count, String url, String guid);
}

package app.core.util.event;

import java.util.EventObject;

/**
 * Receives the events of the 3D model viewer (surface, touch, pick).
 */
public interface WidgetListener {
    /**
     * True when the event was handled.
     */
    boolean onEvent(EventObject event);
}

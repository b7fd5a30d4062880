/*
 * Callback reporting whether a lock or unlock request succeeded.
 */
package com.lordanor.wkb.testlib.listener;

public interface LockListener {
    void locked(boolean result);
}

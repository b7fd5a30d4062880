/*
 * Callback contract reporting a locked or unlocked state as one boolean.
 */
package com.lordanor.wkb.hbtestlib.listener;

public interface LockListener {
    void locked(boolean locked);
}

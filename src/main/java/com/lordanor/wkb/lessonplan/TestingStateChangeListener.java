/*
 * Callbacks TestView fires when a test begins and after it ends.
 */
package com.lordanor.wkb.lessonplan;

public interface TestingStateChangeListener {
    void onStart();

    void onStop();
}

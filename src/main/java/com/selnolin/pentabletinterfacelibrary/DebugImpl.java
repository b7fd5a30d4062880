/*
 * Declares a single callback that receives debug data as a string.
 */
package com.selnolin.pentabletinterfacelibrary;

public interface DebugImpl {
    void onGetDebugData(String data);
}

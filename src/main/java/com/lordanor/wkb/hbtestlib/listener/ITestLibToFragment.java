/*
 * Callback contract that hands a single int question ID to its implementer.
 */
package com.lordanor.wkb.hbtestlib.listener;

public interface ITestLibToFragment {
    void sendId(int TLID);
}

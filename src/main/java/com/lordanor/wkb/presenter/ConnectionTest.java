/*
 * Contract for probing whether a host can be reached, reporting the result to a Handler.
 */
package com.lordanor.wkb.presenter;

import android.os.Handler;

public interface ConnectionTest {
    /**
     * Sent as msg.what to the handler when no reply arrives within the test's time limit.
     */
    int STATUS_TEST_TIMEOUT = 408;
    /**
     * Sent as msg.what to the handler when the host answers the probe.
     */
    int STATUS_TEST_OK = 200;

    void test(String ip, Handler handler);
}

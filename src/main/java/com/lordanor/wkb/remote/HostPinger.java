package com.lordanor.wkb.remote;

import android.os.Handler;

import java.net.InetAddress;
import java.util.List;

/**
 * Pings the addresses a screen-share QR code names, off the main thread. The handler gets -1 when
 * none of them answers, 0 when one does.
 */
public class HostPinger {
    private static final int TIMEOUT_MS = 1500;

    public static void pingAllAsync(final List<String> hosts, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String host : hosts) {
                    try {
                        if (InetAddress.getByName(host).isReachable(TIMEOUT_MS)) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(-1);
            }
        }, "HostPinger").start();
    }
}

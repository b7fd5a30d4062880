/*
 * Advertises a DNS-SD service named "NSD_WKZJ_TEACHING" of type "_http._tcp." on port 12125
 * through Android's NsdManager. ServerListener is started only from the registration-success
 * callback. unregisterService stops it and waits for it before withdrawing the advertisement, so
 * registerService must come first, giving the listener that unregistering needs.
 */
package com.lordanor.wkb.server;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import com.lordanor.wkb.AppContext;

public class ServiceManager {
    private NsdManager.RegistrationListener nsRegListener;
    private ServerListener serverListener;
    private boolean isRegistered = false;

    public ServiceManager(Handler handler) {
        serverListener = new ServerListener(handler);
    }

    public void registerService() {
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName("NSD_WKZJ_TEACHING");
        serviceInfo.setServiceType("_http._tcp.");
        serviceInfo.setPort(12125);

        nsRegListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {

            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                serverListener.startServer();
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }
        };

        NsdManager nsdManager = (NsdManager) AppContext.context().getSystemService(Context.NSD_SERVICE);
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, nsRegListener);
        // Set as soon as the request is issued, before the success or failure callback arrives.
        isRegistered = true;
    }

    public void unregisterService() {
        try {
            serverListener.stopServer();
            // Waits for the listener to finish before removing the advertisement. Any exception
            // here skips unregistering the service, yet isRegistered is still cleared.
            serverListener.join();
            NsdManager nsdManager = (NsdManager) AppContext.context().getSystemService(Context.NSD_SERVICE);
            nsdManager.unregisterService(nsRegListener);
        } catch (Exception ie) {
            ie.printStackTrace();
        }
        isRegistered = false;
    }

    public boolean isRegistered() {
        return this.isRegistered;
    }
}

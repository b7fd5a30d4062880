/*
 * Shared base for the resource fragments. It holds collaborator references that hosts set through
 * setters and subclasses read, plus a stopped flag maintained by the lifecycle. The setters only
 * store the reference, and the subclasses shown read these fields while building their views, so a
 * value set after that does not reach adapters already created.
 */
package com.lordanor.wkb.resources.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.lordanor.wkb.resources.callback.AdapterAttachable;
import com.lordanor.wkb.resources.callback.LoadingListener;
import com.lordanor.wkb.resources.callback.ResourceReadyListener;
import com.lordanor.wkb.resources.download.DownloadManager;

public class BaseFragment extends Fragment
{
    protected AdapterAttachable dataListener;
    protected ResourceReadyListener listener;
    protected LoadingListener callback;
    protected DownloadManager eventListener;
    /**
     * False from onResume until onStop and true after onStop. Before the first onResume it keeps
     * the default of false.
     */
    protected boolean stopped;

    public void setDataListener(AdapterAttachable dataListener)
    {
        this.dataListener = dataListener;
    }

    public void setListener(ResourceReadyListener listener)
    {
        this.listener = listener;
    }

    public void setCallback(LoadingListener callback)
    {
        this.callback = callback;
    }

    public void setEventListener(DownloadManager eventListener)
    {
        this.eventListener = eventListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.stopped = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        this.stopped = true;
    }
}

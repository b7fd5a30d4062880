/*
 * Keeps one process-wide registry of command listeners keyed by name and passes each command to
 * every registered listener. The holder class creates the instance on the first getInstance call,
 * and class initialization makes that thread-safe.
 */
package com.ixrito.wkbcamera;

import java.util.HashMap;
import java.util.Map;

public class CommandHelper {
    private Map<String, OnCommandListener>commandListenerMap;
    private  CommandHelper(){
        commandListenerMap= new HashMap<>();
    }
    public  static final CommandHelper getInstance(){
        return  CommandHelperHolder.INSTANCE;
    }
    /**
     * These codes match the values CameraStart receives over the connection; only SWITCH_CAMERA
     * and SHUTDOWN are dispatched there.
     */
    public static  final  int SWITCH_CAMERA=10;
    public static final int  BEAUTY_ON=11;
    public static final int BEAUTY_OFF=12;
    public static final int SHUTDOWN=13;
    public interface  OnCommandListener{
        void  shutdown();
        void  switchCamera();
    }
    /**
     * A key already present is overwritten, so each key keeps one listener.
     */
    public   void addListener(String key, OnCommandListener listener){
        commandListenerMap.put(key,listener);
    }

    public  void shutdown(){
        for (Map.Entry<String,OnCommandListener> entry:commandListenerMap.entrySet()){
            entry.getValue().shutdown();
        }
    }
    public  void switchCamera(){
        for (Map.Entry<String,OnCommandListener> entry:commandListenerMap.entrySet()){
            entry.getValue().switchCamera();
        }
    }
    private static class CommandHelperHolder{
        private static final CommandHelper INSTANCE=new CommandHelper();
    }
}

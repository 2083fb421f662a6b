// Stand-in for the WebRTC fork's main-thread handler (org.webrtc), which no registry serves.
package org.webrtc;

import android.os.Handler;
import android.os.Looper;

public class ARMainHandler extends Handler {
    private static ARMainHandler sInstance;

    private ARMainHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized ARMainHandler getInstance() {
        if (sInstance == null || sInstance.getLooper() != Looper.getMainLooper()) {
            sInstance = new ARMainHandler();
        }
        return sInstance;
    }
}

// Plain stand-in for the WebRTC fork's EGL context holder (org.webrtc): no GL runs here, so it
// holds a token for the renderers' shared context.
package org.webrtc;

public class EglBase {
    private Object mContext = new Object();

    public static EglBase create() {
        return new EglBase();
    }

    public Object getEglBaseContext() {
        return mContext;
    }

    public void release() {
        mContext = null;
    }
}

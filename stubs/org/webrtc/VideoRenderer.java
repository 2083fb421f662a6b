// Stand-in for the WebRTC fork's renderer handle (org.webrtc), which no registry serves: it gives
// the native engine a pointer for a view that draws frames.
package org.webrtc;

import java.util.concurrent.atomic.AtomicLong;

public class VideoRenderer {
    public interface Callbacks {
    }

    private static final AtomicLong sNextPointer = new AtomicLong(1);
    private final Callbacks mCallbacks;
    /**
     * Counter value from 1, not a native address.
     */
    private final long mPointer = sNextPointer.getAndIncrement();

    public VideoRenderer(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public long GetRenderPointer() {
        return mPointer;
    }
}

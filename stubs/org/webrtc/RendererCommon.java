// Stand-in for the WebRTC fork's renderer settings (org.webrtc), which no registry serves.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }
}

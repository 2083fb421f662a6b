// Stand-in for the WebRTC fork's audio manager (org.webrtc.voiceengine), which no registry serves.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    private static boolean blacklistDeviceForOpenSLESUsage = false;

    /**
     * True keeps the device off OpenSL ES, so the Java audio path is used.
     */
    public static synchronized void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        // Only stored; nothing in this stub reads it.
        blacklistDeviceForOpenSLESUsage = enable;
    }
}

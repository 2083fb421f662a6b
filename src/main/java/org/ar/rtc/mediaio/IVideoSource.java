package org.ar.rtc.mediaio;

/**
 * A custom video source handed to the engine in place of the camera.
 */
public interface IVideoSource {
}

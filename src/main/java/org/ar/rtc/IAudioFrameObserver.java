package org.ar.rtc;

/**
 * Receives raw audio frames once registered with the engine.
 */
public interface IAudioFrameObserver {
}

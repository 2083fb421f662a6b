/*
 * Declares the sound-effect controls, each keyed by an integer sound id. EngineTest shows the
 * int-returning calls returning 0 and forwarding their arguments unchanged to the matching native
 * calls.
 */
package org.ar.rtc;

/**
 * The audio effect calls, as getAudioEffectManager hands them out.
 */
public interface IAudioEffectManager {
    double getEffectsVolume();

    int setEffectsVolume(double volume);

    int setVolumeOfEffect(int soundId, double volume);

    int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    int stopEffect(int soundId);

    int stopAllEffects();

    int preloadEffect(int soundId, String filePath);

    int unloadEffect(int soundId);

    int pauseEffect(int soundId);

    int pauseAllEffects();

    int resumeEffect(int soundId);

    int resumeAllEffects();
}

/*
 * Mutable settings object whose constructor wraps width and height in VideoDimensions and keeps
 * only the int value of the chosen frame rate. Each nested enum maps a name to the integer code
 * returned by getValue. Fields the constructor leaves alone start at -1, MAINTAIN_QUALITY or 0.
 */
package org.ar.rtc;

/**
 * The local video encoder's settings.
 */
public class VideoEncoderConfiguration {
    public enum FRAME_RATE {
        FRAME_RATE_FPS_1(1),
        FRAME_RATE_FPS_7(7),
        FRAME_RATE_FPS_10(10),
        FRAME_RATE_FPS_15(15),
        FRAME_RATE_FPS_24(24),
        FRAME_RATE_FPS_30(30);

        private final int value;

        /**
         * Each constant carries its frames per second, so FRAME_RATE_FPS_15 gives 15.
         */
        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ORIENTATION_MODE {
        /**
         * The only orientation constant, carrying code 2.
         */
        ORIENTATION_MODE_FIXED_PORTRAIT(2);

        private final int value;

        ORIENTATION_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DEGRADATION_PREFERENCE {
        /**
         * The only preference, with code 0. It is also the field's default.
         */
        MAINTAIN_QUALITY(0);

        private final int value;

        DEGRADATION_PREFERENCE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class VideoDimensions {
        public int width;
        public int height;

        /**
         * The values are stored exactly as given, with no range check.
         */
        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public VideoDimensions dimensions;
    public int frameRate;
    /**
     * -1 leaves the minimum frame rate and bitrate to the engine.
     */
    public int minFrameRate = -1;
    public int bitrate;
    public int minBitrate = -1;
    public ORIENTATION_MODE orientationMode;
    public DEGRADATION_PREFERENCE degradationPrefer = DEGRADATION_PREFERENCE.MAINTAIN_QUALITY;
    /**
     * 0, the same default that VideoCanvas uses.
     */
    public int mirrorMode = 0;

    public VideoEncoderConfiguration(int width, int height, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this.dimensions = new VideoDimensions(width, height);
        // Only the int is kept, so later code reads frameRate as 15 and not as the enum constant.
        this.frameRate = frameRate.getValue();
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}

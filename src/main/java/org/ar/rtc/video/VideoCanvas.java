package org.ar.rtc.video;

import android.view.View;

import org.webrtc.TextureViewRenderer;

/**
 * A view that renders one user's video, with its render and mirror modes.
 */
public class VideoCanvas {
    public View view;
    public int renderMode;
    public int mirrorMode = 0;
    public String uid;

    public VideoCanvas(View view, int renderMode, String uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }

    /**
     * Any view other than a TextureViewRenderer throws ClassCastException here; a null view
     * returns null.
     */
    public TextureViewRenderer getView() {
        return (TextureViewRenderer) view;
    }
}

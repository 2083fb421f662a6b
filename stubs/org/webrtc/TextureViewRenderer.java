// Plain stand-in for the WebRTC fork's texture view renderer (org.webrtc): no frames are drawn;
// mirroring flips the view, and the scaling type and the release are kept where they can be read.
package org.webrtc;

import android.content.Context;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView implements VideoRenderer.Callbacks {
    private RendererCommon.ScalingType mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private boolean mReleased = false;

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        mScalingType = scalingType;
    }

    /**
     * A mirrored view is flipped horizontally.
     */
    public void setMirror(boolean mirror) {
        setScaleX(mirror ? -1f : 1f);
    }

    public RendererCommon.ScalingType getScalingType() {
        return mScalingType;
    }

    /**
     * No GL surface is held here, so a release only marks the renderer as done.
     */
    public void release() {
        mReleased = true;
    }

    public boolean isReleased() {
        return mReleased;
    }
}

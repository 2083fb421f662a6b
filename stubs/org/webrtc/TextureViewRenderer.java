// Plain stand-in for the WebRTC fork's texture view renderer (org.webrtc): no frames are drawn,
// but scaling and mirroring are applied to the view.
package org.webrtc;

import android.content.Context;
import android.view.TextureView;

public class TextureViewRenderer extends TextureView implements VideoRenderer.Callbacks {
    private RendererCommon.ScalingType mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;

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

    /**
     * No GL surface is held here, so there is nothing to free.
     */
    public void release() {
    }
}

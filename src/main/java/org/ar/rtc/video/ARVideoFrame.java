/*
 * Plain data carrier for one externally produced frame. It holds a byte buffer with stride and
 * height, a texture id, contexts for both EGL APIs, and crop, rotation and timestamp fields.
 * EngineTest shows pushExternalVideoFrame forwarding buf.
 */
package org.ar.rtc.video;

import javax.microedition.khronos.egl.EGLContext;

/**
 * One video frame pushed to the engine from an external source.
 */
public class ARVideoFrame {
    public int format;
    public int stride;
    public int height;
    public long timeStamp;
    public int rotation;
    public int cropLeft;
    public int cropRight;
    public int cropTop;
    public int cropBottom;
    public int textureID;
    public byte[] buf;
    public float[] transform;
    public boolean syncMode;
    public EGLContext eglContext11;
    public android.opengl.EGLContext eglContext14;
    public int bufType;
}

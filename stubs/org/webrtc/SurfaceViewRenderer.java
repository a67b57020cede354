/*
 * Stand-in for the WebRTC media engine (org.webrtc), which cannot run on a JVM: plain Java with
 * only the members this library calls. It moves no media; see README.md.
 */
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/** A SurfaceView that takes frames; it counts them and keeps the last one instead of drawing. */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private int mFrameCount;
    private VideoFrame mLastFrame;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        mFrameCount++;
        mLastFrame = frame;
    }

    public synchronized int getFrameCount() {
        return mFrameCount;
    }

    public synchronized VideoFrame getLastFrame() {
        return mLastFrame;
    }
}

/*
 * Stand-in for the WebRTC media engine (org.webrtc), which cannot run on a JVM: plain Java with
 * only the members this library calls. It moves no media; see README.md.
 */
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/** A SurfaceView that takes frames; it counts them instead of drawing. */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private int mFrameCount;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        mFrameCount++;
    }

    public synchronized int getFrameCount() {
        return mFrameCount;
    }
}

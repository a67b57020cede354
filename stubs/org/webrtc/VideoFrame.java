/*
 * Stand-in for the WebRTC media engine (org.webrtc), which cannot run on a JVM: plain Java with
 * only the members this library calls. It moves no media; see README.md.
 */
package org.webrtc;

/** A frame's size and time; the stand-in carries no pixels. */
public class VideoFrame {
    private final int mWidth;
    private final int mHeight;
    private final long mTimestampNs;

    public VideoFrame(int width, int height, long timestampNs) {
        mWidth = width;
        mHeight = height;
        mTimestampNs = timestampNs;
    }
}

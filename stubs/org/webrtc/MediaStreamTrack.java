/*
 * Stand-in for the WebRTC media engine (org.webrtc), which cannot run on a JVM: plain Java with
 * only the members this library calls. It moves no media; see README.md.
 */
package org.webrtc;

/** A track of a stream, known by its id and kind ("audio" or "video"). */
public abstract class MediaStreamTrack {
    private final String mId;

    MediaStreamTrack(String id) {
        mId = id;
    }

    public String id() {
        return mId;
    }

    public abstract String kind();
}

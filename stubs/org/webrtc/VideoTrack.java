/*
 * Stand-in for the WebRTC media engine (org.webrtc), which cannot run on a JVM: plain Java with
 * only the members this library calls. It moves no media; see README.md.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps its sinks and hands each frame that reaches the track on to all of them. */
public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> mSinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return "video";
    }

    public void addSink(VideoSink sink) {
        if (!mSinks.contains(sink)) {
            mSinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        mSinks.remove(sink);
    }

    /** Where the engine would hand a decoded or captured frame to the track. */
    public void deliverFrame(VideoFrame frame) {
        for (VideoSink sink : mSinks) {
            sink.onFrame(frame);
        }
    }
}

/*
 * Stand-in for the WebRTC media engine (org.webrtc), which cannot run on a JVM: plain Java with
 * only the members this library calls. It moves no media; see README.md.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String mId;

    MediaStream(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /** Like the engine, a track already in the stream is not added twice. */
    public boolean addTrack(AudioTrack track) {
        return !audioTracks.contains(track) && audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return !videoTracks.contains(track) && videoTracks.add(track);
    }

    public boolean removeTrack(AudioTrack track) {
        return audioTracks.remove(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }
}

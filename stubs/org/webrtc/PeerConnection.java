/*
 * Stand-in for the WebRTC media engine (org.webrtc), which cannot run on a JVM: plain Java with
 * only the members this library calls. It moves no media; see README.md.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Negotiates like the engine, without media: an offer carries one m= section per local track,
 * plus a receive-only one for each kind that the constraints ask to receive and no local track
 * sends. When a remote description sends media, the tracks it names arrive as one remote
 * MediaStream through the Observer.
 */
public class PeerConnection {
    public enum IceConnectionState {
        NEW, CONNECTED, CLOSED
    }

    public interface Observer {
        void onAddStream(MediaStream stream);
    }

    private final Observer mObserver;
    private final List<MediaStream> mLocalStreams = new ArrayList<>();
    private IceConnectionState mIceConnectionState = IceConnectionState.NEW;
    private SessionDescription mLocalDescription;

    PeerConnection(Observer observer) {
        mObserver = observer;
    }

    public synchronized IceConnectionState iceConnectionState() {
        return mIceConnectionState;
    }

    public synchronized boolean addStream(MediaStream stream) {
        return mLocalStreams.add(stream);
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.identityHashCode(this)
                + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        boolean audio = false;
        boolean video = false;
        int mid = 0;
        synchronized (this) {
            for (MediaStream stream : mLocalStreams) {
                List<MediaStreamTrack> tracks = new ArrayList<>(stream.audioTracks);
                tracks.addAll(stream.videoTracks);
                for (MediaStreamTrack track : tracks) {
                    section(sdp, track.kind(), mid++, "sendrecv");
                    sdp.append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
                    audio |= track.kind().equals("audio");
                    video |= track.kind().equals("video");
                }
            }
        }
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if (pair.getKey().equals("OfferToReceiveAudio") && pair.getValue().equals("true") && !audio) {
                section(sdp, "audio", mid++, "recvonly");
            } else if (pair.getKey().equals("OfferToReceiveVideo") && pair.getValue().equals("true") && !video) {
                section(sdp, "video", mid++, "recvonly");
            }
        }
        // Unlike the engine, which creates the offer asynchronously and calls back on its
        // signaling thread, this stub calls onCreateSuccess on the caller's thread before
        // createOffer returns.
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    private static void section(StringBuilder sdp, String kind, int mid, String direction) {
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(kind.equals("audio") ? 111 : 96)
                .append("\r\na=mid:").append(mid).append("\r\na=").append(direction).append("\r\n");
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        synchronized (this) {
            if (mIceConnectionState == IceConnectionState.CLOSED) {
                observer.onSetFailure("PeerConnection is closed");
                return;
            }
            mLocalDescription = sdp;
        }
        observer.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        synchronized (this) {
            if (mIceConnectionState == IceConnectionState.CLOSED || mLocalDescription == null) {
                observer.onSetFailure("No local description or PeerConnection closed");
                return;
            }
            // Unlike the engine, where the ICE connection state follows connectivity checks, this
            // stub reports CONNECTED as soon as a remote description is accepted, with no
            // candidates exchanged.
            mIceConnectionState = IceConnectionState.CONNECTED;
        }
        MediaStream remote = null;
        for (String section : sdp.description.split("\r\nm=")) {
            String[] head = section.split(" ", 3);
            boolean sends = section.contains("a=sendonly") || section.contains("a=sendrecv");
            int msid = section.indexOf("a=msid:");
            if (head.length < 3 || head[1].equals("0") || !sends || msid < 0) {
                continue;
            }
            String[] ids = section.substring(msid + 7).split("\r\n")[0].split(" ");
            if (remote == null) {
                remote = new MediaStream(ids[0]);
            }
            if (head[0].endsWith("audio")) {
                remote.addTrack(new AudioTrack(ids[1]));
            } else {
                remote.addTrack(new VideoTrack(ids[1]));
            }
        }
        if (remote != null && mObserver != null) {
            mObserver.onAddStream(remote);
        }
        observer.onSetSuccess();
    }

    public synchronized void close() {
        mIceConnectionState = IceConnectionState.CLOSED;
    }
}

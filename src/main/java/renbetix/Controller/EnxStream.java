/*
 * Wraps one conference media stream, local or remote, and the operations an app runs on it:
 * rendering, self and moderator mutes of audio and video, data messages, camera switching and
 * face-analysis toggles. parseJson and the constructor build the object from server JSON. The room
 * then supplies enxRoom, the signaling channel and the MediaStream, and calls initLocal or
 * initRemote to create an SDP offer. Mute requests pass a chain of room-state checks, then change
 * WebRTC tracks or camera capture, record progress under the room's shared eventState keys
 * "self_mute_audio" and "selfmutevideo", signal the server and post observer callbacks onto the
 * activity's UI thread, with video mutes applied 500 ms later on a main-looper Handler.
 */
package renbetix.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.PermissionChecker;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * Stream class represents the audio/video stream in the conferencing environment It contains
 * streamId and mediaStream associated with it.And it is of 2 types : i) Local stream: Video Stream
 * belonging to self User ii) Remote Stream: Video Stream belonging to other user.
 */

public class EnxStream {

    /**
     * Stays null until initLocal or initRemote builds it; both variants ask the offer to receive
     * audio and video, and sdpConstraints hands the same object back.
     */
    private MediaConstraints mSdpConstraints;
    /**
     * Never null once construction finishes: it starts as an empty object and the constructor
     * replaces it only with a non-null attributes object; toJsonOffer writes "type":"public" into
     * it on every publish.
     */
    private JSONObject mAttributes = new JSONObject();
    /**
     * Server-assigned id. sendDataSocket parses it as a long and toJsonOffer(null) as an int, so
     * data and mute requests depend on it holding a decimal number; only a local stream may
     * replace it through setId.
     */
    private String mStreamId;
    private boolean mLocal;
    private boolean mData;
    /**
     * Capability flags taken from the server JSON; mAudio false makes muteSelfAudio fail with
     * 5019, mVideo false makes muteSelfVideo fail with 5020 and switchCamera with 5021, even when
     * the runtime permission is granted.
     */
    private boolean mAudio;
    private boolean mVideo;
    /**
     * True means muted. See the constructor and muteAudio for how the flag is set.
     */
    protected boolean mAudioMuted = true;
    /**
     * Same convention as mAudioMuted, true meaning muted; muteVideo sets it, and toJsonOffer sends
     * it as "videoMuted" when publishing.
     */
    protected boolean mVideoMuted = true;
    private boolean mScreen;
    private boolean mCanvas;
    private String mCanvasType;
    /**
     * Lifecycle label: UNKNOWN at construction, LOCAL or OPENING after init, ACTIVE once a video
     * track feeds a renderer, then CLOSING, DESTROYED or BLOCKED. Only string literals are ever
     * assigned, which isClosing relies on when it compares by reference.
     */
    private String mState = "UNKNOWN";
    /**
     * Volatile, so a MediaStream set or cleared on one thread is seen at once by any thread that
     * renders or mutes. Most mute paths dereference it without a null check, so they must run
     * after setMedia and before onDestroyed or onDisable.
     */
    private volatile MediaStream mMediaStream;
    /**
     * Single proxy sink for this stream: attachRenderer adds it to the video track and points it
     * at a view, and detaching or switching views changes only its target.
     */
    private final ProxyVideoSink mRenderer = new ProxyVideoSink();
    private EnxStreamObserver mEnxStreamObserver;
    private EnxMuteAudioStreamObserver mEnxMuteAudioStreamObserver;
    private EnxMuteVideoStreamObserver mEnxMuteVideoStreamObserver;
    private EnxSignaling mEnxSignaling;
    protected EnxRoom enxRoom;
    protected PeerConnection pc = null;
    protected int mMinWidth;
    protected int mMinHeight;
    protected int mMaxWidth;
    protected int mMaxHeight;
    /**
     * True while the user's own video mute is in force (set by muteVideo); hardMuteVideoRemotely
     * then returns early and switchCamera refuses with an info event.
     */
    protected boolean muteSelfVideo;
    /**
     * True while the user's own audio mute is in force (set by muteAudio); hardMuteAudioRemotely
     * then records the moderator flag but leaves the track alone and returns false.
     */
    private boolean muteSelfAudio;
    private String mScheme;
    protected String mClientId;
    protected String mLayout;
    private EnxUtilityManager mEnxUtilityManager;
    /**
     * Set by setRemoteStreamJsonObject and reused as the body of every toJsonOffer(null) mute
     * request, so that setter has to run before any mute request is built.
     */
    private JSONObject mStreamJsonObject;
    private boolean isAudioOnlyStream;

    private boolean isPinned;
    private String mMediaType;
    private String mName;
    private String mReasonForMuteVideo;
    private String mVideoAspectRatio;

    /**
     * View last bound by attachRenderer; participantMutedAudio reaches into this field on other
     * streams to clear their audio overlay icons.
     */
    public EnxPlayerView mEnxPlayerView;
    /**
     * True while a moderator hard mute of audio is in force; hardMuteAudioRemotely sets it to the
     * opposite of its audio argument, and muteSelfAudio refuses with 5062 while it holds.
     */
    protected boolean hardMuteAudio;
    /**
     * Video counterpart of hardMuteAudio: set by hardMuteVideoRemotely, and muteSelfVideo refuses
     * with 5066 while it is true.
     */
    private boolean hardMuteVideo;

    /**
     * Records whether this stream started the room's facial-expression engine, so start runs only
     * when it is false and stop only when it is true, keeping the two calls paired.
     */
    private boolean isFacialExpression;
    /**
     * Set true after a moderator-driven video mute and false after a moderator unmute or any
     * muteSelfVideo call; muteVideoForModerator ignores requests while the user self-muted and
     * this is false, so a moderator cannot undo the user's own mute.
     */
    boolean checkingModeratorMuteVideo;
    /**
     * Audio counterpart used by muteAudioForModerator. Example: moderator mutes (flag true, state
     * self_muted_audio), moderator unmutes, which passes the guard; but if the user later mutes
     * through muteSelfAudio the flag is false, and a moderator unmute is ignored.
     */
    boolean checkingModeratorMuteAudio;

    /**
     * Create a new Stream using details extracted from JSONObject
     *
     * @param arg               details of the stream extracted as JSONObject
     * @param remoteEnxSignaling signaling channel through which this stream is sent/ received
     * @return stream object will all its properties properly set
     */
    static protected EnxStream parseJson(JSONObject arg, EnxSignaling remoteEnxSignaling,
                                         EnxStreamObserver enxStreamObserver) {
        // Every key is optional: a missing key leaves its default here, false for flags, 0 for
        // sizes and null for id, scheme and attributes.
        String id = null;
        boolean data = false;
        boolean video = false;
        boolean audio = false;
        boolean screen = false;
        boolean canvas = false;
        boolean audioMuted = false;
        boolean videoMuted = false;
        JSONObject attr = null;
        int minVideoBW = 0;
        int maxVideoBW = 0;
        int minWidth = 0;
        int minHeight = 0;
        int maxWidth = 0;
        int maxHeight = 0;
        String scheme = null;
        // Keys are read in a fixed order inside one try, so the first read that throws skips every
        // later key. Example: "video":"yes" makes getBoolean throw, so video, audio, screen,
        // canvas, the sizes and both mute flags keep their defaults, yet a stream is still
        // returned.
        try {
            if (arg.has("id")) {
                id = arg.getString("id");
            }
            if (arg.has("data")) {
                data = arg.getBoolean("data");
            }
            if (arg.has("video")) {
                video = arg.getBoolean("video");
            }
            if (arg.has("audio")) {
                audio = arg.getBoolean("audio");
            }
            if (arg.has("screen")) {
                screen = arg.getBoolean("screen");
            }
            if (arg.has("canvas")) {
                canvas = arg.getBoolean("canvas");
            }
            if (arg.has("minVideoBW")) {
                minVideoBW = arg.getInt("minVideoBW");
            }
            if (arg.has("maxVideoBW")) {
                maxVideoBW = arg.getInt("maxVideoBW");
            }
            if (arg.has("scheme")) {
                scheme = arg.getString("scheme");
            }
            if (arg.has("minWidth")) {
                minWidth = arg.getInt("minWidth");
            }
            if (arg.has("minHeight")) {
                minHeight = arg.getInt("minHeight");
            }
            if (arg.has("maxWidth")) {
                maxWidth = arg.getInt("maxWidth");
            }
            if (arg.has("maxHeight")) {
                maxHeight = arg.getInt("maxHeight");
            }
            if (arg.has("attributes")) {
                attr = arg.getJSONObject("attributes");
            }
            if (arg.has("audioMuted")) {
                audioMuted = arg.getBoolean("audioMuted");
            }
            if (arg.has("videoMuted")) {
                videoMuted = arg.getBoolean("videoMuted");
            }
        } catch (Exception e) {
            // The error is only printed; the caller cannot tell a partly parsed stream from a full
            // one.
            e.printStackTrace();
        }
        // Parsed streams always get an empty canvas type; the signaling channel and observer are
        // stored as given.
        return new EnxStream(id, data, video, audio, screen, canvas, ""/*canvasType*/, scheme, minWidth, minHeight, maxWidth,
                maxHeight, audioMuted, videoMuted, attr, remoteEnxSignaling, enxStreamObserver);

    }

    /**
     * Stores the values as given; the new stream is non-local (mLocal false), in state UNKNOWN,
     * and has no MediaStream, room or peer connection until the room sets them.
     */
    protected EnxStream(String id, boolean data, boolean video, boolean audio, boolean screen, boolean canvas, String canvasType, String scheme, int minWidth, int minHeight,
                        int maxWidth, int maxHeight, boolean audioMuted, boolean videoMuted, JSONObject attr, EnxSignaling enxSignaling, EnxStreamObserver enxStreamObserver) {
        mStreamId = id;
        mData = data;
        mVideo = video;
        mAudio = audio;
        // muteAudio and muteVideo set these flags true when muting and false when unmuting.
        // toJsonOffer sends them back as "audioMuted" and "videoMuted".
        mAudioMuted = audioMuted;
        mVideoMuted = videoMuted;
        mScreen = screen;
        mCanvas = canvas;
        mCanvasType = canvasType;
        mScheme = scheme;
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        this.mEnxSignaling = enxSignaling;
        // A null attributes argument keeps the empty default object, so getAttributes and
        // toJsonOffer never see null.
        if (attr != null) {
            mAttributes = attr;
        }
        this.mEnxStreamObserver = enxStreamObserver;
        // Shared utility singleton, used here for debug logs and event logging.
        mEnxUtilityManager = EnxUtilityManager.getInstance();
    }

    /**
     * Stream ID set by server for the Stream object.
     *
     * @return streamId as String
     */

    public String getId() {
        return mStreamId;
    }

    /**
     * only if its local stream then allow Id change
     *
     * @param newId
     */
    protected void setId(String newId) {
        // Precondition: setLocal(true) must have run first; on a remote stream the call throws
        // UnsupportedOperationException, so a server-given remote id cannot be replaced.
        if (mLocal) {
            this.mStreamId = newId;
        } else {
            throw new UnsupportedOperationException("May not change id of a non-local stream!");
        }
    }

    protected void setLocal(boolean local) {
        this.mLocal = local;
    }

    public boolean isLocal() {
        return this.mLocal;
    }

    public void setMuteAudioStreamObserver(EnxMuteAudioStreamObserver muteAudioStreamObserver) {
        mEnxMuteAudioStreamObserver = muteAudioStreamObserver;
    }

    public void setMuteVideoStreamObserver(EnxMuteVideoStreamObserver muteVideoStreamObserver) {
        mEnxMuteVideoStreamObserver = muteVideoStreamObserver;
    }


    protected void setRemoteStreamJsonObject(JSONObject streamJsonObject) {
        // Removes "id" and "attributes" from the caller's object itself and keeps that same
        // reference; toJsonOffer(null) later adds "streamId" and "muteStream" to it, so the
        // caller's object changes too.
        streamJsonObject.remove("id");
        streamJsonObject.remove("attributes");
        this.mStreamJsonObject = streamJsonObject;
    }

    /**
     * When a new Stream is published by the localUser to the server, a signaling request is sent
     * with this JsonObject as parameter.
     *
     * @param state : used when publishing the local stream; null for a mute/unmute request
     */
    protected JSONObject toJsonOffer(String state) {
        JSONObject streamJsonData = null;
        try {

            // A non-null state builds the publish payload from the current fields. Example: a
            // 320x240 to 1280x720 stream gives "videoSize"
            // {"minWidth":320,"minHeight":240,"maxWidth":1280,"maxHeight":720} next to the audio,
            // video, screen, canvas and mute flags.
            if (state != null) {
                streamJsonData = new JSONObject();
                streamJsonData.put("state", state);
                streamJsonData.put("data", mData);
                if (mAttributes == null) {
                    mAttributes = new JSONObject();
                }
                // Overwrites any "type" the server sent, so every published stream goes out with
                // type public.
                mAttributes.put("type", "public");
                JSONObject jsonObjectResolution = new JSONObject();
                jsonObjectResolution.put("minWidth", mMinWidth);
                jsonObjectResolution.put("minHeight", mMinHeight);
                jsonObjectResolution.put("maxWidth", mMaxWidth);
                jsonObjectResolution.put("maxHeight", mMaxHeight);

                streamJsonData.put("audio", mAudio);
                streamJsonData.put("video", mVideo);
                streamJsonData.put("videoSize", jsonObjectResolution);
                streamJsonData.put("screen", mScreen);
                streamJsonData.put("canvas", mCanvas);
                streamJsonData.put("canvasType", mCanvasType);
                streamJsonData.put("scheme", mScheme);
                streamJsonData.put("audioMuted", mAudioMuted);
                streamJsonData.put("videoMuted", mVideoMuted);
                streamJsonData.put("attributes", mAttributes);
            } else {
                //for mute unmute audio
                JSONObject jsonObjectMuteStream = new JSONObject();
                // A null state builds a mute body in which both muteStream flags are always false,
                // whatever the current mute state.
                jsonObjectMuteStream.put("audio", false);
                jsonObjectMuteStream.put("video", false);
                // getId is parsed as an int, so "123" becomes 123; a non-numeric id throws
                // NumberFormatException, which the JSONException handler below does not catch, and
                // a null mStreamJsonObject throws before anything is returned.
                mStreamJsonObject.put("streamId", Integer.parseInt(getId()));
                mStreamJsonObject.put("muteStream", jsonObjectMuteStream);
                streamJsonData = mStreamJsonObject;
            }
        } catch (JSONException jex) {

            // A JSON error yields null, so callers need to handle a missing offer body.
            jex.printStackTrace();
            return null;
        }
        return streamJsonData;
    }


    public JSONObject getAttributes() {
        return mAttributes;
    }


    protected MediaConstraints sdpConstraints() {
        return this.mSdpConstraints;
    }

    /**
     * Records the peer connection and builds the constraints, then asks for an offer only when pc
     * is non-null and ICE is not CLOSED; the result arrives later through sdpObserver. State
     * becomes LOCAL even when no offer is made.
     */
    protected void initLocal(PeerConnection pc, SdpObserver sdpObserver) {
        this.mState = "LOCAL";
        this.pc = pc;
        this.mSdpConstraints = new MediaConstraints();

        this.mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                "true"));
        this.mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                "true"));
        if (this.pc != null && pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
            pc.createOffer(sdpObserver, this.mSdpConstraints);
            mEnxUtilityManager.d(EnxConstant.LogId, "Creating Offer for Local Stream");
        }
    }

    /**
     * Same sequence as initLocal for a subscribed stream, but the state becomes OPENING; the offer
     * is skipped when pc is null or ICE is CLOSED.
     */
    protected void initRemote(PeerConnection pc, SdpObserver sdpObserver) {
        mState = "OPENING";
        this.pc = pc;
        this.mSdpConstraints = new MediaConstraints();
        this.mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                "true"));
        this.mSdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                "true"));
        if (this.pc != null && pc.iceConnectionState() != PeerConnection.IceConnectionState.CLOSED) {
            pc.createOffer(sdpObserver, mSdpConstraints);
            mEnxUtilityManager.d(EnxConstant.LogId, "Creating Offer for Remote Stream");
        }
    }

    protected void setMedia(MediaStream media) {
        this.mMediaStream = media;
    }

    public MediaStream getMedia() {
        return mMediaStream;
    }

    public void updateConfiguration(JSONObject jsonObject) {
        // Delegates to the room; enxRoom must be set first or this call throws.
        enxRoom.updateConfiguration(jsonObject);
    }


    /**
     * Attaches the stream's video track to the SurfaceViewRenderer contained in the given player view.
     *
     * @param renderer Instance of EnxPlayerView which wraps SurfaceVideoRenderer
     */
    public synchronized void attachRenderer(EnxPlayerView renderer) {
        // The try covers every step, so a failure anywhere, such as a null enxRoom, is only logged
        // and may leave the view half set up.
        try {

            int childCount = renderer.getChildCount();
            SurfaceViewRenderer surfaceViewRenderer = null;
            // Scans all children and keeps the last SurfaceViewRenderer found; a view without one
            // leaves the stream and the proxy unchanged.
            for (int i = 0; i < childCount; i++) {
                if (renderer.getChildAt(i) instanceof SurfaceViewRenderer) {
                    surfaceViewRenderer = (SurfaceViewRenderer) renderer.getChildAt(i);
                }
            }
            if (surfaceViewRenderer != null) {
                // The proxy target is set before the sink joins the track, so the first frame
                // delivered already has a view to reach.
                mRenderer.setTarget(surfaceViewRenderer);
                mEnxPlayerView = renderer;
                // The sink is added and the state set to ACTIVE only with exactly one video track;
                // an audio-only stream still gets its player id, peer connection and audio-only
                // flag below but keeps its previous state.
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    mState = "ACTIVE";
                    if (mRenderer != null) {
                        mMediaStream.videoTracks.get(0).addSink(mRenderer);
                    }

                }
                // Hands the player view this stream's id, peer connection and the room's
                // audio-only flag.
                mEnxPlayerView.setPlayerId(mStreamId);
                mEnxPlayerView.setPeerConnection(pc);
                mEnxPlayerView.setIsAudioOnlyPlayer(enxRoom.isAudioOnlyRoom);
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "attach rendering failed for stream " + mMediaStream.getId());
        }

    }

    /**
     * Forwards frames to a replaceable target and drops them while none is set. Both methods lock
     * the proxy, so setTarget waits for a frame delivery already under way, and once
     * setTarget(null) returns the old view receives no further frames.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }

    }

    /**
     * Synchronized with attachRenderer so the two never interleave. The proxy leaves the track
     * only while a target is set, then its target is cleared; without exactly one video track
     * nothing happens, and any exception is logged.
     */
    public synchronized void detachRenderer() {
        try {
            if (mRenderer != null && mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                if (mRenderer.target != null) {
                    mMediaStream.videoTracks.get(0).removeSink(mRenderer);
                }
                mRenderer.setTarget(null);
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "detachRenderer: " + e.getMessage());
        }
    }

    /**
     * Clears only the target: the proxy stays on the track and drops frames until a later
     * attachRenderer gives it a new view.
     */
    void clearProxySink() {
        if (mRenderer != null) {
            mRenderer.setTarget(null);
        }
    }

    protected void onClosing() {
        mState = "CLOSING";
    }

    Handler handler;

    /**
     * Drops the MediaStream reference and the Handler; the next callSelfVideo creates a fresh
     * Handler on the main looper.
     */
    protected void onDestroyed() {
        mState = "DESTROYED";
        if (mMediaStream != null) {
            mMediaStream = null;
        }
        if (handler != null) {
            handler = null;
        }
    }

    /**
     * Like onDestroyed but marks the stream BLOCKED and keeps the Handler.
     */
    protected void onDisable() {
        mState = "BLOCKED";
        if (mMediaStream != null) {
            mMediaStream = null;
        }
    }

    public String getState() {
        return mState;
    }


    /**
     * Applies a moderator hard mute or unmute to the local tracks. Returns true when it changed
     * them; false when the user's own audio mute is in force (only the hard-mute flag is recorded)
     * or when muting finds no single audio track. userType must be non-null because it is compared
     * without a check.
     */
    protected boolean hardMuteAudioRemotely(boolean audio, JSONObject jsonObject, String userType) throws JSONException {
        hardMuteAudio = !audio;
        // The user's own mute takes precedence: the track stays as the user left it, though
        // hardMuteAudio above has already been updated.
        if (muteSelfAudio) {
            return false;
        } else if (audio) {
            // Lifting the hard mute re-adds the room's shared audio track and sets eventState to
            // "self_mute_audio", a value matching none of muteSelfAudio's checks, so both a later
            // mute and unmute request are allowed through.
            mMediaStream.addTrack(enxRoom.mAudioTrack);
            if (enxRoom.eventState != null) {
                try {
                    enxRoom.eventState.put("self_mute_audio", "self_mute_audio");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mEnxSignaling != null)
                mEnxSignaling.unMuteSelfAudio();
            // Only the "userHardMute" type, case-insensitive, tells the observer; other types
            // change media and signal the server silently.
            if (userType.equalsIgnoreCase("userHardMute")) {
                if (enxRoom != null && enxRoom.mActivity != null) {
                    enxRoom.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mEnxMuteAudioStreamObserver != null)
                                mEnxMuteAudioStreamObserver.onReceivedHardUnMuteAudio(jsonObject);
                        }
                    });
                }
            }
        } else {
            // Muting requires exactly one audio track; with none, the method changes nothing but
            // the flag and returns false.
            if (mMediaStream.audioTracks.size() == 1) {
                mMediaStream.removeTrack(enxRoom.mAudioTrack);
                if (enxRoom.eventState != null) {
                    try {
                        enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mEnxSignaling != null)
                    mEnxSignaling.muteSelfAudio();
                if (userType.equalsIgnoreCase("userHardMute")) {
                    if (enxRoom != null && enxRoom.mActivity != null) {
                        enxRoom.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxMuteAudioStreamObserver != null)
                                    mEnxMuteAudioStreamObserver.onReceivedHardMuteAudio(jsonObject);
                            }
                        });

                    }
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the shared audio track without touching mute flags, eventState, signaling or
     * callbacks; does nothing unless exactly one audio track is present.
     */
    protected void muteAudioForScreenshare() {
        if (mMediaStream.audioTracks.size() == 1) {
            mMediaStream.removeTrack(enxRoom.mAudioTrack);
        }
    }

    /**
     * Maps the request to one of four stream-event log names: audio true means a mute request,
     * message true logs success and false logs an error, all with code "0000". Example:
     * muteSelfAudio(true) in a chat-only room logs event_mute_self_audio_failed with "Room is chat
     * only".
     */
    private void signalingAudioMuteEvent(boolean audio, boolean message, String errorDescription) {
        if (audio) {
            if (message) {
                reportSuccessEventLogs("0000", "event_mute_self_audio_success", errorDescription);
            } else {
                reportErrorEventLogs("0000", "event_mute_self_audio_failed", errorDescription);
            }
        } else {
            if (message) {
                reportSuccessEventLogs("0000", "event_unmute_self_audio_success", errorDescription);
            } else {
                reportErrorEventLogs("0000", "event_unmute_self_audio_failed", errorDescription);
            }
        }
    }

    /**
     * Video counterpart of signalingAudioMuteEvent, with the same meaning for video and message.
     */
    private void signalingVideoMuteEvent(boolean video, boolean message, String errorDescription) {
        if (video) {
            if (message) {
                reportSuccessEventLogs("0000", "event_mute_self_video_success", errorDescription);
            } else {
                reportErrorEventLogs("0000", "event_mute_self_video_failed", errorDescription);
            }
        } else {
            if (message) {
                reportSuccessEventLogs("0000", "event_unmute_self_video_success", errorDescription);
            } else {
                reportErrorEventLogs("0000", "event_unmute_self_video_failed", errorDescription);
            }
        }
    }

    /**
     * Mutes or unmutes the audio of the local stream
     */
    public void muteSelfAudio(boolean audio) {
        // Passing true asks to mute. Checks run in order (room, connection or lobby, chat-only,
        // hard mute, permission, then eventState), and the first that fails reports a room error
        // plus a failed log event; a request passing them all calls muteAudio with the inverted
        // flag.
        try {
            // Cleared on every user call so that a moderator unmute cannot undo a mute the user
            // asks for from now on.
            checkingModeratorMuteAudio = false;
            if (enxRoom == null)
                return;
            // A lobby participant may mute or unmute before the room is connected.
            if (!enxRoom.isConnected() && !enxRoom.isLobby) {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                signalingAudioMuteEvent(audio, false, "Room is not connected");
            } else if (enxRoom.isChatOnly) {
                enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                signalingAudioMuteEvent(audio, false, "Room is chat only");
            } else if (hardMuteAudio) {
                enxRoom.setEnxStreamEventError("Method Call not permitted", 5062, " You are already muted by the Moderator.");
                signalingAudioMuteEvent(audio, false, "Audio is hard muted by moderator");
            } else {
                // Both the runtime RECORD_AUDIO permission and the stream's audio capability are
                // needed; either missing gives 5019.
                int result = PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
                if (result != PackageManager.PERMISSION_GRANTED || !mAudio) {
                    enxRoom.setEnxStreamEventError("Microphone  Access denied", 5019, "Failed to get Microphone Access. Session may not conitnue");
                    signalingAudioMuteEvent(audio, false, "Does not have permission to access audio");
                } else if (enxRoom != null) {
                    // Unmute needs a recorded audio state: no "self_mute_audio" key gives 5061;
                    // "self_mute_audio_in_progress" gives 5059, "self_unmuted_audio" gives 5061
                    // and "hard_mute_audio" gives 5062; any other value, such as
                    // "self_muted_audio", unmutes.
                    if (!audio) {
                        if (enxRoom.eventState != null && enxRoom.eventState.has("self_mute_audio")) {
                            if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_mute_audio_in_progress")) {
                                enxRoom.setEnxStreamEventError("Unmuting Audio is in process", 5059, "Wait for completion of previous request before retrying");
                                signalingAudioMuteEvent(audio, false, "Wait, your request is processing");
                            } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_unmuted_audio")) {
                                enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5061, "Trying to unmute Audio without muting it first is illegible");
                                signalingAudioMuteEvent(audio, false, "Can not be unmute without mute");
                            } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5062, " You are already muted by the Moderator.");
                                signalingAudioMuteEvent(audio, false, "Audio is hard muted by moderator");
                            } else {
                                muteAudio(!audio);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5061, "Trying to unmute Audio without muting it first is illegible");
                            signalingAudioMuteEvent(audio, false, "Can not be unmute without mute");
                        }
                    } else {
                        // Mute with no recorded state mutes directly, as for a first mute;
                        // "self_mute_audio_in_progress" gives 5058, "self_muted_audio" gives 5060
                        // and "hard_mute_audio" gives 5062.
                        if (enxRoom.eventState != null && enxRoom.eventState.has("self_mute_audio")) {
                            if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_mute_audio_in_progress")) {
                                enxRoom.setEnxStreamEventError("Muting Audio is in process", 5058, "Wait for completion of previous request before retrying");
                                signalingAudioMuteEvent(audio, false, "\"Wait, your request is processing");
                            } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_muted_audio")) {
                                enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5060, "Audio is muted by the Moderator.");
                                signalingAudioMuteEvent(audio, false, "Already, Audio is muted");
                            } else if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("hard_mute_audio")) {
                                enxRoom.setEnxStreamEventError("Method Call not permitted", 5062, " You are already muted by the Moderator.");
                                signalingAudioMuteEvent(audio, false, "Audio is hard muted by moderator");
                            } else {
                                muteAudio(!audio);
                            }
                        } else {
                            muteAudio(!audio);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing activity or a JSON error, is printed and swallowed,
            // and no error event or log is produced for it.
            e.printStackTrace();
        }
    }

    protected void muteAudio(boolean audioStatus) {
        // Polarity is the reverse of muteSelfAudio: true unmutes and false mutes. Nothing happens
        // unless both the stream observer and the signaling channel are set.
        try {
            if (mEnxStreamObserver != null && mEnxSignaling != null) {
                if (audioStatus) {
                    try {
                        // Unmute re-adds the shared audio track; eventState goes to in-progress
                        // and then to "self_unmuted_audio" within this call, and the server is
                        // told only while the room is publishing, though the local track changes
                        // either way.
                        muteSelfAudio = false;
                        mMediaStream.addTrack(enxRoom.mAudioTrack);
                        mAudioMuted = false;
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_unmute_audio_in_progress");
                        }
                        if (enxRoom != null && enxRoom.isPublishing()) {
                            mEnxSignaling.unMuteSelfAudio();
                        }
                        signalingAudioMuteEvent(!audioStatus, true, "Audio Unmuted");
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_unmuted_audio");
                        }
                        JSONObject jsonObject = getCustomJsonObject(0, "Audio On");
                        triggerAudioEvent(jsonObject);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Mute needs exactly one audio track; otherwise no state changes and no event
                    // fires.
                    if (mMediaStream.audioTracks.size() == 1) {
                        // In the lobby the track stays and nothing is signaled, yet eventState
                        // still records "self_muted_audio" and the "Audio Off" event fires.
                        if (!enxRoom.isLobby) {
                            muteSelfAudio = true;
                            mMediaStream.removeTrack(enxRoom.mAudioTrack);
                            mAudioMuted = true;

                            if (enxRoom.eventState != null) {
                                enxRoom.eventState.put("self_mute_audio", "self_mute_audio_in_progress");
                            }
                            if (enxRoom != null && enxRoom.isPublishing()) {
                                mEnxSignaling.muteSelfAudio();
                            }
                            signalingAudioMuteEvent(!audioStatus, true, "Audio muted");
                        }
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                        }
                        JSONObject jsonObject = getCustomJsonObject(0, "Audio Off");
                        triggerAudioEvent(jsonObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True mutes and false unmutes. Unlike muteAudio it always signals, without checking whether
     * the room is publishing, and it writes no success log event.
     */
    protected void muteAudioForModerator(boolean audio) {
        try {
            // Ignores the moderator when the user muted themselves: state "self_muted_audio" with
            // no moderator mute recorded means the request is dropped.
            if (enxRoom.eventState != null && enxRoom.eventState.has("self_mute_audio")) {
                if (enxRoom.eventState.getString("self_mute_audio").equalsIgnoreCase("self_muted_audio")
                        && !checkingModeratorMuteAudio)
                    return;
            }
            if (mEnxStreamObserver != null && mEnxSignaling != null) {
                // Unmuting re-adds the shared track and clears the moderator flag, so a later
                // moderator request is judged by the user's own state.
                if (!audio) {
                    try {
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_unmute_audio_in_progress");
                        }
                        checkingModeratorMuteAudio = false;
                        mMediaStream.addTrack(enxRoom.mAudioTrack);
                        mAudioMuted = false;
                        mEnxSignaling.unMuteSelfAudio();
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_unmuted_audio");
                        }
                        JSONObject jsonObject = getCustomJsonObject(0, "Audio On");
                        triggerAudioEvent(jsonObject);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Muting needs exactly one audio track; the flag set here lets a later
                    // moderator unmute pass the guard above.
                    if (mMediaStream.audioTracks.size() == 1) {
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_mute_audio_in_progress");
                        }
                        checkingModeratorMuteAudio = true;
                        mMediaStream.removeTrack(enxRoom.mAudioTrack);
                        mAudioMuted = true;
                        mEnxSignaling.muteSelfAudio();
                        if (enxRoom.eventState != null) {
                            enxRoom.eventState.put("self_mute_audio", "self_muted_audio");
                        }
                        JSONObject jsonObject = getCustomJsonObject(0, "Audio Off");
                        triggerAudioEvent(jsonObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True mutes. The same guard as for audio ignores the moderator when the user stopped video
     * themselves; the change then runs through callSelfVideo, so it lands about 500 ms later.
     */
    protected void muteVideoForModerator(boolean video) {
        try {
            if (enxRoom.eventState != null) {
                if (enxRoom.eventState.has("selfmutevideo")) {
                    if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_muted_video")
                            && !checkingModeratorMuteVideo) {
                        return;
                    }
                }
            }
            if (!video) {
                checkingModeratorMuteVideo = false;
                callSelfVideo(true);
            } else {
                checkingModeratorMuteVideo = true;
                callSelfVideo(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hardMuteAudio(String clientId) {
        // Moderator-only request, checked as chat-only, then connection, then role compared
        // case-insensitively with "moderator"; it sends a hard-mute for clientId and leaves this
        // stream's own state untouched, and non-moderators get 5009.
        if (enxRoom == null)
            return;
        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        } else if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else {
            if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
                if (mEnxSignaling != null)
                    mEnxSignaling.muteUser(clientId);
            } else {
                enxRoom.setEnxStreamEventError("Unauthorized Access", 5009, "A User with participant role is not authorized to hard mute another user");
            }
        }
    }

    public void hardUnMuteAudio(String clientId) {
        // Same checks and order as hardMuteAudio; sends the hard-unmute for clientId, and
        // non-moderators get 5010.
        if (enxRoom == null)
            return;
        if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        } else if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else {
            if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
                if (mEnxSignaling != null)
                    mEnxSignaling.unMuteUser(clientId);
            } else {
                enxRoom.setEnxStreamEventError("Unauthorized Access", 5010, "A User with participant role is not authorized to hard unmute another user");
            }
        }
    }

    protected void hardMutedAudio(JSONObject jsonObject) {
        // Forwards a server notification to the audio-mute observer on the UI thread; the observer
        // is read when the runnable runs, and nothing is posted without an activity.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteAudioStreamObserver != null)
                        mEnxMuteAudioStreamObserver.onHardMutedAudio(jsonObject);
                }
            });
        }
    }

    protected void hardUnMutedAudio(JSONObject jsonObject) {
        // Same UI-thread forwarding as hardMutedAudio, for the hard-unmute notification.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteAudioStreamObserver != null)
                        mEnxMuteAudioStreamObserver.onHardUnMutedAudio(jsonObject);
                }
            });
        }
    }

    protected void participantMutedAudio(JSONObject jsonObject) {
        // Notifies the stream observer, then, when "result" is 0, finds active talkers whose
        // client id equals the payload's "clientId" case-insensitively and clears their audio
        // overlay icons.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null) {
                        mEnxStreamObserver.onRemoteStreamAudioMute(jsonObject);
                        if (jsonObject.has("result") && jsonObject.optInt("result") == 0) {
                            String clientId = jsonObject.optString("clientId");
                            List<EnxStream> activeUserList = enxRoom.getActiveTalkers();
                            if (activeUserList != null && activeUserList.size() > 0) {
                                for (EnxStream stream : activeUserList) {
                                    if (stream.getClientId().equalsIgnoreCase(clientId)) {
                                        if (stream.mEnxPlayerView != null) {
                                            stream.mEnxPlayerView.removeAudioApiOverlayIcons();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    protected void participantUnMutedAudio(JSONObject jsonObject) {
        // UI-thread forwarding of a remote participant's audio unmute; nothing is posted without
        // an activity.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null)
                        mEnxStreamObserver.onRemoteStreamAudioUnMute(jsonObject);
                }
            });
        }
    }


    protected void hardMuteVideoRemotely(boolean video, JSONObject jsonObject, String userType) {
        // Video counterpart of hardMuteAudioRemotely, with no return value. The hard-mute flag is
        // always recorded first, but the user's own video mute keeps the camera as the user left
        // it.
        hardMuteVideo = !video;
        if (muteSelfVideo) {
            return;
        } else if (video) {
            // Lifting the hard mute restarts capture whenever a MediaStream exists, without a
            // track count check, and sets eventState "selfmutevideo" to a value none of
            // muteSelfVideo's checks match, so either request is allowed afterwards.
            enxRoom.isVideoMute = false;
            if (mMediaStream != null) {
                enxRoom.startCapture();
                if (enxRoom.eventState != null) {
                    try {
                        enxRoom.eventState.put("selfmutevideo", "selfmutevideo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mEnxSignaling != null)
                    mEnxSignaling.unMuteSelfVideo();
                if (userType.equalsIgnoreCase("userHardMute")) {
                    if (enxRoom != null && enxRoom.mActivity != null) {
                        enxRoom.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxMuteVideoStreamObserver != null)
                                    mEnxMuteVideoStreamObserver.onReceivedHardUnMuteVideo(jsonObject);
                            }
                        });
                    }
                }
            }
        } else {
            if (enxRoom == null)
                return;
            // A hard video mute stops camera capture rather than removing the track, and only with
            // exactly one video track; isVideoMute on the room is set either way.
            enxRoom.isVideoMute = true;
            if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                enxRoom.stopCapture();
                if (enxRoom.eventState != null) {
                    try {
                        enxRoom.eventState.put("selfmutevideo", "self_muted_video");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mEnxSignaling != null)
                    mEnxSignaling.muteSelfVideo();
                if (userType.equalsIgnoreCase("userHardMute")) {
                    if (enxRoom != null && enxRoom.mActivity != null) {
                        enxRoom.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnxMuteVideoStreamObserver != null)
                                    mEnxMuteVideoStreamObserver.onReceivedHardMuteVideo(jsonObject);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Mutes or unmutes the video of the local stream
     */
    public void muteSelfVideo(boolean video) {
        // Passing true asks to stop video. An audio-only room gets an info event with code 0
        // rather than an error; the other checks mirror muteSelfAudio, and a request passing them
        // calls callSelfVideo with the inverted flag.
        try {
            checkingModeratorMuteVideo = false;
            if (enxRoom == null) {
                return;
            }
            if (!enxRoom.isConnected() && !enxRoom.isLobby) {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
                signalingVideoMuteEvent(video, false, "Room is not connected");
            } else if (enxRoom.isAudioOnlyRoom) {
                enxRoom.setEnxStreamEventInfo("Method Call not permitted", 0, "Trying to mute video in a Audio Only call caused by Camera inaccessibility");
                signalingVideoMuteEvent(video, false, "Your video has been muted because it is a Audio Only Room.");
            } else if (enxRoom.isChatOnly) {
                enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
                signalingVideoMuteEvent(video, false, "Room is chat only.");
            } else if (hardMuteVideo) {
                enxRoom.setEnxStreamEventError("Method Call not permitted", 5066, "Video is muted by the Moderator.");
                signalingVideoMuteEvent(video, false, "Video is hard muted by moderator.");
            } else {
                // Both the runtime CAMERA permission and the stream's video capability are needed;
                // either missing gives 5020.
                int result = PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(), Manifest.permission.CAMERA);
                if (result != PackageManager.PERMISSION_GRANTED || !mVideo) {
                    enxRoom.setEnxStreamEventError("Method Call not permitted", 5020, "Trying to start Video in a Audio Only call caused by Camera inaccessibility");
                    signalingVideoMuteEvent(video, false, "Does not have permission that's why its a audio only call. If you want to get audio and video both then you have to restart the app with both camera and audio permission");
                } else if (enxRoom != null) {
                    // Start needs a recorded video state: no "selfmutevideo" key gives 5065;
                    // "self_unmute_video_in_progress" gives 5071, "self_unmuted_video" gives 5064
                    // and "single_hardmute_video" gives 5066; any other value starts video, and a
                    // null eventState skips the checks.
                    if (!video) {
                        if (enxRoom.isAudioOnlyRoom) {
                            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5070, "Trying to stop Video in a Audio Only call is illegible");
                            signalingVideoMuteEvent(video, false, "Room is Audio Only");
                        } else {
                            if (enxRoom.eventState != null) {
                                if (enxRoom.eventState.has("selfmutevideo")) {
                                    if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_unmute_video_in_progress")) {
                                        enxRoom.setEnxStreamEventError("Stopping Video is in process", 5071, "Wait for completion of previous request before retrying");
                                        signalingVideoMuteEvent(video, false, "Wait, your request is processing.");
                                    } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_unmuted_video")) {
                                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5064, "Video is started already. Retrying to start video is illegible");
                                        signalingVideoMuteEvent(video, false, "Already, video is unmuted");
                                    } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("single_hardmute_video")) {
                                        enxRoom.setEnxStreamEventError("Method Call not permitted", 5066, "Video is muted by the Moderator.");
                                        signalingVideoMuteEvent(video, false, "Video is hard muted by moderator");
                                    } else {
                                        callSelfVideo(!video);
                                    }
                                } else {
                                    enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5065, "Trying to start Video without stopping it first is illegible");
                                    signalingVideoMuteEvent(video, false, "Can not be unmute video without mute");
                                }
                            } else {
                                callSelfVideo(!video);
                            }
                        }
                    } else {
                        // Stop with no recorded state marks it in progress and stops video;
                        // "self_mute_video_in_progress" gives 5071, "self_muted_video" gives 5063
                        // and "single_hardmute_video" gives 5066.
                        if (enxRoom.eventState != null) {
                            if (enxRoom.eventState.has("selfmutevideo")) {
                                if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_mute_video_in_progress")) {
                                    enxRoom.setEnxStreamEventError("Stopping Video is in process", 5071, "Wait for completion of previous request before retrying");
                                    signalingVideoMuteEvent(video, false, "Can not be unmute video without mute");
                                } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("self_muted_video")) {
                                    enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5063, "Video is stopped already. Retrying to stop video is illegible");
                                    signalingVideoMuteEvent(video, false, "Already, video is muted");
                                } else if (enxRoom.eventState.getString("selfmutevideo").equalsIgnoreCase("single_hardmute_video")) {
                                    enxRoom.setEnxStreamEventError("Method Call not permitted", 5066, "Video is muted by the Moderator.");
                                    signalingVideoMuteEvent(video, false, "Video is hard muted by moderator");
                                } else {
                                    callSelfVideo(!video);
                                }
                            } else {
                                enxRoom.eventState.put("selfmutevideo", "self_mute_video_in_progress");
                                callSelfVideo(!video);
                            }
                        } else {
                            callSelfVideo(!video);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void callSelfVideo(boolean video) {
        // True starts and false stops. The in-progress mark is written at once so a repeat
        // muteSelfVideo in the same direction during the 500 ms wait is refused with 5071; if
        // eventState is null the exception is printed and scheduling still goes ahead.
        try {
            if (video) {
                enxRoom.eventState.put("selfmutevideo", "self_unmute_video_in_progress");
            } else {
                enxRoom.eventState.put("selfmutevideo", "self_mute_video_in_progress");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created lazily on the main looper and reused, so every delayed video change runs on the
        // main thread in posting order.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // The actual change happens 500 ms later in muteProcessSelfVideo, so callers return before
        // capture starts or stops.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                muteProcessSelfVideo(video);

            }
        }, 500);


    }

    private void muteProcessSelfVideo(boolean video) {
        // Rechecks the room when the delay ends: if it became audio-only, observers get a video
        // event with result 5070 instead of a capture change.
        if (enxRoom.isAudioOnlyRoom) {
            if (mEnxStreamObserver != null) {
                JSONObject jsonObject = getCustomJsonObject(5070, "Room is Audio Only");
                triggerVideoEvent(jsonObject);
            }
        } else {
            try {
                muteVideo(video);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void muteVideo(boolean videoStatus) {
        try {
            // Cleared on every start or stop so the room no longer treats the user as having
            // joined with video muted.
            enxRoom.joinAsVideoMuted = false;
            // True starts capture and false stops it. The room flag and muteSelfVideo change
            // first; capture, mVideoMuted, signaling, the final eventState value and events follow
            // only with exactly one video track, and otherwise the in-progress value from
            // callSelfVideo stays in eventState.
            if (videoStatus) {
                enxRoom.isVideoMute = false;
                muteSelfVideo = false;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.startCapture();
                    mVideoMuted = false;
                    // The server is told only while publishing, but local capture changes either
                    // way.
                    if (mEnxSignaling != null && enxRoom != null && enxRoom.isPublishing()) {
                        mEnxSignaling.unMuteSelfVideo();
                    }
                    enxRoom.eventState.put("selfmutevideo", "self_unmuted_video");
                    JSONObject jsonObject = getCustomJsonObject(0, "Video On");
                    if (mEnxStreamObserver != null)
                        triggerVideoEvent(jsonObject);
                    signalingVideoMuteEvent(false, true, "Video Unmuted");
                }

            } else {
                enxRoom.isVideoMute = true;
                muteSelfVideo = true;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {

                    // Stopping video halts camera capture and keeps the track in the stream, so
                    // hasVideo still reports true after a video mute.
                    enxRoom.stopCapture();
                    if (mEnxSignaling != null && enxRoom != null && enxRoom.isPublishing()) {
                        mEnxSignaling.muteSelfVideo();
                    }

                    mVideoMuted = true;
                    if (enxRoom.eventState != null) {
                        enxRoom.eventState.put("selfmutevideo", "self_muted_video");
                    }
                    JSONObject jsonObject = getCustomJsonObject(0, "Video Off");
                    //trigger event
                    if (mEnxStreamObserver != null)
                        triggerVideoEvent(jsonObject);
                    signalingVideoMuteEvent(true, true, "Video muted");

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Used to stop/start the capturing of Video for the media stream depending on the parameter sent
     *
     * @param value Passing the value to 'true' will start the capturing of Video or else it stops
     *              capturing.
     */
    protected void muteSelfVideoForAudioOnly(boolean value) {
        // Toggles capture and signaling like muteVideo but without the delay, eventState,
        // muteSelfVideo, mVideoMuted or success logging, and it signals whether or not the room is
        // publishing; nothing happens without a room or without exactly one video track.
        if (value) {
            if (enxRoom != null) {
                enxRoom.isVideoMute = false;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.startCapture();
                    if (mEnxSignaling != null)
                        mEnxSignaling.unMuteSelfVideo();
                    JSONObject jsonObject = getCustomJsonObject(0, "Video On");
                    if (mEnxStreamObserver != null)
                        triggerVideoEvent(jsonObject);
                }

            }
        } else {
            if (enxRoom != null) {
                enxRoom.isVideoMute = true;
                if (mMediaStream != null && mMediaStream.videoTracks.size() == 1) {
                    enxRoom.stopCapture();
                    if (mEnxSignaling != null)
                        mEnxSignaling.muteSelfVideo();
                    JSONObject jsonObject = getCustomJsonObject(0, "Video Off");
                    if (mEnxStreamObserver != null)
                        triggerVideoEvent(jsonObject);
                }
            }

        }
    }

    public void hardMuteVideo(String clientId) {

        // Moderator-only request to hard-stop clientId's video; the connection is checked before
        // chat-only, the reverse of the audio calls, and non-moderators get 5011.
        if (enxRoom == null)
            return;
        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        } else {
            if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
                //hard mute it
                if (mEnxSignaling != null)
                    mEnxSignaling.hardMuteVideo(clientId);
            } else {
                enxRoom.setEnxStreamEventError("Unauthorized Access", 5011, "A User with participant role is not authorized to hard stop another user's video");
            }
        }
    }

    public void hardUnMuteVideo(String clientId) {

        // Same checks and order as hardMuteVideo; sends the hard-start for clientId, and
        // non-moderators get 5012.
        if (enxRoom == null)
            return;
        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        } else {
            if (enxRoom.getRole().equalsIgnoreCase("moderator")) {
                //hard unmute it
                if (mEnxSignaling != null)
                    mEnxSignaling.hardUnMuteVideo(clientId);
            } else {
                enxRoom.setEnxStreamEventError("Unauthorized Access", 5012, "A User with participant role is not authorized to hard start another user's video");
            }
        }
    }


    protected void hardMutedVideo(JSONObject jsonObject) {
        // UI-thread forwarding of the moderator's video hard mute to the video-mute observer.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteVideoStreamObserver != null)
                        mEnxMuteVideoStreamObserver.onHardMutedVideo(jsonObject);
                }
            });
        }
    }

    protected void hardUnMutedVideo(JSONObject jsonObject) {
        // UI-thread forwarding of the moderator's video hard unmute to the video-mute observer.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxMuteVideoStreamObserver != null)
                        mEnxMuteVideoStreamObserver.onHardUnMutedVideo(jsonObject);
                }
            });
        }
    }


    protected void participantMutedVideo(JSONObject jsonObject) {
        // UI-thread forwarding of a remote participant's video mute to the stream observer.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null)
                        mEnxStreamObserver.onRemoteStreamVideoMute(jsonObject);
                }
            });
        }
    }

    protected void participantUnMutedVideo(JSONObject jsonObject) {
        // UI-thread forwarding of a remote participant's video unmute to the stream observer.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null)
                        mEnxStreamObserver.onRemoteStreamVideoUnMute(jsonObject);
                }
            });
        }
    }

    /**
     * Sends a JSON data object on this stream.
     */
    public void sendData(JSONObject jsonObject) {

        // Only the room connection is checked here; whether anything is sent depends on the stream
        // id checks in sendDataSocket.
        if (enxRoom == null)
            return;
        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else {
            this.sendDataSocket(this.mStreamId, jsonObject);
        }
    }

    /**
     * Delivers received data to the stream observer
     */
    protected void receivedData(JSONObject jsonObject) {
        // Received data reaches the stream observer on the UI thread; nothing is posted without an
        // activity.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEnxStreamObserver != null)
                        mEnxStreamObserver.onReceivedData(jsonObject);
                }
            });
        }
    }

    private void sendDataSocket(String streamId, JSONObject jsonObject) {

        try {
            JSONObject param = new JSONObject();
            // A null or blank id returns silently with nothing sent or logged.
            if (streamId == null || streamId.trim().equalsIgnoreCase("")) {
                return;
            }
            // Example: id "42" with {"text":"hi"} sends "sendDataStream" with
            // {"id":42,"msg":{"text":"hi"}}; a non-numeric id throws NumberFormatException, which
            // the catch below prints, so nothing is sent.
            param.put("id", Long.parseLong(streamId));
            param.put("msg", jsonObject);
            if (mEnxSignaling != null)
                mEnxSignaling.sendMessage("sendDataStream", param);
            // Logged even when there is no signaling channel and nothing was actually sent.
            mEnxUtilityManager.d(EnxConstant.LogId, "data sent: " + param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switch camera between front and back
     */
    public void switchCamera() {

        // Checks run in order: room, connection, audio-only (info, code 0), chat-only (5097), the
        // user's own video mute (info, code 0), then camera permission with video capability
        // (5021).
        if (enxRoom == null)
            return;
        if (!enxRoom.isConnected()) {
            enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
        } else if (enxRoom.isAudioOnlyRoom) {
            enxRoom.setEnxStreamEventInfo("Method Call not permitted", 0, "Trying to switch Camera in a Audio Only call caused by Camera inaccessibility");
        } else if (enxRoom.isChatOnly) {
            enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5097, "Audio Video methods are not available in a Chat-Only Room");
        } else if (muteSelfVideo) {
            enxRoom.setEnxStreamEventInfo("Method Call not permitted ", 0, "Trying to mute video in a Audio Only call caused by Camera inaccessibility");
        } else {
            int result = PermissionChecker.checkSelfPermission(enxRoom.mActivity.getApplicationContext(), Manifest.permission.CAMERA);
            if (result != PackageManager.PERMISSION_GRANTED || !mVideo) {
                enxRoom.setEnxStreamEventError("Method Call not permitted", 5021, "Trying to switch Camera in a Audio Only call caused by Camera inaccessibility");
            } else {
                try {
                    // The room's capturer is cast to CameraVideoCapturer; a capturer of another
                    // type throws ClassCastException, which is printed, so the camera stays as it
                    // is. The null handler means no completion callback.
                    if (enxRoom.mVideoCapturer != null) {
                        CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) enxRoom.mVideoCapturer;
                        cameraVideoCapturer.switchCamera(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return data status
     */
    public boolean hasData() {
        // Server capability flag from construction; unlike hasAudio and hasVideo it does not look
        // at the MediaStream.
        return mData;
    }

    /**
     * @return screen share status
     */

    public boolean hasScreen() {
        return mScreen;
    }

    /**
     * @return canvas status
     */
    public boolean hasCanvas() {
        return mCanvas;
    }

    /**
     * @return audio status
     */
    public boolean hasAudio() {
        // Counts live tracks, so it drops to false after muteAudio removes the shared audio track;
        // it throws when no MediaStream is set.
        return mMediaStream.audioTracks.size() > 0;
    }

    /**
     * @return video status
     */
    public boolean hasVideo() {
        // Counts video tracks, which video muting never removes, so it stays true while the camera
        // is stopped; it throws when no MediaStream is set.
        return mMediaStream.videoTracks.size() > 0;
    }

    /**
     * @return audio status
     */
    public boolean isAudioActive() {
        return mAudioMuted;
    }

    /**
     * @return video status
     */
    public boolean isVideoActive() {
        return mVideoMuted;
    }

    /**
     * @return audio only stream status
     */
    public boolean isAudioOnlyStream() {
        return isAudioOnlyStream;
    }

    protected void setAudioOnlyStream(boolean audioOnlyStream) {
        isAudioOnlyStream = audioOnlyStream;
    }

    /**
     * @return is stream pinned
     */
    public boolean isPinned() {
        return isPinned;
    }

    protected void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    /**
     * @return media type
     */
    public String getMediaType() {
        return mMediaType;
    }

    protected void setMediaType(String mediaType) {
        this.mMediaType = mediaType;
    }

    /**
     * @return name
     */
    public String getName() {
        return mName;
    }

    protected void setName(String name) {
        this.mName = name;
    }

    /**
     * @return mute reason
     */
    public String getReasonForMuteVideo() {
        return mReasonForMuteVideo;
    }

    protected void setReasonForMuteVideo(String reason) {
        this.mReasonForMuteVideo = reason;
    }

    /**
     * @return video aspect ratio
     */
    public String getVideoAspectRatio() {
        return mVideoAspectRatio;
    }

    protected void setVideoAspectRatio(String aspectRatio) {
        this.mVideoAspectRatio = aspectRatio;
    }

    /**
     * @return clientId
     */
    public String getClientId() {
        return mClientId;
    }

    /**
     * @return layout
     */
    public String getLayout() {
        return mLayout;
    }


    protected boolean isClosing() {
        // Reference comparison works because mState is only ever assigned string literals, which
        // are interned, so the "CLOSING" set by onClosing is the same object.
        return mState == "CLOSING";
    }


    /**
     * Builds the payload for audio and video events. Example: (0, "Audio On") gives {"msg":"Audio
     * On","result":0,"breakoutroom":<room flag>}; with no room the exception is printed and the
     * object is returned without "breakoutroom".
     */
    private JSONObject getCustomJsonObject(int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("result", code);
            jsonObject.put("breakoutroom", enxRoom.isBreakoutRoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void triggerAudioEvent(JSONObject jsonObject) {
        // Posts onAudioEvent to the UI thread without rechecking the observer inside the runnable;
        // every caller checks mEnxStreamObserver first.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEnxStreamObserver.onAudioEvent(jsonObject);
                }
            });
        }
    }

    private void triggerVideoEvent(JSONObject jsonObject) {
        // Posts onVideoEvent to the UI thread; as with audio, the callers check the observer
        // before calling.
        if (enxRoom != null && enxRoom.mActivity != null) {
            enxRoom.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEnxStreamObserver.onVideoEvent(jsonObject);
                }
            });
        }
    }


    public void setEnxFacialExpressionObserver(EnxFacialExpressionObserver enxFacialExpressionObserver, Activity activity) {
        // Delegates to the room and does nothing when no room is set.
        if (enxRoom != null) {
            enxRoom.setEnxFacialExpressionObserver(enxFacialExpressionObserver, activity);
        }
    }


    private void startFacialExpression() {
        // The flag is set alongside the room start so later disable calls know this stream owns
        // the running engine.
        if (enxRoom != null) {
            isFacialExpression = true;
            enxRoom.startFacialExpression();
        }
    }

    private void stopFacialExpression() {
        // Clears the flag with the room stop so a later enable starts the engine again.
        if (enxRoom != null) {
            isFacialExpression = false;
            enxRoom.stopFacialExpression();
        }
    }

    private boolean isMorphCastSubscriptionEnable() {
        // True only when the room's subscription JSON holds the boolean flag set true; a missing
        // key, a non-boolean value or a null room yields false.
        try {
            if (enxRoom.subscriptionJsonObject != null && enxRoom.subscriptionJsonObject.has("morphcast")) {
                if (enxRoom.subscriptionJsonObject.getBoolean("morphcast")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void enableFaceFeatures(boolean enable) {
        // Checks run as room, connection, subscription flag, then the request. Disabling turns the
        // feature off in the room and stops the engine only when this stream started it and no
        // entry in facialExpressionMap is true after that call.
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!enable) {
                        enxRoom.enableFeatures(false);
                        boolean value = false;
                        // Stops at the first true entry, so value ends true when any feature is
                        // still on and false for an empty map. Example:
                        // {"Features":false,"Age":true} keeps the engine running, while all-false
                        // stops it.
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            value = entry.getValue();
                            if (value) {
                                break;
                            }
                        }
                        if (!value) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    boolean mapEnable = false;
                    // A missing "Features" entry counts as off, so the first enable on a local
                    // stream proceeds.
                    if (enxRoom.facialExpressionMap.get("Features") == null) {
                        mapEnable = false;
                    } else {
                        mapEnable = enxRoom.facialExpressionMap.get("Features");
                    }
                    // Already-on gives 5120; a local stream starts the engine if needed and then
                    // enables the feature; a remote stream gets 5119.
                    if (mapEnable) {
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120, "Facial Expressio Evaluation is enabled already");
                    } else if (isLocal()) {
                        if (!isFacialExpression) {
                            startFacialExpression();
                            enxRoom.enableFeatures(true);
                        } else {
                            enxRoom.enableFeatures(true);
                        }
                    } else {
                        enxRoom.setEnxStreamEventError("Method Call not permitted", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face feature");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            }
        }
    }

    public void enableFaceArousalValence(boolean enable) {
        // Same flow as enableFaceFeatures for the "ArousalValence" entry, calling the room's
        // enableArousalValence.
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!enable) {
                        enxRoom.enableArousalValence(false);
                        boolean value = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            value = entry.getValue();
                            if (value) {
                                break;
                            }
                        }
                        if (!value) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    boolean mapEnable = false;
                    if (enxRoom.facialExpressionMap.get("ArousalValence") == null) {
                        mapEnable = false;
                    } else {
                        mapEnable = enxRoom.facialExpressionMap.get("ArousalValence");
                    }
                    if (mapEnable) {
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120, "Facial Expressio Evaluation is enabled already");
                    } else if (isLocal()) {
                        if (!isFacialExpression) {
                            startFacialExpression();
                            enxRoom.enableArousalValence(true);
                        } else {
                            enxRoom.enableArousalValence(true);
                        }
                    } else {
                        enxRoom.setEnxStreamEventError("Method Call not permitted", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            }
        }
    }

    public void enableFaceAttention(boolean enable) {
        // Same flow as enableFaceFeatures for the "Attention" entry, calling the room's
        // enableAttention.
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!enable) {
                        enxRoom.enableAttention(false);
                        boolean value = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            value = entry.getValue();
                            if (value) {
                                break;
                            }
                        }
                        if (!value) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    boolean mapEnable = false;
                    if (enxRoom.facialExpressionMap.get("Attention") == null) {
                        mapEnable = false;
                    } else {
                        mapEnable = enxRoom.facialExpressionMap.get("Attention");
                    }
                    if (mapEnable) {
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120, "Facial Expressio Evaluation is enabled already");
                    } else if (isLocal()) {
                        if (!isFacialExpression) {
                            startFacialExpression();
                            enxRoom.enableAttention(true);
                        } else {
                            enxRoom.enableAttention(true);
                        }
                    } else {
                        enxRoom.setEnxStreamEventError("Method Call not permitted", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            }
        }
    }

    public void enableFaceAge(boolean enable) {
        // Same flow as enableFaceFeatures for the "Age" entry, calling the room's enableAge.
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!enable) {
                        enxRoom.enableAge(false);
                        boolean value = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            value = entry.getValue();
                            if (value) {
                                break;
                            }
                        }
                        if (!value) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    boolean mapEnable = false;
                    if (enxRoom.facialExpressionMap.get("Age") == null) {
                        mapEnable = false;
                    } else {
                        mapEnable = enxRoom.facialExpressionMap.get("Age");
                    }
                    if (mapEnable) {
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120, "Facial Expressio Evaluation is enabled already");
                    } else if (isLocal()) {
                        if (!isFacialExpression) {
                            startFacialExpression();
                            enxRoom.enableAge(true);
                        } else {
                            enxRoom.enableAge(true);
                        }
                    } else {
                        enxRoom.setEnxStreamEventError("Method Call not permitted", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            }
        }
    }

    public void enableFacePose(boolean enable) {
        // Same flow as enableFaceFeatures for the "Pose" entry, calling the room's enablePose,
        // with the local check nested inside the else.
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!enable) {
                        enxRoom.enablePose(false);
                        boolean value = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            value = entry.getValue();
                            if (value) {
                                break;
                            }
                        }
                        if (!value) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    boolean mapEnable = false;
                    if (enxRoom.facialExpressionMap.get("Pose") == null) {
                        mapEnable = false;
                    } else {
                        mapEnable = enxRoom.facialExpressionMap.get("Pose");
                    }
                    if (mapEnable) {
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120, "Facial Expressio Evaluation is enabled already");
                    } else {
                        if (isLocal()) {
                            if (!isFacialExpression) {
                                startFacialExpression();
                                enxRoom.enablePose(true);
                            } else {
                                enxRoom.enablePose(true);
                            }
                        } else {
                            enxRoom.setEnxStreamEventError("Method Call not permitted", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                        }
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            }
        }
    }

    public void enableFaceGender(boolean enable) {
        // Same flow as enableFaceFeatures for the "Gender" entry, calling the room's enableGender.
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!enable) {
                        enxRoom.enableGender(false);
                        boolean value = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            value = entry.getValue();
                            if (value) {
                                break;
                            }
                        }
                        if (!value) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    boolean mapEnable = false;
                    if (enxRoom.facialExpressionMap.get("Gender") == null) {
                        mapEnable = false;
                    } else {
                        mapEnable = enxRoom.facialExpressionMap.get("Gender");
                    }
                    if (mapEnable) {
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120, "Facial Expressio Evaluation is enabled already");
                    } else if (isLocal()) {
                        if (!isFacialExpression) {
                            startFacialExpression();
                            enxRoom.enableGender(true);
                        } else {
                            enxRoom.enableGender(true);
                        }
                    } else {
                        enxRoom.setEnxStreamEventError("Method Call not permitted", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            }
        }
    }

    public void enableFaceEmotion(boolean enable) {
        // Same flow as enableFaceFeatures for the "Emotion" entry, calling the room's
        // enableEmotion.
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!enable) {
                        enxRoom.enableEmotion(false);
                        boolean value = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            value = entry.getValue();
                            if (value) {
                                break;
                            }
                        }
                        if (!value) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    boolean mapEnable = false;
                    if (enxRoom.facialExpressionMap.get("Emotion") == null) {
                        mapEnable = false;
                    } else {
                        mapEnable = enxRoom.facialExpressionMap.get("Emotion");
                    }
                    if (mapEnable) {
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120, "Facial Expressio Evaluation is enabled already");
                    } else if (isLocal()) {
                        if (!isFacialExpression) {
                            startFacialExpression();
                            enxRoom.enableEmotion(true);
                        } else {
                            enxRoom.enableEmotion(true);
                        }
                    } else {
                        enxRoom.setEnxStreamEventError("Method Call not permitted", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            }
        }
    }

    public void enableFaceDetector(boolean enable) {
        // Same flow as enableFaceFeatures for the "Detector" entry, calling the room's
        // enableDetector.
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!enable) {
                        enxRoom.enableDetector(false);
                        boolean value = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            value = entry.getValue();
                            if (value) {
                                break;
                            }
                        }
                        if (!value) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    boolean mapEnable = false;
                    if (enxRoom.facialExpressionMap.get("Detector") == null) {
                        mapEnable = false;
                    } else {
                        mapEnable = enxRoom.facialExpressionMap.get("Detector");
                    }
                    if (mapEnable) {
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120, "Facial Expressio Evaluation is enabled already");
                    } else if (isLocal()) {
                        if (!isFacialExpression) {
                            startFacialExpression();
                            enxRoom.enableDetector(true);
                        } else {
                            enxRoom.enableDetector(true);
                        }
                    } else {
                        enxRoom.setEnxStreamEventError("Method Call not permitted", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            }
        }
    }

    public void enableFaceWish(boolean enable) {
        // Same flow as enableFaceFeatures for the "Wish" entry, calling the room's enableWish.
        if (enxRoom != null) {
            if (enxRoom.isConnected()) {
                if (isMorphCastSubscriptionEnable()) {
                    if (!enable) {
                        enxRoom.enableWish(false);
                        boolean value = false;
                        for (Map.Entry<String, Boolean> entry : enxRoom.facialExpressionMap.entrySet()) {
                            value = entry.getValue();
                            if (value) {
                                break;
                            }
                        }
                        if (!value) {
                            if (isFacialExpression) {
                                stopFacialExpression();
                            }
                        }
                        return;
                    }
                    boolean mapEnable = false;
                    if (enxRoom.facialExpressionMap.get("Wish") == null) {
                        mapEnable = false;
                    } else {
                        mapEnable = enxRoom.facialExpressionMap.get("Wish");
                    }
                    if (mapEnable) {
                        enxRoom.setEnxStreamEventError("Non-Contextual Method Call", 5120, "Facial Expressio Evaluation is enabled already");
                    } else if (isLocal()) {
                        if (!isFacialExpression) {
                            startFacialExpression();
                            enxRoom.enableWish(true);
                        } else {
                            enxRoom.enableWish(true);
                        }
                    } else {
                        enxRoom.setEnxStreamEventError("Method Call not permitted", 5119, "Facial Expressio Evaluation is not permitted on remote stream");
                    }
                } else {
                    enxRoom.setEnxStreamEventError("Feature not supported", 1170, "Current Subscription doesn't support face features");
                }
            } else {
                enxRoom.setEnxStreamEventError("Room is not connected", 5086, "End-Point application is not connected to a Room");
            }
        }
    }

    protected void removeTrack() {
        // Same body as muteAudioForScreenshare: removes the shared audio track only when exactly
        // one is present, with no flags, state or signaling changed.
        if (mMediaStream.audioTracks.size() == 1) {
            mMediaStream.removeTrack(enxRoom.mAudioTrack);
        }
    }

    private void reportErrorEventLogs(String errorCode, String eventName, String msg, Object... args) {
        // Wraps code, message and extra arguments through EnxUtils.getEventMeta and logs them at
        // ERROR under the "stream-event" category.
        JSONObject jsonObject = EnxUtils.getEventMeta(errorCode, msg, args);
        mEnxUtilityManager.eventLogging("stream-event", EnxUtilityManager.LogsLavel.ERROR, eventName, jsonObject);
    }

    private void reportSuccessEventLogs(String errorCode, String eventName, String msg, Object... args) {
        // Success counterpart: the metadata comes from EnxUtils.getSuccessEventMeta and is logged
        // at SUCCESS under the same category.
        JSONObject jsonObject = EnxUtils.getSuccessEventMeta(errorCode, msg, args);
        mEnxUtilityManager.eventLogging("stream-event", EnxUtilityManager.LogsLavel.SUCCESS, eventName, jsonObject);
    }

}

/*
 * Runs one room session: it builds the local media stream, connects to the server named in the
 * token, publishes, and subscribes to the other participants. Messages from the server arrive in
 * onSignalingMessage, which dispatches on the event name. On "roomConnected" the room sends a
 * publish request. On "published" it creates the local peer connection. StreamSdpObserver sends
 * each offer as "sdp", and the answer coming back through onAnswer marks the room as publishing.
 * Remote streams are kept by id in mRemoteStreams and join mActiveTalkers once their media
 * arrives. init must run before initLocalStream or connect, and initLocalStream must run before
 * "roomConnected" arrives, because that handler uses mLocalStream.
 */
package renbetix.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Base64;

import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A room joined through EnxRtc: it makes the local stream, connects to the server named in the
 * token, publishes the local stream, subscribes to the others' streams and keeps the active
 * talkers. The token is Base64 of a JSON object with "host" (the server's ws:// URL), "room",
 * "role", "name" and the room's "settings".
 */
public class EnxRoom {

    /**
     * Used for the camera permission check, for posting observer calls to the UI thread, and as
     * the context for remote player views.
     */
    protected Activity mActivity;
    private EnxRoomObserver mEnxRoomObserver;
    private EnxStreamObserver mEnxStreamObserver;
    private EnxAdvancedOptionsObserver mEnxAdvancedOptionsObserver;
    private EnxScreenShotObserver mEnxScreenShotObserver;
    private EnxFacialExpressionObserver mEnxFacialExpressionObserver;
    private EnxRtc mEnxRtc;
    private EnxSignaling mEnxSignaling;
    /**
     * Only its d logging method is used in this class.
     */
    private final EnxUtilityManager mEnxUtilityManager = EnxUtilityManager.getInstance();
    /**
     * This one factory creates every local track and every peer connection in the room, local and
     * remote.
     */
    private final PeerConnectionFactory mPeerConnectionFactory = new PeerConnectionFactory();
    protected EnxStream mLocalStream;
    protected AudioTrack mAudioTrack;
    protected VideoCapturer mVideoCapturer;
    /**
     * Set by startCapture and cleared only when stopCapture completes. updateConfiguration
     * restarts the capture only while this is true.
     */
    private boolean isCapturing;
    /**
     * Keyed by stream id. onAnswer, remoteStream and removeStream find remote streams only through
     * this map.
     */
    private final Map<String, EnxStream> mRemoteStreams = new HashMap<>();
    /**
     * Remote streams whose media has arrived, in arrival order. The adapter only ever receives
     * copies of this list.
     */
    private final List<EnxStream> mActiveTalkers = new ArrayList<>();
    private EnxRecyclerViewAdapter mEnxRecyclerViewAdapter;
    /**
     * Decides what a socket close means: an error if the room never connected, a disconnect if it
     * did.
     */
    private boolean isConnected;
    private boolean isPublishing;
    private String mRole;
    /**
     * Created on connect. EnxStream keeps the state of self mute requests here.
     */
    protected JSONObject eventState;
    /**
     * One flag per face-analysis option, written by the enable methods under fixed keys. A
     * repeated call overwrites the earlier value.
     */
    protected Map<String, Boolean> facialExpressionMap = new HashMap<>();
    /**
     * What the room's subscription allows ("morphcast"), from the join answer.
     */
    protected JSONObject subscriptionJsonObject;
    protected boolean isAudioOnlyRoom;
    protected boolean isChatOnly;
    /**
     * No lobby in this surface: stays false.
     */
    protected boolean isLobby;
    protected boolean isVideoMute;
    protected boolean joinAsVideoMuted;
    protected boolean isBreakoutRoom;
    /**
     * Whether face evaluation runs. No face-analysis engine exists here, so only the state is
     * kept.
     */
    protected boolean isFacialExpressionRunning;

    protected EnxRoom(EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserver) {
        mEnxRoomObserver = enxRoomObserver;
        mEnxStreamObserver = enxStreamObserver;
    }

    protected EnxRoom(EnxRoomObserver enxRoomObserver, EnxStreamObserver enxStreamObserver,
                      EnxAdvancedOptionsObserver enxAdvancedOptionsObserver) {
        this(enxRoomObserver, enxStreamObserver);
        mEnxAdvancedOptionsObserver = enxAdvancedOptionsObserver;
    }

    /**
     * Must come before initLocalStream and connect, because both use mEnxSignaling, created here.
     */
    protected void init(Activity activity) {
        mActivity = activity;
        mEnxSignaling = new EnxSignaling(this);
    }

    protected void setRtcObject(EnxRtc enxRtc) {
        mEnxRtc = enxRtc;
    }

    protected void setScreenShotObserver(EnxScreenShotObserver enxScreenShotObserver) {
        mEnxScreenShotObserver = enxScreenShotObserver;
    }

    /**
     * Makes the local stream with audio and video as the json asks. Without the camera permission
     * the stream and the room are audio only.
     */
    protected EnxStream initLocalStream(JSONObject publishStreamInfo) {
        try {
            // Works on a copy, so forcing video off does not change the caller's JSON. A null
            // argument becomes {}, where optBoolean gives false for both audio and video, so no
            // tracks are added.
            JSONObject info = new JSONObject(publishStreamInfo == null ? "{}" : publishStreamInfo.toString());
            int camera = PermissionChecker.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.CAMERA);
            if (camera != PackageManager.PERMISSION_GRANTED) {
                info.put("video", false);
                // This flag is only raised before connecting, and onRoomConnected ORs it with the
                // room setting, so a missing camera permission keeps the room audio only.
                isAudioOnlyRoom = true;
            }
            mLocalStream = EnxStream.parseJson(info, mEnxSignaling, mEnxStreamObserver);
            mLocalStream.setLocal(true);
            mLocalStream.enxRoom = this;
            mLocalStream.setAudioOnlyStream(isAudioOnlyRoom);
            MediaStream media = mPeerConnectionFactory.createLocalMediaStream("ARDAMS");
            if (info.optBoolean("audio")) {
                mAudioTrack = mPeerConnectionFactory.createAudioTrack("ARDAMSa0");
                media.addTrack(mAudioTrack);
            }
            if (info.optBoolean("video")) {
                // Starts from the first device name, and the loop then takes the last front-facing
                // one. For devices [back, front] it picks front; with no front camera it keeps the
                // first device.
                Camera1Enumerator enumerator = new Camera1Enumerator();
                String cameraName = enumerator.getDeviceNames()[0];
                for (String name : enumerator.getDeviceNames()) {
                    if (enumerator.isFrontFacing(name)) {
                        cameraName = name;
                    }
                }
                mVideoCapturer = enumerator.createCapturer(cameraName);
                media.addTrack(mPeerConnectionFactory.createVideoTrack("ARDAMSv0"));
            }
            // The capture starts only after the video capturer exists. In an audio-only stream
            // mVideoCapturer stays as it was, so startCapture does nothing on a first call.
            mLocalStream.setMedia(media);
            startCapture();
        } catch (JSONException e) {
            mEnxUtilityManager.d(EnxConstant.LogId, "initLocalStream: " + e.getMessage());
        }
        return mLocalStream;
    }

    /**
     * Reads the token and connects to its host. A token that does not decode, or names no room or
     * host, gives onRoomError.
     */
    protected void connect(String token, JSONObject roomInfo, JSONArray advanceOptions) {
        try {
            // Decodes Base64 to bytes, then to UTF-8 text, then parses that text as JSON. Bad
            // Base64, bad JSON, a missing "host" or a malformed URI each throw, and the catch
            // below reports them.
            JSONObject tokenJson = new JSONObject(new String(Base64.decode(token, Base64.DEFAULT), StandardCharsets.UTF_8));
            URI host = new URI(tokenJson.getString("host"));
            // Read only to fail when "room" is missing; the value itself is not used.
            tokenJson.getString("room");
            // Cleared on every connect, so earlier mute-request state does not carry into a new
            // session.
            eventState = new JSONObject();
            JSONObject join = new JSONObject();
            // The server receives the raw token, not the decoded fields.
            join.put("token", token);
            mEnxSignaling.connect(host, join);
        } catch (Exception e) {
            // Every failure in this try is reported with code 4101.
            roomError(4101, "Invalid token: " + e.getMessage());
        }
    }

    /**
     * Posts the error to the UI thread through the activity, so the observer always runs there.
     */
    private void roomError(int code, String msg) {
        final JSONObject jsonObject = eventJson(msg, code, null);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEnxRoomObserver.onRoomError(jsonObject);
            }
        });
    }

    /**
     * What the server sends, on the UI thread.
     */
    protected void onSignalingMessage(String event, JSONObject data) {
        // Any exception in a handler, including the JSONException that remoteStream throws for an
        // unknown id, is logged and the event is dropped. Later events are still handled.
        try {
            switch (event) {
                case "roomConnected":
                    onRoomConnected(data);
                    break;
                case "roomError":
                    mEnxRoomObserver.onRoomError(data);
                    break;
                case "userConnected":
                    mEnxRoomObserver.onUserConnected(data);
                    break;
                case "userDisconnected":
                    mEnxRoomObserver.onUserDisConnected(data);
                    break;
                case "published":
                    publish(data);
                    break;
                case "sdp":
                    onAnswer(data);
                    break;
                case "streamAdded":
                    subscribe(data);
                    break;
                case "streamRemoved":
                    removeStream(data.getString("streamId"));
                    break;
                case "streamAudioMuted":
                    remoteStream(data).participantMutedAudio(data);
                    break;
                case "streamAudioUnMuted":
                    remoteStream(data).participantUnMutedAudio(data);
                    break;
                case "streamVideoMuted":
                    remoteStream(data).participantMutedVideo(data);
                    break;
                case "streamVideoUnMuted":
                    remoteStream(data).participantUnMutedVideo(data);
                    break;
                case "dataReceived":
                    remoteStream(data).receivedData(data.getJSONObject("msg"));
                    break;
                // Mute events pass false as the first argument and unmute events pass true; the
                // last argument is the same for all four.
                case "hardMuteAudio":
                    mLocalStream.hardMuteAudioRemotely(false, data, "userHardMute");
                    break;
                case "hardUnMuteAudio":
                    mLocalStream.hardMuteAudioRemotely(true, data, "userHardMute");
                    break;
                case "hardMuteVideo":
                    mLocalStream.hardMuteVideoRemotely(false, data, "userHardMute");
                    break;
                case "hardUnMuteVideo":
                    mLocalStream.hardMuteVideoRemotely(true, data, "userHardMute");
                    break;
                // Acknowledgements for hard mute and unmute requests are delivered to the local
                // stream.
                case "hardMuteAudioAck":
                    mLocalStream.hardMutedAudio(data);
                    break;
                case "hardUnMuteAudioAck":
                    mLocalStream.hardUnMutedAudio(data);
                    break;
                case "hardMuteVideoAck":
                    mLocalStream.hardMutedVideo(data);
                    break;
                case "hardUnMuteVideoAck":
                    mLocalStream.hardUnMutedVideo(data);
                    break;
                default:
                    mEnxUtilityManager.d(EnxConstant.LogId, "unhandled event " + event);
            }
        } catch (Exception e) {
            mEnxUtilityManager.d(EnxConstant.LogId, event + " failed: " + e);
        }
    }

    private void onRoomConnected(JSONObject answer) throws JSONException {
        // The fields are set before the observer is called, so getRole and isConnected are already
        // valid inside onRoomConnected.
        isConnected = true;
        mRole = answer.getString("role");
        JSONObject settings = answer.optJSONObject("settings");
        if (settings != null) {
            // For example, a room without camera permission and with audio_only false stays audio
            // only, because the value is ORed.
            isAudioOnlyRoom = isAudioOnlyRoom || settings.optBoolean("audio_only");
            isChatOnly = settings.optBoolean("chat_only");
        }
        subscriptionJsonObject = answer.optJSONObject("subscription");
        // clientId and name go on the local stream before toJsonOffer builds the publish request
        // below.
        mLocalStream.mClientId = answer.getString("clientId");
        mLocalStream.setName(answer.optString("name"));
        // An audio-only or chat-only room stops any camera capture that initLocalStream started.
        if (isAudioOnlyRoom || isChatOnly) {
            stopCapture();
        }
        mEnxRoomObserver.onRoomConnected(this, answer);
        // A chat-only room never publishes, so isPublishing stays false there.
        if (!isChatOnly) {
            mEnxSignaling.sendMessage("publish", mLocalStream.toJsonOffer("publish"));
        }
        // Streams already in the room are subscribed after the observer has heard of the
        // connection. A missing "streams" array skips the loop.
        JSONArray streams = answer.optJSONArray("streams");
        for (int i = 0; streams != null && i < streams.length(); i++) {
            subscribe(streams.getJSONObject(i));
        }
    }

    /**
     * The server took the local stream under its id: offer its media.
     */
    private void publish(JSONObject answer) {
        // optString gives "" when "id" is missing, and that empty string then becomes the id that
        // onAnswer compares against.
        mLocalStream.setId(answer.optString("id"));
        mLocalStream.setRemoteStreamJsonObject(answer);
        // A null observer: the local connection needs no remote-media callbacks.
        PeerConnection pc = mPeerConnectionFactory.createPeerConnection(null);
        pc.addStream(mLocalStream.getMedia());
        // The observer passed here is the one that sends the offer once it is set locally.
        mLocalStream.initLocal(pc, new StreamSdpObserver(mLocalStream));
    }

    /**
     * Registers the stream in mRemoteStreams before initRemote, so the answer for its id can find
     * it. onStreamAdded fires right away; onSubscribedStream waits until the peer connection
     * reports remote media.
     */
    private void subscribe(JSONObject streamInfo) {
        final EnxStream stream = EnxStream.parseJson(streamInfo, mEnxSignaling, mEnxStreamObserver);
        stream.enxRoom = this;
        stream.mClientId = streamInfo.optString("clientId");
        stream.setName(streamInfo.optString("name"));
        mRemoteStreams.put(stream.getId(), stream);
        mEnxRoomObserver.onStreamAdded(stream);
        PeerConnection pc = mPeerConnectionFactory.createPeerConnection(new PeerConnection.Observer() {
            @Override
            public void onAddStream(MediaStream media) {
                stream.setMedia(media);
                // Each remote stream gets its own new player view; this class does not place the
                // view in any layout.
                stream.attachRenderer(new EnxPlayerView(mActivity));
                mActiveTalkers.add(stream);
                refreshActiveTalkers();
                mEnxRoomObserver.onSubscribedStream(stream);
            }
        });
        stream.initRemote(pc, new StreamSdpObserver(stream));
    }

    private void onAnswer(JSONObject answer) throws JSONException {
        String streamId = answer.getString("streamId");
        // The local id is checked first. An id that matches neither the local stream nor a remote
        // one, or a stream with no peer connection, is ignored.
        EnxStream stream = streamId.equals(mLocalStream.getId()) ? mLocalStream : mRemoteStreams.get(streamId);
        if (stream != null && stream.pc != null) {
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, answer.getString("sdp"));
            // A new observer with no stored offer, so its onSetSuccess takes the publishing branch
            // rather than sending another offer.
            stream.pc.setRemoteDescription(new StreamSdpObserver(stream), sdp);
        }
    }

    /**
     * Throws instead of returning null, so an unknown streamId ends in the catch of
     * onSignalingMessage.
     */
    private EnxStream remoteStream(JSONObject data) throws JSONException {
        EnxStream stream = mRemoteStreams.get(data.getString("streamId"));
        if (stream == null) {
            throw new JSONException("unknown stream " + data.getString("streamId"));
        }
        return stream;
    }

    private void removeStream(String streamId) {
        // An unknown or already-removed id returns here, so a repeated streamRemoved does nothing.
        EnxStream stream = mRemoteStreams.remove(streamId);
        if (stream == null) {
            return;
        }
        if (stream.pc != null) {
            stream.pc.close();
        }
        stream.onDestroyed();
        // The adapter is refreshed only if the stream had already received media and become a
        // talker.
        if (mActiveTalkers.remove(stream)) {
            refreshActiveTalkers();
        }
    }

    /**
     * The socket closed: a room that was connected is disconnected and its EnxRtc destroyed; a
     * connection that never joined is a room error.
     */
    protected void onSignalingClosed(String reason) {
        if (!isConnected) {
            // Closed before "roomConnected" arrived: reported as error 4102, and nothing is torn
            // down.
            roomError(4102, "Connection failed: " + reason);
            return;
        }
        isConnected = false;
        isPublishing = false;
        // Capture stops before the observer hears of the disconnect; EnxRtc is then destroyed if
        // it was set.
        stopCapture();
        mEnxRoomObserver.onRoomDisConnected(eventJson("Room disconnected " + reason, 0, null));
        if (mEnxRtc != null) {
            mEnxRtc.destroy();
        }
    }

    /**
     * Sends an offer once it is set locally; when the answer is set on the local stream, the room
     * is publishing.
     */
    private class StreamSdpObserver implements SdpObserver {
        private final EnxStream mStream;
        /**
         * Null until this observer's own onCreateSuccess runs. That is how onSetSuccess tells a
         * locally set offer from a remotely set answer.
         */
        private SessionDescription mOffer;

        StreamSdpObserver(EnxStream stream) {
            mStream = stream;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            mOffer = sdp;
            // Sets this same observer as the callback, so setting the offer calls back into
            // onSetSuccess with mOffer already stored.
            mStream.pc.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetSuccess() {
            // Offer path: onCreateSuccess stores the offer and sets it, and this branch sends it
            // as "sdp". Answer path: onAnswer sets the answer through a fresh observer with no
            // offer. For the local stream that marks the room as publishing; for a remote stream
            // nothing more happens.
            if (mOffer != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("streamId", mStream.getId());
                    // canonicalForm gives the lowercase type name, for example "offer".
                    jsonObject.put("type", mOffer.type.canonicalForm());
                    jsonObject.put("sdp", mOffer.description);
                    mEnxSignaling.sendMessage("sdp", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mStream == mLocalStream) {
                isPublishing = true;
                mEnxRoomObserver.onPublishedStream(mLocalStream);
            }
        }

        @Override
        public void onCreateFailure(String error) {
            mEnxUtilityManager.d(EnxConstant.LogId, "offer failed: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            mEnxUtilityManager.d(EnxConstant.LogId, "description failed: " + error);
        }
    }

    /**
     * Shows the active talkers in the app's RecyclerView, in an area of height x width; with
     * isLeaderView every tile takes the adapter's leader-view size.
     */
    public void setActiveTalkerView(RecyclerView recyclerView, int height, int width, boolean isLeaderView) {
        // The adapter gets a copy of the list, so new talkers reach it only through
        // refreshActiveTalkers.
        mEnxRecyclerViewAdapter = new EnxRecyclerViewAdapter(mActivity, new ArrayList<>(mActiveTalkers), height, width, isLeaderView);
        recyclerView.setAdapter(mEnxRecyclerViewAdapter);
    }

    private void refreshActiveTalkers() {
        // Before setActiveTalkerView has run there is no adapter, and refreshing does nothing.
        if (mEnxRecyclerViewAdapter != null) {
            mEnxRecyclerViewAdapter.setItems(new ArrayList<>(mActiveTalkers));
            mEnxRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isPublishing() {
        return isPublishing;
    }

    public String getRole() {
        return mRole;
    }

    /**
     * Returns the live list rather than a copy, so it changes as streams arrive and leave.
     */
    public List<EnxStream> getActiveTalkers() {
        return mActiveTalkers;
    }

    /**
     * Takes the video-size keys of the json on the local stream, restarts a running capture at
     * the new size and sends the new configuration of the published stream to the server.
     */
    protected void updateConfiguration(JSONObject jsonObject) {
        if (mLocalStream == null || jsonObject == null) {
            return;
        }
        // optInt keeps the current value for any key that is absent. {"maxWidth":1280} changes
        // only mMaxWidth.
        mLocalStream.mMinWidth = jsonObject.optInt("minWidth", mLocalStream.mMinWidth);
        mLocalStream.mMinHeight = jsonObject.optInt("minHeight", mLocalStream.mMinHeight);
        mLocalStream.mMaxWidth = jsonObject.optInt("maxWidth", mLocalStream.mMaxWidth);
        mLocalStream.mMaxHeight = jsonObject.optInt("maxHeight", mLocalStream.mMaxHeight);
        // Restarting the capture makes startCapture read the new maximum size.
        if (isCapturing) {
            stopCapture();
            startCapture();
        }
        // Before the room is publishing, the new sizes are only stored on the local stream and
        // nothing is sent.
        if (isPublishing) {
            try {
                JSONObject config = new JSONObject();
                config.put("streamId", mLocalStream.getId());
                config.put("config", jsonObject);
                mEnxSignaling.sendMessage("updateConfiguration", config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Captures at the local stream's maximum size, 640x480 where none is given.
     */
    protected void startCapture() {
        if (mVideoCapturer != null && mLocalStream != null) {
            // Each dimension falls back to its default on its own. With mMaxWidth 0 and mMaxHeight
            // 720 the capture runs at 640x720, always at 30 fps.
            int width = mLocalStream.mMaxWidth > 0 ? mLocalStream.mMaxWidth : 640;
            int height = mLocalStream.mMaxHeight > 0 ? mLocalStream.mMaxHeight : 480;
            mVideoCapturer.startCapture(width, height, 30);
            isCapturing = true;
        }
    }

    protected void stopCapture() {
        if (mVideoCapturer != null) {
            try {
                mVideoCapturer.stopCapture();
                isCapturing = false;
            } catch (InterruptedException e) {
                // If interrupted, isCapturing stays true and the thread's interrupt flag is
                // restored.
                Thread.currentThread().interrupt();
            }
        }
    }

    protected void setEnxStreamEventError(String error, int code, String desc) {
        // The JSON is built on the calling thread, and only the observer call is posted to the UI
        // thread.
        final JSONObject jsonObject = eventJson(error, code, desc);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEnxRoomObserver.onEventError(jsonObject);
            }
        });
    }

    protected void setEnxStreamEventInfo(String info, int code, String desc) {
        final JSONObject jsonObject = eventJson(info, code, desc);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEnxRoomObserver.onEventInfo(jsonObject);
            }
        });
    }

    /**
     * The result code with its message; a null desc is left out.
     */
    private JSONObject eventJson(String msg, int code, String desc) {
        JSONObject jsonObject = new JSONObject();
        // The keys are result for the code, msg for the message and desc for the description.
        try {
            jsonObject.put("result", code);
            jsonObject.put("msg", msg);
            jsonObject.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    protected void setEnxFacialExpressionObserver(EnxFacialExpressionObserver enxFacialExpressionObserver, Activity activity) {
        mEnxFacialExpressionObserver = enxFacialExpressionObserver;
    }

    protected void startFacialExpression() {
        // Only the flag changes and a line is logged; nothing analyses frames.
        isFacialExpressionRunning = true;
        mEnxUtilityManager.d(EnxConstant.LogId, "face evaluation on (no face-analysis engine here)");
    }

    protected void stopFacialExpression() {
        isFacialExpressionRunning = false;
        mEnxUtilityManager.d(EnxConstant.LogId, "face evaluation off");
    }

    protected void enableFeatures(boolean enable) {
        facialExpressionMap.put("Features", enable);
    }

    protected void enableArousalValence(boolean enable) {
        facialExpressionMap.put("ArousalValence", enable);
    }

    protected void enableAttention(boolean enable) {
        facialExpressionMap.put("Attention", enable);
    }

    protected void enableAge(boolean enable) {
        facialExpressionMap.put("Age", enable);
    }

    protected void enablePose(boolean enable) {
        facialExpressionMap.put("Pose", enable);
    }

    protected void enableGender(boolean enable) {
        facialExpressionMap.put("Gender", enable);
    }

    protected void enableEmotion(boolean enable) {
        facialExpressionMap.put("Emotion", enable);
    }

    protected void enableDetector(boolean enable) {
        facialExpressionMap.put("Detector", enable);
    }

    protected void enableWish(boolean enable) {
        facialExpressionMap.put("Wish", enable);
    }
}

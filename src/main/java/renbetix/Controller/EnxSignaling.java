/*
 * Keeps one WebSocket per room and exchanges JSON envelopes of the form event name plus data
 * object with the server. connect must run first. It builds the client, and the client's open
 * callback sends the join message; any sendMessage call made before the socket is open is dropped,
 * not queued. Incoming frames are parsed on the socket library's thread and then posted to
 * EnxRoom.onSignalingMessage through runOnUiThread. Closes reach onSignalingClosed the same way.
 * The mute helpers only pick a fixed event name and wrap either the local stream's offer json or a
 * clientId object.
 */
package renbetix.Controller;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * The room's connection to its server: one WebSocket carrying JSON messages of the form
 * {"event": name, "data": object}. What the server sends is handed to the room on the UI thread.
 */
class EnxSignaling {

    /**
     * Supplies the activity used for UI-thread posts and the local stream used by the self-mute
     * messages, and receives every server callback.
     */
    private final EnxRoom mEnxRoom;
    /**
     * Null until connect runs; each connect call replaces it with a new client.
     */
    private WebSocketClient mWebSocketClient;
    private final EnxUtilityManager mEnxUtilityManager = EnxUtilityManager.getInstance();

    EnxSignaling(EnxRoom enxRoom) {
        mEnxRoom = enxRoom;
    }

    /**
     * Opens the socket to the server and joins the room with the given message once it is open.
     */
    protected void connect(URI host, final JSONObject joinMessage) {
        // These callbacks run on the WebSocket library's threads, not the UI thread, so anything
        // that touches the room is posted.
        mWebSocketClient = new WebSocketClient(host) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Join is sent from inside onOpen because sendMessage only sends while isOpen is
                // true; called any earlier, the join would be silently lost.
                sendMessage("join", joinMessage);
            }

            @Override
            public void onMessage(String message) {
                try {
                    // Parsing happens before posting, so a malformed frame is logged here and
                    // never reaches the room; the posted runnable captures the parsed object.
                    final JSONObject jsonObject = new JSONObject(message);
                    mEnxRoom.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // optString yields an empty string when the event key is missing, and
                            // optJSONObject yields null when data is absent or not an object, so
                            // the room must accept both.
                            mEnxRoom.onSignalingMessage(jsonObject.optString("event"), jsonObject.optJSONObject("data"));
                        }
                    });
                } catch (JSONException e) {
                    // A frame that is not a JSON object is only logged; the room gets no callback
                    // for it.
                    mEnxUtilityManager.d(EnxConstant.LogId, "bad message: " + message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                mEnxRoom.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the reason reaches the room; the close code and the remote flag are
                        // dropped.
                        mEnxRoom.onSignalingClosed(reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // Socket errors are only logged here and produce no room callback.
                mEnxUtilityManager.d(EnxConstant.LogId, "socket error: " + ex);
            }
        };
        mWebSocketClient.connect();
    }

    protected void sendMessage(String event, JSONObject data) {
        try {
            // When the socket is missing, not yet open or already closed, the message is discarded
            // without a log line.
            if (mWebSocketClient != null && mWebSocketClient.isOpen()) {
                JSONObject message = new JSONObject();
                message.put("event", event);
                message.put("data", data);
                mWebSocketClient.send(message.toString());
            }
        } catch (Exception e) {
            // Catches JSONException from put and any exception thrown by send, so a failed send
            // never propagates to the caller.
            mEnxUtilityManager.d(EnxConstant.LogId, "send failed: " + event + " " + e);
        }
    }

    protected void muteSelfAudio() {
        // Needs mLocalStream to be set, because the offer json is built before sendMessage's try
        // runs. With a null stream the exception goes to the caller.
        sendMessage("muteSelfAudio", mEnxRoom.mLocalStream.toJsonOffer(null));
    }

    protected void unMuteSelfAudio() {
        sendMessage("unMuteSelfAudio", mEnxRoom.mLocalStream.toJsonOffer(null));
    }

    protected void muteSelfVideo() {
        sendMessage("muteSelfVideo", mEnxRoom.mLocalStream.toJsonOffer(null));
    }

    protected void unMuteSelfVideo() {
        sendMessage("unMuteSelfVideo", mEnxRoom.mLocalStream.toJsonOffer(null));
    }

    /**
     * The event names for muting another client differ from the method names; for example,
     * muteUser sends hardMuteAudio with the payload {"clientId": id}.
     */
    protected void muteUser(String clientId) {
        sendMessage("hardMuteAudio", clientMessage(clientId));
    }

    protected void unMuteUser(String clientId) {
        sendMessage("hardUnMuteAudio", clientMessage(clientId));
    }

    protected void hardMuteVideo(String clientId) {
        sendMessage("hardMuteVideo", clientMessage(clientId));
    }

    protected void hardUnMuteVideo(String clientId) {
        sendMessage("hardUnMuteVideo", clientMessage(clientId));
    }

    /**
     * Builds the one-key payload shared by the four hard-mute messages.
     */
    private JSONObject clientMessage(String clientId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clientId", clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

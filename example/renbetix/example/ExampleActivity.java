/*
 * Joins a room with the token passed in the launching intent, shows its own stream in a player
 * view, and logs every callback it receives. onCreate builds the layout and asks EnxRtc to join,
 * with this activity as both room and stream observer. EnxRtc returns the local stream, and the
 * activity attaches that stream's renderer to the player view. Each callback prints one line
 * tagged with the intent's name. onSubscribedStream also records the stream in a public list,
 * which a driving test can poll until a remote stream has arrived.
 */
package renbetix.example;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import renbetix.Controller.EnxPlayerView;
import renbetix.Controller.EnxRoom;
import renbetix.Controller.EnxRoomObserver;
import renbetix.Controller.EnxRtc;
import renbetix.Controller.EnxStream;
import renbetix.Controller.EnxStreamObserver;

/**
 * Example app: joins the room of the token in its intent, shows its own stream in an
 * EnxPlayerView and prints every callback it gets.
 */
public class ExampleActivity extends FragmentActivity implements EnxRoomObserver, EnxStreamObserver {

    /**
     * Intent extra keys: the room token that onCreate joins with, and the label that print puts
     * before every line.
     */
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_NAME = "name";

    /**
     * The stream returned by joinRoom.
     */
    private EnxStream mLocalStream;
    /**
     * Public so that a test holding the activity can read it. Streams are appended in the order
     * onSubscribedStream delivers them and are never removed here.
     */
    public final List<EnxStream> mSubscribedStreams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare FrameLayout holding a single player view, so the local video fills the screen
        // without a layout resource.
        FrameLayout layout = new FrameLayout(this);
        EnxPlayerView localPlayer = new EnxPlayerView(this);
        layout.addView(localPlayer);
        setContentView(layout);
        try {
            // Asks for audio, video and data on the published stream.
            JSONObject publishStreamInfo = new JSONObject().put("audio", true).put("video", true).put("data", true);
            // The activity goes into all three arguments; it is both an EnxRoomObserver and an
            // EnxStreamObserver.
            EnxRtc enxRtc = new EnxRtc(this, this, this);
            // getStringExtra returns null when the token extra is missing, and that null is passed
            // on as the token. The last two arguments are left null.
            mLocalStream = enxRtc.joinRoom(getIntent().getStringExtra(EXTRA_TOKEN), publishStreamInfo, null, null);
            // Binds the local stream to the view already in the layout, so the user's own camera
            // shows as soon as the stream has media.
            mLocalStream.attachRenderer(localPlayer);
        } catch (JSONException e) {
            // Only the chained put calls can throw JSONException here; if they do, joinRoom is
            // never reached.
            print("bad stream info " + e);
        }
    }

    private void print(String line) {
        // The intent is read on every call, so a missing name extra prints as "[null]".
        System.out.println("[" + getIntent().getStringExtra(EXTRA_NAME) + "] " + line);
    }

    @Override
    public void onRoomConnected(EnxRoom room, JSONObject response) {
        // getRole on the room is printed next to the full answer JSON.
        print("onRoomConnected as " + room.getRole() + " " + response);
    }

    @Override
    public void onRoomAwaited(EnxRoom room, JSONObject response) {
        print("onRoomAwaited " + response);
    }

    @Override
    public void onSubscribedStream(EnxStream enxStream) {
        // Added before printing, so the stream is already visible in the list when its log line
        // appears; index 0 is the first stream subscribed.
        mSubscribedStreams.add(enxStream);
        print("onSubscribedStream " + enxStream.getId() + " of " + enxStream.getName());
    }

    @Override
    public void onNotifyDeviceUpdate(String message) {
        print("onNotifyDeviceUpdate " + message);
    }

    @Override
    public void onRoomError(JSONObject response) {
        print("onRoomError " + response);
    }

    @Override
    public void onUserConnected(JSONObject response) {
        print("onUserConnected " + response);
    }

    @Override
    public void onUserDisConnected(JSONObject response) {
        print("onUserDisConnected " + response);
    }

    @Override
    public void onRoomDisConnected(JSONObject response) {
        print("onRoomDisConnected " + response);
    }

    @Override
    public void onEventError(JSONObject response) {
        print("onEventError " + response);
    }

    @Override
    public void onEventInfo(JSONObject response) {
        print("onEventInfo " + response);
    }

    @Override
    public void onAcknowledgedSendData(JSONObject response) {
        print("onAcknowledgedSendData " + response);
    }

    @Override
    public void onMessageReceived(JSONObject response) {
        print("onMessageReceived " + response);
    }

    @Override
    public void onUserDataReceived(JSONObject response) {
        print("onUserDataReceived " + response);
    }

    @Override
    public void onSwitchedUserRole(JSONObject response) {
        print("onSwitchedUserRole " + response);
    }

    @Override
    public void onUserRoleChanged(JSONObject response) {
        print("onUserRoleChanged " + response);
    }

    @Override
    public void onConferencessExtended(JSONObject response) {
        print("onConferencessExtended " + response);
    }

    @Override
    public void onConferenceRemainingDuration(JSONObject response) {
        print("onConferenceRemainingDuration " + response);
    }

    @Override
    public void onAckDropUser(JSONObject response) {
        print("onAckDropUser " + response);
    }

    @Override
    public void onAckDestroy(JSONObject response) {
        print("onAckDestroy " + response);
    }

    @Override
    public void onAckPinUsers(JSONObject response) {
        print("onAckPinUsers " + response);
    }

    @Override
    public void onAckUnpinUsers(JSONObject response) {
        print("onAckUnpinUsers " + response);
    }

    @Override
    public void onPinnedUsers(JSONObject response) {
        print("onPinnedUsers " + response);
    }

    @Override
    public void onUserAwaited(JSONObject response) {
        print("onUserAwaited " + response);
    }

    @Override
    public void onAckForApproveAwaitedUser(JSONObject response) {
        print("onAckForApproveAwaitedUser " + response);
    }

    @Override
    public void onAckForDenyAwaitedUser(JSONObject response) {
        print("onAckForDenyAwaitedUser " + response);
    }

    @Override
    public void onAckAddSpotlightUsers(JSONObject response) {
        print("onAckAddSpotlightUsers " + response);
    }

    @Override
    public void onAckRemoveSpotlightUsers(JSONObject response) {
        print("onAckRemoveSpotlightUsers " + response);
    }

    @Override
    public void onUpdateSpotlightUsers(JSONObject response) {
        print("onUpdateSpotlightUsers " + response);
    }

    @Override
    public void onRoomBandwidthAlert(JSONObject response) {
        print("onRoomBandwidthAlert " + response);
    }

    @Override
    public void onStopAllSharingACK(JSONObject response) {
        print("onStopAllSharingACK " + response);
    }

    @Override
    public void onAudioEvent(JSONObject response) {
        print("onAudioEvent " + response);
    }

    @Override
    public void onVideoEvent(JSONObject response) {
        print("onVideoEvent " + response);
    }

    @Override
    public void onReceivedData(JSONObject response) {
        print("onReceivedData " + response);
    }

    @Override
    public void onRemoteStreamAudioMute(JSONObject response) {
        print("onRemoteStreamAudioMute " + response);
    }

    @Override
    public void onRemoteStreamAudioUnMute(JSONObject response) {
        print("onRemoteStreamAudioUnMute " + response);
    }

    @Override
    public void onRemoteStreamVideoMute(JSONObject response) {
        print("onRemoteStreamVideoMute " + response);
    }

    @Override
    public void onRemoteStreamVideoUnMute(JSONObject response) {
        print("onRemoteStreamVideoUnMute " + response);
    }

    /**
     * Stream lifecycle callbacks only log the id and name; none of them updates
     * mSubscribedStreams.
     */
    @Override
    public void onPublishedStream(EnxStream enxStream) {
        print("onPublishedStream " + enxStream.getId() + " " + enxStream.getName());
    }

    @Override
    public void onUnPublishedStream(EnxStream enxStream) {
        print("onUnPublishedStream " + enxStream.getId() + " " + enxStream.getName());
    }

    @Override
    public void onStreamAdded(EnxStream enxStream) {
        // Comes before the stream's media arrives, so the stream is not yet counted as subscribed.
        print("onStreamAdded " + enxStream.getId() + " " + enxStream.getName());
    }

    @Override
    public void onUnSubscribedStream(EnxStream enxStream) {
        // An unsubscribed stream stays in mSubscribedStreams.
        print("onUnSubscribedStream " + enxStream.getId() + " " + enxStream.getName());
    }
}

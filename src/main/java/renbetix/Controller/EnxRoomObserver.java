/*
 * Listener for room events: connection, errors, users joining or leaving, publishing and
 * subscribing to streams and undoing both, messages and user data, role changes, conference
 * extension and remaining time, dropping users and destroying the room, pinning, waiting-room
 * approval, spotlight, bandwidth alerts and stopping all sharing. Most callbacks receive the raw
 * JSON response. The publish, unpublish, add, subscribe and unsubscribe events receive the
 * EnxStream itself.
 */
package renbetix.Controller;

import org.json.JSONObject;

public interface EnxRoomObserver {
    /**
     * Passes the connected EnxRoom along with the response.
     */
    public void onRoomConnected(EnxRoom room, JSONObject response);
    public void onRoomError(JSONObject response);
    public void onUserConnected(JSONObject response);
    public void onUserDisConnected(JSONObject response);
    public void onPublishedStream(EnxStream enxStream);
    public void onUnPublishedStream(EnxStream enxStream);
    public void onStreamAdded(EnxStream enxStream);
    public void onSubscribedStream(EnxStream enxStream);
    public void onUnSubscribedStream(EnxStream enxStream);
    public void onRoomDisConnected(JSONObject response);
    public void onEventError(JSONObject errorInfo);
    public void onEventInfo(JSONObject errorInfo);
    /**
     * The only callback that carries a plain String instead of JSON.
     */
    public void onNotifyDeviceUpdate(String message);
    public void onAcknowledgedSendData(JSONObject response);
    public void onMessageReceived(JSONObject response);
    public void onUserDataReceived(JSONObject response);
    public void onSwitchedUserRole(JSONObject response);
    public void onUserRoleChanged(JSONObject response);
    public void onConferencessExtended(JSONObject response);
    public void onConferenceRemainingDuration(JSONObject response);
    public void onAckDropUser(JSONObject response);
    public void onAckDestroy(JSONObject response);
    public void onAckPinUsers(JSONObject response);
    public void onAckUnpinUsers(JSONObject response);
    public void onPinnedUsers(JSONObject response);
    /**
     * Also passes the EnxRoom, as onRoomConnected does.
     */
    public void onRoomAwaited(EnxRoom room, JSONObject response);
    public void onUserAwaited(JSONObject response);
    public void onAckForApproveAwaitedUser(JSONObject response);
    public void onAckForDenyAwaitedUser(JSONObject response);
    public void onAckAddSpotlightUsers(JSONObject response);
    public void onAckRemoveSpotlightUsers(JSONObject response);
    public void onUpdateSpotlightUsers(JSONObject response);
    public void onRoomBandwidthAlert(JSONObject response);
    public void onStopAllSharingACK(JSONObject response);
}

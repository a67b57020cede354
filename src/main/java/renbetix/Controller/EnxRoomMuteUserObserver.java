/*
 * Callbacks that acknowledge a hard mute or unmute of a user's audio or video, each receiving the
 * JSON response.
 */
package renbetix.Controller;

import org.json.JSONObject;

public interface EnxRoomMuteUserObserver {
    public void onAckHardMuteUserAudio(JSONObject response);
    public void onAckHardunMuteUserAudio(JSONObject response);
    public void onAckHardMuteUserVideo(JSONObject response);
    public void onAckHardUnMuteUserVideo(JSONObject response);
}

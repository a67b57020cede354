package renbetix.Controller;

import org.json.JSONObject;

/**
 * Hard mute of video: acknowledgements to the moderator and notices to the muted user.
 */
public interface EnxMuteVideoStreamObserver {
    public void onHardMutedVideo(JSONObject response);
    public void onHardUnMutedVideo(JSONObject response);
    public void onReceivedHardMuteVideo(JSONObject response);
    public void onReceivedHardUnMuteVideo(JSONObject response);
}

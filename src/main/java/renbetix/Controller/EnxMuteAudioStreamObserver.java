package renbetix.Controller;

import org.json.JSONObject;

/**
 * Hard mute of audio: acknowledgements to the moderator and notices to the muted user.
 */
public interface EnxMuteAudioStreamObserver {
    public void onHardMutedAudio(JSONObject response);
    public void onHardUnMutedAudio(JSONObject response);
    public void onReceivedHardMuteAudio(JSONObject response);
    public void onReceivedHardUnMuteAudio(JSONObject response);
}

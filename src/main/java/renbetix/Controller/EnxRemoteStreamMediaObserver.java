package renbetix.Controller;

import org.json.JSONObject;

/**
 * Acknowledgements of pause, resume and room mute, plus notices of remote users pausing.
 */
public interface EnxRemoteStreamMediaObserver {

    public void onAckPause(JSONObject respons);
    public void onAckResume(JSONObject respons);
    public void onAckMuteRoom(JSONObject respons);
    public void onAckUnmuteRoom(JSONObject respons);
    public void onUserPaused(JSONObject respons);
    public void onUserResumed(JSONObject response);
}

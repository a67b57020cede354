/*
 * Callbacks for acknowledgements of pause, resume and room-wide mute or unmute, and notices when a
 * user pauses or resumes, each receiving the JSON response.
 */
package renbetix.Controller;

import org.json.JSONObject;

public interface EnxRemoteStreamMediaObserver {

    public void onAckPause(JSONObject response);
    public void onAckResume(JSONObject response);
    public void onAckMuteRoom(JSONObject response);
    public void onAckUnmuteRoom(JSONObject response);
    public void onUserPaused(JSONObject response);
    public void onUserResumed(JSONObject response);
}

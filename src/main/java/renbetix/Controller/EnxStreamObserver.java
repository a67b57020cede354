package renbetix.Controller;

import org.json.JSONObject;

/**
 * Stream callbacks, handed to every stream the room makes by the EnxRtc constructors.
 */
public interface EnxStreamObserver {
    public void onAudioEvent(JSONObject response);
    public void onVideoEvent(JSONObject response);
    public void onReceivedData(JSONObject response);
    public void onRemoteStreamAudioMute(JSONObject response);
    public void onRemoteStreamAudioUnMute(JSONObject response);
    public void onRemoteStreamVideoMute(JSONObject response);
    public void onRemoteStreamVideoUnMute(JSONObject response);
}

/*
 * Callbacks for screen sharing: notices that carry the EnxStream when sharing starts or stops, and
 * JSON acknowledgements of the start and stop requests.
 */
package renbetix.Controller;

import org.json.JSONObject;

public interface EnxScreenShareObserver {
    //Mobile - ScreenShare
    public void onScreenSharedStarted(EnxStream enxStream);
    public void onScreenSharedStopped(EnxStream enxStream);
    public void onStartScreenShareACK(JSONObject jsonObject);
    public void onStoppedScreenShareACK(JSONObject jsonObject);

}

package renbetix.Controller;

import org.json.JSONObject;

/**
 * Results of EnxRtc.clientBitrate: one status a round, then finished, or failed.
 */
public interface EnxClientBitrateObserver {
    public void onClientBitrateFailed(JSONObject response);
    public void onClientBitrateFinished(JSONObject response);
    public void onClientBitrateStatus(JSONObject response);
}

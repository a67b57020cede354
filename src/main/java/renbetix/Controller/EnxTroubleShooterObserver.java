package renbetix.Controller;

import org.json.JSONObject;

/**
 * Results of EnxRtc.clientDiagnostics: one status a test, then finished, or failed.
 */
public interface EnxTroubleShooterObserver {
    public void onClientDiagnosisFailed(JSONObject response);
    public void onClientDiagnosisStopped(JSONObject response);
    public void onClientDiagnosisFinished(JSONObject response);
    public void onClientDiagnosisStatus(JSONObject response);
}

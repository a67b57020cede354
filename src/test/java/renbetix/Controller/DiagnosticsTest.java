/*
 * Robolectric tests that drive EnxRtc's diagnostics and bitrate entry points against the fixture's
 * test server. Callbacks are recorded on a fixture client whose observer implements both the
 * troubleshooter and the bitrate observers. The tests check which callbacks fire and how often,
 * the result of each device or network test, that a single troubleshooter fragment is reused
 * across runs, and the refusal messages for null input and denied permissions.
 */
package renbetix.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest extends RoomFixture {

    /**
     * Device features are set on the shadow package manager before the client is created; the
     * microphone is always present and the camera follows the argument.
     */
    private Client diagnosed(boolean camera) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, camera);
        Client client = newClient();
        client.rtc = new EnxRtc(client.activity);
        client.rtc.setEnxTroubleShooterObserver((EnxTroubleShooterObserver) client.observer);
        client.rtc.setEnxClientBitrateObserver((EnxClientBitrateObserver) client.observer);
        return client;
    }

    /**
     * The varargs names become the testNames array; passing no names gives an empty array, which
     * is how the bitrate calls build their json.
     */
    private static JSONObject tests(String host, String... names) throws Exception {
        return new JSONObject().put("host", host).put("testNames", new JSONArray(names));
    }

    @Test
    public void clientDiagnosticsRunsTheNamedTestsInOneFragment() throws Exception {
        Client client = diagnosed(true);
        client.rtc.clientDiagnostics(tests(server.url(), "microphone", "camera", "network"));
        // Callbacks arrive through the worker thread and UI posts, so the test polls with waitFor
        // instead of asserting straight away.
        waitFor(() -> client.last("onClientDiagnosisFinished") != null);
        assertEquals(3, client.last("onClientDiagnosisFinished").getJSONArray("tests").length());
        assertEquals(3, client.all("onClientDiagnosisStatus").size());
        for (Object status : client.all("onClientDiagnosisStatus")) {
            assertEquals(status.toString(), "success", ((JSONObject) status).getString("result"));
        }
        EnxWebRtcTroubleShooter fragment = EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter;
        // EnxRtc adds the fragment under the tag "fileShare-fragment", and the static instance is
        // that same object.
        assertSame(fragment, client.activity.getSupportFragmentManager().findFragmentByTag("fileShare-fragment"));
        // A second run adds one status, so the total is 3 + 1 = 4, and it leaves the same static
        // fragment in place.
        client.rtc.clientDiagnostics(tests(server.url(), "camera"));
        waitFor(() -> client.all("onClientDiagnosisFinished").size() == 2);
        assertEquals(4, client.all("onClientDiagnosisStatus").size());
        assertSame(fragment, EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter);
    }

    @Test
    public void missingDeviceUnreachableHostAndUnknownTests() throws Exception {
        Client client = diagnosed(false);
        // With no camera feature the camera test fails with "No device". The network test aims at
        // port 1 on loopback, where the echo is expected to fail, so every status reports failure.
        client.rtc.clientDiagnostics(tests("ws://127.0.0.1:1", "camera", "network"));
        waitFor(() -> client.last("onClientDiagnosisFinished") != null);
        for (Object status : client.all("onClientDiagnosisStatus")) {
            assertEquals(status.toString(), "failure", ((JSONObject) status).getString("result"));
        }
        // "speed" is not a known test, so this run ends with a failed callback, and the finished
        // count stays at 1.
        client.rtc.clientDiagnostics(tests(server.url(), "speed"));
        waitFor(() -> client.last("onClientDiagnosisFailed") != null);
        assertEquals(1, client.all("onClientDiagnosisFinished").size());
    }

    @Test
    public void permissionAndParameterRefusals() throws Exception {
        Client client = diagnosed(true);
        client.rtc.clientDiagnostics(null);
        client.rtc.clientBitrate(null);
        // Denials accumulate: the second pair of calls runs with both audio and camera denied. The
        // expected order is the null-input refusal, then the microphone denial, then the camera
        // denial, and each entry point produces exactly one failed callback per refusal.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        client.rtc.clientDiagnostics(tests(server.url(), "camera"));
        client.rtc.clientBitrate(tests(server.url()));
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        client.rtc.clientDiagnostics(tests(server.url(), "camera"));
        client.rtc.clientBitrate(tests(server.url()));
        String[] messages = {"No required parameter provided", "Microphone Access denied", "Camera Access denied"};
        for (String callback : new String[]{"onClientDiagnosisFailed", "onClientBitrateFailed"}) {
            assertEquals(3, client.all(callback).size());
            for (int i = 0; i < 3; i++) {
                assertEquals(messages[i], ((JSONObject) client.all(callback).get(i)).getString("msg"));
            }
        }
        // After these refusals, no troubleshooter instance remains in the static field.
        assertEquals(null, EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter);
    }

    @Test
    public void clientBitrateTimesEchoedPayloads() throws Exception {
        Client client = diagnosed(true);
        client.rtc.clientBitrate(new JSONObject().put("host", server.url()));
        waitFor(() -> client.last("onClientBitrateFinished") != null);
        // Against a working echo server all three rounds complete, giving one status per round.
        assertEquals(3, client.all("onClientBitrateStatus").size());
        JSONObject finished = client.last("onClientBitrateFinished");
        assertEquals(0, finished.getInt("result"));
        assertTrue(finished.getLong("bitrate") > 0);
    }
}

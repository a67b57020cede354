/*
 * A fragment with no view that runs device and network checks on a background thread and reports
 * the results to listeners on the UI thread. performPreCallTest filters the requested test names
 * and then runs them in order on one worker, posting a status after each test and a finished
 * object that holds every status. clientBitrate times echo round trips of a fixed payload over its
 * own WebSocket. Both go through startWorker, which keeps the thread in mWorker so that onDestroy
 * can interrupt it. runTest and post both rely on mActivity, which is set in onCreate, so tests
 * should start only after the fragment has been created.
 */
package renbetix.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A fragment without a view that runs the client diagnostics and the bitrate test for EnxRtc.
 * The json names the tests ("testNames": "microphone", "camera", "network") and the room's
 * server ("host", a ws:// URL) that the network and bitrate tests measure against.
 */
public class EnxWebRtcTroubleShooter extends Fragment {

    /**
     * Set by newInstance and cleared by removeFragment; the tests read it to confirm that one
     * fragment is reused across runs.
     */
    static EnxWebRtcTroubleShooter enxWebRtcTroubleShooter;

    /**
     * Used to filter the requested names and for the error message; tests run in the order the
     * json lists them, not in this order.
     */
    private static final String[] TESTS = {"microphone", "camera", "network"};
    /**
     * Three rounds of 65536 bytes each.
     */
    private static final int BITRATE_ROUNDS = 3;
    private static final int BITRATE_PAYLOAD_BYTES = 64 * 1024;
    /**
     * Bounds both the connect wait and each reply wait, so an unreachable host can delay a network
     * test by up to 5 s before it reports failure.
     */
    private static final long ECHO_TIMEOUT_SECONDS = 5;

    private FileShareChannel mFileShareChannel;
    private PreCallTestListener mPreCallTestListener;
    private ClientBitrateListener mClientBitrateListener;
    private Activity mActivity;
    /**
     * Volatile because it is written on the caller's thread, cleared on the worker thread and read
     * from onDestroy on the UI thread.
     */
    private volatile Thread mWorker;

    public interface FileShareChannel {
        void onFragmentAvailable();

        void onFragmentDestroyed();
    }

    public interface PreCallTestListener {
        void onClientDiagnosisFailed(JSONObject error);

        void onClientDiagnosisStopped(JSONObject jsonObject);

        void onClientDiagnosisFinished(JSONObject jsonObject);

        void onClientDiagnosisStatus(JSONObject jsonObject);
    }

    public interface ClientBitrateListener {
        void onClientBitrateFinished(JSONObject jsonObject);

        void onClientBitrateStatus(JSONObject jsonObject);
    }

    /**
     * Each call replaces the static instance with a new fragment.
     */
    public static EnxWebRtcTroubleShooter newInstance() {
        enxWebRtcTroubleShooter = new EnxWebRtcTroubleShooter();
        return enxWebRtcTroubleShooter;
    }

    public void setFileListener(FileShareChannel fileShareChannel) {
        mFileShareChannel = fileShareChannel;
    }

    public void setPreCallTestListener(PreCallTestListener preCallTestListener) {
        mPreCallTestListener = preCallTestListener;
    }

    public void setmClientBitrateListener(ClientBitrateListener clientBitrateListener) {
        mClientBitrateListener = clientBitrateListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The listener is notified only after mActivity is set, so it can start tests from inside
        // this callback.
        if (mFileShareChannel != null) {
            mFileShareChannel.onFragmentAvailable();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read once into a local, because the worker may set mWorker to null at the same time.
        Thread worker = mWorker;
        if (worker != null) {
            // An interrupt ends an Echo reply wait, because poll throws InterruptedException; the
            // device checks do not wait on anything. Stopped is reported only when a worker is
            // running, and it goes to the pre-call listener whichever kind of run the worker is
            // doing.
            worker.interrupt();
            if (mPreCallTestListener != null) {
                // Result code 1 marks failure and 0 marks success throughout this class.
                mPreCallTestListener.onClientDiagnosisStopped(result(1, "Stopped: the troubleshooter was destroyed"));
            }
        }
        if (mFileShareChannel != null) {
            mFileShareChannel.onFragmentDestroyed();
        }
    }

    /**
     * Runs each test the json names, one status each, then finished with all of them. A json that
     * names no known test fails.
     */
    public void performPreCallTest(JSONObject jsonObject) {
        JSONArray names = jsonObject.optJSONArray("testNames");
        final List<String> known = new ArrayList<>();
        // A null testNames array ends the loop at once. Unknown names are skipped and duplicates
        // are kept, so ["camera","speed","camera"] gives [camera, camera] and the camera test runs
        // twice.
        for (int i = 0; names != null && i < names.length(); i++) {
            if (Arrays.asList(TESTS).contains(names.optString(i))) {
                known.add(names.optString(i));
            }
        }
        // The failure is posted rather than called directly, so listeners always receive these
        // callbacks on the UI thread.
        if (known.isEmpty()) {
            final JSONObject error = result(1, "No known test named in testNames " + Arrays.toString(TESTS));
            post(new Runnable() {
                @Override
                public void run() {
                    if (mPreCallTestListener != null) {
                        mPreCallTestListener.onClientDiagnosisFailed(error);
                    }
                }
            });
            return;
        }
        // optString gives an empty string when no host is given; a missing or bad host makes the
        // network test report failure, either through runTest's catch or through a -1 round trip.
        final String host = jsonObject.optString("host");
        startWorker(new Runnable() {
            @Override
            public void run() {
                // Each status object is posted on its own and also added to the finished object's
                // tests array.
                JSONArray results = new JSONArray();
                for (String name : known) {
                    final JSONObject status = runTest(name, host);
                    results.put(status);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPreCallTestListener != null) {
                                mPreCallTestListener.onClientDiagnosisStatus(status);
                            }
                        }
                    });
                }
                // Finished always carries code 0, even when individual tests failed; the outcome
                // of each test sits in its own status's result field.
                final JSONObject finished = result(0, "Client diagnosis finished");
                try {
                    finished.put("tests", results);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPreCallTestListener != null) {
                            mPreCallTestListener.onClientDiagnosisFinished(finished);
                        }
                    }
                });
            }
        });
    }

    private JSONObject runTest(String name, String host) {
        JSONObject status = new JSONObject();
        try {
            status.put("test", name);
            // The network test opens one Echo per run; rtt is -1 with result failure when no
            // matching echo arrived, and otherwise the time in milliseconds.
            if (name.equals("network")) {
                Echo echo = new Echo(host);
                long millis = echo.roundTrip("ping");
                echo.close();
                status.put("result", millis >= 0 ? "success" : "failure");
                status.put("rtt", millis);
            } else {
                boolean microphone = name.equals("microphone");
                // Any name other than microphone is checked as the camera, but only known names
                // reach this point.
                String feature = microphone ? PackageManager.FEATURE_MICROPHONE : PackageManager.FEATURE_CAMERA_ANY;
                String permission = microphone ? Manifest.permission.RECORD_AUDIO : Manifest.permission.CAMERA;
                boolean present = mActivity.getPackageManager().hasSystemFeature(feature);
                boolean allowed = PermissionChecker.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
                status.put("result", present && allowed ? "success" : "failure");
                // A missing device takes priority over permission: with no camera and the
                // permission denied, msg is "No device".
                status.put("msg", !present ? "No device" : allowed ? "Device available" : "Access denied");
            }
        } catch (Exception e) {
            // Exceptions such as an invalid host URI, an interrupt or a malformed reply become a
            // failure status. String.valueOf turns a null exception message into the text "null".
            try {
                status.put("result", "failure");
                status.put("msg", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
        }
        return status;
    }

    /**
     * Sends payloads to the json's host, which echoes them, and times each round trip: a status a
     * round, then finished with the bitrate in kilobits per second.
     */
    public void clientBitrate(JSONObject jsonObject) {
        final String host = jsonObject.optString("host");
        startWorker(new Runnable() {
            @Override
            public void run() {
                // The 65536 'x' characters travel inside the JSON envelope, but only the payload
                // bytes are counted toward the bitrate.
                char[] chars = new char[BITRATE_PAYLOAD_BYTES];
                Arrays.fill(chars, 'x');
                String payload = new String(chars);
                long totalMillis = 0;
                long totalBits = 0;
                Echo echo = null;
                try {
                    echo = new Echo(host);
                    for (int round = 1; round <= BITRATE_ROUNDS; round++) {
                        long millis = echo.roundTrip(payload);
                        // A missed or mismatched echo ends the rounds early; rounds that already
                        // completed still count toward the final figure.
                        if (millis < 0) {
                            break;
                        }
                        // Counts the payload in both directions: 2 × 65536 × 8 = 1,048,576 bits
                        // per round.
                        long bits = 2L * BITRATE_PAYLOAD_BYTES * 8;
                        totalMillis += millis;
                        totalBits += bits;
                        final JSONObject status = result(0, "Round " + round);
                        status.put("round", round);
                        status.put("bytes", BITRATE_PAYLOAD_BYTES);
                        status.put("rtt", millis);
                        // Bits per millisecond equals kilobits per second. For example, 1,048,576
                        // bits in 200 ms gives 5242. The max guards against division by zero,
                        // although roundTrip returns at least 1.
                        status.put("bitrate", bits / Math.max(millis, 1));
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mClientBitrateListener != null) {
                                    mClientBitrateListener.onClientBitrateStatus(status);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // An exception ends the remaining rounds; the finally still closes the socket,
                    // and the finished callback is still posted.
                    EnxUtilityManager.getInstance().d(EnxConstant.LogId, "bitrate: " + e);
                } finally {
                    if (echo != null) {
                        echo.close();
                    }
                }
                // Code 1 when no round completed; its bitrate is then 0, because 0 is divided by
                // at least 1.
                final JSONObject finished = totalBits > 0 ? result(0, "Client bitrate finished")
                        : result(1, "No echo from " + host);
                try {
                    // The overall figure is total bits over total time, not the mean of the
                    // per-round rates. For example, rounds of 100 ms and 300 ms give 2,097,152 /
                    // 400 = 5242.
                    finished.put("bitrate", totalBits / Math.max(totalMillis, 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mClientBitrateListener != null) {
                            mClientBitrateListener.onClientBitrateFinished(finished);
                        }
                    }
                });
            }
        });
    }

    public void removeFragment() {
        enxWebRtcTroubleShooter = null;
        // The checks skip removal when the fragment is not added, is already being removed, or its
        // manager is destroyed. commitAllowingStateLoss lets the removal proceed after state has
        // been saved. The static field is cleared in every case.
        if (isAdded() && !isRemoving() && !getParentFragmentManager().isDestroyed()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Each call starts a new thread and overwrites mWorker; the worker that finishes sets the
     * field back to null.
     */
    private void startWorker(final Runnable work) {
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                work.run();
                mWorker = null;
            }
        }, "EnxWebRtcTroubleShooter");
        mWorker.start();
    }

    private void post(Runnable runnable) {
        // Results are discarded when onCreate has not yet set mActivity.
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    private static JSONObject result(int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", code);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A socket to the room's server that times echoed messages.
     */
    private static class Echo {
        /**
         * Filled from the socket thread and drained by roundTrip on the worker; every incoming
         * message is queued, not only echoes.
         */
        private final BlockingQueue<String> mReplies = new LinkedBlockingQueue<>();
        private final WebSocketClient mClient;

        Echo(String host) throws Exception {
            mClient = new WebSocketClient(new URI(host)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                }

                @Override
                public void onMessage(String message) {
                    mReplies.add(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception ex) {
                }
            };
            // Waits up to 5 s and does not throw when the connection fails; isOpen then stays
            // false, so roundTrip returns -1.
            mClient.connectBlocking(ECHO_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }

        /**
         * Milliseconds until the payload came back, or -1 when it did not.
         */
        long roundTrip(String payload) throws JSONException, InterruptedException {
            if (!mClient.isOpen()) {
                return -1;
            }
            JSONObject message = new JSONObject();
            message.put("event", "echo");
            message.put("data", new JSONObject().put("payload", payload));
            long start = System.nanoTime();
            mClient.send(message.toString());
            // Takes the next queued message, whatever it is. A late reply to an earlier message,
            // or any other server message, is compared here and gives -1 when its payload differs.
            // A reply that lacks data throws JSONException to the caller.
            String reply = mReplies.poll(ECHO_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (reply == null || !payload.equals(new JSONObject(reply).getJSONObject("data").optString("payload"))) {
                return -1;
            }
            // Nanoseconds are converted to whole milliseconds, rounded down, with a floor of 1, so
            // a successful trip never returns 0 or anything that could be confused with -1.
            return Math.max(1, (System.nanoTime() - start) / 1000000);
        }

        void close() {
            mClient.close();
        }
    }
}

/*
 * Gives each Robolectric test camera and microphone permission and a new room server on a
 * system-chosen loopback port, then stops the server and clears the static troubleshooter fields
 * afterwards. start builds each client from three parts: a set-up FragmentActivity, an EnxRtc
 * whose observers are one dynamic proxy, and the local stream that joinRoom returns. join and
 * notConnected then idle the main looper through waitFor until the client reaches the state a test
 * needs. The proxy appends every observer callback to the client's calls list, which all, last and
 * lastError search by callback name.
 */
package renbetix.Controller;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import roomserver.RoomServer;

/**
 * Starts the room server from stubs/ on a free loopback port and joins clients to it through
 * EnxRtc, each with an observer that records every callback.
 */
public abstract class RoomFixture {

    protected RoomServer server;
    protected Application app;

    /** One app: its activity, its EnxRtc, its local stream and what its observers were told. */
    protected static class Client {
        /**
         * Each entry is {callback name, first argument or null}; a copy-on-write list, so all()
         * can iterate it without a ConcurrentModificationException even if a callback is appended
         * meanwhile.
         */
        final List<Object[]> calls = new CopyOnWriteArrayList<>();
        final Object observer = Proxy.newProxyInstance(RoomFixture.class.getClassLoader(),
                new Class<?>[]{EnxRoomObserver.class, EnxStreamObserver.class, EnxMuteAudioStreamObserver.class,
                        EnxMuteVideoStreamObserver.class, EnxTroubleShooterObserver.class, EnxClientBitrateObserver.class},
                (proxy, method, args) -> {
                    // Object methods such as equals and hashCode are answered here by identity and
                    // not logged, so comparing the observer or keeping it in a set adds nothing to
                    // calls.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                    return null;
                });
        FragmentActivity activity;
        EnxRtc rtc;
        EnxStream local;

        List<Object> all(String callback) {
            List<Object> found = new ArrayList<>();
            for (Object[] call : calls) {
                if (call[0].equals(callback)) {
                    found.add(call[1]);
                }
            }
            return found;
        }

        JSONObject last(String callback) {
            List<Object> found = all(callback);
            // Null when the callback never fired; the cast limits this to callbacks whose first
            // argument is a JSONObject, and any other argument throws ClassCastException.
            return found.isEmpty() ? null : (JSONObject) found.get(found.size() - 1);
        }

        int lastError() {
            JSONObject error = last("onEventError");
            // 0 when no error was reported, else the result of the latest onEventError: after
            // errors 5060 then 5019 it gives 5019, so a check sees the call just before it only if
            // that call raised one.
            return error == null ? 0 : error.optInt("result");
        }

        EnxRoom room() {
            return local.enxRoom;
        }
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        server = new RoomServer(0);
        server.startAndWait();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(1000);
        // These fields are static and outlive the test, so they are cleared to keep a
        // troubleshooter from one test out of the next.
        if (EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter != null) {
            EnxWebRtcTroubleShooter.enxWebRtcTroubleShooter.removeFragment();
        }
        EnxRtc.enxWebRtcTroubleShooter = null;
    }

    protected Client newClient() {
        Client client = new Client();
        client.activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        return client;
    }

    protected Client join(String role, String name) throws Exception {
        return join("room1", role, name, null, null);
    }

    /** Joins with a token for the server; publishInfo null asks for audio and video. */
    protected Client join(String room, String role, String name, JSONObject settings, JSONObject publishInfo) throws Exception {
        JSONObject info = publishInfo != null ? publishInfo : new JSONObject().put("audio", true).put("video", true).put("data", true);
        Client client = start(server.token(room, role, name, settings), info);
        // A chat-only room never publishes, so being connected is enough there; otherwise the
        // local stream must also be publishing.
        waitFor(() -> client.room().isConnected() && (client.room().isChatOnly || client.room().isPublishing()));
        return client;
    }

    /** A client whose token names no room, so it never connects. */
    protected Client notConnected() throws Exception {
        // The token holds only the host, so the server's join, which requires a room, answers with
        // roomError.
        String token = new JSONObject().put("host", server.url()).toString();
        // Flag 0 is Base64.DEFAULT, which may insert line breaks; the server decodes with a MIME
        // decoder that skips them.
        Client client = start(android.util.Base64.encodeToString(token.getBytes(), 0), new JSONObject().put("audio", true).put("video", true));
        waitFor(() -> client.last("onRoomError") != null);
        return client;
    }

    private Client start(String token, JSONObject info) {
        Client client = newClient();
        client.rtc = new EnxRtc(client.activity, (EnxRoomObserver) client.observer, (EnxStreamObserver) client.observer,
                new EnxAdvancedOptionsObserver() { }, null);
        // joinRoom returns the local stream at once; connecting and publishing finish later, as
        // waitFor idles the main looper.
        client.local = client.rtc.joinRoom(token, info, null, null);
        client.local.setMuteAudioStreamObserver((EnxMuteAudioStreamObserver) client.observer);
        client.local.setMuteVideoStreamObserver((EnxMuteVideoStreamObserver) client.observer);
        return client;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            // Callbacks posted to the main looper run only when the test idles it, so the
            // condition is checked after each idle.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets the main looper's clock pass, so delayed tasks (the 500 ms video toggle) run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

/*
 * Exercises the local stream's media controls against the room server: self mute of audio and
 * video, moderator hard mute, data messages, camera switching, capture reconfiguration and
 * face-analysis toggles. Each test joins clients through the fixture and calls a method on a local
 * stream. It then checks the caller's recorded callbacks and error codes and the stub camera's
 * state, and, after waitFor, what the other client or the server saw. Refusal checks read
 * lastError, the result of the latest onEventError, so each one tests the call just before it.
 */
package renbetix.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.Camera1Enumerator;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class StreamControlsTest extends RoomFixture {

    private Client alice;
    private Client bob;

    /** Alice (moderator) and Bob (participant), each subscribed to the other's stream. */
    private void twoClients() throws Exception {
        alice = join("moderator", "Alice");
        bob = join("participant", "Bob");
        // Each room's active talkers then hold exactly the other client's stream, so remote
        // notifications can reach both.
        waitFor(() -> alice.room().getActiveTalkers().size() == 1 && bob.room().getActiveTalkers().size() == 1);
    }

    private static Camera1Enumerator.Capturer camera(Client client) {
        return (Camera1Enumerator.Capturer) client.room().mVideoCapturer;
    }

    @Test
    public void muteSelfAudioReachesTheOtherClient() throws Exception {
        twoClients();
        alice.local.muteSelfAudio(true);
        // Checked without idling the looper: the local event and the track removal happen during
        // the call, while Bob's side needs waitFor.
        assertEquals("Audio Off", alice.last("onAudioEvent").getString("msg"));
        assertEquals(0, alice.local.getMedia().audioTracks.size());
        waitFor(() -> bob.last("onRemoteStreamAudioMute") != null);
        assertEquals(alice.local.getClientId(), bob.last("onRemoteStreamAudioMute").getString("clientId"));
        alice.local.muteSelfAudio(false);
        assertEquals("Audio On", alice.last("onAudioEvent").getString("msg"));
        assertEquals(1, alice.local.getMedia().audioTracks.size());
        waitFor(() -> bob.last("onRemoteStreamAudioUnMute") != null);
    }

    @Test
    public void muteSelfAudioRefusals() throws Exception {
        alice = join("moderator", "Alice");
        // Audio was never muted, so this unmute is expected to report 5061.
        alice.local.muteSelfAudio(false);
        assertEquals(5061, alice.lastError());
        alice.local.muteSelfAudio(true);
        // Muting twice in a row: the second call is expected to report 5060.
        alice.local.muteSelfAudio(true);
        assertEquals(5060, alice.lastError());
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        alice.local.muteSelfAudio(false);
        assertEquals(5019, alice.lastError());
    }

    @Test
    public void muteSelfVideoTogglesCaptureAfterTheDelay() throws Exception {
        twoClients();
        alice.local.muteSelfVideo(true);
        // The second mute comes before the 500 ms toggle has run and is expected to report 5071,
        // while capture keeps running.
        alice.local.muteSelfVideo(true);
        assertEquals(5071, alice.lastError());
        assertTrue(camera(alice).isRunning());
        // 600 ms passes the 500 ms delay, so capture stops and the single Video Off event fires;
        // the refused call added no onVideoEvent.
        idleFor(600);
        assertFalse(camera(alice).isRunning());
        assertEquals("Video Off", alice.last("onVideoEvent").getString("msg"));
        assertEquals(1, alice.all("onVideoEvent").size());
        waitFor(() -> bob.last("onRemoteStreamVideoMute") != null);
        alice.local.muteSelfVideo(false);
        idleFor(600);
        assertTrue(camera(alice).isRunning());
        assertEquals("Video On", alice.last("onVideoEvent").getString("msg"));
        waitFor(() -> bob.last("onRemoteStreamVideoUnMute") != null);
    }

    @Test
    public void muteSelfVideoRefusals() throws Exception {
        alice = join("moderator", "Alice");
        alice.local.muteSelfVideo(false);
        assertEquals(5065, alice.lastError());
        alice.local.muteSelfVideo(true);
        // Idling lets the delayed toggle finish; without it the next mute would be refused with
        // 5071 as in the previous test, not 5063.
        idleFor(600);
        alice.local.muteSelfVideo(true);
        assertEquals(5063, alice.lastError());
        alice.local.muteSelfVideo(false);
        idleFor(600);
        alice.local.muteSelfVideo(false);
        // Unmuting twice after the toggle has run is expected to report 5064.
        assertEquals(5064, alice.lastError());
        // Carol joins another room and publishes audio only, so muteSelfVideo and switchCamera are
        // expected to report 5020 and 5021.
        Client noVideo = join("room2", "participant", "Carol", null, new JSONObject().put("audio", true).put("video", false));
        noVideo.local.muteSelfVideo(true);
        assertEquals(5020, noVideo.lastError());
        noVideo.local.switchCamera();
        assertEquals(5021, noVideo.lastError());
    }

    @Test
    public void roomStateRefusals() throws Exception {
        // This client never connects, so each of the five controls below is expected to report
        // 5086.
        Client away = notConnected();
        away.local.muteSelfAudio(true);
        away.local.muteSelfVideo(true);
        away.local.switchCamera();
        away.local.sendData(new JSONObject());
        away.local.hardMuteAudio("someone");
        assertEquals(5, away.all("onEventError").size());
        for (Object error : away.all("onEventError")) {
            assertEquals(5086, ((JSONObject) error).getInt("result"));
        }
        // chat_only in the room settings; join accepts it without publishing, and each of the
        // three controls is expected to report 5097.
        Client chat = join("chat", "moderator", "Dan", new JSONObject().put("chat_only", true), null);
        chat.local.muteSelfAudio(true);
        chat.local.switchCamera();
        chat.local.hardMuteVideo("someone");
        assertEquals(3, chat.all("onEventError").size());
        for (Object error : chat.all("onEventError")) {
            assertEquals(5097, ((JSONObject) error).getInt("result"));
        }
        Client audioOnly = join("audio", "moderator", "Eve", new JSONObject().put("audio_only", true), null);
        // In an audio_only room these two calls report onEventInfo rather than an error, and the
        // camera is not running.
        audioOnly.local.muteSelfVideo(true);
        audioOnly.local.switchCamera();
        assertEquals(2, audioOnly.all("onEventInfo").size());
        assertFalse(camera(audioOnly).isRunning());
    }

    @Test
    public void hardMuteAudioByTheModerator() throws Exception {
        twoClients();
        alice.local.hardMuteAudio(bob.local.getClientId());
        // The server forwards the request to Bob and acknowledges it to Alice, so both callbacks
        // are awaited.
        waitFor(() -> bob.last("onReceivedHardMuteAudio") != null && alice.last("onHardMutedAudio") != null);
        assertEquals(0, alice.last("onHardMutedAudio").getInt("result"));
        assertEquals(0, bob.local.getMedia().audioTracks.size());
        bob.local.muteSelfAudio(false);
        assertEquals(5062, bob.lastError());
        waitFor(() -> alice.last("onRemoteStreamAudioMute") != null);
        alice.local.hardUnMuteAudio(bob.local.getClientId());
        waitFor(() -> bob.last("onReceivedHardUnMuteAudio") != null && alice.last("onHardUnMutedAudio") != null);
        assertEquals(1, bob.local.getMedia().audioTracks.size());
        bob.local.hardMuteAudio(alice.local.getClientId());
        // Bob is a participant; both refusals are checked right after the call without idling, and
        // the final check shows the request never reached Alice.
        assertEquals(5009, bob.lastError());
        bob.local.hardUnMuteAudio(alice.local.getClientId());
        assertEquals(5010, bob.lastError());
        assertNull(alice.last("onReceivedHardMuteAudio"));
    }

    @Test
    public void hardMuteVideoByTheModerator() throws Exception {
        twoClients();
        alice.local.hardMuteVideo(bob.local.getClientId());
        waitFor(() -> bob.last("onReceivedHardMuteVideo") != null && alice.last("onHardMutedVideo") != null);
        // Bob's stub camera stops once the hard mute arrives and runs again after the hard unmute.
        assertFalse(camera(bob).isRunning());
        bob.local.muteSelfVideo(false);
        assertEquals(5066, bob.lastError());
        waitFor(() -> alice.last("onRemoteStreamVideoMute") != null);
        alice.local.hardUnMuteVideo(bob.local.getClientId());
        waitFor(() -> bob.last("onReceivedHardUnMuteVideo") != null && alice.last("onHardUnMutedVideo") != null);
        assertTrue(camera(bob).isRunning());
        bob.local.hardMuteVideo(alice.local.getClientId());
        assertEquals(5011, bob.lastError());
        bob.local.hardUnMuteVideo(alice.local.getClientId());
        assertEquals(5012, bob.lastError());
    }

    @Test
    public void sendDataReachesTheOtherClientsCopy() throws Exception {
        twoClients();
        alice.local.sendData(new JSONObject().put("text", "hello"));
        waitFor(() -> bob.last("onReceivedData") != null);
        assertEquals("hello", bob.last("onReceivedData").getString("text"));
        // The server relays data to everyone but the sender, so Alice gets no copy.
        assertNull(alice.last("onReceivedData"));
    }

    @Test
    public void switchCameraUntilVideoIsMuted() throws Exception {
        alice = join("moderator", "Alice");
        // Capture starts on camera "1", which the stub enumerator reports as front-facing; each
        // switch toggles between "1" and "0".
        assertEquals("1", camera(alice).getCameraName());
        alice.local.switchCamera();
        assertEquals("0", camera(alice).getCameraName());
        alice.local.muteSelfVideo(true);
        idleFor(600);
        // With video muted, the switch leaves the camera as it is and gives the one onEventInfo.
        alice.local.switchCamera();
        assertEquals("0", camera(alice).getCameraName());
        assertEquals(1, alice.all("onEventInfo").size());
    }

    @Test
    public void updateConfigurationRestartsCaptureAndTellsTheServer() throws Exception {
        alice = join("moderator", "Alice");
        alice.local.updateConfiguration(new JSONObject().put("maxWidth", 1280).put("maxHeight", 720));
        assertTrue(camera(alice).isRunning());
        assertEquals(1280, camera(alice).getWidth());
        assertEquals(720, camera(alice).getHeight());
        // The server copies the min and max keys of the config into its stored videoSize, which is
        // polled until maxWidth reads 1280.
        waitFor(() -> server.stream(alice.local.getId()).optJSONObject("videoSize").optInt("maxWidth") == 1280);
        assertEquals(720, server.stream(alice.local.getId()).getJSONObject("videoSize").getInt("maxHeight"));
    }

    @Test
    public void faceFeaturesFollowTheirRules() throws Exception {
        JSONObject morphcast = new JSONObject().put("morphcast", true);
        // Both join a room whose settings set morphcast, which the server returns to them as
        // subscription.morphcast.
        alice = join("face", "moderator", "Alice", morphcast, null);
        bob = join("face", "participant", "Bob", morphcast, null);
        waitFor(() -> bob.room().getActiveTalkers().size() == 1);
        String[] keys = {"Features", "ArousalValence", "Attention", "Age", "Pose", "Gender", "Emotion", "Detector", "Wish"};
        for (String key : keys) {
            // Each name maps to an enableFace<name>(boolean) method on EnxStream, found by
            // reflection.
            Method enable = EnxStream.class.getMethod("enableFace" + key, boolean.class);
            enable.invoke(alice.local, true);
            assertEquals(key, Boolean.TRUE, alice.room().facialExpressionMap.get(key));
            assertTrue(alice.room().isFacialExpressionRunning);
            enable.invoke(alice.local, true);
            // Enabling a feature that is already on is expected to report 5120.
            assertEquals(5120, alice.lastError());
            // Bob's only active talker is Alice's remote stream; enabling a feature there is
            // expected to report 5119 on Bob.
            enable.invoke(bob.room().getActiveTalkers().get(0), true);
            assertEquals(5119, bob.lastError());
        }
        for (String key : keys) {
            // Analysis stays running until the last of the nine features is turned off.
            assertTrue(alice.room().isFacialExpressionRunning);
            EnxStream.class.getMethod("enableFace" + key, boolean.class).invoke(alice.local, false);
            assertEquals(key, Boolean.FALSE, alice.room().facialExpressionMap.get(key));
        }
        assertFalse(alice.room().isFacialExpressionRunning);
        Client plain = join("moderator", "Carol");
        plain.local.enableFaceAge(true);
        // Carol's room1 has no morphcast setting, so enabling is expected to report 1170.
        assertEquals(1170, plain.lastError());
        Client away = notConnected();
        away.local.enableFaceAge(true);
        // A client that never connected gets 5086 here too, as in roomStateRefusals.
        assertEquals(5086, away.lastError());
    }
}

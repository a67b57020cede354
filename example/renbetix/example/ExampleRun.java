/*
 * Starts the room server and launches two activities under Robolectric, each with its own token.
 * It then pumps the main looper until each activity has subscribed to one stream. Finally it
 * checks that each side's first subscribed stream carries the other user's name.
 */
package renbetix.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import roomserver.RoomServer;

/**
 * Runs the example: starts the room server from stubs/ and two users' ExampleActivity under
 * Robolectric, until each has subscribed to the other's stream.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void twoUsersSeeEachOther() throws Exception {
        // Granting camera and microphone makes the permission check in EnxRoom.initLocalStream
        // pass, so each user publishes video as well as audio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RoomServer server = new RoomServer(0);
        server.startAndWait();
        System.out.println("Room server listening on " + server.url());
        ExampleActivity alice = start(server.token("demo", "moderator", "Alice", null), "Alice");
        ExampleActivity bob = start(server.token("demo", "participant", "Bob", null), "Bob");
        // At most 1000 rounds of about 10 ms each. Every round runs the main-looper tasks, which
        // is where UI-thread callbacks such as onSubscribedStream run. The loop stops once both
        // lists are non-empty.
        for (int i = 0; i < 1000 && (alice.mSubscribedStreams.isEmpty() || bob.mSubscribedStreams.isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // If the loop timed out with a list still empty, get(0) throws instead of the assertion
        // failing.
        assertEquals("Bob", alice.mSubscribedStreams.get(0).getName());
        assertEquals("Alice", bob.mSubscribedStreams.get(0).getName());
        System.out.println("Alice sees Bob's stream and Bob sees Alice's.");
        server.stop(1000);
    }

    private static ExampleActivity start(String token, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_TOKEN, token).putExtra(ExampleActivity.EXTRA_NAME, name);
        // setup() drives the activity through creation and resume, so onCreate has already called
        // joinRoom when this returns.
        return Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
    }
}

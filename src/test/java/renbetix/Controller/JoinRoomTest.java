/*
 * Robolectric tests of joining a room through the fixture's server. They cover connecting and
 * publishing the local stream, token errors, subscription to other participants until they leave,
 * frame delivery to an attached renderer, and the active-talker grid layout. Each test joins one
 * or two clients. Joins and subscriptions complete asynchronously, so the tests poll with waitFor
 * before reading remote streams from the room's active talkers list.
 */
package renbetix.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.VideoFrame;
import org.webrtc.VideoTrack;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class JoinRoomTest extends RoomFixture {

    @Test
    public void joinConnectsAndPublishesTheLocalStream() throws Exception {
        // The fixture's join returns a client that is already connected and whose local stream is
        // published.
        Client alice = join("moderator", "Alice");
        assertSame(alice.room(), alice.all("onRoomConnected").get(0));
        assertEquals("moderator", alice.room().getRole());
        assertSame(alice.local, alice.all("onPublishedStream").get(0));
        // The published stream's id is parsed as a number and must be positive, and the server
        // must hold a stream under that same id.
        assertTrue(Integer.parseInt(alice.local.getId()) > 0);
        assertEquals(alice.local.getId(), server.stream(alice.local.getId()).getString("id"));
        // Calling joinRoom again on a connected EnxRtc returns the existing local stream and
        // ignores the new arguments.
        assertSame(alice.local, alice.rtc.joinRoom("ignored", null, null, null));
    }

    @Test
    public void badTokensGiveRoomError() throws Exception {
        Client noRoom = notConnected();
        // Both a missing room and an unparseable token are reported as onRoomError with result
        // 4101.
        assertEquals(4101, noRoom.last("onRoomError").getInt("result"));
        Client garbled = newClient();
        garbled.rtc = new EnxRtc(garbled.activity, (EnxRoomObserver) garbled.observer, (EnxStreamObserver) garbled.observer);
        // joinRoom still returns a local stream when the token cannot be parsed, but that stream's
        // room never connects.
        EnxStream local = garbled.rtc.joinRoom("%%% not a token", new JSONObject().put("audio", true), null, null);
        waitFor(() -> garbled.last("onRoomError") != null);
        assertEquals(4101, garbled.last("onRoomError").getInt("result"));
        assertTrue(!local.enxRoom.isConnected() && garbled.all("onRoomConnected").isEmpty());
    }

    @Test
    public void othersAreSubscribedUntilTheyLeave() throws Exception {
        Client alice = join("moderator", "Alice");
        Client bob = join("participant", "Bob");
        // One active talker on Alice's side means Bob's stream has been subscribed.
        waitFor(() -> alice.room().getActiveTalkers().size() == 1);
        assertEquals("Bob", alice.last("onUserConnected").getString("name"));
        // onStreamAdded, onSubscribedStream and the active talkers list all hand over the same
        // EnxStream object.
        EnxStream bobs = (EnxStream) alice.all("onStreamAdded").get(0);
        assertSame(bobs, alice.all("onSubscribedStream").get(0));
        assertSame(bobs, alice.room().getActiveTalkers().get(0));
        assertEquals(bob.local.getId(), bobs.getId());
        assertEquals(bob.local.getClientId(), bobs.getClientId());
        assertEquals("Bob", bobs.getName());
        // The subscribed remote media carries exactly one video track.
        assertEquals(1, bobs.getMedia().videoTracks.size());
        // Bob, who joined second, is subscribed to Alice's stream from the join answer.
        waitFor(() -> bob.room().getActiveTalkers().size() == 1);

        // A server-side disconnect of Bob must produce onUserDisConnected for Alice and
        // onRoomDisConnected for Bob.
        server.disconnect(bob.local.getClientId());
        waitFor(() -> alice.last("onUserDisConnected") != null && bob.last("onRoomDisConnected") != null);
        assertEquals("DESTROYED", bobs.getState());
        assertTrue(alice.room().getActiveTalkers().isEmpty());
        assertEquals(bob.local.getClientId(), alice.last("onUserDisConnected").getString("clientId"));
        assertTrue(!bob.room().isConnected());
        // Reflection reads EnxRtc's private enxRoom field to check that it is null once the room
        // has disconnected.
        Field room = EnxRtc.class.getDeclaredField("enxRoom");
        room.setAccessible(true);
        assertNull(room.get(bob.rtc));
    }

    @Test
    public void attachedPlayerGetsFramesUntilDetached() throws Exception {
        Client alice = join("moderator", "Alice");
        join("participant", "Bob");
        waitFor(() -> alice.room().getActiveTalkers().size() == 1);
        EnxStream bobs = alice.room().getActiveTalkers().get(0);
        EnxPlayerView player = new EnxPlayerView(alice.activity);
        bobs.attachRenderer(player);
        // Attaching a renderer leaves the stream in the ACTIVE state.
        assertEquals("ACTIVE", bobs.getState());
        VideoTrack track = bobs.getMedia().videoTracks.get(0);
        // Each frame delivered while the player is attached raises its count; after
        // detachRenderer, the second frame leaves the count at 1.
        track.deliverFrame(new VideoFrame(640, 480, 1));
        assertEquals(1, player.getSurfaceViewRenderer().getFrameCount());
        bobs.detachRenderer();
        track.deliverFrame(new VideoFrame(640, 480, 2));
        assertEquals(1, player.getSurfaceViewRenderer().getFrameCount());
    }

    @Test
    public void activeTalkerGridShowsEachTalkersPlayerAndName() throws Exception {
        Client alice = join("moderator", "Alice");
        RecyclerView grid = new RecyclerView(alice.activity);
        grid.setLayoutManager(new LinearLayoutManager(alice.activity));
        alice.activity.setContentView(grid);
        // The grid is set as the active-talker view before Bob joins, so his tile is added through
        // the adapter when he arrives.
        alice.room().setActiveTalkerView(grid, 800, 600, false);
        join("participant", "Bob");
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // RecyclerView creates child views only during measure and layout, so the tile does not
        // exist before these calls.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 800);
        EnxStream bobs = alice.room().getActiveTalkers().get(0);
        View tile = grid.getChildAt(0);
        assertNotNull(tile);
        assertEquals("Bob", ((TextView) tile.findViewById(com.enablex.renbetix.R.id.user_name)).getText().toString());
        ViewGroup holder = tile.findViewById(com.enablex.renbetix.R.id.imageView);
        // The tile's imageView holder has the stream's own player view as its first child, and the
        // tile's rlMain width must be 600.
        assertSame(bobs.mEnxPlayerView, holder.getChildAt(0));
        assertEquals(600, tile.findViewById(com.enablex.renbetix.R.id.rlMain).getLayoutParams().width);
    }
}

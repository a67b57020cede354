/*
 * Replacement for the room's server, which can't be had here: a small working WebSocket server
 * on a loopback port. It opens rooms from the tokens clients join with, keeps clients, roles,
 * published streams, subscriptions and mute state, answers SDP offers, forwards hard-mute
 * requests (moderators only) and data, and echoes payloads for the bitrate test. Messages are
 * JSON objects {"event": name, "data": object}. See README.md.
 */
package roomserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RoomServer extends WebSocketServer {

    private static class Client {
        final WebSocket mSocket;
        final String mId = UUID.randomUUID().toString();
        final String mName;
        final String mRole;
        final Room mRoom;

        Client(WebSocket socket, String name, String role, Room room) {
            mSocket = socket;
            mName = name;
            mRole = role;
            mRoom = room;
        }
    }

    private static class Stream {
        final String mId;
        final Client mOwner;
        final JSONObject mInfo;
        String mOffer;
        final Set<Client> mSubscribers = new LinkedHashSet<>();

        Stream(String id, Client owner, JSONObject info) {
            mId = id;
            mOwner = owner;
            mInfo = info;
        }
    }

    private static class Room {
        final JSONObject mSettings;
        final Map<String, Client> mClients = new LinkedHashMap<>();
        final Map<String, Stream> mStreams = new LinkedHashMap<>();

        Room(JSONObject settings) {
            mSettings = settings;
        }
    }

    private final Map<String, Room> mRooms = new HashMap<>();
    private final Map<WebSocket, Client> mClients = new HashMap<>();
    private final CountDownLatch mStarted = new CountDownLatch(1);
    private int mNextStreamId = 1001;

    public RoomServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts the server and waits until it listens; the port is then getPort(). */
    public void startAndWait() throws InterruptedException {
        start();
        if (!mStarted.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("room server did not start");
        }
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** A token for this server: Base64 of its URL, the room, the role, the name and the settings. */
    public String token(String room, String role, String name, JSONObject settings) throws JSONException {
        JSONObject token = new JSONObject();
        token.put("host", url());
        token.put("room", room);
        token.put("role", role);
        token.put("name", name);
        token.put("settings", settings == null ? new JSONObject() : settings);
        return Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Drops a client, as when it leaves: its socket is closed by the server. */
    public synchronized void disconnect(String clientId) {
        for (Client client : mClients.values()) {
            if (client.mId.equals(clientId)) {
                client.mSocket.close(1000, "Disconnected by the server");
            }
        }
    }

    /** What the server holds of a published stream, or null. */
    public synchronized JSONObject stream(String streamId) {
        for (Room room : mRooms.values()) {
            Stream stream = room.mStreams.get(streamId);
            if (stream != null) {
                try {
                    return new JSONObject(stream.mInfo.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /**
     * Closes the clients' connections before the server: WebSocketServer.stop alone may close a
     * connection after its selector has closed.
     */
    @Override
    public void stop(int timeout) throws InterruptedException {
        for (WebSocket socket : getConnections()) {
            socket.close(1001, "Server stopping");
        }
        super.stop(timeout);
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String text) {
        try {
            JSONObject message = new JSONObject(text);
            String event = message.getString("event");
            JSONObject data = message.optJSONObject("data");
            if (event.equals("echo")) {
                send(socket, "echo", data);
            } else if (event.equals("join")) {
                join(socket, data);
            } else if (mClients.containsKey(socket)) {
                handle(mClients.get(socket), event, data == null ? new JSONObject() : data);
            } else {
                send(socket, "roomError", error(4103, "Join the room first"));
            }
        } catch (JSONException e) {
            send(socket, "roomError", error(4104, "Bad message: " + e.getMessage()));
        }
    }

    private void join(WebSocket socket, JSONObject data) throws JSONException {
        JSONObject token;
        try {
            token = new JSONObject(new String(Base64.getMimeDecoder().decode(data.getString("token")), StandardCharsets.UTF_8));
            token.getString("room");
        } catch (IllegalArgumentException | JSONException e) {
            send(socket, "roomError", error(4101, "Invalid token"));
            socket.close(1000, "Invalid token");
            return;
        }
        JSONObject settings = token.optJSONObject("settings");
        Room room = mRooms.get(token.getString("room"));
        if (room == null) {
            room = new Room(settings == null ? new JSONObject() : settings);
            mRooms.put(token.getString("room"), room);
        }
        String role = token.optString("role", "participant").equalsIgnoreCase("moderator") ? "moderator" : "participant";
        Client client = new Client(socket, token.optString("name"), role, room);
        JSONArray users = new JSONArray();
        for (Client other : room.mClients.values()) {
            users.put(user(other));
            send(other.mSocket, "userConnected", user(client));
        }
        JSONArray streams = new JSONArray();
        for (Stream stream : room.mStreams.values()) {
            if (stream.mOffer != null) {
                streams.put(stream.mInfo);
            }
        }
        room.mClients.put(client.mId, client);
        mClients.put(socket, client);
        JSONObject answer = user(client);
        answer.put("result", 0);
        answer.put("room", token.getString("room"));
        answer.put("settings", room.mSettings);
        answer.put("subscription", new JSONObject().put("morphcast", room.mSettings.optBoolean("morphcast")));
        answer.put("userList", users);
        answer.put("streams", streams);
        send(socket, "roomConnected", answer);
    }

    private void handle(Client client, String event, JSONObject data) throws JSONException {
        Room room = client.mRoom;
        switch (event) {
            case "publish": {
                String id = String.valueOf(mNextStreamId++);
                JSONObject info = new JSONObject(data.toString());
                info.put("id", id);
                info.put("clientId", client.mId);
                info.put("name", client.mName);
                room.mStreams.put(id, new Stream(id, client, info));
                send(client.mSocket, "published", new JSONObject(info.toString()).put("result", 0));
                break;
            }
            case "sdp":
                answer(client, data);
                break;
            case "muteSelfAudio":
            case "unMuteSelfAudio":
            case "muteSelfVideo":
            case "unMuteSelfVideo": {
                Stream stream = room.mStreams.get(data.optString("streamId"));
                if (stream == null || stream.mOwner != client) {
                    break;
                }
                boolean mute = event.startsWith("mute");
                boolean audio = event.endsWith("Audio");
                stream.mInfo.put(audio ? "audioMuted" : "videoMuted", mute);
                JSONObject notice = new JSONObject().put("result", 0).put("streamId", stream.mId).put("clientId", client.mId);
                String kind = audio ? "Audio" : "Video";
                others(client, "stream" + kind + (mute ? "Muted" : "UnMuted"), notice);
                break;
            }
            case "hardMuteAudio":
            case "hardUnMuteAudio":
            case "hardMuteVideo":
            case "hardUnMuteVideo": {
                Client target = room.mClients.get(data.optString("clientId"));
                JSONObject ack;
                if (!client.mRole.equals("moderator")) {
                    ack = error(4105, "Only a moderator may do this");
                } else if (target == null) {
                    ack = error(4106, "No such user");
                } else {
                    ack = new JSONObject().put("result", 0).put("msg", "Success");
                    send(target.mSocket, event, new JSONObject().put("result", 0).put("moderatorId", client.mId));
                }
                send(client.mSocket, event + "Ack", ack.put("clientId", data.optString("clientId")));
                break;
            }
            case "sendDataStream":
                others(client, "dataReceived", new JSONObject().put("streamId", data.optString("id"))
                        .put("clientId", client.mId).put("msg", data.optJSONObject("msg")));
                break;
            case "updateConfiguration": {
                Stream stream = room.mStreams.get(data.optString("streamId"));
                JSONObject config = data.optJSONObject("config");
                if (stream != null && stream.mOwner == client && config != null) {
                    JSONObject videoSize = stream.mInfo.optJSONObject("videoSize");
                    if (videoSize == null) {
                        videoSize = new JSONObject();
                        stream.mInfo.put("videoSize", videoSize);
                    }
                    for (String key : new String[]{"minWidth", "minHeight", "maxWidth", "maxHeight"}) {
                        if (config.has(key)) {
                            videoSize.put(key, config.getInt(key));
                        }
                    }
                }
                break;
            }
            default:
                send(client.mSocket, "roomError", error(4107, "Unknown event " + event));
        }
    }

    /**
     * Answers a publisher's offer by receiving each of its sections, and a subscriber's offer by
     * sending, for each section, the publisher's track of that kind (a section with no such track
     * is rejected).
     */
    private void answer(Client client, JSONObject data) throws JSONException {
        Stream stream = client.mRoom.mStreams.get(data.optString("streamId"));
        String offer = data.optString("sdp");
        if (stream == null || !offer.startsWith("v=0")) {
            send(client.mSocket, "roomError", error(4108, "No such stream or no offer"));
            return;
        }
        boolean publisher = stream.mOwner == client;
        if (!publisher && stream.mOffer == null) {
            send(client.mSocket, "roomError", error(4108, "Stream is not published yet"));
            return;
        }
        String[] sections = offer.split("\r\nm=");
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + stream.mId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0");
        for (int i = 1; i < sections.length; i++) {
            String kind = sections[i].substring(0, sections[i].indexOf(' '));
            String mid = line(sections[i], "a=mid:");
            String msid = publisher ? null : line(sectionOf(stream.mOffer, kind), "a=msid:");
            if (publisher || msid != null) {
                sdp.append("\r\nm=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(kind.equals("audio") ? 111 : 96)
                        .append("\r\na=mid:").append(mid).append(publisher ? "\r\na=recvonly" : "\r\na=sendonly\r\na=msid:" + msid);
            } else {
                sdp.append("\r\nm=").append(kind).append(" 0 UDP/TLS/RTP/SAVPF 0\r\na=mid:").append(mid).append("\r\na=inactive");
            }
        }
        sdp.append("\r\n");
        send(client.mSocket, "sdp", new JSONObject().put("streamId", stream.mId).put("type", "answer").put("sdp", sdp.toString()));
        if (publisher && stream.mOffer == null) {
            stream.mOffer = offer;
            others(client, "streamAdded", stream.mInfo);
        } else if (!publisher) {
            stream.mSubscribers.add(client);
        }
    }

    private static String sectionOf(String sdp, String kind) {
        for (String section : sdp.split("\r\nm=")) {
            if (section.startsWith(kind + " ")) {
                return section;
            }
        }
        return "";
    }

    private static String line(String section, String prefix) {
        for (String line : section.split("\r\n")) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length());
            }
        }
        return null;
    }

    @Override
    public synchronized void onClose(WebSocket socket, int code, String reason, boolean remote) {
        Client client = mClients.remove(socket);
        if (client == null) {
            return;
        }
        Room room = client.mRoom;
        room.mClients.remove(client.mId);
        List<Stream> gone = new ArrayList<>();
        for (Stream stream : room.mStreams.values()) {
            stream.mSubscribers.remove(client);
            if (stream.mOwner == client) {
                gone.add(stream);
            }
        }
        for (Stream stream : gone) {
            room.mStreams.remove(stream.mId);
            try {
                others(client, "streamRemoved", new JSONObject().put("streamId", stream.mId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        others(client, "userDisconnected", user(client));
    }

    @Override
    public void onError(WebSocket socket, Exception ex) {
        System.err.println("room server: " + ex);
    }

    private void others(Client client, String event, JSONObject data) {
        for (Client other : client.mRoom.mClients.values()) {
            if (other != client) {
                send(other.mSocket, event, data);
            }
        }
    }

    private static JSONObject user(Client client) {
        try {
            return new JSONObject().put("clientId", client.mId).put("name", client.mName).put("role", client.mRole);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("result", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(WebSocket socket, String event, JSONObject data) {
        try {
            if (socket.isOpen()) {
                socket.send(new JSONObject().put("event", event).put("data", data).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Starts a server alone: the port is the first argument, or a free one. */
    public static void main(String[] args) throws Exception {
        RoomServer server = new RoomServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.startAndWait();
        System.out.println("Room server listening on " + server.url());
        System.out.println("Token (room demo, moderator): " + server.token("demo", "moderator", "Moderator", null));
        System.out.println("Token (room demo, participant): " + server.token("demo", "participant", "Participant", null));
    }
}

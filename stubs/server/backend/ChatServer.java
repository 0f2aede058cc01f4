/*
 * Stand-in for the app's chat server, which can't be had: a WebSocket server on this machine (the
 * port after the backend's) speaking the frames that GrayInnerService sends and reads. A client is
 * the user at the end of its path (/chat/chat/APP<userId>). Chat frames (type 1) are relayed to
 * their destid, or held and handed over in one offline batch (type 50) when that user connects;
 * a heartbeat (101) is answered, a user-info request (107) is answered with 108 from the backend's
 * users, and the sender gets a 102 for each relayed frame.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ChatServer extends WebSocketServer {
    public static final String SYSTEM = "10000";
    private final Store store;
    public final Map<String, WebSocket> online = new HashMap<>();
    public final Map<String, List<JSONObject>> held = new HashMap<>();
    /** Counted down once the server listens. */
    public final java.util.concurrent.CountDownLatch listening = new java.util.concurrent.CountDownLatch(1);

    public ChatServer(Store store, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        setReuseAddr(true);
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        String user = path.substring(path.lastIndexOf('/') + 1);
        conn.setAttachment(user);
        online.put(user, conn);
        List<JSONObject> waiting = held.remove(user);
        if (waiting != null && !waiting.isEmpty()) {
            JSONArray batch = new JSONArray();
            batch.addAll(waiting);
            conn.send(new JSONObject().fluentPut("type", 50).fluentPut("id", UUID.randomUUID().toString())
                    .fluentPut("srcid", SYSTEM).fluentPut("msg", batch).toJSONString());
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JSONObject frame = JSON.parseObject(text);
        String from = conn.getAttachment();
        switch (frame.getIntValue("type")) {
            case 101:
                conn.send(new JSONObject().fluentPut("type", 101).fluentPut("msg", "心跳").toJSONString());
                break;
            case 107:
                Store.User info = user(frame.getString("destid"));
                if (info != null) {
                    conn.send(new JSONObject().fluentPut("type", 108).fluentPut("ts", now())
                            .fluentPut("msg", new JSONObject().fluentPut("imId", frame.getString("destid"))
                                    .fluentPut("photo", info.photo).fluentPut("userName", info.userName)).toJSONString());
                }
                break;
            case 1:
                String to = frame.getString("destid");
                JSONObject out = new JSONObject().fluentPut("type", 1).fluentPut("id", UUID.randomUUID().toString()).fluentPut("srcid", from)
                        .fluentPut("msg", frame.getString("msg")).fluentPut("ts", now());
                WebSocket target = online.get(to);
                if (target != null && target.isOpen()) {
                    target.send(out.toJSONString());
                } else {
                    held.computeIfAbsent(to, k -> new ArrayList<>()).add(out);
                }
                conn.send(new JSONObject().fluentPut("type", 102).fluentPut("ts", out.getString("ts"))
                        .fluentPut("msg", new JSONObject().fluentPut("id", frame.getString("id"))).toJSONString());
                break;
            default:
                // 103 and 104 acknowledge what was delivered; 105 is the login, which the path already told.
                break;
        }
    }

    /** Frame times are written as the app reads them: yyyy-MM-dd HH:mm:ss. */
    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(new java.util.Date());
    }

    private Store.User user(String imId) {
        synchronized (store) {
            try {
                return store.users.get(Integer.parseInt(imId.replace("APP", "")));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Object user = conn.getAttachment();
        if (user != null && online.get(user) == conn) {
            online.remove(user);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[chat] " + ex);
    }

    @Override
    public void onStart() {
        setConnectionLostTimeout(30);
        listening.countDown();
    }
}

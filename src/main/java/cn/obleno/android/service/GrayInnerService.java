/*
 * Keeps one chat WebSocket connection open for the app and turns what arrives on it into local
 * database rows and listener calls. onCreate builds the client. When it opens, a Handler message
 * sends a login frame and starts a 30-second heartbeat, and each close schedules a reconnect after
 * 3000 ms. Received text, or bytes decoded as UTF-8, passes through the same Handler, which drops
 * empty frames and heartbeat replies. The rest goes to a single worker thread that parses the
 * JSON, acknowledges chat frames, stores messages and sessions through AppDatabase and reports to
 * the LoginListener. The fields socketClient, socketBean, chatMessage and chatSession are shared
 * by the Handler thread, the worker and the reconnect threads, and bound clients reach this
 * instance through ServiceBinder.
 */
package cn.obleno.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.obleno.android.bean.SocketBean;
import cn.obleno.android.db.AppDatabase;
import cn.obleno.android.utils.LogUtil;
import cn.obleno.android.utils.RandomUUID;

import chat.data.ChatMessage;
import chat.data.UserListBean;

import com.alibaba.fastjson.JSON;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import config.ApiConfig;
import config.IpConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.java_websocket.handshake.ServerHandshake;

import socket.ChatSocketClient;

public class GrayInnerService extends Service implements ChatSocketClient.SocketListener, Handler.Callback {

    /**
     * The same binder object is handed out by every onBind call, so each bound caller reaches this
     * one service instance through getService.
     */
    public final ServiceBinder binder = new ServiceBinder();
    /**
     * The listener is called from the worker threads started for received frames, not from the
     * main thread. Calls made before it is set are skipped or caught, so such frames are not reported.
     */
    public LoginListener loginListener;
    /**
     * Replaced by connectSocket and set to null by closeSocket. Senders check it for null and
     * isOpen before use, and the reconnect thread uses whatever object is held here when it wakes.
     */
    public ChatSocketClient socketClient;
    /**
     * Created on the Handler's thread in the case-0 branch and kept so that scheduleReconnect can
     * remove heartbeatTask from the same queue it was posted to.
     */
    public Handler heartbeatHandler;
    /**
     * Created in connectSocket without a Looper argument, so handleMessage runs on the thread that
     * called connectSocket, which is the main thread when called from onCreate. The socket
     * callbacks post here, so it must exist before the client connects.
     */
    public Handler handler;
    /**
     * One worker thread, so parsed frames are handled one at a time in the order handleMessage
     * queued them. shutdown in onDestroy still lets frames that are already queued run.
     */
    private final ExecutorService frameExecutor = Executors.newSingleThreadExecutor();
    /**
     * A new SocketBean is set at the start of every handleServerMessage call, and every frame sent
     * while handling it reuses that one. Each send sets only the fields it needs, so other fields keep values
     * from earlier sends.
     */
    public SocketBean socketBean;
    /**
     * Set together with heartbeatHandler. A non-null value is what tells scheduleReconnect that a
     * heartbeat has been started.
     */
    public Runnable heartbeatTask;
    /**
     * The last ChatMessage built by handleServerMessage, set anew by chat frames, offline items
     * and type 406. Replies of types 108, 102 and 401 to 405 pass it to the listener as it stands,
     * so it may belong to an earlier frame or be null before any message is stored.
     */
    public ChatMessage chatMessage;
    /**
     * The last session row built for a chat frame or an offline chat item; type 406 does not renew
     * it. Types 108, 102, 401 to 405 and 406 pass it to the listener as earlier frames left it,
     * which may be null.
     */
    public UserListBean chatSession;

    @Override
    public void onSocketClosed(int code, String reason, boolean remote) {
        // Only the close code is logged. Reason and remote do not change the outcome, so every
        // close, local or remote, goes on to scheduleReconnect.
        LogUtil.e("CXC_Service", "连接关闭--" + code);
        // 连接关闭后重连
        scheduleReconnect();
    }

    @Override
    public void onBinaryReceived(ByteBuffer buffer) {
        // Message.obtain reuses a pooled Message. Binary and text frames both use what = 1, so
        // both reach the same empty-frame and heartbeat filter in handleMessage.
        Message m = Message.obtain();
        m.what = 1;
        // 按 UTF-8 解码为字符串
        m.obj = decodeBuffer(buffer);
        // Decoding happens on the thread that delivered the frame, and only the resulting String
        // crosses to the Handler thread.
        handler.sendMessage(m);
    }

    @Override
    public void onTextReceived(final String text) {
        Message m = Message.obtain();
        m.what = 1;
        m.obj = text;
        // A null text would travel through as obj and be dropped by the isEmpty check in case 1.
        handler.sendMessage(m);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A fresh bean for each Handler message. In case 0 it carries the login frame and is then
        // captured by heartbeatTask, so each connection's heartbeat keeps overwriting type and id
        // on this one object.
        final SocketBean socketBean = new SocketBean();
        switch (msg.what) {
            case 0:
                LogUtil.d("CXC_Service", "连接成功");
                // Login is sent only while the socket is open, but the heartbeat below is scheduled either
                // way.
                if (socketClient != null && socketClient.isOpen()) {
                    // 发送登录消息
                    try {
                        // The login frame sets only a new id and type 105 on the otherwise empty
                        // bean.
                        socketBean.setId(RandomUUID.randomUUID());
                        socketBean.setType(105);
                        String loginString = JSON.toJSONString(socketBean);
                        // Any exception from building or sending the login frame is printed, and
                        // the heartbeat setup below still runs.
                        socketClient.send(loginString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 以后每隔30s发送心跳消息
                heartbeatHandler = new Handler();
                heartbeatTask = new Runnable() {
                    @Override
                    public void run() {
                        // The task sends with the bean created by the handleMessage call that
                        // scheduled it.
                        if (socketClient != null && socketClient.isOpen()) {
                            try {
                                // Type 101 and a new id are written into the captured bean before
                                // every beat. These are the only fields that change from one beat
                                // to the next.
                                socketBean.setType(101);
                                socketBean.setId(RandomUUID.randomUUID());
                                String connectBuffer = JSON.toJSONString(socketBean);
                                socketClient.send(connectBuffer);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The task posts itself again whether or not the socket is open. Heartbeats
                        // therefore go on every 30 000 ms until scheduleReconnect removes the
                        // task.
                        heartbeatHandler.postDelayed(this, 1000 * 30);
                    }
                };
                // The first heartbeat goes out 30 000 ms after the open message, not at once. Each
                // later one is posted by the task itself.
                heartbeatHandler.postDelayed(heartbeatTask, 1000 * 30);
                break;
            case 1:
                // Both receive callbacks put a String in obj, so the cast holds for what = 1. In
                // the filter below, the contains check comes first, so fastjson validates and
                // parses only frames that contain 心跳.
                final String getChatMessage = (String) msg.obj;
                // Empty text is dropped, and that includes the "" that decodeBuffer returns for
                // bad UTF-8. The heartbeat answer (type 101, 心跳) is also dropped; a chat message
                // that contains 心跳 goes on.
                if (!TextUtils.isEmpty(getChatMessage) && !(getChatMessage.contains("心跳") && JSON.isValidObject(getChatMessage)
                        && JSON.parseObject(getChatMessage).getIntValue("type") == 101)) {
                    // 处理收到的消息
                    frameExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing, acknowledgements and database writes run on the single
                            // worker, off the Handler thread, one frame after another.
                            handleServerMessage(getChatMessage);
                        }
                    });
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run afterwards. The plain Handler
        // built in connectSocket has no override, so nothing more happens.
        return false;
    }

    /**
     * This acts whenever a client exists, open or not. Setting it to null in
     * finally makes a pending reconnect thread skip its reconnect.
     */
    public final void closeSocket() {
        // A second call finds null and does nothing.
        if (socketClient != null) {
            try {
                socketClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                socketClient = null;
            }
        }
    }

    public final void connectSocket() {
        // The Handler is built before the client so that onSocketOpened and the receive callbacks
        // find it once the connection starts.
        handler = new Handler(this);
        try {
            // The path is chatApi() followed by /chat/chat/, then SPACE_ID and userId joined with
            // no separator between them. A URISyntaxException is only printed: socketClient keeps
            // its earlier value and no connection is attempted.
            socketClient = new ChatSocketClient(new URI(IpConfig.chatApi() + "/chat/chat/" + ApiConfig.SPACE_ID + ApiConfig.userId), this);
            socketClient.setConnectionLostTimeout(5);
            socketClient.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public final String decodeBuffer(ByteBuffer buffer) {
        try {
            // A decoder from newDecoder reports malformed or unmappable bytes by throwing rather
            // than replacing them, so bad UTF-8 comes back as an empty string here. Decoding a
            // read-only view moves only the view's position, which leaves the caller's buffer
            // position unchanged.
            return StandardCharsets.UTF_8.newDecoder().decode(buffer.asReadOnlyBuffer()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public final void scheduleReconnect() {
        // Locks the same monitor as handleServerMessage, so scheduling waits while the worker is
        // handling a frame.
        synchronized (this) {
            // 停止心跳任务
            if (heartbeatTask != null) {
                // heartbeatHandler is assigned before heartbeatTask in case 0, so it is non-null
                // whenever the task is. Only the task object held at this moment is removed.
                heartbeatHandler.removeCallbacks(heartbeatTask);
            }
            // The wait and the reconnect run on a new thread, so the close callback returns at
            // once. A separate thread is started for every close.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // A 3000 ms delay before trying again. An interrupt during the sleep skips
                        // the reconnect, and this thread schedules no further attempt.
                        Thread.sleep(1000 * 3);
                        if (socketClient != null) {
                            // If the reconnect opens the socket, onSocketOpened posts what = 0,
                            // and login and the heartbeat start again on the Handler thread.
                            socketClient.reconnect(); // 重连
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public final void handleServerMessage(String message) {
        // Frames already arrive one at a time from the single worker. The lock also keeps them
        // ordered against scheduleReconnect, which uses the same monitor.
        synchronized (this) {
            socketBean = new SocketBean();
            try {
                // Text that is not a JSON object throws JSONException here, and the whole frame is
                // dropped by the catch at the end.
                JSONObject getObj = new JSONObject(message);
                // optInt returns 0 for a missing or non-numeric type, and no case matches 0, so
                // such frames do nothing.
                int type = getObj.optInt("type");
                // optString gives an empty string when srcid is missing. That value is not
                // "10000", so such a chat frame still passes the filters below.
                String srcId = getObj.optString("srcid");
                String id = getObj.optString("id");
                switch (type) {
                    case 1:
                        // Incoming types 1, 2, 3, 5 and 6 follow the same steps and differ only in
                        // the stored type: 1, 3, 7, 5 and 9, in that order.
                        String txt = getObj.optString("msg");
                        String ts = getObj.optString("ts");
                        // Chat frames whose srcid is "10000" are skipped. While the socket is closed
                        // nothing happens at all: the frame is neither acknowledged nor stored.
                        if (!TextUtils.equals(srcId, "10000") && socketClient != null && socketClient.isOpen()) {
                            try {
                                // 确认收到消息
                                socketBean.setType(103);
                                socketBean.setId(RandomUUID.randomUUID());
                                socketBean.setMsg(id);
                                String sendBackBuffer;
                                sendBackBuffer = JSON.toJSONString(socketBean);
                                socketClient.send(sendBackBuffer);
                                // 本地数据库处理
                                chatMessage = new ChatMessage();
                                chatSession = new UserListBean();
                                chatMessage.setData(1, srcId, id, ts, 0, txt);
                                chatSession.populateBasic(srcId, txt, 1, ts, System.currentTimeMillis(), false);
                                // The session is looked up before the message is inserted, and the
                                // null check below uses this earlier result.
                                UserListBean user = AppDatabase.getDatabase(this).userDao().getUserList(srcId);
                                AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                // With no session row for srcId, the new row starts at reads 1 and
                                // a user-info request is sent. The listener is not called on this
                                // path.
                                if (user == null) {
                                    chatSession.setReads(1);
                                    AppDatabase.getDatabase(this).userDao().insertLists(chatSession); // 保存新联系人和对话
                                    // 请求联系人用户信息
                                    socketBean.setType(107);
                                    socketBean.setId(RandomUUID.randomUUID());
                                    // The 107 request reuses the bean after the acknowledgement.
                                    // It goes out with type 107, a new id, destid set to srcId,
                                    // and msg still holding the acknowledged id.
                                    socketBean.setDestid(srcId);
                                    String getUserInfo;
                                    getUserInfo = JSON.toJSONString(socketBean);
                                    socketClient.send(getUserInfo);
                                } else {
                                    // Example: a stored session with reads 4 gets 5, both in
                                    // chatSession and in the row written by updateListInfo, so
                                    // each stored message adds one.
                                    int reads = user.getReads();
                                    chatSession.setReads(reads + 1);
                                    // The listener call that follows has no null check. If it
                                    // throws, the catch prints the exception and the rows already
                                    // written stay.
                                    AppDatabase.getDatabase(this).userDao().updateListInfo(srcId, txt, 1, ts, System.currentTimeMillis(), reads + 1, false);
                                    // 通知监听器刷新联系人
                                    loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", ts);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        // Same steps as case 1, stored as type 3, with msg and ts read into stamp
                        // and createTime.
                        String stamp = getObj.optString("msg");
                        String createTime = getObj.optString("ts");
                        if (!TextUtils.equals(srcId, "10000") && socketClient != null && socketClient.isOpen()) {
                            try {
                                // 确认收到消息
                                socketBean.setType(103);
                                socketBean.setId(RandomUUID.randomUUID());
                                socketBean.setMsg(id);
                                String sendBackBuffer;
                                sendBackBuffer = JSON.toJSONString(socketBean);
                                socketClient.send(sendBackBuffer);
                                // 本地数据库处理
                                chatMessage = new ChatMessage();
                                chatSession = new UserListBean();
                                chatMessage.setData(3, srcId, id, createTime, 0, stamp);
                                chatSession.populateBasic(srcId, stamp, 3, createTime, System.currentTimeMillis(), false);
                                UserListBean user = AppDatabase.getDatabase(this).userDao().getUserList(srcId);
                                AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                if (user == null) {
                                    chatSession.setReads(1);
                                    AppDatabase.getDatabase(this).userDao().insertLists(chatSession); // 保存新联系人和对话
                                    // 请求联系人用户信息
                                    socketBean.setType(107);
                                    socketBean.setId(RandomUUID.randomUUID());
                                    socketBean.setDestid(srcId);
                                    String getUserInfo;
                                    getUserInfo = JSON.toJSONString(socketBean);
                                    socketClient.send(getUserInfo);
                                } else {
                                    int reads = user.getReads();
                                    chatSession.setReads(reads + 1);
                                    AppDatabase.getDatabase(this).userDao().updateListInfo(srcId, stamp, 3, createTime, System.currentTimeMillis(), reads + 1, false);
                                    // 通知监听器刷新联系人
                                    loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", createTime);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 3:
                        // Same steps as case 1, stored as type 7, with msg and ts read into
                        // location and locTime.
                        String location = getObj.optString("msg");
                        String locTime = getObj.optString("ts");
                        if (!TextUtils.equals(srcId, "10000") && socketClient != null && socketClient.isOpen()) {
                            try {
                                // 确认收到消息
                                socketBean.setType(103);
                                socketBean.setId(RandomUUID.randomUUID());
                                socketBean.setMsg(id);
                                String sendBackBuffer;
                                sendBackBuffer = JSON.toJSONString(socketBean);
                                socketClient.send(sendBackBuffer);
                                // 本地数据库处理
                                chatMessage = new ChatMessage();
                                chatSession = new UserListBean();
                                chatMessage.setData(7, srcId, id, locTime, 0, location);
                                chatSession.populateBasic(srcId, location, 7, locTime, System.currentTimeMillis(), false);
                                UserListBean user = AppDatabase.getDatabase(this).userDao().getUserList(srcId);
                                AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                if (user == null) {
                                    chatSession.setReads(1);
                                    AppDatabase.getDatabase(this).userDao().insertLists(chatSession); // 保存新联系人和对话
                                    // 请求联系人用户信息
                                    socketBean.setType(107);
                                    socketBean.setId(RandomUUID.randomUUID());
                                    socketBean.setDestid(srcId);
                                    String getUserInfo;
                                    getUserInfo = JSON.toJSONString(socketBean);
                                    socketClient.send(getUserInfo);
                                } else {
                                    int reads = user.getReads();
                                    chatSession.setReads(reads + 1);
                                    AppDatabase.getDatabase(this).userDao().updateListInfo(srcId, location, 7, locTime, System.currentTimeMillis(), reads + 1, false);
                                    // 通知监听器刷新联系人
                                    loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", locTime);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 5:
                        // Same steps as case 1, stored as type 5, with msg and ts read into file
                        // and time.
                        String file = getObj.optString("msg");
                        String time = getObj.optString("ts");
                        if (!TextUtils.equals(srcId, "10000") && socketClient != null && socketClient.isOpen()) {
                            try {
                                // 确认收到消息
                                socketBean.setType(103);
                                socketBean.setId(RandomUUID.randomUUID());
                                socketBean.setMsg(id);
                                String sendBackBuffer;
                                sendBackBuffer = JSON.toJSONString(socketBean);
                                socketClient.send(sendBackBuffer);
                                // 本地数据库处理
                                chatMessage = new ChatMessage();
                                chatSession = new UserListBean();
                                chatMessage.setData(5, srcId, id, time, 0, file);
                                chatSession.populateBasic(srcId, file, 5, time, System.currentTimeMillis(), false);
                                UserListBean user = AppDatabase.getDatabase(this).userDao().getUserList(srcId);
                                AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                if (user == null) {
                                    chatSession.setReads(1);
                                    AppDatabase.getDatabase(this).userDao().insertLists(chatSession); // 保存新联系人和对话
                                    // 请求联系人用户信息
                                    socketBean.setType(107);
                                    socketBean.setId(RandomUUID.randomUUID());
                                    socketBean.setDestid(srcId);
                                    String getUserInfo;
                                    getUserInfo = JSON.toJSONString(socketBean);
                                    socketClient.send(getUserInfo);
                                } else {
                                    int reads = user.getReads();
                                    chatSession.setReads(reads + 1);
                                    AppDatabase.getDatabase(this).userDao().updateListInfo(srcId, file, 5, time, System.currentTimeMillis(), reads + 1, false);
                                    // 通知监听器刷新联系人
                                    loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", time);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 6:
                        // Same steps as case 1, stored as type 9, with msg and ts read into audio
                        // and datetime.
                        String audio = getObj.optString("msg");
                        String datetime = getObj.optString("ts");
                        if (!TextUtils.equals(srcId, "10000") && socketClient != null && socketClient.isOpen()) {
                            try {
                                // 确认收到消息
                                socketBean.setType(103);
                                socketBean.setId(RandomUUID.randomUUID());
                                socketBean.setMsg(id);
                                String sendBackBuffer;
                                sendBackBuffer = JSON.toJSONString(socketBean);
                                socketClient.send(sendBackBuffer);
                                // 本地数据库处理
                                chatMessage = new ChatMessage();
                                chatSession = new UserListBean();
                                chatMessage.setData(9, srcId, id, datetime, 0, audio);
                                chatSession.populateBasic(srcId, audio, 9, datetime, System.currentTimeMillis(), false);
                                UserListBean user = AppDatabase.getDatabase(this).userDao().getUserList(srcId);
                                AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                if (user == null) {
                                    chatSession.setReads(1);
                                    AppDatabase.getDatabase(this).userDao().insertLists(chatSession); // 保存新联系人和对话
                                    // 请求联系人用户信息
                                    socketBean.setType(107);
                                    socketBean.setId(RandomUUID.randomUUID());
                                    socketBean.setDestid(srcId);
                                    String getUserInfo;
                                    getUserInfo = JSON.toJSONString(socketBean);
                                    socketClient.send(getUserInfo);
                                } else {
                                    int reads = user.getReads();
                                    chatSession.setReads(reads + 1);
                                    AppDatabase.getDatabase(this).userDao().updateListInfo(srcId, audio, 9, datetime, System.currentTimeMillis(), reads + 1, false);
                                    // 通知监听器刷新联系人
                                    loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", datetime);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // The offline list is accepted only when srcid is "10000", the array is not
                    // empty and the socket is open. Otherwise nothing in it is stored. A single 104
                    // acknowledgement with the outer id covers the whole list, and its items are
                    // not acknowledged one by one.
                    case 50:
                        // optJSONArray returns null when msg is missing or is not an array, and
                        // the frame is then ignored.
                        JSONArray msgArray = getObj.optJSONArray("msg");
                        if (msgArray != null) {
                            // These checks use the outer frame's srcid. Each item's own srcid is
                            // checked separately inside the loop.
                            if (msgArray.length() > 0 && TextUtils.equals(srcId, "10000") && socketClient != null && socketClient.isOpen()) {
                                // 确认收到消息列表
                                try {
                                    // If this acknowledgement throws, the catch prints the
                                    // exception and the items are still stored.
                                    socketBean.setType(104);
                                    socketBean.setId(RandomUUID.randomUUID());
                                    socketBean.setMsg(id);
                                    String sendBackBuffer;
                                    sendBackBuffer = JSON.toJSONString(socketBean);
                                    socketClient.send(sendBackBuffer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // 本地数据库处理
                                for (int i = 0; i < msgArray.length(); i++) {
                                    int msgType = msgArray.optJSONObject(i).optInt("type");
                                    String offlineId = msgArray.optJSONObject(i).optString("id");
                                    String offlineMsg = msgArray.optJSONObject(i).optString("msg");
                                    String offlineSrcId = msgArray.optJSONObject(i).optString("srcid");
                                    String offlineTime = msgArray.optJSONObject(i).optString("ts");
                                    // The type mapping matches the top-level cases: items of type
                                    // 1, 2, 3, 5 and 6 are stored as 1, 3, 7, 5 and 9. Items of
                                    // any other type besides 406 are skipped.
                                    switch (msgType) {
                                        case 1:
                                            // An item whose own srcid is "10000" is skipped, even
                                            // though the list itself must come from "10000".
                                            if (!TextUtils.equals(offlineSrcId, "10000")) {
                                                try {
                                                    chatMessage = new ChatMessage();
                                                    chatSession = new UserListBean();
                                                    chatMessage.setData(1, offlineSrcId, offlineId, offlineTime, 0, offlineMsg);
                                                    chatSession.populateBasic(offlineSrcId, offlineMsg, 1, offlineTime, System.currentTimeMillis(), false);
                                                    UserListBean user = AppDatabase.getDatabase(this).userDao().getUserList(offlineSrcId);
                                                    AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                                    if (user == null) {
                                                        chatSession.setReads(1);
                                                        AppDatabase.getDatabase(this).userDao().insertLists(chatSession); // 保存新联系人和对话
                                                        // 请求联系人用户信息
                                                        socketBean.setType(107);
                                                        socketBean.setId(RandomUUID.randomUUID());
                                                        socketBean.setDestid(offlineSrcId);
                                                        String getUserInfo;
                                                        getUserInfo = JSON.toJSONString(socketBean);
                                                        // The open state was checked once, before the loop.
                                                        // A failed send is caught for this item alone, and
                                                        // the loop goes on.
                                                        socketClient.send(getUserInfo);
                                                    } else {
                                                        int reads = user.getReads();
                                                        chatSession.setReads(reads + 1);
                                                        AppDatabase.getDatabase(this).userDao().updateListInfo(offlineSrcId, offlineMsg, 1, offlineTime, System.currentTimeMillis(), reads + 1, false);
                                                        // 通知监听器刷新联系人
                                                        loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", offlineTime);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case 2:
                                            if (!TextUtils.equals(offlineSrcId, "10000")) {
                                                try {
                                                    chatMessage = new ChatMessage();
                                                    chatSession = new UserListBean();
                                                    chatMessage.setData(3, offlineSrcId, offlineId, offlineTime, 0, offlineMsg);
                                                    chatSession.populateBasic(offlineSrcId, offlineMsg, 3, offlineTime, System.currentTimeMillis(), false);
                                                    UserListBean user = AppDatabase.getDatabase(this).userDao().getUserList(offlineSrcId);
                                                    AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                                    if (user == null) {
                                                        chatSession.setReads(1);
                                                        AppDatabase.getDatabase(this).userDao().insertLists(chatSession); // 保存新联系人和对话
                                                        // 请求联系人用户信息
                                                        socketBean.setType(107);
                                                        socketBean.setId(RandomUUID.randomUUID());
                                                        socketBean.setDestid(offlineSrcId);
                                                        String getUserInfo;
                                                        getUserInfo = JSON.toJSONString(socketBean);
                                                        socketClient.send(getUserInfo);
                                                    } else {
                                                        int reads = user.getReads();
                                                        chatSession.setReads(reads + 1);
                                                        AppDatabase.getDatabase(this).userDao().updateListInfo(offlineSrcId, offlineMsg, 3, offlineTime, System.currentTimeMillis(), reads + 1, false);
                                                        // 通知监听器刷新联系人
                                                        loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", offlineTime);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case 3:
                                            if (!TextUtils.equals(offlineSrcId, "10000")) {
                                                try {
                                                    chatMessage = new ChatMessage();
                                                    chatSession = new UserListBean();
                                                    chatMessage.setData(7, offlineSrcId, offlineId, offlineTime, 0, offlineMsg);
                                                    chatSession.populateBasic(offlineSrcId, offlineMsg, 7, offlineTime, System.currentTimeMillis(), false);
                                                    UserListBean user = AppDatabase.getDatabase(this).userDao().getUserList(offlineSrcId);
                                                    AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                                    if (user == null) {
                                                        chatSession.setReads(1);
                                                        AppDatabase.getDatabase(this).userDao().insertLists(chatSession); // 保存新联系人和对话
                                                        // 请求联系人用户信息
                                                        socketBean.setType(107);
                                                        socketBean.setId(RandomUUID.randomUUID());
                                                        socketBean.setDestid(offlineSrcId);
                                                        String getUserInfo;
                                                        getUserInfo = JSON.toJSONString(socketBean);
                                                        socketClient.send(getUserInfo);
                                                    } else {
                                                        int reads = user.getReads();
                                                        chatSession.setReads(reads + 1);
                                                        AppDatabase.getDatabase(this).userDao().updateListInfo(offlineSrcId, offlineMsg, 7, offlineTime, System.currentTimeMillis(), reads + 1, false);
                                                        // 通知监听器刷新联系人
                                                        loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", offlineTime);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case 5:
                                            if (!TextUtils.equals(offlineSrcId, "10000")) {
                                                try {
                                                    chatMessage = new ChatMessage();
                                                    chatSession = new UserListBean();
                                                    chatMessage.setData(5, offlineSrcId, offlineId, offlineTime, 0, offlineMsg);
                                                    chatSession.populateBasic(offlineSrcId, offlineMsg, 5, offlineTime, System.currentTimeMillis(), false);
                                                    UserListBean user = AppDatabase.getDatabase(this).userDao().getUserList(offlineSrcId);
                                                    AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                                    if (user == null) {
                                                        chatSession.setReads(1);
                                                        AppDatabase.getDatabase(this).userDao().insertLists(chatSession); // 保存新联系人和对话
                                                        // 请求联系人用户信息
                                                        socketBean.setType(107);
                                                        socketBean.setId(RandomUUID.randomUUID());
                                                        socketBean.setDestid(offlineSrcId);
                                                        String getUserInfo;
                                                        getUserInfo = JSON.toJSONString(socketBean);
                                                        socketClient.send(getUserInfo);
                                                    } else {
                                                        int reads = user.getReads();
                                                        chatSession.setReads(reads + 1);
                                                        AppDatabase.getDatabase(this).userDao().updateListInfo(offlineSrcId, offlineMsg, 5, offlineTime, System.currentTimeMillis(), reads + 1, false);
                                                        // 通知监听器刷新联系人
                                                        loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", offlineTime);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case 6:
                                            if (!TextUtils.equals(offlineSrcId, "10000")) {
                                                try {
                                                    chatMessage = new ChatMessage();
                                                    chatSession = new UserListBean();
                                                    chatMessage.setData(9, offlineSrcId, offlineId, offlineTime, 0, offlineMsg);
                                                    chatSession.populateBasic(offlineSrcId, offlineMsg, 9, offlineTime, System.currentTimeMillis(), false);
                                                    UserListBean user = AppDatabase.getDatabase(this).userDao().getUserList(offlineSrcId);
                                                    AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                                    if (user == null) {
                                                        chatSession.setReads(1);
                                                        AppDatabase.getDatabase(this).userDao().insertLists(chatSession); // 保存新联系人和对话
                                                        // 请求联系人用户信息
                                                        socketBean.setType(107);
                                                        socketBean.setId(RandomUUID.randomUUID());
                                                        socketBean.setDestid(offlineSrcId);
                                                        String getUserInfo;
                                                        getUserInfo = JSON.toJSONString(socketBean);
                                                        socketClient.send(getUserInfo);
                                                    } else {
                                                        int reads = user.getReads();
                                                        chatSession.setReads(reads + 1);
                                                        AppDatabase.getDatabase(this).userDao().updateListInfo(offlineSrcId, offlineMsg, 9, offlineTime, System.currentTimeMillis(), reads + 1, false);
                                                        // 通知监听器刷新联系人
                                                        loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", offlineTime);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case 406: // 本地数据库处理
                                            // Offline 406 items are only stored, as type 0. No
                                            // session row is touched, no 107 request is sent and
                                            // the listener is not called.
                                            if (!TextUtils.equals(offlineSrcId, "10000")) {
                                                try {
                                                    chatMessage = new ChatMessage();
                                                    chatMessage.setData(0, offlineSrcId, offlineId, offlineTime, 0, offlineMsg);
                                                    AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                    }
                                }
                                // 按每个联系人的最后一条消息刷新联系人
                                List<UserListBean> allChatSession = AppDatabase.getDatabase(this).userDao().getAllLists();
                                // After all items are stored, every session row, not only those
                                // touched by this list, gets its text and time from getLatestMsg
                                // for its user id.
                                for (UserListBean pushRefreshTime : allChatSession) {
                                    ChatMessage pushRefreshMsg = AppDatabase.getDatabase(this).userDao().getLatestMsg(pushRefreshTime.getUserId());
                                    AppDatabase.getDatabase(this).userDao().updateListMsgTime(pushRefreshTime.getUserId(), pushRefreshMsg.getMsg(), pushRefreshMsg.getTs());
                                }
                            }
                        }
                        break;
                    case 108:
                        // A 108 reply carries a user object in msg, and its imId names the session
                        // row to update.
                        JSONObject userInfo = getObj.optJSONObject("msg");
                        String responseTime = getObj.optString("ts");
                        if (userInfo != null) {
                            String uid = userInfo.optString("imId");
                            String photo = userInfo.optString("photo");
                            String userName = userInfo.optString("userName");
                            // 本地数据库处理
                            UserListBean localUser = AppDatabase.getDatabase(this).userDao().getUserList(uid);
                            // Only an existing session row is updated, so user info for someone
                            // with no row is dropped.
                            if (localUser != null) {
                                // The listener then gets isSuccess true and messageType -1000,
                                // with chatSession and chatMessage as earlier frames left them,
                                // not data from this reply.
                                AppDatabase.getDatabase(this).userDao().updateListNameAvatar(uid, userName, photo);
                                // 通知监听器刷新
                                if (loginListener != null) loginListener.onLoginResult(true, chatSession, chatMessage, -1000, "", responseTime);
                            }
                        }
                        break;
                    case 102:
                        // Types 102 and 401 to 405 store nothing. Each passes isSuccess true, its
                        // own type as messageType and msg.id as message to the listener, and does
                        // nothing when msg is not an object.
                        String getTime = getObj.optString("ts");
                        JSONObject getMsg = getObj.optJSONObject("msg");
                        if (getMsg != null) {
                            String returnMessage = getMsg.optString("id");
                            if (loginListener != null) loginListener.onLoginResult(true, chatSession, chatMessage, type, returnMessage, getTime);
                        }
                        break;
                    case 401:
                        // Same pattern as 102, with messageType 401.
                        String userStatusTime = getObj.optString("ts");
                        JSONObject userStatus = getObj.optJSONObject("msg");
                        if (userStatus != null) {
                            String realName = userStatus.optString("id");
                            if (loginListener != null) loginListener.onLoginResult(true, chatSession, chatMessage, type, realName, userStatusTime);
                        }
                        break;
                    case 402:
                        // Same pattern as 102, with messageType 402.
                        String homeworkReportTime = getObj.optString("ts");
                        JSONObject homeworkReport = getObj.optJSONObject("msg");
                        if (homeworkReport != null) {
                            String homeworkId = homeworkReport.optString("id");
                            if (loginListener != null) loginListener.onLoginResult(true, chatSession, chatMessage, type, homeworkId, homeworkReportTime);
                        }
                        break;
                    case 403:
                        // Same pattern as 102, with messageType 403.
                        String homeworkEvaluatedTime = getObj.optString("ts");
                        JSONObject homeworkEvaluated = getObj.optJSONObject("msg");
                        if (homeworkEvaluated != null) {
                            String homeworkId = homeworkEvaluated.optString("id");
                            if (loginListener != null) loginListener.onLoginResult(true, chatSession, chatMessage, type, homeworkId, homeworkEvaluatedTime);
                        }
                        break;
                    case 404:
                        // Same pattern as 102, with messageType 404.
                        String examCorrectedTime = getObj.optString("ts");
                        JSONObject examCorrected = getObj.optJSONObject("msg");
                        if (examCorrected != null) {
                            String examId = examCorrected.optString("id");
                            if (loginListener != null) loginListener.onLoginResult(true, chatSession, chatMessage, type, examId, examCorrectedTime);
                        }
                        break;
                    case 405:
                        // Same pattern as 102, with messageType 405.
                        String examEvaluatedTime = getObj.optString("ts");
                        JSONObject examEvaluated = getObj.optJSONObject("msg");
                        if (examEvaluated != null) {
                            String examId = examEvaluated.optString("id");
                            if (loginListener != null) loginListener.onLoginResult(true, chatSession, chatMessage, type, examId, examEvaluatedTime);
                        }
                        break;
                    // A top-level 406 is stored as type 0 with no srcid filter, no open-socket check and
                    // no acknowledgement. The listener then gets isSuccess false with -1000.
                    case 406: // 本地数据库处理并通知监听器
                        // This runs whether or not the socket is open, and msg is read as plain
                        // text, not as an object.
                        String errorMsg = getObj.optString("msg");
                        String errorTime = getObj.optString("ts");
                        try {
                            chatMessage = new ChatMessage();
                            // Stored with the outer srcid as it stands, which may be "10000".
                            chatMessage.setData(0, srcId, id, errorTime, 0, errorMsg);
                            AppDatabase.getDatabase(this).userDao().insertMsgs(chatMessage); // 保存聊天记录
                            // If no listener is set, the exception is printed after the row has
                            // been inserted.
                            loginListener.onLoginResult(false, chatSession, chatMessage, -1000, "", errorTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } catch (JSONException e) {
                // A frame that fails to parse is printed and dropped; nothing is sent or stored
                // for it.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the socket is open and send did not throw. The caller builds the frame text.
     */
    public boolean sendMessage(String message) {
        if (socketClient != null && socketClient.isOpen()) {
            try {
                socketClient.send(message);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setOnLoginListener(LoginListener listener) {
        // Replaces any earlier listener, since only one is held at a time.
        loginListener = listener;
    }

    /**
     * isSuccess is false for stored chat messages and type 406, and true for 108, 102 and 401 to
     * 405. messageType is -1000 except for 102 and 401 to 405, which pass their frame type, with
     * msg.id as message.
     */
    public interface LoginListener {
        void onLoginResult(boolean isSuccess, UserListBean chatSession, ChatMessage chatMessage, int messageType, String message, String time);
    }

    @Override
    public void onSocketError(Exception ex) {
        // Errors are only logged, and this method schedules no reconnect.
        LogUtil.e("CXC_Service", "连接错误-- " + ex.getMessage());
    }

    @Override
    public void onSocketOpened(ServerHandshake handshake) {
        // Forwarded as what = 0 so that login and heartbeat setup run on the Handler thread, not
        // the socket thread.
        handler.sendEmptyMessage(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns the same binder field.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // connects again.
        return START_STICKY;
    }

    public class ServiceBinder extends Binder {
        /**
         * Lets a caller in the same process use the service's public fields and sendMessage
         * directly.
         */
        public GrayInnerService getService() {
            return GrayInnerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Connecting here starts the socket as soon as the service is created, whether it was
        // started or bound.
        LogUtil.d("CXC_Service", "userService: onCreate");
        // 在onCreate()方法中连接服务器
        connectSocket();
    }

    @Override
    public void onDestroy() {
        // 在onDestroy()方法中关闭连接
        closeSocket();
        // Called after the socket is closed, so queued frames still run. Chat frames and offline
        // lists then find socketClient null and are skipped, while types 108 and 406 still write
        // to the database.
        frameExecutor.shutdown();
        super.onDestroy();
    }
}

/*
 * Tests the chat path between the app and a second WebSocket client that connects to the backend's
 * chat endpoint as another user. The app is registered, and its presence is checked in
 * server.chat.online under the id built by me(). OtherClient then sends or collects JSON frames
 * with type, id, destid, srcid and msg fields. Frames arrive on socket threads, so every check
 * that depends on them goes through waitFor, which polls and lets the phone run its pending work.
 * Unread counts and last messages are read from the app's local database and from the Letter tab
 * badge through reflection.
 */
package cn.obleno.android.core.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import chat.data.UserListBean;

import cn.obleno.android.AppTest;
import cn.obleno.android.core.mine.message.MessageActivity;
import cn.obleno.android.db.AppDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChatTest extends AppTest {

    /** The other user's phone: a second chat client. */
    static class OtherClient extends WebSocketClient {
        /**
         * Filled on the client's socket thread and read on the test thread, hence a copy-on-write
         * list that can be iterated without locking.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<>();

        OtherClient(String url) throws Exception {
            super(new URI(url));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            received.add(JSON.parseObject(message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    /** The number in the red dot of the Letter tab, or "" when it shows none. */
    private String badge() {
        // Reads the tab button's private fields by name; a missing field fails the test with an
        // AssertionError instead of returning a wrong value.
        Object button = phone.byId("letter_controller");
        try {
            java.lang.reflect.Field shown = button.getClass().getDeclaredField("showDot");
            java.lang.reflect.Field text = button.getClass().getDeclaredField("dotText");
            shown.setAccessible(true);
            text.setAccessible(true);
            // When showDot is false, dotText is ignored and "" is returned, so a stale text never
            // counts as a badge.
            return shown.getBoolean(button) ? (String) text.get(button) : "";
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String me() {
        // The app's chat id is APP followed by the user id, for example APP5 for user 5.
        return "APP" + config.ApiConfig.userId;
    }

    private OtherClient other(String imId) throws Exception {
        // The id goes at the end of the chat path; connectBlocking waits up to 5 seconds, and the
        // assert fails on a timeout or a refusal.
        OtherClient client = new OtherClient(config.IpConfig.chatApi() + "/chat/chat/" + imId);
        assertTrue(client.connectBlocking(5, TimeUnit.SECONDS));
        return client;
    }

    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with 20 ms sleeps, about 4 seconds in all, and settles the phone
        // each round so UI work queued by socket events can run; the final assert fails if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            phone.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aMessageSentInTheChatReachesTheOtherUser() throws Exception {
        register("13812345678", "小明");
        closeStartPopups();
        waitFor(() -> server.chat.online.containsKey(me()));
        // The chat opened from the post's author page must go to APP3, the id this client connects
        // as.
        OtherClient ajie = other("APP3");
        phone.clickIn("考研第一天#学习 ", "skipUser_item_base_list_post").click("chat_showOtherPage");
        assertEquals(ChatActivity.class, phone.top().getClass());
        // Typing waits until the message list has an adapter, that is until the chat screen has
        // finished setting up.
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) phone.byId("content_chat")).getAdapter() != null);
        phone.type("input_chat", "你好阿杰").click("send_chat");
        // Frames of other types may arrive as well, so the test waits for a type 1 frame and
        // checks its text and sender id.
        waitFor(() -> ajie.received.stream().anyMatch(f -> f.getIntValue("type") == 1));
        JSONObject got = ajie.received.stream().filter(f -> f.getIntValue("type") == 1).findFirst().get();
        assertEquals("你好阿杰", got.getString("msg"));
        assertEquals(me(), got.getString("srcid"));
        ajie.close();
    }

    @Test
    public void aReplyShowsInTheOpenChat() throws Exception {
        register("13812345678", "小明");
        closeStartPopups();
        waitFor(() -> server.chat.online.containsKey(me()));
        OtherClient ajie = other("APP3");
        phone.clickIn("考研第一天#学习 ", "skipUser_item_base_list_post").click("chat_showOtherPage");
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) phone.byId("content_chat")).getAdapter() != null);
        // Each frame is addressed to the app's chat id through destid and carries its own message
        // id.
        ajie.send(new JSONObject().fluentPut("type", 1).fluentPut("id", "m1").fluentPut("destid", me()).fluentPut("msg", "收到").toJSONString());
        waitFor(() -> phone.texts().contains("收到"));
        ajie.send(new JSONObject().fluentPut("type", 1).fluentPut("id", "m2").fluentPut("destid", me()).fluentPut("msg", "心跳加速").toJSONString());
        waitFor(() -> phone.texts().contains("心跳加速"));
        // After the second message shows, the first must still appear exactly once, so a new frame
        // does not duplicate earlier rows.
        assertEquals(1, phone.texts().stream().filter("收到"::equals).count());
        ajie.close();
    }

    @Test
    public void aUserSignedInAfterALogoutChatsAsThemselves() throws Exception {
        register("13812345678", "小明");
        closeStartPopups();
        String first = me();
        waitFor(() -> server.chat.online.containsKey(first));
        // Logging out through settings must close the app's socket and remove the old id from the
        // server's online map.
        phone.click("mine_controller").click("setting_mine").click("exit_setting").click("confirm_dialog");
        waitFor(() -> !server.chat.online.containsKey(first));
        // Signs up inline instead of calling register, because the logout leaves the app on the
        // login screen and register would relaunch it.
        phone.click("login_phone").type("phoneEdit_login", "13987654321").click("codeSend_login")
                .type("codeEdit_login", lastSms()).click("checkBox_login").click("nextPressed_login")
                .type("nameEdit_addinfo", "小红").click("girl_addinfo").click("age_addinfo").click("\"OK\"")
                .click("next_addinfo").click("aa_addtag").click("bb_addtag").click("next_addtag");
        // The second user must get a different chat id, and the socket must come back under that
        // new id.
        assertTrue(!first.equals(me()));
        waitFor(() -> server.chat.online.containsKey(me()));
    }

    @Test
    public void theChatConnectionComesBackAndHeldMessagesArriveInOneBatch() throws Exception {
        register("13812345678", "小明");
        closeStartPopups();
        waitFor(() -> server.chat.online.containsKey(me()));
        // Keeps the server-side socket so that the reconnect can be told apart by identity.
        org.java_websocket.WebSocket first = server.chat.online.get(me());
        // Closing from the server side takes the app offline without any action in the app.
        first.close();
        waitFor(() -> !server.chat.online.containsKey(me()));
        OtherClient ajie = other("APP3");
        // Sent while the app is offline, so the server has to hold it until the app reconnects.
        ajie.send(new JSONObject().fluentPut("type", 1).fluentPut("id", "m1").fluentPut("destid", me()).fluentPut("msg", "你掉线了").toJSONString());
        // A reconnect shows up as a different socket object under the same chat id.
        waitFor(() -> server.chat.online.containsKey(me()) && server.chat.online.get(me()) != first);
        // What came while the app was away arrives in one batch once it is back.
        waitFor(() -> !AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao().getAllLists().isEmpty());
        // The held message must become the last message of the first conversation in the local
        // database.
        assertEquals("你掉线了", ((UserListBean) AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao().getAllLists().get(0)).getMsg());
        phone.click("letter_controller");
        assertTrue(phone.texts().contains("你掉线了"));
        ajie.close();
    }

    @Test
    public void aReceivedMessageShowsInTheLetterTabWithItsUnreadCount() throws Exception {
        register("13812345678", "小明");
        closeStartPopups();
        waitFor(() -> server.chat.online.containsKey(me()));
        OtherClient ajie = other("APP3");
        ajie.send(new JSONObject().fluentPut("type", 1).fluentPut("id", "m1").fluentPut("destid", me()).fluentPut("msg", "在吗").toJSONString());
        // Waits for the first message to be stored before sending the second, so the unread count
        // goes from 1 to 2.
        waitFor(() -> !AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao().getAllLists().isEmpty());
        ajie.send(new JSONObject().fluentPut("type", 1).fluentPut("id", "m2").fluentPut("destid", me()).fluentPut("msg", "有事找你").toJSONString());
        waitFor(() -> ((UserListBean) AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao().getAllLists().get(0)).getReads() == 2);
        // The Letter tab badge must show the same count, 2, as text.
        waitFor(() -> "2".equals(badge()));
        phone.click("letter_controller");
        assertTrue(phone.texts().contains("阿杰"));
        assertTrue(phone.texts().contains("有事找你"));
        phone.click("\"阿杰\"");
        assertEquals(ChatActivity.class, phone.top().getClass());
        waitFor(() -> phone.texts().contains("在吗"));
        // Opening the conversation must reset its unread count to 0 in the local database.
        assertEquals(0, ((UserListBean) AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao().getAllLists().get(0)).getReads());
        ajie.close();
    }

    @Test
    public void pushAliasIsSetAndMessageCategoriesOpenTheirLists() {
        register("13812345678", "小明");
        closeStartPopups();
        // The push alias is user_ followed by the user id, for example user_5.
        assertEquals("user_" + config.ApiConfig.userId, cn.jpush.android.api.JPushInterface.getAlias());
        int me = Integer.parseInt(config.ApiConfig.userId);
        store.notify(me, 2, 1, "阿杰 赞了你的帖子", "考研第一天", 1);
        phone.click("letter_controller").click("like_letter");
        assertEquals(MessageActivity.class, phone.top().getClass());
        assertTrue(phone.texts().contains("阿杰 赞了你的帖子"));
        // The system category must list a seeded notice whose row opens MessageInfoActivity.
        phone.back().click("system_letter").click("\"社区公约更新\"");
        assertEquals(cn.obleno.android.core.mine.message.MessageInfoActivity.class, phone.top().getClass());
    }
}

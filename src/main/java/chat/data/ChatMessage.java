package chat.data;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One chat message: a row of the UserMsgBean table (see ChatDaoImpl) and an item of the chat list.
 * type is the chat layout's view type, userId the peer the conversation is with, state the send
 * state (0 sent, 1 failed, 2 sending), time the message's time in milliseconds.
 */
public class ChatMessage {
    private int id;
    private String userId;
    private String uuid;
    private int mid;
    private int state;
    private int type;
    private String msg;
    private long time;
    private String sort;

    /** Fills a message from a chat frame; ts is the frame's time, yyyy-MM-dd HH:mm:ss. */
    public void setData(int type, String userId, String uuid, String ts, int state, String msg) {
        this.type = type;
        this.userId = userId;
        this.uuid = uuid;
        this.time = parseTime(ts);
        this.sort = String.valueOf(this.time);
        this.state = state;
        this.msg = msg;
    }

    public void setTypeAndContent(int type, String content) {
        this.type = type;
        this.msg = content;
        this.time = System.currentTimeMillis();
        this.sort = String.valueOf(this.time);
    }

    private static long parseTime(String ts) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(ts).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    public String getContent() {
        return msg;
    }

    public String getSenderId() {
        return userId;
    }

    public String getSenderName() {
        return userId;
    }

    public int getSendState() {
        return state;
    }

    public int getViewType() {
        return type;
    }

    /** The message's time as the chat list reads it, yyyy-MM-dd HH:mm:ss. */
    public String getTs() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(time);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}

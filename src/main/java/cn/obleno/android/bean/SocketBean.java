/*
 * Holds an id, an int type, a destid and a msg as plain fields with getters and setters; msg is
 * stored as given and is neither parsed nor checked.
 */
package cn.obleno.android.bean;

public class SocketBean {
    private String id;
    private int type;
    private String destid;
    private String msg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDestid() {
        return destid;
    }

    public void setDestid(String destid) {
        this.destid = destid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

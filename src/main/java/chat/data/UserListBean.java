/*
 * Holds one conversation-list row whose fields mirror the UserListBean columns, which ChatDaoImpl
 * writes by position and reads back by column name.
 */
package chat.data;

public class UserListBean {

    /**
     * Stays 0 for a new row; ChatDaoImpl's insert sends 0 as NULL, and its deletes and full
     * updates match on this value.
     */
    public int id;

    public String userId;

    public String name;

    public String avatar;

    public String remark;

    public String msg;

    public String time;

    /**
     * getAllLists orders rows by this value, newest first; time is kept separately as text.
     */
    public long millis;

    public int reads;

    public int type;

    /**
     * Stored as 1 or 0 in the table.
     */
    public boolean pinned;

    public String bcgImg;

    public String getAvatar() {
        return avatar;
    }

    public String getBcgImg() { return bcgImg; }

    public int getId() {
        return id;
    }

    public long getMillis() {
        return millis;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public int getReads() {
        return reads;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUserId() { return userId; }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBcgImg(String bcgImg) { this.bcgImg = bcgImg; }

    public void setId(int id) {
        this.id = id;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReads(int reads) {
        this.reads = reads;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) { this.userId = userId; }

    /**
     * Sets six fields and leaves id, name, avatar, remark, reads and bcgImg unchanged; the int
     * argument named sort is stored in type.
     */
    public void populateBasic(String userId , String msg, int sort, String time, long millis , boolean pinned){
        this.userId = userId;
        this.msg = msg;
        this.type = sort;
        this.time = time;
        this.millis = millis;
        this.pinned = pinned;
    }

    /**
     * Sets eight fields but leaves id, remark, time and bcgImg unchanged, so time keeps any
     * earlier value.
     */
    public void populateAll(String userId, String name , String msg , int type , String avatar , int reads , long millis , boolean pinned) {
        this.userId = userId;
        this.name = name;
        this.msg = msg;
        this.type = type;
        this.avatar = avatar;
        this.reads = reads;
        this.millis = millis;
        this.pinned = pinned;
    }
}

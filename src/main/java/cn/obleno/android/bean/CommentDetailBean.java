/*
 * Data holder for one top-level comment: its author, text, date, id, like state and count,
 * position and @-user list. It also holds the replies under it as ReplyDetailBean objects,
 * together with a reply total.
 */
package cn.obleno.android.bean;

import java.util.List;

public class CommentDetailBean {

    /**
     * The constructor does not set this field. It stays null, and replyTotal stays 0, until
     * setReplyList and setReplyTotal are called.
     */
    private List<ReplyDetailBean> replyList;//回复列表
    private int replyTotal;//回复总数
    private String username;//用户名
    private String photo;//头像
    private String content;//评论内容
    private String fromUserId;//评论用户id
    private String time;//评论日期
    private int id;//评论id
    private boolean isLike;//点赞状态
    private int likes;//点赞次数
    private List<ReplyUserBean> atUserList;//@用户集合
    private String position;//区域

    /**
     * The parameters come in a different order from the fields, with photo first and then
     * username. Both are Strings, so swapping them still compiles and silently fills the wrong
     * fields. The list argument is stored as given, not copied.
     */
    public CommentDetailBean(String photo, String username, String content, String time, String fromUserId, int id, boolean isLike, int likes, String position, List<ReplyUserBean> atUserList) {
        this.username = username;
        this.content = content;
        this.time = time;
        this.fromUserId = fromUserId;
        this.photo = photo;
        this.id = id;
        this.isLike = isLike;
        this.likes = likes;
        this.position = position;
        this.atUserList = atUserList;
    }

    public void setPosition(String position) { this.position = position; }
    public void setLike(boolean like) { isLike = like; }
    public void setId(int id) { this.id = id; }
    public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
    public void setContent(String content) { this.content = content; }
    public void setReplyList(List<ReplyDetailBean> replyList) { this.replyList = replyList; }
    public void setReplyTotal(int replyTotal) { this.replyTotal = replyTotal; }
    public void setLikes(int likes) { this.likes = likes; }
    public void setPhoto(String photo) { this.photo = photo; }
    public void setTime(String time) { this.time = time; }
    public void setUsername(String username) { this.username = username; }
    public void setAtUserList(List<ReplyUserBean> userList) {
        this.atUserList = userList;
    }

    public String getPosition() { return position; }
    public int getId() { return id; }
    public boolean isLike() { return isLike; }
    public int getLikes() { return likes; }
    public String getFromUserId() { return fromUserId; }
    public String getContent() { return content; }
    public List<ReplyUserBean> getAtUserList() {
        return atUserList;
    }
    public String getTime() { return time; }
    public String getPhoto() { return photo; }
    public String getUsername() { return username; }
    public List<ReplyDetailBean> getReplyList() { return replyList; }
    public int getReplyTotal() { return replyTotal; }

}

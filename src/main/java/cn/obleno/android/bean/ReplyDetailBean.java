/*
 * Data holder for one reply under a comment, built through one of two constructors. It holds the
 * author, an optional replied-to name, avatar, text, date, id, @-user list, like state and count,
 * and position.
 */
package cn.obleno.android.bean;

import java.util.List;

/**
 * 回复列表
 * 被回复用户名
 * 用户名
 * 头像
 * 评论内容
 * 评论日期
 * 评论用户id
 * 评论id
 * @用户集合
 * 点赞状态
 * 点赞次数
 * 地址
 * */
public class ReplyDetailBean {
    private String username;//用户名
    /**
     * Only the eleven-argument constructor sets this field. A reply built with the ten-argument
     * constructor has null here until setToUserName is called.
     */
    private String toUserName;//被回复用户名
    private String photo;//头像
    private String content;//评论内容
    private String fromUserId;//评论用户id
    private String time;//评论日期
    private int id;//评论id
    /**
     * Stored as passed, not copied, by both constructors and by setAtUserList.
     */
    private List<ReplyUserBean> atUserList;//@用户集合
    private boolean isLike;//点赞状态
    private int likes;//点赞次数
    private String position;//区域

    /**
     * Takes toUserName as the third argument, after photo and username. The two constructors are
     * told apart only by argument count, so with ten arguments the third String goes to content
     * instead.
     */
    public ReplyDetailBean(String photo, String username, String toUserName, String content, String time, String fromUserId, int id, boolean isLike, int likes, String position,List<ReplyUserBean> atUserList) {
        this.username = username;
        this.content = content;
        this.toUserName = toUserName;
        this.photo = photo;
        this.time = time;
        this.fromUserId = fromUserId;
        this.id = id;
        this.isLike = isLike;
        this.likes = likes;
        this.position = position;
        this.atUserList = atUserList;
    }


    /**
     * Matches the other constructor without toUserName and assigns every other field the same way.
     * As there, photo comes before username, unlike the field order.
     */
    public ReplyDetailBean(String photo, String username, String content, String time, String fromUserId, int id, boolean isLike, int likes, String position, List<ReplyUserBean> atUserList) {
        this.content = content;
        this.username = username;
        this.photo = photo;
        this.time = time;
        this.fromUserId = fromUserId;
        this.id = id;
        this.isLike = isLike;
        this.likes = likes;
        this.position = position;
        this.atUserList = atUserList;
    }

    public void setAtUserList(List<ReplyUserBean> atUserList) {
        this.atUserList = atUserList;
    }

    public void setPosition(String position) { this.position = position; }
    public void setLike(boolean like) { isLike = like; }
    public void setToUserName(String toUserName) { this.toUserName = toUserName; }
    public void setId(int id) { this.id = id; }
    public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
    public void setContent(String content) { this.content = content; }
    public void setLikes(int likes) { this.likes = likes; }
    public void setPhoto(String photo) { this.photo = photo; }
    public void setTime(String time) { this.time = time; }
    public void setUsername(String username) { this.username = username; }

    public List<ReplyUserBean> getAtUserList() { return atUserList; }
    public String getPosition() { return position; }
    public boolean isLike() { return isLike; }
    public String getToUserName() { return toUserName; }
    public int getId() { return id; }
    public String getFromUserId() { return fromUserId; }
    public String getContent() { return content; }
    public int getLikes() { return likes; }
    public String getTime() { return time; }
    public String getPhoto() { return photo; }
    public String getUsername() { return username; }
}

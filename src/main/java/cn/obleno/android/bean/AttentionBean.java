/*
 * Plain data holder for one entry in an attention list. It carries a user or community id, image,
 * title, description, time, card value, and reply and like counts, all read and written only
 * through its getters and setters.
 */
package cn.obleno.android.bean;

public class AttentionBean {
    private String userId;//用户id;左右点击区分
    private String headUrl;//社区图片/头像
    private String title;//社区标题/昵称
    private String content;//描述
    private String time;//更新时间(多久之前更新);加入时间
    private String card;//卡片球
    /**
     * Both counts are ints, so an entry never filled in reads as 0 here, while its String fields
     * read as null.
     */
    private int response;//回复数
    private int likes;//点赞数

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public String getCard() {
        return card;
    }

    public int getResponse() {
        return response;
    }

    public int getLikes() {
        return likes;
    }

    public String getContent() {
        return content;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

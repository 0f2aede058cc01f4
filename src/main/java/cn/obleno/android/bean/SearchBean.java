/*
 * Holds sixteen fields side by side: post-like data (title, image, tags, mentioned users, and
 * counts of forwards, gifts, likes and responses) and user-like data (head image, name, fans,
 * posts, userId), with an int type and a time. Every field is stored as given through plain
 * accessors. Int counts read 0 when unset, and strings read null.
 */
package cn.obleno.android.bean;

import org.json.JSONArray;

public class SearchBean {
    private String id;
    private String title;
    /**
     * type is a plain int, and nothing in this class ties its value to which of the other fields
     * are filled.
     */
    private int type;
    private int forwards;
    private int gifts;
    private int likes;
    private int response;
    /**
     * Both JSONArray fields, this one and tags, are kept by reference and not copied, so changes
     * made through the caller's array show through the getters.
     */
    private JSONArray atUserList;
    private int fans;
    private String headUrl;
    private String imageUrl;
    private String name;
    private int posts;
    private JSONArray tags;
    /**
     * time is kept as text rather than a number, so its format and any ordering by it depend on
     * what the caller stores.
     */
    private String time;
    /**
     * userId is a separate field from id; both are strings, and either may be null.
     */
    private String userId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getForwards() {
        return forwards;
    }

    public void setForwards(int forwards) {
        this.forwards = forwards;
    }

    public int getGifts() {
        return gifts;
    }

    public void setGifts(int gifts) {
        this.gifts = gifts;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public JSONArray getAtUserList() {
        return atUserList;
    }

    public void setAtUserList(JSONArray atUserList) {
        this.atUserList = atUserList;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosts() {
        return posts;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public JSONArray getTags() {
        return tags;
    }

    public void setTags(JSONArray tags) {
        this.tags = tags;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

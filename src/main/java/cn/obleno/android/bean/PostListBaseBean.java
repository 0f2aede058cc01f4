/*
 * Data holder for one post in the recommended and home-page lists, holding counts, flags, text and
 * URLs for the post and its author. Tags and @-users are kept as org.json JSONArray values rather
 * than typed lists, so callers read their elements through the JSONArray API.
 */
package cn.obleno.android.bean;

import org.json.JSONArray;

/**
 * 推荐,主页用户的帖子的实体容器，
 * forwards;//分享次数
 * isFollow;//是否关注发布人,显示关注或已关注
 * privacyType;//0显示全部,1仅粉丝可见,2仅互关可见,3仅自己可见
 * likes;//点赞次数
 * response;//回应次数
 * type;//类型，1为视频，2为图文
 * gifts;//礼物数
 * title;//标题
 * tags;//标签
 * time;//发布时间;
 * imageUrl;//封面图
 * headUrl;//头像
 * browse;//浏览数;
 * postId;//帖子或者文章id
 * userId;//用户id
 * name;//用户昵称
 * atUserList;//@用户集合
 * isLike;//点赞状态
 * */
public class PostListBaseBean {
    private int forwards;
    private boolean isFollow;
    /**
     * When unset, it reads as 0, the first value listed above.
     */
    private int privacyType;
    private int likes;
    private int response;
    /**
     * When unset, it reads as 0, which is neither of the two listed types.
     */
    private int type;
    private int gifts;
    private String title;
    /**
     * The setter stores the JSONArray passed in, not a copy, so later edits to that array are
     * visible through getTags. It is null until set.
     */
    private JSONArray tags;
    private String time;
    private String imageUrl;
    private String headUrl;
    private int browse;
    private String postId;
    private String userId;
    private String name;
    /**
     * Like tags, it is stored by reference and is null until setAtUserList is called.
     */
    private JSONArray atUserList;
    private boolean isLike;

    public JSONArray getAtUserList() {
        return atUserList;
    }
    public int getBrowse() {
        return browse;
    }
    public int getForwards() {
        return forwards;
    }
    public int getGifts() {
        return gifts;
    }
    public int getLikes() {
        return likes;
    }
    public int getPrivacyType() {
        return privacyType;
    }
    public int getResponse() {
        return response;
    }
    public int getType() {
        return type;
    }
    public JSONArray getTags() {
        return tags;
    }
    public String getHeadUrl() {
        return headUrl;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public String getName() {
        return name;
    }
    public String getPostId() {
        return postId;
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
    public boolean isLike() {
        return isLike;
    }
    /**
     * The boolean pairs are named isFollow/setFollow and isLike/setLike, with the setter dropping
     * the "is" prefix.
     */
    public boolean isFollow() {
        return this.isFollow;
    }
    public void setAtUserList(JSONArray atUserList) {
        this.atUserList = atUserList;
    }
    public void setBrowse(int browse) {
        this.browse = browse;
    }
    public void setForwards(int forwards) {
        this.forwards = forwards;
    }
    public void setFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }
    public void setGifts(int gifts) {
        this.gifts = gifts;
    }
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public void setLike(boolean like) {
        isLike = like;
    }
    public void setLikes(int likes) {
        this.likes = likes;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPostId(String postId) {
        this.postId = postId;
    }
    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }
    public void setResponse(int response) { this.response = response; }
    public void setType(int type) {
        this.type = type;
    }
    public void setTags(JSONArray tags) { this.tags = tags; }
    public void setTime(String time) { this.time = time; }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Data holder for one recommended item card. It holds image and avatar URLs, the author name, post
 * id and text, a like flag and like count both kept as Strings, and an int item height.
 */
package cn.obleno.android.bean;

/**
 * 推荐
 * 图片url、标题、姓名、头像、
 * 唯一标识、文章id、点赞、
 * 喜欢的数量、1、
 * */
public class RecommendBean {
    private String imageURL;//图片url
    private String name;//姓名
    private String headUrl;//头像
    private String postId;//文章id
    /**
     * A String rather than a boolean, so callers test its text, and it is null until set.
     */
    private String isLike;//点赞
    private String number;//喜欢的数量
    /**
     * 0 until setHeight is called.
     */
    private int height;//item高度
    private String content;//文字

    public String getContent() {
        return content;
    }

    public int getHeight() {
        return height;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getIsLike() {
        return isLike;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getPostId() {
        return postId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The parameter is named imageURI but is stored unchanged in imageURL.
     */
    public void setImageURL(String imageURI) {
        this.imageURL = imageURI;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}

/*
 * Data holder for one saved draft: an id, a selection flag, a cover image path, a title and a
 * modification time.
 */
package cn.obleno.android.bean;

/**
 * 草稿箱
 * */
public class DraftsBean {
    private String userId;//用户ID(唯一标识)
    /**
     * A boxed Boolean, so it is null until setSelect is called. Unboxing it in a boolean test
     * before then throws NullPointerException.
     */
    private Boolean select;//是否点击
    private String imgeUrl;//图片地址
    private String title;//文章标题
    private String time;//修改时间

    public String getImgeUrl() {
        return imgeUrl;
    }

    public Boolean getSelect() {
        return select;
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

    public void setImgeUrl(String imgeUrl) {
        this.imgeUrl = imgeUrl;
    }

    public void setSelect(Boolean select) {
        this.select = select;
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

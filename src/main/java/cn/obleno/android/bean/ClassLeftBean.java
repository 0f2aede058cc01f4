/*
 * Carries a userId, a title and an isChecked value, all kept as strings; isChecked is text rather
 * than a boolean, so its state is whatever text the caller stores.
 */
package cn.obleno.android.bean;

public class ClassLeftBean {
    private String userId;
    private String title;
    private String isChecked;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}

/*
 * Carries a user's head image URL, id and name as three plain strings with matching getters and
 * setters; nothing is checked, so unset fields read null.
 */
package cn.obleno.android.bean;

public class BlackPrivacyBean {
    private String headUrl;
    private String userId;
    private String name;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

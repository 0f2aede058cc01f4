/*
 * Carries one userId string, which stays null until setUserId stores it.
 */
package cn.obleno.android.bean;

public class ScanCodeBean {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

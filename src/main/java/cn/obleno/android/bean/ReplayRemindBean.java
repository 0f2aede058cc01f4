/*
 * Holds a head image URL, id and name as strings and a check flag that starts false; every field
 * goes through plain accessors, and the flag is read with isCheck.
 */
package cn.obleno.android.bean;

public class ReplayRemindBean {
    private String headUrl;
    private boolean check;
    private String id;
    private String name;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

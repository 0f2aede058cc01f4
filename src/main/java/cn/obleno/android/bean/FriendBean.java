/*
 * Holds one person's id, head image URL, name and int type, plus two boolean flags, ghunzhu and
 * check, each with a getter and setter and no checks on input.
 */
package cn.obleno.android.bean;

public class FriendBean {
    private boolean ghunzhu;
    private String id;
    private String headUrl;
    private String name;
    private int type;
    /**
     * check has no link to the other fields, and it stays false until setCheck is called.
     */
    private boolean check;

    public boolean getGhunzhu() {
        return ghunzhu;
    }

    public void setGhunzhu(boolean ghunzhu) {
        this.ghunzhu = ghunzhu;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

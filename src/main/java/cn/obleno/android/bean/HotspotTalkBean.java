/*
 * Data holder for one community entry in the explore list: an int id, a title, a follow count and
 * a follow state.
 */
package cn.obleno.android.bean;

//探索
public class HotspotTalkBean {
    private int id;//社区id
    private String title;//社区标题名字
    /**
     * Kept as a String, so it is shown as given and cannot be incremented without parsing.
     */
    private String number;//关注数
    /**
     * An unset state reads as 0.
     */
    private int sta;//状态判断参数,1为已关注，2为关注

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public int getSta() {
        return sta;
    }

    public String getTitle() {
        return title;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

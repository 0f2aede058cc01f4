/*
 * Data holder for one category tab: an int id, a title and a selection state.
 */
package cn.obleno.android.bean;

//分类
public class ClassTabBean {
    private int tabId;//标签id
    private String title;//内容
    /**
     * Kept as a String, not a boolean, so callers compare its text, and an unset tab reads as
     * null.
     */
    private String isChecked;//是否选中,1为选中，2为未选中


    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public int getTabId() {
        return tabId;
    }

    public String getTitle() {
        return title;
    }

}

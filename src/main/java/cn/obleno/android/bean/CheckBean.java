/*
 * Data holder for one reviewed item, pairing display fields with a review status code and a
 * selection flag that list code can toggle through setSelect.
 */
package cn.obleno.android.bean;

//审核
public class CheckBean {
    private String userId;//文章id
    private String imgeUrl;//图片路径
    private String title;//标题
    private String time;//审核时间
    /**
     * An item whose status was never set reads as 0, a value outside the two listed codes.
     */
    private int codeSta;//审核状态,1为审核通过，2改为审核不通过
    /**
     * Primitive boolean, so a new item starts unselected.
     */
    private boolean select;//是否选中状态,false未选中，true为选中


    public int getCodeSta() {
        return codeSta;
    }

    public String getImgeUrl() {
        return imgeUrl;
    }

    public boolean getSelect() {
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



    public void setCodeSta(int codeSta) {
        this.codeSta = codeSta;
    }

    public void setImgeUrl(String imgeUrl) {
        this.imgeUrl = imgeUrl;
    }

    public void setSelect(boolean select) {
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

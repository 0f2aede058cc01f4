/*
 * Holds one circle's id, image and title as strings plus a specialCommunity flag; the setters
 * store values as given, and an unset flag reads false while unset strings read null.
 */
package cn.obleno.android.bean;

public class CircleJoinBean {
    private String id;
    private String image;
    private boolean specialCommunity;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSpecialCommunity() {
        return specialCommunity;
    }

    public void setSpecialCommunity(boolean specialCommunity) {
        this.specialCommunity = specialCommunity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

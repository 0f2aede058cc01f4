/*
 * Holds count, id, image and name as strings, a specialCommunity flag, and a thirds array kept as
 * a raw JSONArray.
 */
package cn.obleno.android.bean;

import org.json.JSONArray;

public class ClassRightBean {
    /**
     * count is text here, while ClassSearchBean keeps its count as an int, so the two beans do not
     * match field for field.
     */
    private String count;
    private String id;
    private String image;
    private String name;
    private boolean specialCommunity;
    private JSONArray thirds;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSpecialCommunity() {
        return specialCommunity;
    }

    public void setSpecialCommunity(boolean specialCommunity) {
        this.specialCommunity = specialCommunity;
    }

    public JSONArray getThirds() {
        return thirds;
    }

    /**
     * The array is stored by reference, not copied, so later changes to it through the caller's
     * reference show through getThirds.
     */
    public void setThirds(JSONArray thirds) {
        this.thirds = thirds;
    }
}

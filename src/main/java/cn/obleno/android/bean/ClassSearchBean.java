/*
 * Holds image, name and id as strings, an int count, a specialCommunity flag and a thirds
 * JSONArray, each with a plain getter and setter.
 */
package cn.obleno.android.bean;

import org.json.JSONArray;

public class ClassSearchBean {
    private String image;
    private String name;
    /**
     * An unset count reads 0 here, unlike ClassRightBean, where an unset count reads null.
     */
    private int count;
    private String id;
    private JSONArray thirds;
    private boolean specialCommunity;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JSONArray getThirds() {
        return thirds;
    }

    /**
     * The array is kept by reference, so edits made to it elsewhere show through getThirds.
     */
    public void setThirds(JSONArray thirds) {
        this.thirds = thirds;
    }

    public boolean isSpecialCommunity() {
        return specialCommunity;
    }

    public void setSpecialCommunity(boolean specialCommunity) {
        this.specialCommunity = specialCommunity;
    }
}

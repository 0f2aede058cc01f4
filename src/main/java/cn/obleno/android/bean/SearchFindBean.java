/*
 * Holds an id and content text as strings plus an int number; number reads 0 until it is set, and
 * the strings read null.
 */
package cn.obleno.android.bean;

public class SearchFindBean {
    private String id;
    private String content;
    private int number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}

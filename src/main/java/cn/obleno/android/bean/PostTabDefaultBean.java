/*
 * Pairs a title with a checked flag that starts false; PostTabCustomBean has the same two fields
 * but is a separate type.
 */
package cn.obleno.android.bean;

public class PostTabDefaultBean {
    private boolean checked;
    private String title;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Holds a photo, className and classId as plain strings; it has the two fields of PopCircleBean
 * plus photo, but there is no link between the two classes.
 */
package cn.obleno.android.bean;

public class PopShareBean {
    private String photo;
    private String className;
    private String classId;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}

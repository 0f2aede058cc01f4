/*
 * Pairs a className with a classId, both plain strings stored and returned as given and null until
 * set.
 */
package cn.obleno.android.bean;

public class PopCircleBean {
    private String className;
    private String classId;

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

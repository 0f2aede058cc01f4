/*
 * Data holder for one daily task: an int id, a name, the energy it grants and whether it has been
 * claimed.
 */
package cn.obleno.android.bean;

/**
 * 每日任务
 * */
public class TaskBean {
    private int id;//任务id
    private String taskName;//任务名
    private int exe;//能量
    /**
     * Primitive boolean, so a task starts unclaimed until setReceive(true) is called.
     */
    private boolean receive;//是否领取

    public int getExe() {
        return exe;
    }

    public int getId() {
        return id;
    }

    public String getTaskName() {
        return taskName;
    }

    public boolean isReceive() {
        return receive;
    }



    public void setExe(int exe) {
        this.exe = exe;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}

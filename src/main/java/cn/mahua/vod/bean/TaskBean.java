package cn.mahua.vod.bean;

import java.util.List;

/** A task (title, info, when it can be done); the tasks call answers one whose list holds the tasks. */
public class TaskBean {
    private String title;
    private String info;
    private String time;
    private List<TaskBean> list;

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getTime() {
        return time;
    }

    public List<TaskBean> getList() {
        return list;
    }
}

package cn.mahua.vod.bean;

import java.io.Serializable;

/** A video type (a home tab). */
public class TypeBean implements Serializable {
    private int type_id;
    private String type_name;

    public int getTypeId() {
        return type_id;
    }

    public String getTypeName() {
        return type_name;
    }
}

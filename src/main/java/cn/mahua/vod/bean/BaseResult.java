/*
 * Generic over the payload type, so one envelope serves every call; it has no setters, only
 * getters.
 */
package cn.mahua.vod.bean;

/** The server's envelope: {"code":..,"msg":..,"data":..}. */
public class BaseResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

package com.bytedance.sdk.openadsdk.preload.geckox.model;

/**
 * The server's reply: a status (0 ok, 2000 nothing to update) and the data.
 */
public class Response<T> {
    public int status;
    public T data;
}

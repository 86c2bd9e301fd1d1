/*
 * A generic page of results whose fields are named after the JSON keys and read only through
 * getters; page, limit and total stay 0 unless filled.
 */
package cn.mahua.vod.bean;

import java.util.List;

/** One page of a list: {"list":[..],"page":n,"limit":n,"total":n}. */
public class Page<T> {
    private List<T> list;
    private int page;
    private int limit;
    private int total;

    public List<T> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getLimit() {
        return limit;
    }

    public int getTotal() {
        return total;
    }
}

package cn.mahua.vod.bean;

/** The envelope around a page: the same calls are typed BaseResult<Page<T>> elsewhere. */
public class PageResult<T> extends BaseResult<Page<T>> {
}

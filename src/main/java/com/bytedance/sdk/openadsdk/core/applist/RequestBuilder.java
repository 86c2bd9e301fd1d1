package com.bytedance.sdk.openadsdk.core.applist;

/**
 * Simple value holder with chainable setter methods.
 *
 * <p>Thread-safety: this class is not thread-safe; callers should not
 * mutate the same instance concurrently.</p>
 */
public class RequestBuilder {
    public String url;
    public String packageName;
    public String appId;
    public String extra;

    public String title;

    // Private constructor; use {@link #create()} to obtain an instance.
    private RequestBuilder() {}

    /**
     * Create a new instance with default (null) values.
     *
     * @return empty request builder instance
     */
    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    /**
     * Set the target URL.
     *
     * @param url endpoint URL
     * @return this builder for chaining
     */
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Set the package name.
     *
     * @param packageName package name
     * @return this builder for chaining
     */
    public RequestBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /**
     * Set the application identifier.
     *
     * @param appId application id
     * @return this builder for chaining
     */
    public RequestBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * Set extra information.
     *
     * @param extra extra information string (may be {@code null})
     * @return this builder for chaining
     */
    public RequestBuilder setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Set the title.
     *
     * @param title title
     * @return this builder for chaining
     */
    public RequestBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    // 还原混淆字符串
    private static String decodeString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: sb.append((char) (chars[i] ^ 0x22cb9)); break;
                case 1: sb.append((char) (chars[i] ^ 0x5691c465)); break;
                case 2: sb.append((char) (chars[i] ^ 0x10cd7024)); break;
                default: sb.append((char) ~chars[i]); break;
            }
        }
        return sb.toString();
    }

}

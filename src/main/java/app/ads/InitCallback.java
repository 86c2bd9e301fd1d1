package app.ads;

/** Result of the ad helper's start (config fetch, then the ad SDKs' init). */
public interface InitCallback {
    void onSuccess();

    void onError(String msg);
}

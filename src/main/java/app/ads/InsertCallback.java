package app.ads;

/** Events of an interstitial ad. */
public interface InsertCallback {
    void onAdShow();

    void onAdClicked();

    void onAdClose();

    void onError(String msg);
}

package app.ads;

/** Events of a splash ad; onFinish comes once, when the app may go on. */
public interface SplashCallback {
    void onAdShow();

    void onAdClicked();

    void onFinish(boolean success, String msg);
}

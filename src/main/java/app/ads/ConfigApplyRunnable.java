/*
 * Runs after a config fetch: tells the init callback the config is ready, starts the ad SDK with
 * the stored application, then reports success.
 */
package app.ads;

public class ConfigApplyRunnable implements Runnable {
    public final ConfigFetcher owner;

    public ConfigApplyRunnable(ConfigFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AdHelper.onConfigReady(owner.callback);

        AdHelper.initAdSdk(owner.application, owner.callback);

        owner.callback.onSuccess();
    }
}

/*
 * Receives app-download progress events through the Binder interface and replays each one on the
 * main thread to a wrapped TTAppDownloadListener. Every callback first checks the listener on the
 * calling thread, then posts a Runnable to a main-looper Handler, and checks the listener again
 * when that Runnable runs. clear() nulls both fields. After it, the early check stops new posts
 * and already queued Runnables return without delivering, while getHandler() can rebuild the
 * handler on demand.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback2;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.bytedance.sdk.openadsdk.ITTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

public class AppDownloadListenerStub extends ITTAppDownloadListener.Stub {

    /**
     * Volatile so that a clear() done on one thread is seen by the Runnables that read it on the
     * main thread; null means events are dropped.
     */
    private volatile TTAppDownloadListener listener;
    /**
     * Bound to the main looper; nulled by clear() and recreated on demand by getHandler().
     */
    private Handler mainHandler;

    public AppDownloadListenerStub(TTAppDownloadListener listener) {
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 是否存在监听器
     *
     * @param stub 回调Binder
     * @return true存在 false不存在
     */
    public static boolean hasListener(AppDownloadListenerStub stub) {
        return stub.isListenerSet();
    }

    /**
     * 获取ttapkDownload监听器
     *
     * @param stub 回调Binder
     * @return ttapkDownload监听器
     */
    public static TTAppDownloadListener getListener(AppDownloadListenerStub stub) {
        return stub.listener;
    }

    @Override
    public void onDownloadActive(final long totalBytes, final long currBytes, final String fileName, final String appName) throws RemoteException {
        // Early exit on the calling thread: with no listener, nothing is queued on the main
        // thread.
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked on the main thread because clear() may have run between posting
                    // and execution, in which case the event is dropped instead of reaching the
                    // listener.
                    if (!hasListener(AppDownloadListenerStub.this)) {
                        return;
                    }
                    // The arguments were captured as final values when the Binder call arrived,
                    // and Runnables run in the order they were posted, so the listener sees each
                    // event's own byte counts in posting order.
                    getListener(AppDownloadListenerStub.this).onDownloadActive(totalBytes, currBytes, fileName, appName);
                }
            });
        }
    }

    @Override
    public void onDownloadFailed(final long totalBytes, final long currBytes, final String fileName, final String appName) throws RemoteException {
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!hasListener(AppDownloadListenerStub.this)) {
                        return;
                    }
                    getListener(AppDownloadListenerStub.this).onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }
            });
        }
    }

    @Override
    public void onDownloadFinished(final long totalBytes, final String fileName, final String appName) throws RemoteException {
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!hasListener(AppDownloadListenerStub.this)) {
                        return;
                    }
                    // Unlike the other progress callbacks, no current byte count is passed here;
                    // only the total size reaches the listener.
                    getListener(AppDownloadListenerStub.this).onDownloadFinished(totalBytes, fileName, appName);
                }
            });
        }
    }

    @Override
    public void onDownloadPaused(final long totalBytes, final long currBytes, final String fileName, final String appName) throws RemoteException {
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!hasListener(AppDownloadListenerStub.this)) {
                        return;
                    }
                    getListener(AppDownloadListenerStub.this).onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }
            });
        }
    }

    @Override
    public void onIdle() throws RemoteException {
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!hasListener(AppDownloadListenerStub.this)) {
                        return;
                    }
                    // Carries no data; it uses the same check, post and re-check sequence as the
                    // other callbacks.
                    getListener(AppDownloadListenerStub.this).onIdle();
                }
            });
        }
    }

    @Override
    public void onInstalled(final String fileName, final String appName) throws RemoteException {
        if (listener != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!hasListener(AppDownloadListenerStub.this)) {
                        return;
                    }
                    getListener(AppDownloadListenerStub.this).onInstalled(fileName, appName);
                }
            });
        }
    }

    /**
     * 是否存在监听器
     *
     * @return true存在 false不存在
     */
    private boolean isListenerSet() {
        return listener != null;
    }

    /**
     * 获取主线程handler 当mainHandler未实例化时,会使用mainLooper实例化并保存
     *
     * @return 主线程handler
     */
    private Handler getHandler() {
        // Recreates the handler if clear() has nulled it; callbacks only reach this after
        // confirming a listener is set.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /***
     * 清除所有成员变量
     */
    public void clear(){
        // After this, the early check in every callback stops new posts, and Runnables already
        // queued return without calling the listener.
        listener = null;
        mainHandler = null;
    }
}

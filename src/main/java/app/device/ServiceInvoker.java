/*
 * Binds to the Android service described by an Intent, blocks the calling thread until the
 * connection callback fires, then runs a caller-supplied operation on the converted binder and
 * returns its result. ServiceCallback supplies two steps: convert turns the IBinder into a service
 * object inside onServiceConnected, and execute runs on the waiting thread once the latch opens.
 * The inner Connection shares the invoker's one-count CountDownLatch and counts it down on connect
 * or disconnect. The latch is created once and never reset, so a second fetch on the same instance
 * does not wait.
 */
package app.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.bytedance.embedapplog.OaidLookup;

import java.util.concurrent.CountDownLatch;

public final class ServiceInvoker<SERVICE, RESULT> {

    /**
     * Has a count of one and is shared with Connection. The first countDown releases fetch, and
     * later ones have no effect.
     */
    private final CountDownLatch latch;
    private final Context context;
    private final Intent intent;
    private final ServiceCallback<SERVICE, RESULT> callback;

    public interface ServiceCallback<T, RESULT> {
        /**
         * Runs on the thread that called fetch. It receives Connection.result, which is null if
         * convert threw or if the service disconnected before connecting.
         */
        RESULT execute(T service) throws RemoteException;

        /**
         * Called from onServiceConnected, which Android delivers on the main thread.
         */
        T convert(IBinder service);

        /**
         * Positions 0 to 2 of every four chars are XORed with their own constants and position 3
         * is inverted, keeping the low 16 bits.
         */
        private static String decodeText(String encoded) {
            StringBuilder builder = new StringBuilder();

            char[] charsToDrop = encoded.toCharArray();

            for (int index = 0; index < charsToDrop.length; index++) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (charsToDrop[index] ^ 0x1ab5c));
                        break;
                    case 1:
                        builder.append((char) (charsToDrop[index] ^ 0x565c90fe));
                        break;
                    case 2:
                        builder.append((char) (charsToDrop[index] ^ 0xf011a4dd));
                        break;
                    default:
                        builder.append((char) (~charsToDrop[index]));
                        break;
                }
            }

            return builder.toString();
        }
    }

    public class Connection implements ServiceConnection {

        private final CountDownLatch latch;
        private final ServiceCallback<SERVICE, RESULT> callback;

        /**
         * Written on the callback thread and read by fetch after await. CountDownLatch guarantees
         * that writes made before countDown are visible after await returns.
         */
        @Nullable
        public SERVICE result;

        public Connection(CountDownLatch latch, ServiceCallback<SERVICE, RESULT> callback) {
            this.latch = latch;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogHelper.debug(OaidLookup.TAG, decodeText("").intern() + name);
            try {
                // A conversion failure is logged and leaves result null. The finally block still
                // counts down, so fetch does not hang.
                result = callback.convert(service);
            } catch (Throwable e) {
                e.printStackTrace();
                LogHelper.errorWithError(OaidLookup.TAG, decodeText("").intern(), e);
            } finally {
                try {
                    latch.countDown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogHelper.debug(OaidLookup.TAG, decodeText("").intern() + name);
            try {
                // Disconnection also releases the latch, so a waiting fetch proceeds and execute
                // receives whatever result holds, possibly null.
                latch.countDown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static String decodeText(String encoded) {
            StringBuilder builder = new StringBuilder();

            char[] charsToDrop = encoded.toCharArray();

            for (int index = 0; index < charsToDrop.length; index++) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (charsToDrop[index] ^ 0x3db4e));
                        break;
                    case 1:
                        builder.append((char) (charsToDrop[index] ^ 0x5854bc63));
                        break;
                    case 2:
                        builder.append((char) (charsToDrop[index] ^ 0x1d839415));
                        break;
                    default:
                        builder.append((char) (~charsToDrop[index]));
                        break;
                }
            }

            return builder.toString();
        }
    }

    /**
     * The latch is created here with a count of one, so only the first fetch on an instance
     * actually waits for the service.
     */
    public ServiceInvoker(Context context, Intent intent, ServiceCallback<SERVICE, RESULT> callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;
        this.latch = new CountDownLatch(1);
    }

    /**
     * A null connection means nothing was bound. Errors from unbindService, such as an
     * IllegalArgumentException for an unregistered connection, are printed and dropped.
     */
    private void unbindQuietly(Connection mConnection) {
        if (mConnection != null) {
            try {
                context.unbindService(mConnection);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null on the main thread, when binding fails, or when anything throws, including
     * execute or an interrupted wait.
     */
    public RESULT fetch() {
        // blocking is not allowed on the main thread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return null;
        }

        Connection mConnection = null;
        RESULT result = null;
        try {
            Connection connection = new Connection(this.latch, callback);
            // A false return means the service could not be bound; the finally block then runs
            // with mConnection still null.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            //WAITING
            latch.await();
            // the connection is only released once the wait has finished
            mConnection = connection;
            result = callback.execute(mConnection.result);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            unbindQuietly(mConnection);
        }
        return result;
    }

    /**
     * Positions 0 to 2 of every group of four chars are XORed with separate constants and position
     * 3 is inverted. The char cast keeps only the low 16 bits.
     */
    private static String decodeText(String encoded) {
        StringBuilder builder = new StringBuilder();

        char[] charsToDrop = encoded.toCharArray();

        for (int index = 0; index < charsToDrop.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (charsToDrop[index] ^ 0x27c6d));
                    break;
                case 1:
                    builder.append((char) (charsToDrop[index] ^ 0x56ae026f));
                    break;
                case 2:
                    builder.append((char) (charsToDrop[index] ^ 0x789f0901));
                    break;
                default:
                    builder.append((char) (~charsToDrop[index]));
                    break;
            }
        }

        return builder.toString();
    }
}

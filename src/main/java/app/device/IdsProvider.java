/*
 * Supplies an identifier and a tracking-limited flag through the InfoProvider interface.
 * isSupported asks the settingsChecker task whether one package is installed. On API 24 and later,
 * readIdInfo first reads two Settings.Global entries and returns them with a fixed version code if
 * the identifier is non-empty. Otherwise it binds to a service through ServiceInvoker, reads the
 * identifier and flag from the AdIdService binder, and takes the version code from that package's
 * PackageInfo. Exceptions on either path are printed and leave the IdInfo fields at their
 * defaults.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

public final class IdsProvider
        implements InfoProvider {


    /**
     * compute receives the Object[] handed to ArgTask.get. It checks through
     * AppUtils2.isPackageInstalled whether one package is present.
     */
    private static final ArgTask<Boolean> settingsChecker = new ArgTask<Boolean>() {
        @Override
        public Boolean compute(Object[] objects) {
            return checkPackage(objects);
        }

        public Boolean checkPackage(Object... params) {
            // The cast expects a Context as the first element, which isSupportedDevice always
            // supplies.
            Context context = (Context) params[0];
            return AppUtils2.isPackageInstalled(context, decodeString("").intern());
        }

        private static String decodeString(String result) {
            StringBuilder localBuilder = new StringBuilder();
            char[] arrayOfChar1 = result.toCharArray();
            for (int i = 0; i < arrayOfChar1.length; i++) {
                switch (i % 4) {
                    case 0:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0x63C5F));
                        break;
                    case 1:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0x5B7AAED4));
                        break;
                    case 2:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0x45C67F6A));
                        break;
                    default:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0xFFFFFFFF));
                        break;
                }
            }
            return localBuilder.toString();
        }
    };

    public IdsProvider() {
    }

    public static boolean isSupportedDevice(Context context) {
        // A null context returns false without running the checker.
        if (context == null) {
            return false;
        }
        return settingsChecker.get(new Object[]{context}).booleanValue();
    }

    /**
     * Returns the package's versionCode, or 0 when it is missing or any lookup throws. A missing
     * package makes getPackageInfo throw NameNotFoundException, which the Throwable catch absorbs.
     */
    private static int getVersionCode(Context context) {
        int ret = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(decodeString("").intern(), 0);
            if (packageInfo != null) {
                ret = packageInfo.versionCode;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Nullable
    private static  Pair<String, Boolean> queryProviderInfo(Context context) {
        Intent intent = new Intent(decodeString("").intern())
                .setPackage(decodeString("").intern());

        // The callback works in two steps: convert wraps the IBinder with the stub's asInterface,
        // then execute calls getId and isLimited on that service.
        ServiceInvoker<AdIdService, Pair<String, Boolean>> invoker = new ServiceInvoker(context, intent, new ServiceInvoker.ServiceCallback() {
            public Pair<String, Boolean> toPair(AdIdService paramAdIdService)
                    throws RemoteException {
                // A null service yields a null pair, which readIdInfo treats as no result.
                if (paramAdIdService == null)
                    return null;
                String id = paramAdIdService.getId();
                Boolean isLimited = paramAdIdService.isLimited();
                Pair<String, Boolean> localPair = new Pair(id, isLimited);
                return localPair;
            }

            public AdIdService toService(IBinder paramIBinder) {
                return AdIdService.AdIdServiceStub.asInterface(paramIBinder);
            }

            private static String decodeString(String s) {
                StringBuilder localBuilder = new StringBuilder();
                char[] arrayOfChar1 = s.toCharArray();
                for (int i = 0; i < arrayOfChar1.length; i++) {
                    switch (i % 4) {
                        case 0:
                            localBuilder.append((char) (arrayOfChar1[i] ^ 0x35BC0));
                            break;
                        case 1:
                            localBuilder.append((char) (arrayOfChar1[i] ^ 0x5829735D));
                            break;
                        case 2:
                            localBuilder.append((char) (arrayOfChar1[i] ^ 0x4F0011EF));
                            break;
                        default:
                            localBuilder.append((char) (arrayOfChar1[i] ^ 0xFFFFFFFF));
                            break;
                    }
                }
                return localBuilder.toString();
            }

            @Override
            public Object execute(Object paramAdIdService) throws RemoteException {
                return toPair((AdIdService) paramAdIdService);
            }

            @Override
            public Object convert(IBinder paramIBinder) {
                return toService(paramIBinder);
            }
        });
        return invoker.fetch();
    }

    @Override
    public boolean isSupported(Context context) {
        return isSupportedDevice(context);
    }

    @Override
    @Nullable
    @WorkerThread
    public InfoProvider.ProviderInfo fetchInfo(Context context) {
        // Returns the IdInfo subclass, so callers can also read versionCode.
        return readIdInfo(context);
    }

    @Nullable
    @WorkerThread
    public IdInfo readIdInfo(Context context) {
        IdInfo idInfo = new IdInfo();
        // The settings lookup only runs on API 24 and later. Older versions go straight to the
        // service path.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                String id = Settings.Global.getString(context.getContentResolver(), decodeString("").intern());
                String isLimited = Settings.Global.getString(context.getContentResolver(), decodeString("").intern());
                // An empty identifier from settings does not count as an answer, so control falls
                // through to the service. The flag is parsed with Boolean.parseBoolean, so
                // anything other than a case-insensitive "true", including null, gives false.
                if (!TextUtils.isEmpty(id)) {
                    idInfo.identifier = id;
                    idInfo.trackingLimited = Boolean.parseBoolean(isLimited);
                    // No package is queried on this path, so a fixed constant is stored as
                    // versionCode.
                    idInfo.versionCode = 202003021704L;
                    return idInfo;
                }
            } catch (Throwable e) {
                // A failure while reading settings is printed, and the service path is tried next.
                e.printStackTrace();
            }
        }
        Pair<String, Boolean> pair = queryProviderInfo(context);

        // When the service yields nothing, the method still returns an IdInfo, with a null
        // identifier and versionCode 0.
        if (pair != null) {
            String id = (String) pair.first;
            Boolean aBoolean = (Boolean) pair.second;
            idInfo.identifier = id;
            idInfo.trackingLimited = aBoolean;
            // versionCode comes from PackageInfo here, so it is 0 when getVersionCode fails.
            idInfo.versionCode = getVersionCode(context);
        }
        return idInfo;
    }

    /**
     * XORs each char with one of four constants, chosen by index % 4. The output has the input's
     * length.
     */
    private static String decodeString(String result) {
        StringBuilder localBuilder = new StringBuilder();
        char[] arrayOfChar1 = result.toCharArray();
        for (int i = 0; i < arrayOfChar1.length; i++) {
            switch (i % 4) {
                case 0:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x37B4B));
                    break;
                case 1:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x582D19D3));
                    break;
                case 2:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0x52A1B494));
                    break;
                default:
                    localBuilder.append((char) (arrayOfChar1[i] ^ 0xFFFFFFFF));
                    break;
            }
        }
        return localBuilder.toString();
    }

    /**
     * Adds the source's version code to ProviderInfo. A value of 0 means no version was obtained.
     */
    public static class IdInfo
            extends InfoProvider.ProviderInfo {
        public long versionCode = 0L;

        private static String decodeString(String result) {
            StringBuilder localBuilder = new StringBuilder();
            char[] arrayOfChar1 = result.toCharArray();
            for (int i = 0; i < arrayOfChar1.length; i++) {
                switch (i % 4) {
                    case 0:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0x47CDA));
                        break;
                    case 1:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0x588DEC0A));
                        break;
                    case 2:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0xEC437BFC));
                        break;
                    default:
                        localBuilder.append((char) (arrayOfChar1[i] ^ 0xFFFFFFFF));
                        break;
                }
            }
            return localBuilder.toString();
        }
    }
}

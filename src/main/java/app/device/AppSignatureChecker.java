/*
 * Supplies a device identifier by binding to a remote configuration service, or hands the work to
 * an optional delegate InfoProvider when a package version check fails. Both isSupported and
 * fetchInfo consult versionCheck, which looks up a fixed package through PackageManager. fetchInfo
 * builds an explicit Intent and gives it to ServiceInvoker; the callback turns the binder into a
 * RemoteConfigService, hashes this app's first signing certificate and sends the hash with the
 * package name to fetchRemoteConfig. The returned string, possibly null, becomes
 * ProviderInfo.identifier.
 */
package app.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.MessageDigest;

public final class AppSignatureChecker implements InfoProvider {
  /**
   * Fallback provider; null when built with the no-argument constructor, in which case this class
   * answers on its own.
   */
  private final InfoProvider delegate;
  /**
   * Expects in[0] to be a Context; any exception, including a package that is not installed, is
   * printed and yields false.
   */
  private ArgTask<Boolean> versionCheck = new ArgTask<Boolean>() {
    @Override
    public Boolean compute(Object... in) {
      try {
        PackageInfo packageInfo = ((Context) in[0]).getPackageManager().getPackageInfo(decodeString("").intern(), 0);
        if (packageInfo == null) {
          return Boolean.FALSE;
        }
        long minVersionCode;
        // getLongVersionCode exists from API 28; older releases only expose the int versionCode
        // field.
        if (Build.VERSION.SDK_INT >= 28) {
          minVersionCode = packageInfo.getLongVersionCode();
        } else {
          minVersionCode = packageInfo.versionCode;
        }
        // A version code of 0 gives false, while 1 or higher gives true.
        return minVersionCode >= 1;
      } catch (Throwable e) {
        e.printStackTrace();
      }
      return Boolean.FALSE;
    }

    // Transforms each char by its position modulo 4: positions 0 to 2 are XORed with their own
    // constant and position 3 is bitwise inverted, each result cast back to char.
    private static String decodeString(String parstString) {
      StringBuilder decodedString = new StringBuilder();
      char[] chars = parstString.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        switch (i % 4) {
          case 0:
            decodedString.append((char) (chars[i] ^ 0x44832));
            break;
          case 1:
            decodedString.append((char) (chars[i] ^ 0x587e1610));
            break;
          case 2:
            decodedString.append((char) (chars[i] ^ 0xb725d030));
            break;
          default:
            decodedString.append((char) ~chars[i]);
        }
      }
      return decodedString.toString();
    }
  };

  /**
   * With no delegate, isSupported reduces to the version check alone.
   */
  public AppSignatureChecker() {
    this(null);
  }


  public AppSignatureChecker(InfoProvider delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean isSupported(Context context) {
    if (context == null) {
      return false;
    }
    boolean thisOk = versionCheck.get(context);
    // If there is no delegate or the own check passed, the own result is returned; only a failed
    // check with a delegate present asks the delegate, e.g. thisOk false plus delegate gives
    // delegate.isSupported(context).
    return delegate == null || thisOk ? thisOk : delegate.isSupported(context);
  }

  @Override public ProviderInfo fetchInfo(final Context context) {
    // When a delegate exists and the check fails, the whole fetch is handed to the delegate and no
    // service is bound.
    if (delegate != null && !versionCheck.get()) {
      return delegate.fetchInfo(context);
    }
    Intent intent = new Intent();
    intent.setComponent(new ComponentName(decodeString("").intern(), decodeString("").intern()));
    intent.setAction(decodeString("").intern());
    // ServiceInvoker binds with this intent, converts the binder via convert, then runs execute on
    // the resulting service.
    ServiceInvoker<RemoteConfigService, String> serviceInvoker = new ServiceInvoker<RemoteConfigService, String>(context, intent, new ServiceInvoker.ServiceCallback<RemoteConfigService, String>() {
      @Override public String execute(RemoteConfigService service) throws RemoteException {
        // A null service yields a null identifier rather than an exception.
        if (service == null) {
          return null;
        }
        String hash = signatureHashOf(AppSignatureChecker.this, context);
        // The remote call is skipped when no signature hash could be computed, so the identifier
        // stays null.
        if (!TextUtils.isEmpty(hash)) {
          return service.fetchRemoteConfig(context.getPackageName(), hash, decodeString("").intern());
        }
        return null;
      }

      @Override public RemoteConfigService convert(IBinder binder) {
        // asInterface wraps the raw IBinder in a RemoteConfigService proxy.
        return RemoteConfigService.RemoteConfigStub.asInterface(binder);
      }

      private static String decodeString(String parstString) {
        StringBuilder decodedString = new StringBuilder();
        char[] chars = parstString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
          switch (i % 4) {
            case 0:
              decodedString.append((char) (chars[i] ^ 0x41755));
              break;
            case 1:
              decodedString.append((char) (chars[i] ^ 0x58657723));
              break;
            case 2:
              decodedString.append((char) (chars[i] ^ 0x77f2aa63));
              break;
            default:
              decodedString.append((char) ~chars[i]);
          }
        }
        return decodedString.toString();
      }
    });
    // Whatever execute returned, including null, is stored as the identifier.
    String id = serviceInvoker.fetch();
    ProviderInfo info = new ProviderInfo();
    info.identifier = id;
    return info;
  }

  /**
   * Static accessor that lets the anonymous callback reach the private hash method through an
   * explicit instance.
   */
  public static String signatureHashOf(AppSignatureChecker checker, Context context) {
    return checker.computeSignatureHash(context);
  }

  /**
   * Returns null when package info, its signatures or the digest are unavailable; only the first
   * signature is hashed.
   */
  private String computeSignatureHash(Context context) {
    Signature[] signatures = null;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      if (packageInfo != null) {
        signatures = packageInfo.signatures;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    if (signatures != null && signatures.length > 0) {
      byte[] bytes = signatures[0].toByteArray();
      try {
        MessageDigest md = MessageDigest.getInstance(decodeString("").intern());
        if (md != null) {
          byte[] digestBytes = md.digest(bytes);
          StringBuilder builder = new StringBuilder();
          for (byte b : digestBytes) {
            // OR-ing 0x100 forces three hex digits so substring(1, 3) keeps two with a leading
            // zero, e.g. byte 0x0A becomes 0x10A, "10a", then "0a"; the result is two chars per
            // digest byte.
            builder.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
          }
          return builder.toString();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  private static String decodeString(String parstString) {
    StringBuilder decodedString = new StringBuilder();
    char[] chars = parstString.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 4) {
        case 0:
          decodedString.append((char) (chars[i] ^ 0x60766));
          break;
        case 1:
          decodedString.append((char) (chars[i] ^ 0x5a433921));
          break;
        case 2:
          decodedString.append((char) (chars[i] ^ 0x6f21c78e));
          break;
        default:
          decodedString.append((char) ~chars[i]);
      }
    }
    return decodedString.toString();
  }
}

package com.bytedance.sdk.openadsdk.core;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES (CBC, PKCS5) of the SDK's encrypted texts: Base64 text, the key's bytes as key, its first 16 as IV. */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    /** The plain text, or null when the text or key doesn't fit. */
    public static String decrypt(String text, String key) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The Base64 text of the plain text under the same cipher as decrypt; null when the key doesn't fit. */
    public static String encrypt(String text, String key) {
        if (text == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** AES/CBC/PKCS5 under the key's bytes, its first 16 the IV. */
    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes, 0, 16));
        return cipher;
    }
}

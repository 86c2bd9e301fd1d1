/*
 * Six public boolean switches, all true by default, read and written directly as fields with no
 * accessors. toString joins each switch's label, taken from decodeXor, with its value. Because the
 * fields are public and mutable, any holder of the instance can change a switch at any time.
 */
package com.bytedance.sdk.openadsdk.core.config;

/**
 * 广告开关配置
 */
public class SwitchConfig{
    public boolean enableBanner = true;
    public boolean enableInterstitial = true;
    public boolean enableReward = true;
    public boolean enableSplash = true;
    public boolean enableNative = true;

    public boolean enableDownload = true;

    @Override
    public String toString() {
        // The pairs come in a fixed order: banner, interstitial, reward, splash, native, download.
        // Each boolean is concatenated as "true" or "false" after its label.
        return decodeXor("").intern() + enableBanner +
                decodeXor("").intern() + enableInterstitial +
                decodeXor("").intern() + enableReward +
                decodeXor("").intern() + enableSplash +
                decodeXor("").intern() + enableNative +
                decodeXor("").intern() + enableDownload + "";
    }

    // 异或解码混淆字符串（按位置轮换密钥）
    private static String decodeXor(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = obfuscated.toCharArray();
        // For i % 4 of 0, 1 or 2 the char is XORed with a fixed int, and for 3 it is complemented.
        // The result is cut to 16 bits by the cast.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x51288));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x59ed5a64));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xe183ea80));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }

}

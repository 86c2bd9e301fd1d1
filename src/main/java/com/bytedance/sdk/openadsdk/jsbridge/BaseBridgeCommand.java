/*
 * Base class for bridge commands that holds only a settable name; getStatus reports
 * BridgeStatus.DEFAULT unless a subclass overrides it.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import androidx.annotation.NonNull;

public abstract class BaseBridgeCommand<P, R> {

    private String name;

    public String getName() {
        return name;
    }

    /**
     * Marked non-null, so an override must not return null.
     */
    @NonNull
    public BridgeStatus getStatus() {
        return BridgeStatus.DEFAULT;
    }

    public void setName(String name) {
        this.name = name;
    }
    private static String decodeString(String str){StringBuilder sb = new StringBuilder();char[] chars = str.toCharArray();for(int i = 0;i < chars.length;i++){switch(i%4){case 0:sb.append((char)(chars[i]^0x4be2e));break;case 1:sb.append((char)(chars[i]^0x59d051c3));break;case 2:sb.append((char)(chars[i]^0x796afa25));break;default:sb.append((char)(~chars[i]));break;}}return sb.toString();}
}

/*
 * Single-method callback interface: implementers supply onExitInstall, which takes no arguments
 * and returns nothing, so any state it acts on lives in the implementer.
 */
package com.bytedance.sdk.openadsdk.downloadnew.core;

public interface ExitInstallListener {
    void onExitInstall();
    private static String decodeString(String str){StringBuilder sb = new StringBuilder();char[] chars = str.toCharArray();for(int i = 0;i < chars.length;i++){switch(i%4){case 0:sb.append((char)(chars[i]^0x28a40));break;case 1:sb.append((char)(chars[i]^0x56afc1a1));break;case 2:sb.append((char)(chars[i]^0x7a63dd26));break;default:sb.append((char)(~chars[i]));break;}}return sb.toString();}
}

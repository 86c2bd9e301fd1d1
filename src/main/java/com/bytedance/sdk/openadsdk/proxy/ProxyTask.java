/*
 * Marks runnable proxy work with its own type and adds no abstract method beyond Runnable.run. Its
 * one private static helper maps a string char by char by position modulo 4 and is not visible to
 * implementers.
 */
package com.bytedance.sdk.openadsdk.proxy;

public interface ProxyTask extends Runnable {

	private static String xorDecode(String message) {
		StringBuilder sb = new StringBuilder();
		char[] chars = message.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 4) {
				case 0:
					sb.append((char) (chars[i] ^ 0x202cb));
					break;
				case 1:
					sb.append((char) (chars[i] ^ 0x568340c7));
					break;
				case 2:
					sb.append((char) (chars[i] ^ 0xdd551c1e));
					break;
				default:
					sb.append((char) ~chars[i]);
					break;
			}
		}
		return sb.toString();
	}
}

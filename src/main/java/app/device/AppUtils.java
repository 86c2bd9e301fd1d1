/*
 * Provides process-identity, query-string and JSON helpers for the device code. getProcessName
 * resolves the current process name once and caches it, first through ActivityManager and then by
 * reading a per-pid file. isMainProcess builds on it. buildQuery and urlEncode turn a parameter
 * map into an encoded query appended to a base string, and mergeJson and jsonEquals handle
 * JSONObject content.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
	private static String cachedProcessName;

	/**
	 * Reads characters until read returns zero or less, so it stops at end of stream or at the
	 * first NUL character. Any failure, including opening the file, yields null.
	 */
	private static String readProcessName() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(
							decodeText("").intern() + Process.myPid()
							+ decodeText("").intern()),
							decodeText("").intern()));

			int input;
			StringBuilder builder = new StringBuilder();
			while ((input = reader.read()) > 0) {
				builder.append((char) input);
			}

			return builder.toString();
		} catch (Throwable t) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Only a non-empty cached name short-circuits. If both lookups fail, the cache stays null and
	 * the next call tries again.
	 */
	public static String getProcessName(Context context) {
		String cached = cachedProcessName;
		if (!TextUtils.isEmpty(cached)) {
			return cached;
		}

		try {
			int pid = Process.myPid();
			ActivityManager manager = (ActivityManager) context
					.getSystemService(decodeText("").intern());

			List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
			// A null process list throws inside this loop, and the catch below then lets the file
			// fallback run.
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					cachedProcessName = info.processName;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (cachedProcessName == null) {
			cachedProcessName = readProcessName();
		}
		if (Logger.debugEnabled) {
			Logger.debug(decodeText("").intern()
					+ cachedProcessName, null)
			;
		}

		return cachedProcessName;
	}

	/**
	 * A null charset falls back to a default. An unsupported charset turns this one key or value
	 * into an empty string instead of failing the whole query.
	 */
	private static String urlEncode(String value, String charset) {
		try {
			return URLEncoder.encode(value, charset == null ? decodeText("").intern() : charset);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Pairs follow HashMap iteration order, which is unspecified. A null value is written as an
	 * empty encoded value.
	 */
	public static String buildQuery(String base, HashMap<String, String> params, String charset) {
		StringBuilder builder = new StringBuilder(base);
		Iterator<String> iterator = params.keySet().iterator();

		while (iterator.hasNext()) {
			String key = iterator.next();
			String encodedKey = urlEncode(key, charset);

			String value = params.get(key);
			String encodedValue = value != null ? urlEncode(value, charset) : "";

			// A separator is added whenever the builder already holds anything, including the base
			// passed in.
			if (builder.length() > 0) {
				builder.append(decodeText("").intern());
			}

			builder.append(encodedKey).append(decodeText("").intern()).append(encodedValue);
		}

		return builder.toString();
	}

	public static boolean equalsSafe(Object a, Object b) {
		return a == b || a != null && a.equals(b);
	}

	/**
	 * When either side is null, the result is true only if both are null. Otherwise the serialized
	 * text is compared, so the outcome depends on the key order written out.
	 */
	public static boolean jsonEquals(JSONObject first, JSONObject second) {
		return first == null || second == null
				? equalsSafe(first, second)
				: first.toString().equals(second.toString());
	}

	/**
	 * Source values overwrite target values with the same key, and the target itself is modified
	 * and returned. A JSONException stops the copy partway, leaving keys copied before it in
	 * place.
	 */
	public static JSONObject mergeJson(JSONObject target, JSONObject source) {
		try {
			Iterator<String> iterator = source.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				target.put(key, source.opt(key));
			}
		} catch (JSONException e) {
			Logger.logError(e);
		}

		return target;
	}

	public static boolean isMainProcess(Context context) {
		String current = getProcessName(context);
		// A null process name counts as not the main process.
		return current != null && current.equals(context.getPackageName());
	}

	private static String decodeText(String encoded) {
		StringBuilder sb = new StringBuilder();
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ke;
			switch (i % 4) {
				case 0:
					ke = (char) (chars[i] ^ 0x45703);
					break;
				case 1:
					ke = (char) (chars[i] ^ 0x587fdfee);
					break;
				case 2:
					ke = (char) (chars[i] ^ 0xb8f584e4);
					break;
				default:
					ke = (char) ~chars[i];
			}
			sb.append(ke);
		}

		return sb.toString();
	}

	public static String selectValue(boolean flag) {
		if (flag) {
			return decodeText("").intern();
		}
		return decodeText("").intern();
	}
}

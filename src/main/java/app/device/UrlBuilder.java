/*
 * Builds the request URLs that carry device header fields as query parameters. buildUrls takes
 * each configured send-headers URI, appends an endpoint chosen by the encrypt-and-compress setting
 * and calls buildRequestUrl. buildRequestUrl collects parameters from the JSON body, AppLog
 * settings, the network type and fixed values into one map, then hands it to AppUtils.buildQuery.
 * Each result is then passed through NetConfig.filterQueryParams.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.embedapplog.AppLog;
import com.bytedance.embedapplog.IAppParam;

import java.util.HashMap;

import org.json.JSONObject;

public class UrlBuilder {

	/**
	 * Must stay index-aligned with headerNames: the body field at index i is sent under the name
	 * at the same index.
	 */
	private static final String[] headerKeys = {
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(),
	};
	private static final String[] headerNames = {
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(), decodeText("").intern(),
			decodeText("").intern(), decodeText("").intern(),
	};

	public static String buildRequestUrl(
			Context context,
			JSONObject body,
			String baseUrl,
			boolean includeDeviceInfo,
			IAppParam appParam) {
		// A null or empty base URL is returned unchanged without building any parameters.
		if (TextUtils.isEmpty(baseUrl)) {
			return baseUrl;
		}

		HashMap<String, String> params = new HashMap<String, String>(headerKeys.length + 10);
		for (int i = 0; i < headerKeys.length; i++) {
			String key = headerKeys[i];
			String value = body.optString(key, null);
			if (!TextUtils.isEmpty(value)) {
				params.put(headerNames[i], value);
			}
		}

		try {
			HashMap<String, String> appSsids = null;
			if (appParam != null) {
				appSsids = appParam.getAppSSIDs(context);
			}

			// App SSIDs are added only in the main process, and failures from the provider are
			// logged without aborting the URL.
			if (AppUtils.isMainProcess(context) && appSsids != null) {
				params.putAll(appSsids);
			}
		} catch (Exception ex) {
			Logger.logError(ex);
		}

		try {
			HashMap<String, String> headerValues = null;
			if (AppLog.getExtraParams() != null) {
				headerValues = AppLog.getExtraParams().getExtraParams();
			}
			if (headerValues != null) {
				params.putAll(headerValues);
			}
		} catch (Exception ex) {
			Logger.logError(ex);
		}

		// Later puts replace earlier entries with the same name, so custom net params override
		// body fields, SSIDs and extra params, and the fixed fields below override all of these.
		if (AppLog.sCustomNetParams.size() > 0) {
			params.putAll(AppLog.sCustomNetParams);
		}

		if (includeDeviceInfo) {
			params.put(decodeText("").intern(), decodeText("").intern());
		}

		String networkCode = NetworkUtils.getNetworkTypeName(context);
		if (!TextUtils.isEmpty(networkCode)) {
			params.put(decodeText("").intern(), networkCode);
		}

		// The second header key is read only when the first yields an empty value.
		String abOrUserUnique = AppLog.getHeaderValue(decodeText("").intern(), "");
		if (TextUtils.isEmpty(abOrUserUnique)) {
			abOrUserUnique = AppLog.getHeaderValue(decodeText("").intern(), "");
		}
		if (!TextUtils.isEmpty(abOrUserUnique)) {
			params.put(decodeText("").intern(), abOrUserUnique);
		}

		String ts = body.optString(decodeText("").intern(), null);
		// Long values are cut to their first 10 characters, e.g. "12345678901234" becomes
		// "1234567890". A missing value is stored as null, which buildQuery writes as an empty
		// value.
		params.put(decodeText("").intern(),
				ts != null && ts.length() > 10 ? ts.substring(0, 10) : ts);

		params.put(decodeText("").intern(), String.valueOf(System.currentTimeMillis()));
		params.put(decodeText("").intern(), decodeText("").intern());

		// Each of these three header values uses -1 as an absent marker, so a genuine value of -1
		// is never sent.
		int sceneValue = AppLog.getHeaderValue(decodeText("").intern(), -1).intValue();
		if (sceneValue != -1) {
			params.put(decodeText("").intern(), String.valueOf(sceneValue));
		}

		int channelValue = AppLog.getHeaderValue(decodeText("").intern(), -1).intValue();
		if (channelValue != -1) {
			params.put(decodeText("").intern(), String.valueOf(channelValue));
		}

		int appTypeValue = AppLog.getHeaderValue(decodeText("").intern(), -1).intValue();
		if (appTypeValue != -1) {
			params.put(decodeText("").intern(), String.valueOf(appTypeValue));
		}

		JSONObject headerObj = body.optJSONObject(decodeText("").intern());
		String oaid = OaidManager.parseOaid(headerObj);
		if (!TextUtils.isEmpty(oaid)) {
			params.put(decodeText("").intern(), oaid);
		}

		String clientUdid = body.optString(decodeText("").intern());
		if (!TextUtils.isEmpty(clientUdid)) {
			params.put(decodeText("").intern(), clientUdid);
		}

		StringBuilder finalUrl = new StringBuilder();
		finalUrl.append(baseUrl);

		String encodeHint = decodeText("").intern();
		// The suffix is added only when the base lacks it. The next step then picks '&' if a '?'
		// is already present, e.g. "base/path?x=1" continues with '&', otherwise with '?'.
		if (!baseUrl.endsWith(encodeHint)) {
			finalUrl.append(encodeHint);
		}
		finalUrl.append(finalUrl.toString().indexOf('?') >= 0 ? '&' : '?');

		return AppUtils.buildQuery(finalUrl.toString(), params,
				decodeText("").intern());
	}

	/**
	 * Returns one URL per configured send-headers URI, in the same order and count.
	 */
	public static String[] buildUrls(Context context, JSONObject body) {
		String[] result = new String[NetConfig.getUriConfig()
				.getSendHeadersUris().length];
		String endpoint = AppLog.getEncryptAndCompress() ? decodeText("").intern()
				: decodeText("").intern();

		for (int i = 0; i < NetConfig.getUriConfig()
				.getSendHeadersUris().length; i++) {
			String base = NetConfig.getUriConfig()
					.getSendHeadersUris()[i];
			String url = buildRequestUrl(context, body, base + endpoint, true,
					AppLog.getIAppParam());
			// Parameters listed in NetConfig.devKeys are passed to the filter along with the built
			// URL.
			url = NetConfig.filterQueryParams(url, NetConfig.devKeys);
			result[i] = url;
		}

		return result;
	}

	/**
	 * Uses the same position-modulo-4 character mapping as the other helpers, with its own
	 * constants.
	 */
	private static String decodeText(String encoded) {
		StringBuilder sb = new StringBuilder();
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ke;
			switch (i % 4) {
				case 0:
					ke = (char) (chars[i] ^ 0x2d74f);
					break;
				case 1:
					ke = (char) (chars[i] ^ 0x56cbe5ba);
					break;
				case 2:
					ke = (char) (chars[i] ^ 0xe232a23b);
					break;
				default:
					ke = (char) ~chars[i];
			}
			sb.append(ke);
		}

		return sb.toString();
	}
}

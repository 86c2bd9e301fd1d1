/*
 * Exchanges JSON with remote endpoints for the app log, and every request goes through
 * sendRequest. sendRequest opens an HttpURLConnection, writes any body, reads the reply (gunzipped
 * when the encoding matches) and stores the HTTP status in the returned JSON. sendPack tries URLs
 * in turn, caches the server time and passes two sets of id strings to
 * AppConfigStore.handleIdSets. When AppLog.getEncryptAndCompress() is on, encryptUrl hides the
 * query, and AppLog.toEncryptByte prepares request bodies. The static block fills the method and
 * key tables and the shared uriConfig before any method runs.
 */
package app.device;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.bytedance.embedapplog.AppLog;
import com.bytedance.embedapplog.util.UriConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetConfig {

  /**
   * Built fully as a new object before being assigned, pairing the server time with the local
   * clock in seconds.
   */
  public static JSONObject cachedSettings;
  // indexed by request method: 0 = GET, 1 = POST
  private static final String[] requestMethods;
  /**
   * These keys stay readable when encryptUrl moves the rest of the query into one encrypted
   * parameter. The third entry is reused as the first element of devKeys.
   */
  private static final String[] paramKeysToEncrypt;
  public static final String[] queryKeys;
  public static final String[] devKeys;
  /**
   * Starts as mode 0 from the static block and is replaced by setUriConfig.
   */
  private static UriConfig uriConfig;

  /**
   * Returns 0 when no URL answered or the reply was not JSON. Otherwise it returns the reply's
   * code, and a 200 is replaced by a parsed constant when either of two string checks fails.
   */
  public static int sendPack(String[] urls, byte[] body, AppConfigStore idCfg) {
    // Read once because the same key is both read from the reply and written into cachedSettings.
    String serverTimeKey = decodeString("").intern();
    HashMap<String, String> headers = new HashMap<String, String>(2);
    if (AppLog.getEncryptAndCompress()) {
      headers.put(decodeString("").intern(), decodeString("").intern());
    } else {
      headers.put(decodeString("").intern(), decodeString("").intern());
    }
    String response = null;
    // The first non-empty reply stops the loop. sendRequest also returns a status-only JSON for
    // non-200 answers, so for example a 500 from the first URL ends the loop and the later URLs
    // are never tried. Only a null reply (exception or oversized body) moves on to the next URL.
    for (String url : urls) {
      response = NetConfig.sendRequest(1, url, headers, body);
      if (!TextUtils.isEmpty(response)) {
        break;
      }
    }

    JSONObject jsonObject = null;
    int code = 0;
    try {
      if (!TextUtils.isEmpty(response)) {
        jsonObject = new JSONObject(response);
        code = jsonObject.optInt(decodeString("").intern());
        if (code == 200) {
          if (decodeString("").intern().equals(jsonObject.optString(decodeString("").intern()))) {
            if (decodeString("").intern().equals(jsonObject.optString(decodeString("").intern()))) {
              code = 200;
            } else {
              code = Integer.valueOf(decodeString("").intern());
            }
          } else {
            code = Integer.valueOf(decodeString("").intern());
          }
        }
      }
    } catch (JSONException e) {
      Logger.logError(e);
      code = 0;
    }

    // jsonObject is non-null here, because code can only be 200 after the reply parsed.
    if (code == 200) {
      try {
        // optLong gives 0 when the key is missing, so cachedSettings keeps its previous value.
        long serverTime = jsonObject.optLong(serverTimeKey);
        if (serverTime > 0) {
          JSONObject settings = new JSONObject();
          settings.put(serverTimeKey, serverTime);
          settings.put(decodeString("").intern(), System.currentTimeMillis() / 1000);
          cachedSettings = settings;
        }
      } catch (Exception exception) {
        Logger.logError(exception);
      }
      // When the nested object is absent, no id sets are passed on, yet the method still returns
      // 200.
      jsonObject = jsonObject.optJSONObject(decodeString("").intern());
      if (jsonObject != null) {
        int len = 0;
        JSONArray jSONArray = jsonObject.optJSONArray(decodeString("").intern());
        if (jSONArray != null) {
          len = jSONArray.length();
        }
        // Null and empty entries are skipped and duplicates collapse. A missing array gives an
        // empty set, which is still passed on.
        HashSet<String> did_new = new HashSet<String>(len);
        String str;
        for (int i = 0; i < len; i++) {
          str = jSONArray.optString(i, null);
          if (!TextUtils.isEmpty(str)) {
            did_new.add(str);
          }
        }
        len = 0;
        jSONArray = jsonObject.optJSONArray(decodeString("").intern());
        if (jSONArray != null) {
          len = jSONArray.length();
        }
        HashSet<String> iid_new = new HashSet<String>(len);
        for (int i = 0; i < len; i++) {
          str = jSONArray.optString(i, null);
          if (!TextUtils.isEmpty(str)) {
            iid_new.add(str);
          }
        }
        idCfg.handleIdSets(did_new, iid_new);
      }
    }
    return code;

  }

  public static UriConfig getUriConfig() {
    return uriConfig;
  }

  // Moves the query into one encrypted parameter, keeping only the plain keys listed in paramKeysToEncrypt
  private static String encryptUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return url;
    }
    if (!AppLog.getEncryptAndCompress()) {
      return url;
    }
    // The query is captured before clearQuery, so the encrypted value covers the whole original
    // query, kept keys included. For example, with "a=1&b=2" where only a is listed, the result
    // holds a=1 plus one parameter carrying the encrypted "a=1&b=2".
    Uri uri = Uri.parse(url);
    String query = uri.getQuery();
    List<Pair<String, String>> list = new ArrayList<>();
    for (String key : paramKeysToEncrypt) {
      String value = uri.getQueryParameter(key);
      if (!TextUtils.isEmpty(value)) {
        list.add(new Pair<>(key, value));
      }
    }
    Uri.Builder builder = uri.buildUpon();
    builder.clearQuery();
    for (Pair<String, String> pair : list) {
      builder.appendQueryParameter(pair.first, pair.second);
    }
    byte[] enc = AppLog.toEncryptByte(query);
    // The URL_SAFE alphabet avoids '+' and '/'. appendQueryParameter percent-encodes whatever else
    // needs it.
    String enc_0 = new String(Base64.encode(enc, Base64.URL_SAFE));
    builder.appendQueryParameter(decodeString("").intern(), enc_0);
    return builder.build().toString();
  }

  /**
   * Keeps only the listed keys that have non-empty values, taking the first value of any repeated
   * key. The kept parameters come out in HashMap order, not in array order. An empty src is
   * returned unchanged.
   */
  public static String filterQueryParams(String src, String[] keys) {
    if (TextUtils.isEmpty(src)) {
      return src;
    }
    Uri uri = Uri.parse(src);
    HashMap<String, String> m = new HashMap<>(keys.length);
    for (String key : keys) {
      String value = uri.getQueryParameter(key);
      if (!TextUtils.isEmpty(value)) {
        m.put(key, value);
      }
    }
    Uri.Builder builder = uri.buildUpon();
    builder.clearQuery();
    for (String key : m.keySet()) {
      builder.appendQueryParameter(key, m.get(key));
    }
    return builder.build().toString();
  }

  /**
   * Both transforms depend on the AppLog setting, while the header choice above follows the same
   * flag. Returns null on no reply or non-JSON text; a non-200 answer still yields a JSON holding
   * only the status.
   */
  public static JSONObject postEncryptedJson(String url, JSONObject params) {
    HashMap<String, String> map = new HashMap<String, String>(2);
    if (AppLog.getEncryptAndCompress()) {
      map.put(decodeString("").intern(), decodeString("").intern());
    } else {
      map.put(decodeString("").intern(), decodeString("").intern());
    }

    byte[] post = AppLog.toEncryptByte(params.toString());
    String rawData = sendRequest(1, encryptUrl(url), map, post);
    JSONObject response = null;
    if (rawData != null) {
      try {
        response  = new JSONObject(rawData);
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }
    return response;

  }

  public static void setUriConfig(int paramInt) {
    uriConfig = UriConfig.creatUriConfig(paramInt);
  }

  /**
   * Does nothing when the builder is null or the key or value is empty. It picks one of two
   * separators depending on whether a '?' is already present. Only the value is percent-encoded,
   * not the key.
   */
  public static void appendQueryParam(StringBuilder builder, String key, String value) {
    if (builder != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
      String startUrl = builder.toString();
      int indexOf = startUrl.indexOf('?');
      if (indexOf < 0) {
        builder.append(decodeString("").intern());
      } else {
        builder.append(decodeString("").intern());
      }
      builder.append(key);
      builder.append(decodeString("").intern());
      builder.append(Uri.encode(value));
    }
  }

  /**
   * Sends the request as a GET with no headers or body. Returns true only when the reply parses
   * and one field equals an expected constant.
   */
  public static boolean verifyWithTimezone(String url, JSONObject manual) {

    StringBuilder builder = new StringBuilder(url);
    // timezone offset in hours, clamped to [-12, 12]
    float f = ((float) TimeZone.getDefault().getRawOffset()) * 1.0f / 3600000.0f;
    // A raw offset of 19800000 ms gives 5.5, appended as "5.5"; UTC gives "0.0".
    if (f < -12.0f) {
      f = -12.0f;
    } else if (f > 12.0f) {
      f = 12.0f;
    }

    appendQueryParam(builder, decodeString("").intern(), f + "");

    String updateKey = decodeString("").intern();
    JSONArray jsonArray = manual.optJSONArray(updateKey);
    if (jsonArray != null) {
      try {
        // Joins the same-named field of each array object with a separator. An empty array makes
        // get(0) throw a JSONException, so the parameter is then left out.
        String result = ((JSONObject) jsonArray.get(0)).optString(updateKey);
        for (int i = 1; i < jsonArray.length(); i++) {
          result = result + decodeString("").intern() + ((JSONObject) jsonArray.get(i)).optString(updateKey);
        }
        appendQueryParam(builder,updateKey,result);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    String rawData = sendRequest(0, encryptUrl(builder.toString()), null, null);
    JSONObject response = null;
    if (rawData != null) {
      try {
        response = new JSONObject(rawData);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    boolean rst = false;
    if (response != null) {
      String str = response.optString(decodeString("").intern(),"");
      rst = decodeString("").intern().equals(str);
    }
    return rst;
  }

  /**
   * Sends the URL unchanged with an encrypted body and no headers. Returns the nested object only
   * when the reply's message field matches a constant, and null otherwise.
   */
  public static JSONObject postForData(String url, JSONObject payload) {
    byte[] post = AppLog.toEncryptByte(payload.toString());
    String rawData = sendRequest(1, url, null, post);
    JSONObject response = null;
    try {
      if (rawData != null) {
        response = new JSONObject(rawData);
      }
    } catch (JSONException exception) {
      exception.printStackTrace();
    }
    boolean rst = false;
    if (response != null) {
      String msg = response.optString(decodeString("").intern(),"");
      rst = decodeString("").intern().equals(msg);
    }
    if (rst) {
      return response.optJSONObject(decodeString("").intern());
    }
    return null;
  }

  /**
   * Same scheme as Logger.decodeString but with its own XOR constants.
   */
  private static String decodeString(String str) {

    StringBuilder sb = new StringBuilder();
    char[] strChar = str.toCharArray();
    for (int i = 0; i < strChar.length; i++) {
      switch (i % 4) {
        case 0:
          sb.append((char)(strChar[i] ^ 0x46b80));
          break;
        case 1:
          sb.append((char)(strChar[i] ^ 0x58822de1));
          break;
        case 2:
          sb.append((char)(strChar[i] ^ 0xbc193556));
          break;
        default:
          sb.append((char) ~strChar[i]);
      }
    }
    return sb.toString();
  }

  /**
   * Follows the same steps and checks as postForData.
   */
  public static JSONObject postForPayload(String url, JSONObject payload) {
     byte[] post = AppLog.toEncryptByte(payload.toString());
     String rawData = sendRequest(1, url, null, post);
     JSONObject response = null;
     try {
       if (rawData != null) {
         response = new JSONObject(rawData);
       }
     } catch (JSONException exception) {
       exception.printStackTrace();
     }
    boolean rst = false;
     if (response != null) {
       String msg = response.optString(decodeString("").intern(),"");
       rst = decodeString("").intern().equals(msg);
     }
    if (rst) {
      return response.optJSONObject(decodeString("").intern());
    }
    return null;
  }


  /**
   * req_method indexes requestMethods, so any value other than 0 or 1 throws inside the try block
   * and the method returns null. Callers get null on failure, a status-only JSON for non-200
   * answers, and otherwise the body with the status added.
   */
  public static String sendRequest(int req_method, String req_url, HashMap<String, String> headers,
      byte[] post) {

    // The same value is sent as a request header and later compared with the response encoding to
    // decide whether to gunzip.
    String contentEncoding = decodeString("").intern();

    if (Logger.debugEnabled) {
      Logger.debug(decodeString("").intern() + req_url, null);
      if (headers != null) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
            Logger.debug(decodeString("").intern() + ((String) entry.getKey()) + decodeString("").intern() + ((String) entry.getValue()), null);
          }
        }
      }
      if (post != null) {
        Logger.debug(decodeString("").intern() + post.length, null);
      }
    }

    HttpURLConnection urlConnection = null;
    DataOutputStream out = null;
    BufferedReader reader = null;
    String returns = null;
    int code = 0;
    try {
      URL url = new URL(req_url);
      urlConnection = (HttpURLConnection) url.openConnection();
      if (req_method == 0) {
        urlConnection.setDoOutput(false);
      } else if (req_method == 1) {
        urlConnection.setDoOutput(true);
      } else {
        Logger.logError(null);
      }
      urlConnection.setRequestMethod(requestMethods[req_method]);
      if (headers != null && !headers.isEmpty()) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
            urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
          } else {
            Logger.logError(null);
          }
        }
      }

      urlConnection.setRequestProperty(decodeString("").intern(), contentEncoding);
      // An empty body is never written, so a POST with an empty array sends no content.
      if (post != null && post.length > 0) {
        out = new DataOutputStream(urlConnection.getOutputStream());
        out.write(post);
        out.flush();
        out.close();
      }

      // This call performs the request; any connection failure surfaces here as an exception.
      code = urlConnection.getResponseCode();
      String response_string = decodeString("").intern();
      if (code == HttpURLConnection.HTTP_OK) {
        // getContentLength returns -1 when the length is unknown, which passes this check, so
        // chunked replies of any size are read. Replies with a declared length of 10240 or more
        // yield null.
        if (urlConnection.getContentLength() < 10240) {
          InputStream in = urlConnection.getInputStream();
          if (contentEncoding.equalsIgnoreCase(urlConnection.getContentEncoding())) {
            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(in)));
          } else {
            reader = new BufferedReader(new InputStreamReader(in));
          }
          // available() serves only as an initial capacity hint.
          StringBuilder sb = new StringBuilder(in.available());
          String line;
          while ((line = reader.readLine()) != null) {
            // readLine strips line terminators, so a separator is appended after each line.
            sb.append(line).append(decodeString("").intern());
          }
          returns = sb.toString();
          // If the body is not a JSON object, the exception leaves returns holding the raw text
          // without a status field.
          JSONObject json = new JSONObject(returns);
          json.put(response_string, code);
          returns = json.toString();
        } else {
          Logger.logError(null);
        }
      } else {
        // Bodies of non-200 replies are discarded; the caller sees only the status.
        JSONObject json = new JSONObject();
        json.put(response_string, code);
        returns = json.toString();
        new RuntimeException(decodeString("").intern() + code).printStackTrace();
      }

    } catch (Throwable t) {
      Logger.logError(t);
    } finally {
      // Covers the case where write or flush threw before the explicit close.
      if (out != null) {
        try {
          out.close();
        } catch (IOException ignored) {
        }
      }
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ignored) {
        }
      }
    }
    if (Logger.debugEnabled) {
      Logger.debug(decodeString("").intern() + returns, null);
    }
    return returns;
  }

  static {
    // Runs before any static method is used. paramKeysToEncrypt must be filled before devKeys,
    // which copies its third entry.
    requestMethods = new String[2];
    requestMethods[0] = decodeString("").intern();
    requestMethods[1] = decodeString("").intern();
    paramKeysToEncrypt = new String[] { decodeString("").intern() ,
       decodeString("").intern(), decodeString("").intern() };
    queryKeys = new String[] { decodeString("").intern(),
       decodeString("").intern(),
       decodeString("").intern(),
       decodeString("").intern(),
       decodeString("").intern(),
       decodeString("").intern(), decodeString("").intern(),
       decodeString("").intern() };
    devKeys = new String[] { paramKeysToEncrypt[2], decodeString("").intern() };
    uriConfig = UriConfig.creatUriConfig(0);
  }
}

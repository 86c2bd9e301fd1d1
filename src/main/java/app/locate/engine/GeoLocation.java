package app.locate.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置信息类
 */
public final class GeoLocation {

    public double latitude;
    public double longitude;
    public double altitude;
    public float accuracy;

    public GeoLocation(){
    }

    public GeoLocation(final JSONObject jsonObj) throws JSONException {
        this.latitude = jsonObj.optDouble(decodeString("").intern(), 0d);

        this.longitude = jsonObj.optDouble(decodeString("").intern(), 0d);

        this.altitude = jsonObj.optDouble(decodeString("").intern(), 0d);

        this.accuracy = (float) jsonObj.optDouble(decodeString("").intern(), 0d);
    }

    /**
     * 向服务器提交请求，并获取返回结果。
     *
     * @param url  目标url。
     * @param body httpbody。
     * @return 服务器返回结果的传递对象。
     * @throws IOException 请求失败或返回码不是200时抛出。
     */
    public static Bundle postBytes(String url, byte[] body) throws IOException {
        Bundle result = new Bundle();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestProperty(decodeString("").intern(), decodeString("").intern());
            conn.setRequestMethod(decodeString("").intern());

            conn.setConnectTimeout(10000);

            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);//设置传输数据大小
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(body);
            outputStream.flush();
            outputStream.close();

            int respCode = conn.getResponseCode();
            result.putInt(decodeString("").intern(), respCode);

            String statusKey = decodeString("").intern();
            if (HttpURLConnection.HTTP_OK == respCode) {
                String headerParam = extractHeaderParam(conn.getHeaderField(decodeString("").intern()));
                byte[] respBody = readAllBytes(conn.getInputStream());

                result.putInt(statusKey, 0);
                result.putByteArray(decodeString("").intern(), respBody);
                result.putString(decodeString("").intern(), headerParam);
            } else {
                result.putInt(statusKey, -1);
                throw new IOException(decodeString("").intern() + respCode);
            }
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        } finally {
            conn.disconnect();
        }
        return result;
    }

    /**
     * 向外部消息队列发送一个消息。
     *
     * @param msgHole 外部消息队列。
     * @param what    消息类型，与外部队列具体实现有关。
     * @return 发送成功则返回true，否则返回false。
     */
    public static boolean sendMessageWhat(final Handler msgHole, int what) {
        final Message msg = (null == msgHole) ? null : msgHole.obtainMessage(what);
        return (null != msg && null != msgHole) ? msgHole.sendMessageDelayed(msg, 0) : false;
    }

    /**
     * 判断字符串是否为空。
     *
     * @param str 判断对象。
     * @return null或内容长度为0则返回true。
     */
    public static boolean isNullOrEmpty(final String str) {
        return null == str || 0 == str.length();
    }

    /**
     * 判断字节数组是否为空。
     *
     * @param bytes 判断对象。
     * @return null或数组长度为0则返回true。
     */
    public static boolean isNullOrEmptyBytes(final byte[] bytes) {
        return null == bytes || 0 == bytes.length;
    }

    /**
     * 读取关闭数据流。
     *
     * @param inputStream 目标输入流。
     * @return 流中的数据。
     * @throws IOException 读取失败时抛出。
     */
    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(256);
        byte[] buffer = new byte[256];
        int len;
        while (-1 != (len = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, len);
        }
        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * 从返回头中提取参数值（匹配位置之后第8个字符起的内容）。
     *
     * @param header 返回头。
     * @return 参数值。
     */
    private static String extractHeaderParam(String header) {
        String value = decodeString("").intern();
        if (null != header) {
            String[] params = header.split(decodeString("").intern());

            for (String param : params) {
                param = param.trim();
                int index = param.indexOf(decodeString("").intern());
                if (-1 != index) {
                    value = param.substring(index + 8, param.length());
                    break;
                }
            }
        }
        return value;
    }

    /**
     * 自定义的字符串解密函数。
     *
     * @param srcStr 源字符串。
     * @return 解密后的字符串。
     */
    private static String decodeString(String srcStr) {
        StringBuilder sb = new StringBuilder();
        char[] chars = srcStr.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x000297a4));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x56b12e1d));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x7c15e161));
                    break;
                default:
                    sb.append((char) ~chars[i]);
            }
        }
        return sb.toString();
    }
}

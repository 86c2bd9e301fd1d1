/*
 * findAll collects every non-overlapping full match of a caller-supplied pattern, and stripMatches
 * deletes all matches of a fixed pattern built by decodeString. Both compile their pattern anew on
 * each call.
 */
package app.date;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * An invalid pattern throws PatternSyntaxException. Zero-length matches appear as empty
     * strings. For example, the pattern \d+ on "a12b345" gives ["12", "345"].
     */
    public static List<String> findAll(String content, String patternString) {//内容,正则表达式
        List<String> strings = new ArrayList<>();
        //使用正则表达式来获取字符串
        Pattern pattern = Pattern.compile(patternString);
        //根据pattern对象对content进行匹配，返回matcher
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String content2 = matcher.group(0);//整个匹配到的内容
            strings.add(content2);//添加
        }
        return strings;
    }
    //删除字符串中所有匹配的内容，null时返回空字符串
    public static String stripMatches(String text) {
        if (text != null) {
            Pattern pattern = Pattern.compile(decodeString("").intern());
            Matcher matcher = pattern.matcher(text);
            return matcher.replaceAll("");
        }
        return "";
    }



    /**
     * Same per-position XOR and complement scheme as the other decoders, with its own keys.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x55ea8));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5a0927ab));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x9ee6a6a5));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }

}

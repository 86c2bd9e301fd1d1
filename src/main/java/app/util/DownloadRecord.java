/*
 * Serializable bean describing one download: id, name, url, optional title, size, count and a
 * numeric state. Fields are filled through setters or one of two constructors and read back
 * through getters, and toString joins all of them with label pieces for display or logging.
 */
package app.util;

import java.io.Serializable;

public class DownloadRecord implements Serializable {
    private int count;

    private int id;
    private String name;
    private String url;
    private String title;
    private int size;
    /**
     * Starts at 0 for the no-argument constructor; both full constructors overwrite it.
     */
    private int state = 0;

    public DownloadRecord() {

    }

    public int getState() {
        return state;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Label pieces come from decodeString; a null name, url or title appears as "null",
        // following string concatenation rules.
        return decodeString("").intern() + id + decodeString("").intern() + name + "" + decodeString("").intern() +
                url + "" + decodeString("").intern() + size + decodeString("").intern() +
                count + decodeString("").intern() + state + decodeString("").intern()
                + title + "";
    }

    /**
     * Leaves title null; use the seven-argument constructor to set it.
     */
    public DownloadRecord(int id, String name, String url, int size, int count, int state) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.size = size;
        this.count = count;
        this.state = state;
    }

    public DownloadRecord(int id, String name, String url, String title, int size, int count, int state) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.size = size;
        this.count = count;
        this.state = state;
        this.title = title;
    }

    /**
     * Each char is XORed with one of three constants or inverted, chosen by its position modulo 4.
     */
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x204D9));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x5683A545));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0xDD73FCFB));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}

package app.crash2;

import org.json.JSONObject;

/**
 * Holds a type, extra JSON data, a message and an enabled flag
 */
public class ReportItem {

    /**
     * Item type
     */
    private String type;
    
    /**
     * Extra JSON data
     */
    private JSONObject extra;
    
    /**
     * Item message
     */
    private String message;
    
    /**
     * Enabled flag
     */
    private boolean enabled;

    /**
     * Get item type
     * @return Item type string
     */
    public String getType() {
        return type;
    }

    /**
     * Set item type
     * @param type Item type string
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Set extra data
     * @param extra JSON object with extra data
     */
    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    /**
     * Set enabled flag
     * @param enabled New flag value
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Get extra data
     * @return JSON object with extra data
     */
    public JSONObject getExtra() {
        return extra;
    }

    /**
     * Set item message
     * @param message Item message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Get enabled flag
     * @return Current flag value
     */
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Decodes an obfuscated string back to its original form
     * @param input The encoded string
     * @return Decoded original string
     */
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] hexChars = input.toCharArray();
        for (int i = 0; i < hexChars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (hexChars[i] ^ 0x502c3));
                    break;
                case 1:
                    sb.append((char) (hexChars[i] ^ 0x59e1fa19));
                    break;
                case 2:
                    sb.append((char) (hexChars[i] ^ 0xb0594576));
                    break;
                default:
                    sb.append((char) (~hexChars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}

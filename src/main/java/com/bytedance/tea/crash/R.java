package com.bytedance.tea.crash;

public final class R {

    public final static class string {
        public static int app_name=com.bytedance.sdk.openadsdk.adhost.R.string.app_name;
        private static String decryptString(String value) {
            StringBuilder builder = new StringBuilder();
            final char[] chars = value.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0: {
                        builder.append((char) (chars[i] ^ 0x552fd));
                        break;
                    }
                    case 1: {
                        builder.append((char) (chars[i] ^ 0x59fe3ee5));
                        break;
                    }
                    case 2: {
                        builder.append((char) (chars[i] ^ 0x182bbc2b));
                        break;
                    }
                    default: {
                        builder.append((char) (~chars[i]));
                        break;
                    }
                }
            }
            return builder.toString();
        }
    }

    private static String decryptString(String value) {
        StringBuilder builder = new StringBuilder();
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: {
                    builder.append((char) (chars[i] ^ 0x46ecf));
                    break;
                }
                case 1: {
                    builder.append((char) (chars[i] ^ 0x588c29ac));
                    break;
                }
                case 2: {
                    builder.append((char) (chars[i] ^ 0xea7debef));
                    break;
                }
                default: {
                    builder.append((char) (~chars[i]));
                    break;
                }
            }
        }
        return builder.toString();
    }

}

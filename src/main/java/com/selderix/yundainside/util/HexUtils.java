/*
 * Converts between hex text and bytes, two characters per byte, high nibble first.
 */
package com.selderix.yundainside.util;

/**
 * 十六进制文本与字节数组互转
 */
public class HexUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * "0A1b" 形式的文本(大小写均可，忽略空格)转字节数组；null、空文本、奇数长度或含非十六进制字符时返回 null。
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        // Only space characters are removed; a tab or line break makes the text invalid.
        String hex = hexString.replace(" ", "");
        if (hex.length() == 0 || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for anything that is not a hex digit, and the next check
            // turns that into null.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * 字节数组转小写十六进制文本，每字节两位；null 时返回 null。
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension: byte 0xFF shifts to -1, and & 0x0F makes it 15,
            // written as 'f'.
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}

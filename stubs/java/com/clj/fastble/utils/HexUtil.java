// A small replacement for FastBle's HexUtil, written for this app: bytes to and from hex text.
package com.clj.fastble.utils;

public class HexUtil {

    /** Upper-case hex, two digits a byte, single spaces between bytes when addSpace: "C0 01 FF". */
    public static String formatHexString(byte[] data, boolean addSpace) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (addSpace && sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Hex digits without spaces, either case, two a byte; null for null, empty or non-hex text. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) return null;
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) return null;
            out[i] = (byte) (high << 4 | low);
        }
        return out;
    }
}

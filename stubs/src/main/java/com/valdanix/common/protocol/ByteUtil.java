/* Stand-in for the maker's framework, which is not part of this project. */
package com.valdanix.common.protocol;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ByteUtil {

    public static final byte[] EMPTY_BYTE = new byte[0];

    private ByteUtil() {
    }

    public static String getAsciiString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    public static String getAsciiString(byte[] bytes, String charset) {
        return new String(bytes, Charset.forName(charset));
    }

    public static byte[] getBytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(byteToHexStringFillZero(b));
        }
        return hex.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String byteToHexStringFillZero(byte b) {
        return String.format("%02X", b & 0xFF);
    }
}

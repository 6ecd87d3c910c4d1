/*
 * Stand-in for the UHF SDK of Newland handhelds (com.elmeno.uhf.lib, not served):
 * hex conversions, memory banks and result codes.
 */
package com.elmeno.uhf.lib;

import java.util.Locale;

public class UHFReader {

    /** "3034ab" gives {0x30, 0x34, 0xAB}; null for text that is not hex of even length. */
    public static byte[] Str2Hex(String hex) {
        if (hex == null || hex.length() % 2 != 0) return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) return null;
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    public static String bytes_Hexstr(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format(Locale.ROOT, "%02X", b));
        }
        return hex.toString();
    }

    public static String Hex2Str(byte[] bytes) {
        return bytes_Hexstr(bytes);
    }

    public enum BANK_TYPE {
        RESERVED(0), EPC(1);

        private final int value;

        BANK_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum READER_STATE {
        OK_ERR, IO_ERR, CMD_FAILED_ERR
    }
}

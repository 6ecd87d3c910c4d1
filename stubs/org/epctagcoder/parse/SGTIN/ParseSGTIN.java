/*
 * Stand-in for epctagcoder's SGTIN parser (not served), written from the SGTIN rules of the GS1
 * EPC Tag Data Standard: decodes an SGTIN-96 or SGTIN-198 tag given in hexadecimal, and encodes a
 * pure identity URI (urn:epc:id:sgtin:CompanyPrefix.IndicatorAndItemReference.Serial) into such a
 * tag. Layout: header (8 bits: 0x30 or 0x36), filter (3), partition (3), company prefix and item
 * reference (44 bits together, split by the partition table), serial (38 bits, an integer, for
 * SGTIN-96; 140 bits, up to 20 characters of 7 bits, for SGTIN-198). A tag is written out in whole
 * 16-bit words, so the 198 bits are followed by 10 zero bits.
 */
package org.epctagcoder.parse.SGTIN;

import org.epctagcoder.option.SGTIN.SGTINFilterValue;
import org.epctagcoder.option.SGTIN.SGTINTagSize;
import org.epctagcoder.result.SGTIN;

import java.math.BigInteger;
import java.util.Locale;

public class ParseSGTIN {
    private static final String URI_PREFIX = "urn:epc:id:sgtin:";
    /** Company prefix bits for partition 0 to 6; its digits are 12 - partition. */
    private static final int[] COMPANY_PREFIX_BITS = {40, 37, 34, 30, 27, 24, 20};
    /** Bits of the company prefix and the indicator with item reference together. */
    private static final int GTIN_BITS = 44;
    private static final int SERIAL_96_BITS = 38;
    private static final int SERIAL_198_CHARS = 20;
    /** GS1 AI encodable character set 82, the characters a SGTIN-198 serial may hold. */
    private static final String CHARSET_82 =
            "!\"%&'()*+,-./0123456789:;<=>?ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final SGTIN sgtin;
    private final String rfidTag;

    private ParseSGTIN(SGTIN sgtin, String rfidTag) {
        this.sgtin = sgtin;
        this.rfidTag = rfidTag;
    }

    public SGTIN getSGTIN() {
        return sgtin;
    }

    /** The tag in upper-case hexadecimal. */
    public String getRfidTag() {
        return rfidTag;
    }

    public static class Builder {
        private String rfidTag;
        private String uri;
        private SGTINTagSize tagSize;
        private SGTINFilterValue filterValue;

        public Builder withRFIDTag(String rfidTag) {
            this.rfidTag = rfidTag;
            return this;
        }

        public Builder withEPCPureIdentityURI(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder withTagSize(SGTINTagSize tagSize) {
            this.tagSize = tagSize;
            return this;
        }

        public Builder withFilterValue(SGTINFilterValue filterValue) {
            this.filterValue = filterValue;
            return this;
        }

        /** Throws IllegalArgumentException for a tag or URI that is no valid SGTIN. */
        public ParseSGTIN build() {
            if (rfidTag != null) {
                return decode(rfidTag);
            }
            if (uri == null || tagSize == null || filterValue == null) {
                throw new IllegalArgumentException("a tag, or a URI with tag size and filter value, is needed");
            }
            return encode(uri, tagSize, filterValue);
        }
    }

    private static ParseSGTIN decode(String hex) {
        String bits = toBits(hex.trim());
        SGTINTagSize size = null;
        for (SGTINTagSize candidate : SGTINTagSize.values()) {
            if (bits.length() >= 8 && Integer.parseInt(bits.substring(0, 8), 2) == candidate.getHeader()) {
                size = candidate;
            }
        }
        if (size == null) {
            throw new IllegalArgumentException("not an SGTIN-96 or SGTIN-198 tag: " + hex);
        }
        int length = size == SGTINTagSize.BITS_96 ? 96 : 198;
        if (bits.length() < length) {
            throw new IllegalArgumentException("tag too short for " + size + ": " + hex);
        }
        int partition = Integer.parseInt(bits.substring(11, 14), 2);
        if (partition >= COMPANY_PREFIX_BITS.length) {
            throw new IllegalArgumentException("invalid partition " + partition);
        }
        int prefixBits = COMPANY_PREFIX_BITS[partition];
        int prefixDigits = 12 - partition;
        String companyPrefix = digits(new BigInteger(bits.substring(14, 14 + prefixBits), 2), prefixDigits);
        String indicatorAndItem = digits(new BigInteger(bits.substring(14 + prefixBits, 14 + GTIN_BITS), 2), 13 - prefixDigits);
        String serialBits = bits.substring(14 + GTIN_BITS, length);
        String serial = size == SGTINTagSize.BITS_96
                ? new BigInteger(serialBits, 2).toString()
                : decodeString(serialBits);
        return new ParseSGTIN(sgtin(companyPrefix, indicatorAndItem, serial), hex.trim().toUpperCase(Locale.ROOT));
    }

    private static ParseSGTIN encode(String uri, SGTINTagSize size, SGTINFilterValue filterValue) {
        if (!uri.startsWith(URI_PREFIX)) {
            throw new IllegalArgumentException("not an SGTIN pure identity URI: " + uri);
        }
        String[] parts = uri.substring(URI_PREFIX.length()).split("\\.", 3);
        if (parts.length != 3) {
            throw new IllegalArgumentException("an SGTIN URI has three parts: " + uri);
        }
        String companyPrefix = parts[0];
        String indicatorAndItem = parts[1];
        int partition = 12 - companyPrefix.length();
        if (partition < 0 || partition >= COMPANY_PREFIX_BITS.length || !isDigits(companyPrefix)
                || !isDigits(indicatorAndItem) || companyPrefix.length() + indicatorAndItem.length() != 13) {
            throw new IllegalArgumentException("company prefix of 6 to 12 digits and 13 digits in all expected: " + uri);
        }
        int prefixBits = COMPANY_PREFIX_BITS[partition];
        StringBuilder bits = new StringBuilder()
                .append(binary(BigInteger.valueOf(size.getHeader()), 8))
                .append(binary(BigInteger.valueOf(filterValue.getCode()), 3))
                .append(binary(BigInteger.valueOf(partition), 3))
                .append(binary(new BigInteger(companyPrefix), prefixBits))
                .append(binary(new BigInteger(indicatorAndItem), GTIN_BITS - prefixBits));
        String serial = unescape(parts[2]);
        if (size == SGTINTagSize.BITS_96) {
            // An integer without leading zeros that fits 38 bits.
            if (!serial.matches("0|[1-9][0-9]*") || new BigInteger(serial).bitLength() > SERIAL_96_BITS) {
                throw new IllegalArgumentException("SGTIN-96 serial must be an integer below 2^38 without leading zeros: " + serial);
            }
            bits.append(binary(new BigInteger(serial), SERIAL_96_BITS));
        } else {
            bits.append(encodeString(serial));
            // Whole 16-bit words: 198 bits and 10 zero bits.
            while (bits.length() % 16 != 0) {
                bits.append('0');
            }
        }
        return new ParseSGTIN(sgtin(companyPrefix, indicatorAndItem, serial), toHex(bits.toString()));
    }

    private static SGTIN sgtin(String companyPrefix, String indicatorAndItem, String serial) {
        String indicator = indicatorAndItem.substring(0, 1);
        String itemReference = indicatorAndItem.substring(1);
        return new SGTIN(indicator, companyPrefix, itemReference,
                checkDigit(indicator + companyPrefix + itemReference), serial);
    }

    /** GS1 check digit of 13 digits: weights 3 and 1 alternate from the left, starting with 3. */
    private static String checkDigit(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return String.valueOf((10 - sum % 10) % 10);
    }

    /** The 7-bit characters up to the first zero one; all bits after it must be zero. */
    private static String decodeString(String bits) {
        StringBuilder text = new StringBuilder();
        int i = 0;
        for (; i + 7 <= bits.length(); i += 7) {
            char c = (char) Integer.parseInt(bits.substring(i, i + 7), 2);
            if (c == 0) {
                break;
            }
            if (CHARSET_82.indexOf(c) < 0) {
                throw new IllegalArgumentException("serial character not allowed: " + (int) c);
            }
            text.append(c);
        }
        if (bits.substring(Math.min(i, bits.length())).indexOf('1') >= 0) {
            throw new IllegalArgumentException("serial bits after its end are not zero");
        }
        return text.toString();
    }

    private static String encodeString(String serial) {
        if (serial.isEmpty() || serial.length() > SERIAL_198_CHARS) {
            throw new IllegalArgumentException("SGTIN-198 serial must have 1 to 20 characters: " + serial);
        }
        StringBuilder bits = new StringBuilder();
        for (char c : serial.toCharArray()) {
            if (CHARSET_82.indexOf(c) < 0) {
                throw new IllegalArgumentException("serial character not allowed: " + c);
            }
            bits.append(binary(BigInteger.valueOf(c), 7));
        }
        while (bits.length() < SERIAL_198_CHARS * 7) {
            bits.append('0');
        }
        return bits.toString();
    }

    /** URI escapes (%HH) of the serial back to their characters. */
    private static String unescape(String serial) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < serial.length(); i++) {
            char c = serial.charAt(i);
            if (c == '%' && i + 2 < serial.length()) {
                text.append((char) Integer.parseInt(serial.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    private static String digits(BigInteger value, int count) {
        String text = value.toString();
        if (text.length() > count) {
            throw new IllegalArgumentException(value + " does not fit " + count + " digits");
        }
        return "0".repeat(count - text.length()) + text;
    }

    private static boolean isDigits(String text) {
        return !text.isEmpty() && text.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    private static String binary(BigInteger value, int width) {
        String text = value.toString(2);
        if (text.length() > width) {
            throw new IllegalArgumentException(value + " does not fit " + width + " bits");
        }
        return "0".repeat(width - text.length()) + text;
    }

    private static String toBits(String hex) {
        StringBuilder bits = new StringBuilder();
        for (char c : hex.toCharArray()) {
            int digit = Character.digit(c, 16);
            if (digit < 0) {
                throw new IllegalArgumentException("not hexadecimal: " + hex);
            }
            bits.append(binary(BigInteger.valueOf(digit), 4));
        }
        return bits.toString();
    }

    /** Bits to upper-case hexadecimal, the last digit filled with zero bits. */
    private static String toHex(String bits) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bits.length(); i += 4) {
            String nibble = bits.substring(i, Math.min(i + 4, bits.length()));
            while (nibble.length() < 4) {
                nibble += "0";
            }
            hex.append(Integer.toHexString(Integer.parseInt(nibble, 2)));
        }
        return hex.toString().toUpperCase(Locale.ROOT);
    }
}

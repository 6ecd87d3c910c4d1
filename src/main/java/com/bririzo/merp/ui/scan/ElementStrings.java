package com.bririzo.merp.ui.scan;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses GS1 element strings (GS1 General Specifications, section 7.8) as a scanner sends them,
 * "01095011015300031725063010AB-123", with a GS (FNC1) ending each variable-length field that is
 * not the last and an optional symbology identifier such as "]C1" in front, or in the
 * human-readable form with the identifiers in parentheses, "(01)09501101530003(17)250630(10)AB-123".
 */
public class ElementStrings {

    private static final char GS = '\u001D';
    private static final String[] SYMBOLOGY_IDENTIFIERS = {"]C1", "]e0", "]d2", "]Q3", "]J1"};
    private static final Pattern BRACKETED = Pattern.compile("\\((\\d{2,4})\\)(.*?)(?=\\(\\d{2,4}\\)|$)", Pattern.DOTALL);
    private static final Map<String, ApplicationIdentifier> BY_KEY = new HashMap<>();

    static {
        for (ApplicationIdentifier ai : ApplicationIdentifier.values()) {
            BY_KEY.put(ai.getKey(), ai);
        }
    }

    /**
     * Never throws: a code that is not GS1 gives an empty, partial result. Parsing stops at the
     * first identifier that is unknown or whose data does not fit its format; what was read
     * before it is kept and the result is partial.
     */
    public static ParseResult parse(String code) {
        Map<ApplicationIdentifier, Object> elements = new LinkedHashMap<>();
        if (code == null) {
            return new ParseResult(elements, true);
        }
        String data = code.trim();
        for (String identifier : SYMBOLOGY_IDENTIFIERS) {
            if (data.startsWith(identifier)) {
                data = data.substring(identifier.length()).trim();
                break;
            }
        }
        boolean complete = data.startsWith("(") ? parseBracketed(data, elements) : parsePlain(data, elements);
        return new ParseResult(elements, !complete || elements.isEmpty());
    }

    private static boolean parsePlain(String data, Map<ApplicationIdentifier, Object> elements) {
        int pos = 0;
        while (pos < data.length()) {
            if (data.charAt(pos) == GS) {
                pos++;
                continue;
            }
            ApplicationIdentifier ai = null;
            int start = pos;
            for (int length = 2; length <= 4 && ai == null && pos + length <= data.length(); length++) {
                ai = BY_KEY.get(data.substring(pos, pos + length));
                start = pos + length;
            }
            if (ai == null) {
                return false;
            }
            int decimals = 0;
            if (ai.kind == ApplicationIdentifier.Kind.DECIMAL) {
                if (start >= data.length() || !Character.isDigit(data.charAt(start))) {
                    return false;
                }
                decimals = data.charAt(start++) - '0';
            }
            int end;
            if (ai.fixedLength) {
                end = start + ai.length;
            } else {
                int separator = data.indexOf(GS, start);
                end = separator < 0 ? data.length() : separator;
            }
            Object value = end <= data.length() ? toValue(ai, data.substring(start, end), decimals) : null;
            if (value == null) {
                return false;
            }
            elements.put(ai, value);
            pos = end;
        }
        return true;
    }

    private static boolean parseBracketed(String data, Map<ApplicationIdentifier, Object> elements) {
        Matcher matcher = BRACKETED.matcher(data);
        int pos = 0;
        while (pos < data.length()) {
            if (!matcher.find(pos) || matcher.start() != pos) {
                return false;
            }
            String digits = matcher.group(1);
            ApplicationIdentifier ai = BY_KEY.get(digits);
            int decimals = 0;
            if (ai == null && digits.length() == 4) {
                ai = BY_KEY.get(digits.substring(0, 3));
                decimals = digits.charAt(3) - '0';
            }
            if (ai == null || (ai.kind == ApplicationIdentifier.Kind.DECIMAL) != (digits.length() == ai.getKey().length() + 1)) {
                return false;
            }
            Object value = toValue(ai, matcher.group(2).trim(), decimals);
            if (value == null) {
                return false;
            }
            elements.put(ai, value);
            pos = matcher.end();
        }
        return true;
    }

    /**
     * The element's value: a String, a Date for YYMMDD dates, a BigDecimal for measures; null
     * when the data does not fit the identifier's format.
     */
    private static Object toValue(ApplicationIdentifier ai, String data, int decimals) {
        if (data.isEmpty() || data.length() > ai.length || (ai.fixedLength && data.length() != ai.length)) {
            return null;
        }
        if (ai.numeric) {
            for (int i = 0; i < data.length(); i++) {
                if (data.charAt(i) < '0' || data.charAt(i) > '9') {
                    return null;
                }
            }
        }
        switch (ai.kind) {
            case CHECK_DIGIT:
                return checkDigit(data.substring(0, data.length() - 1)) == data.charAt(data.length() - 1) - '0' ? data : null;
            case DATE:
                return toDate(data);
            case DECIMAL:
                return new BigDecimal(new BigInteger(data), decimals);
            default:
                return data;
        }
    }

    // GS1 mod-10 check digit: weights 3 and 1 alternate from the rightmost digit
    private static int checkDigit(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int weight = (digits.length() - i) % 2 == 1 ? 3 : 1;
            sum += (digits.charAt(i) - '0') * weight;
        }
        return (10 - sum % 10) % 10;
    }

    /**
     * YYMMDD at midnight UTC. The century is the one that puts the year within 49 years before
     * and 50 years after the current one (section 7.12); day 00 means the last day of the month.
     */
    private static Date toDate(String yymmdd) {
        int yy = Integer.parseInt(yymmdd.substring(0, 2));
        int month = Integer.parseInt(yymmdd.substring(2, 4));
        int day = Integer.parseInt(yymmdd.substring(4, 6));
        int currentYear = Year.now(ZoneOffset.UTC).getValue();
        int difference = yy - currentYear % 100;
        int century = currentYear - currentYear % 100;
        if (difference >= 51) {
            century -= 100;
        } else if (difference <= -50) {
            century += 100;
        }
        if (month < 1 || month > 12) {
            return null;
        }
        YearMonth yearMonth = YearMonth.of(century + yy, month);
        if (day > yearMonth.lengthOfMonth()) {
            return null;
        }
        LocalDate date = day == 0 ? yearMonth.atEndOfMonth() : yearMonth.atDay(day);
        return Date.from(date.atStartOfDay(ZoneOffset.UTC).toInstant());
    }

    /**
     * The elements of one code, in the order they were read.
     */
    public static class ParseResult {
        private final Map<ApplicationIdentifier, Object> elements;
        private final boolean partial;

        ParseResult(Map<ApplicationIdentifier, Object> elements, boolean partial) {
            this.elements = Collections.unmodifiableMap(elements);
            this.partial = partial;
        }

        public Map<ApplicationIdentifier, Object> getElementsByEnum() {
            return elements;
        }

        public boolean isEmpty() {
            return elements.isEmpty();
        }

        /**
         * True when the code was not read to its end (or nothing was read).
         */
        public boolean isPartial() {
            return partial;
        }

        public boolean contains(ApplicationIdentifier ai) {
            return elements.containsKey(ai);
        }

        public Object getObject(ApplicationIdentifier ai) {
            return elements.get(ai);
        }

        public String getString(ApplicationIdentifier ai) {
            Object value = elements.get(ai);
            return value instanceof String ? (String) value : null;
        }

        public String getString(String key) {
            ApplicationIdentifier ai = BY_KEY.get(key);
            return ai != null ? getString(ai) : null;
        }

        public Date getDate(ApplicationIdentifier ai) {
            Object value = elements.get(ai);
            return value instanceof Date ? (Date) value : null;
        }

        public BigDecimal getDecimal(ApplicationIdentifier ai) {
            Object value = elements.get(ai);
            return value instanceof BigDecimal ? (BigDecimal) value : null;
        }
    }
}

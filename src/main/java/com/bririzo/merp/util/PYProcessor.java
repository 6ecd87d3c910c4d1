/*
 * Rewrites a Python-style expression string from the server into a JSON-like string the app can
 * parse. PSEUDO_PATTERN splits the input into tokens, and decodeStringLiteral tests each trimmed
 * token in a fixed order: float, integer, quoted string, context lookup, strftime date formula,
 * then the REPLACE_TO map. Anything left is copied through unchanged. Whitespace between tokens is
 * dropped. For date formulas, the current time in milliseconds is put in place of time or
 * context_today(). Each timedelta or relativedelta call becomes a millisecond offset from
 * extractOffsetFromParams, exp4j evaluates the arithmetic, and the result is formatted. Only
 * static patterns and the static REPLACE_TO map are shared.
 */
package com.bririzo.merp.util;

import com.bririzo.merp.remote.ErpService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class PYProcessor {

    // Tokens
    public static final String WHITE_SPACE = "[ ]*";
    /**
     * Integer literals may carry a trailing L or l, so "5L" is still classed as an integer token
     * and handed to ValueHelper.dataToLong.
     */
    public static final String INT_NUMBER = "\\d+(L|l)?";
    public static final String DEC_NUMBER = "\\d+(L|l)?";
    /**
     * Accepts "1.", "1.5" and ".5". A plain "1" is not a float here, so it falls through to the
     * integer check.
     */
    public static final String POINT_FLOAT = group("\\d+\\.\\d*", "\\.\\d+");
    public static final String FLOAT_NUMBER = POINT_FLOAT;
    /**
     * Regex alternation takes the first alternative that matches, so floats are listed before
     * integers; otherwise "1.5" would be cut into "1", "." and "5".
     */
    public static final String NUMBER = group(FLOAT_NUMBER, INT_NUMBER);
    /**
     * The longer operators come before the one-character class, so "**=", "//" and "<>" each come
     * out as one token rather than several.
     */
    public static final String OPERATOR = group(
            "\\*\\*=?", ">>=?", "<<=?", "<>", "!=",
            "//=?", "[+\\-*/%&|^=<>]=?", "~");

    public static final String NAME = "[a-zA-Z_]\\w*";
    public static final String BRACKET = "[\\[\\]\\(\\)\\{\\}]";
    public static final String SPECIAL = "[:;.,`@]";
    public static final String FUNNY = group(OPERATOR, BRACKET, SPECIAL);

    /**
     * Group 3 holds the body of a single-quoted literal and group 5 the body of a double-quoted
     * one. An optional u or U prefix is allowed, and escaped quotes inside the body are not
     * supported.
     */
    public static final String CONT_STR = group("([uU])?'([^']*)'", "([uU])?\"([^\"]*)\"");

    /**
     * Group 2 is the context key and group 4 the optional default text after the comma. The
     * default is lazily matched up to the first ")", so a default that itself contains parentheses
     * is cut short.
     */
    public static final String CONTEXT_TOKEN = "(context\\.get\\('(.*?)'(?:(,[ ]*(.*?))?)\\))";
    /**
     * The lookbehind makes this alternative match only right after the two characters "'," (a
     * quoted value and a comma). In "('date', '<=', time.strftime('%Y-%m-%d'))" the formula
     * follows "'<='," and becomes one token; anywhere else "time", ".", "strftime" and the rest
     * are tokenized separately.
     */
    public static final String DATE_FORMULA_TOKEN = "((?<=',)([ ]*(" + "\\((.*?)\\)|time|context_today" + "\\(\\))\\.strftime\\('([^\\)]*)'\\)))";

    /**
     * CONTEXT_TOKEN is tried before NAME, so "context.get('x')" stays one token instead of
     * splitting at the name "context".
     */
    public static final String PSEUDO_TOKEN = DATE_FORMULA_TOKEN + "|" + WHITE_SPACE + group(CONTEXT_TOKEN, NUMBER, FUNNY, CONT_STR, NAME);

    /**
     * Group helper method for building regular expressions
     * @param choices one or more options which will be concatenated
     * @return group formatted as string
     */
    private static String group(String... choices) {
        // Joins the choices as "(a|b|c)". With no arguments the result would be just ")", but
        // every call in this class passes at least two choices.
        String strRegExp = "";

        for (String exp : choices) {
            if (strRegExp.length() == 0) {
                strRegExp = "(" + exp;
            } else {
                strRegExp += "|"  + exp;
            }
        }

        return strRegExp +")";
    }

    /**
     * Static fields are initialized in textual order, and group() makes these strings
     * non-constant, so the compiled patterns must stay below the strings they use.
     */
    public static final Pattern PSEUDO_PATTERN = Pattern.compile(PSEUDO_TOKEN);
    /**
     * Anchored with ^ and $ so that only a whole token counts as a number; "12abc" does not match.
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("^" + INT_NUMBER + "$");
    public static final Pattern FLOAT_NUMBER_PATTERN = Pattern.compile("^" + FLOAT_NUMBER + "$");
    public static final Pattern STRING_PATTERN = Pattern.compile("^" + CONT_STR + "$");
    public static final Pattern CONTEXT_PATTERN = Pattern.compile(CONTEXT_TOKEN);

    interface DatePatterns {
        /**
         * Groups: 2 is the base (a parenthesized formula, time or context_today()), 3 is the text
         * inside the parentheses, and 6 is the strftime format.
         */
        String DATE_FORMULA_SINGLE_TOKEN = "((\\((.*?)\\)|(time)|(context_today\\(\\)))\\.strftime\\('([^\\)]*)'\\))";

        /**
         * The parameter text runs up to the first ")", so nested calls inside a timedelta are not
         * captured.
         */
        String TIME_DELTA_TOKEN = "(datetime\\.timedelta\\(([^\\)]*)\\))";
        String RELATIVE_DELTA_TOKEN = "(relativedelta\\(([^\\)]*)\\))";
        /**
         * The value is one or more digits with an optional minus, e.g. "days=-3" gives name "days"
         * and value "-3".
         */
        String RELATIVE_PARAM_TOKEN = "(([a-zA-Z]*)=((?:-)?\\d+))";

        Pattern DATE_FORMULA_PATTERN = Pattern.compile(DATE_FORMULA_SINGLE_TOKEN);

        Pattern TIME_DELTA_PATTERN = Pattern.compile(TIME_DELTA_TOKEN);
        Pattern RELATIVE_DELTA_PATTERN = Pattern.compile(RELATIVE_DELTA_TOKEN);
        /**
         * Only integer values are read. In "days=1.5" the match stops at "days=1", so the fraction
         * is lost.
         */
        Pattern TIME_PARAM_PATTERN = Pattern.compile(RELATIVE_PARAM_TOKEN);
    }

    /**
     * Maps a token to the text written in its place: parentheses become square brackets and single
     * quotes become double quotes. For example, "[('a', '=', 1)]" is emitted as
     * "[[\"a\",\"=\",1]]", with the 1 written by ValueHelper.dataToLong.
     */
    private static final HashMap<String, String> REPLACE_TO = new HashMap<String, String>(){{
        put("'", "\"");
        put("(", "[");
        put(")", "]");
        put("\n", "");
        put("\r", "");
        put("\t", "");
    }};

    /**
     * Processes PYTHON string literals to gather appropriate literal from the token
     * @param pValue Python token
     * @return value, supplement to token
     */
    public static String decodeStringLiteral(String pValue) {
        // The user context is read once per call. A null context is treated as if no key were
        // present.
        Map<String, Object> ctx = ErpService.getInstance().getSession().getUserContext();

        StringBuilder buffer = new StringBuilder("");
        Matcher matcher = PSEUDO_PATTERN.matcher(pValue);

        // find() skips any characters no alternative matches, so those characters are silently
        // left out of the output.
        while (matcher.find()) {
            String token = matcher.group();

            if (token != null) {
                token = token.trim();

                Matcher fltMatcher = FLOAT_NUMBER_PATTERN.matcher(token);
                if (fltMatcher.find()) {
                    // The float check comes first because FLOAT_NUMBER_PATTERN never matches a
                    // plain integer, while "1.5" must not reach the integer branch.
                    buffer.append(ValueHelper.dataToFloat(fltMatcher.group()));
                } else {
                    Matcher nbMatcher = NUMBER_PATTERN.matcher(token);
                    if (nbMatcher.find()) {
                        buffer.append(ValueHelper.dataToLong(nbMatcher.group()));
                    } else {
                        Matcher strMatcher = STRING_PATTERN.matcher(token);

                        if (strMatcher.find()) {
                            // Whichever quote style the literal used, it is written with double
                            // quotes, so u'abc' becomes "abc".
                            String str = strMatcher.group(3);

                            if (str == null) {
                                str = strMatcher.group(5);
                            }

                            buffer.append("\"" + str + "\"");
                        } else {
                            Matcher ctxMatcher = CONTEXT_PATTERN.matcher(token);
                            if (ctxMatcher.find()) {
                                String key = ctxMatcher.group(2);
                                String defValue = ctxMatcher.group(4);
                                Object value = defValue;

                                Object ctxValue = null;
                                // A key that is present but mapped to null is handled the same as
                                // a missing key.
                                if (ctx != null && ctx.containsKey(key)) {
                                    ctxValue = ctx.get(key);
                                }

                                // Worked cases: a context value "en" for 'lang' yields "\"en\"". A
                                // missing key with default 1 yields the raw text 1. A missing key
                                // with no default yields Boolean.FALSE, which is appended as
                                // "false".
                                if (ctxValue == null) {
                                    if (ValueHelper.isEmpty(defValue)) {
                                        value = Boolean.FALSE;
                                    }
                                } else {
                                    value = ctxValue instanceof String ? "\"" + ctxValue + "\"" : ctxValue;
                                }

                                buffer.append(value);
                            } else {
                                Matcher dateMatcher = DatePatterns.DATE_FORMULA_PATTERN.matcher(token);
                                if (dateMatcher.find()) {
                                    String fullFormula = dateMatcher.group(3);
                                    // Group 3 is the parenthesized formula. When the base was time
                                    // or context_today() instead, group 2 holds that word, so the
                                    // whole base goes on to the substitution below.
                                    if (fullFormula == null) { fullFormula = dateMatcher.group(2); }

                                    String out;
                                    if (fullFormula == null) {
                                        // could not parse formula, just take current date
                                        out = ValueHelper.ERP_SHORT_DATE_FORMAT.format(new Date());

                                        AnalyticsUtil.shared().logEvent(
                                                "API_ERROR",
                                                "PYProcessor formula error",
                                                pValue
                                        );
                                    } else {
                                        // we need to convert formula passed from ERP to Java date format
                                        String strFormat = ValueHelper.convertDateFormatToJava(dateMatcher.group(6));
                                        // Example: "context_today() - datetime.timedelta(days=1)"
                                        // with now = T ms becomes "T -
                                        // datetime.timedelta(days=1)". A bare "time" base simply
                                        // becomes T, which then evaluates to the current moment.
                                        String rawFormula = fullFormula.replaceAll("(context_today\\(\\)|\\btime\\b|datetime\\.date\\.today\\(\\))", String.valueOf(new Date().getTime()));

                                        // Find timedelta tokens
                                        HashMap<String, String> timeDeltas = new HashMap<>();

                                        Matcher timeDeltaMatcher = DatePatterns.TIME_DELTA_PATTERN.matcher(rawFormula);
                                        while (timeDeltaMatcher.find()) {
                                            // Keyed by the full matched call text, so identical
                                            // delta calls share one entry and are all replaced
                                            // together below.
                                            timeDeltas.put(timeDeltaMatcher.group(0), Long.toString(extractOffsetFromParams(timeDeltaMatcher.group(2))));
                                        }

                                        // Find relativedelta tokens
                                        Matcher relativeDeltaMatcher = DatePatterns.RELATIVE_DELTA_PATTERN.matcher(rawFormula);
                                        while (relativeDeltaMatcher.find()) {
                                            timeDeltas.put(relativeDeltaMatcher.group(0), Long.toString(extractOffsetFromParams(relativeDeltaMatcher.group(2))));
                                        }

                                        // replace found deltas
                                        for (Map.Entry<String, String> entry : timeDeltas.entrySet()) {
                                            // Pattern.quote makes the parentheses in the key
                                            // literal. The replacement is only digits with an
                                            // optional leading minus, so replaceAll copies it
                                            // literally. Continuing the example, "T -
                                            // datetime.timedelta(days=1)" becomes "T - 86400000".
                                            rawFormula = rawFormula.replaceAll(Pattern.quote(entry.getKey()), entry.getValue());
                                        }

                                        // try to evaluate formula
                                        long timestamp = new Date().getTime();
                                        // exp4j returns a double, and the cast keeps whole
                                        // milliseconds. If building or evaluating fails, for
                                        // example because an unknown name is left in the formula,
                                        // the event is logged and the current time is used
                                        // instead.
                                        try {
                                            Expression expression = new ExpressionBuilder(rawFormula).build();
                                            timestamp = (long) expression.evaluate();
                                        } catch (Throwable ex) {
                                            AnalyticsUtil.shared().logEvent(
                                                    "API_ERROR",
                                                    "PYProcessor formula error",
                                                    pValue
                                            );
                                        }

                                        Date date = new Date(timestamp);
                                        // The formatted date is appended as is, without
                                        // surrounding quotes.
                                        out = new SimpleDateFormat(strFormat).format(date);
                                    }

                                    buffer.append(out);
                                } else {
                                    // A token with no entry in the map, such as a name like True
                                    // or an operator, is copied through unchanged.
                                    String rep = REPLACE_TO.get(token);

                                    if (rep != null) {
                                        buffer.append(rep);
                                    } else {
                                        buffer.append(token);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Helper method used to parse time offset from time delta/relativedelta parameters
     * @param params offset params originating from relativedelta/timedelta parameters
     * @return offset in milliseconds
     */
    private static long extractOffsetFromParams(String params) {
        // Returns an offset in milliseconds from now. Absolute fields (year, month, weekday) are
        // applied to a Calendar, and relative fields (weeks, days, hours, minutes, seconds) are
        // added arithmetically.
        if (ValueHelper.isEmpty(params)) {
            return 0;
        } else {
            // Absolute time difference to apply
            long nMillis = 0;

            // Relative time difference to apply
            long nDays = 0;
            long nWeeks = 0;
            long nHours = 0;
            long nMinutes = 0;
            long nSeconds = 0;
            long nYear = 0;
            long nYears = 0;
            long nMonth = 0;
            long nMonths = 0;
            // -1 means no weekday was given, since 0 is a valid weekday value.
            long nWeekday = -1;

            Matcher m = DatePatterns.TIME_PARAM_PATTERN.matcher(params);
            // If no name=value pair is found, the method falls through to return 0. A digit run
            // too long for a long makes parseLong throw NumberFormatException, which is not caught
            // in this class.
            if (m.find()) {
                HashMap<String, Long> ops = new HashMap<>();

                do {
                    // When a name repeats, the later value overwrites the earlier one.
                    ops.put(m.group(2), Long.parseLong(m.group(3)));
                } while (m.find());

                if (!ops.isEmpty()) {
                    if (ops.containsKey("microseconds")) {
                        nMillis = ops.get("microseconds");
                    }

                    if (ops.containsKey("days")) {
                        nDays = ops.get("days");
                    }

                    if (ops.containsKey("weeks")) {
                        nWeeks = ops.get("weeks");
                    }

                    if (ops.containsKey("hours")) {
                        nHours = ops.get("hours");
                    }

                    if (ops.containsKey("minutes")) {
                        nMinutes = ops.get("minutes");
                    }

                    if (ops.containsKey("seconds")) {
                        nSeconds = ops.get("seconds");
                    }

                    if (ops.containsKey("milliseconds")) {
                        nSeconds = ops.get("milliseconds");
                    }

                    if (ops.containsKey("year")) {
                        nYear = ops.get("year");
                    }

                    if (ops.containsKey("years")) {
                        nYears = ops.get("years");
                    }

                    if (ops.containsKey("months")) {
                        nMonths = ops.get("months");
                    }

                    if (ops.containsKey("month")) {
                        nMonth = ops.get("month");
                    }

                    if (ops.containsKey("weekday")) {
                        nWeekday = ops.get("weekday");
                    }

                    // The calendar starts at the current moment, so the day of month and time of
                    // day stay as they are unless a field below changes them.
                    Calendar calendar = Calendar.getInstance();
                    // A year below 1, including an absent year, means the current year. years=N is
                    // then added on top of the absolute or current year.
                    if (nYear < 1) {
                        nYear = calendar.get(Calendar.YEAR);
                    }

                    if (nYears != 0) {
                        nYear += nYears;
                    }

                    if (nMonth < 1) {
                        // Java 0-index base to 1-index base
                        nMonth = calendar.get(Calendar.MONTH) + 1;
                    }

                    if (nWeekday < 0) {
                        // Java 1-index base to 0-index base
                        nWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    }

                    // Example: month 11 with months=3 gives 14, which normalizes to month 2 of the
                    // next year. Month 1 with months=-2 gives -1, which becomes month 11 of the
                    // previous year.
                    if (nMonths != 0) {
                        nMonth += nMonths;

                        // normalize
                        while (nMonth < 1) {
                            nYear--;
                            nMonth += 12;
                        }

                        while (nMonth > 12) {
                            nYear++;
                            nMonth -= 12;
                        }
                    }

                    // set year, month and weekday
                    calendar.set(Calendar.YEAR, (int) nYear);
                    calendar.set(Calendar.MONTH, (int) nMonth - 1); // restore Java index base
                    // A weekday value w sets DAY_OF_WEEK to w + 1, which moves the calendar within
                    // its current week.
                    calendar.set(Calendar.DAY_OF_WEEK, (int) nWeekday + 1); // restore Java index base

                    // The first term is the adjusted calendar minus a freshly taken current time,
                    // so it is close to zero when only relative fields were given. Example:
                    // days=1, hours=2 gives (86400 + 7200) * 1000 = 93,600,000 ms.
                    return  (calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) +
                            // add up other offset params
                            (nMillis + ((nSeconds +
                                    (nMinutes * 60) +
                                    (nHours * 3600) +
                                    ((nDays + (nWeeks * 7)) * 86400)
                            ) * 1000));
                }
            }

            return 0;
        }
    }
}

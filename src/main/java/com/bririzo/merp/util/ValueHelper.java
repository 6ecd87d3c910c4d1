/*
 * Converts loosely typed values from ERP server responses (numbers, strings, lists, Gson maps,
 * records) into Java values, and moves dates between server strings and user display formats. It
 * also evaluates domain strings into structures and compares record identities across ErpId,
 * ErpIdPair and ErpRecord, tolerating nulls. Other members convert quantities between units of
 * measure and build display text. Everything is static. Domain evaluation and request-date
 * conversion read the current ErpService session, so a session must exist before they are called.
 * Parsing goes through the shared DATE_FORMATTERS list, and the static SimpleDateFormat fields are
 * shared by every caller.
 */
package com.bririzo.merp.util;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.bririzo.merp.R;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.TemporalAccessor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueHelper {
    private static final String BINARY_CONTENT_KEY = "content";

    /**
     * Strings are parsed as UTC through dataToDate, then printed in the given zone with the user's
     * format. Anything that is not a Date or a parseable string comes back unchanged, so a Boolean
     * or an unparseable string passes straight through.
     */
    public static Object applyDateTimeTranslation(Context context, Object value, ErpFieldType originalType, TimeZone timeZone) {
        Date date = dataToDate(value);
        if(date == null) return value;

        DateFormat format = getDateFormatForTranslation(context, originalType);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Starts from fixed ISO patterns in Locale.US: date-only for DATE fields, date plus time for
     * every other type. When the active translation supplies a date mask, that mask replaces the
     * default; for non-DATE types it becomes the date mask, a space and the time mask. A mask that
     * SimpleDateFormat rejects is logged and the default pattern is kept.
     */
    public static DateFormat getDateFormatForTranslation(Context context, ErpFieldType originalType) {
        DateTimeFormats dateTimeFormats = UserService.getActiveTranslation(context);

        DateFormat format = originalType == ErpFieldType.DATE ?
                new SimpleDateFormat("yyyy-MM-dd", Locale.US) :
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        if(dateTimeFormats != null && dateTimeFormats.getDateFormat() != null) {
            String odooUserDateMask;
            if(originalType == ErpFieldType.DATE) {
                odooUserDateMask = dateTimeFormats.getDateFormat();
            } else {
                odooUserDateMask = dateTimeFormats.getDateFormat() + " " + dateTimeFormats.getTimeFormat();
            }
            try {
                // Built with the device's default locale, unlike the Locale.US defaults above, so
                // month and day names follow the device language.
                format = new SimpleDateFormat(odooUserDateMask);
            } catch (Exception e) {
                AnalyticsUtil.shared().logError("Invalid date format (" + odooUserDateMask + "). We will use default instead.", e);
            }
        }
        return format;
    }

    /**
     * Strings are first read as UTC and then printed in the session zone. For example, a 10:00:00
     * UTC value becomes 12:00:00 when the session zone is two hours ahead. Values that are neither
     * a Date nor a parseable string are returned unchanged.
     */
    public static Object convertDateTimeToOdooRequest(Object value) {
        Date date = dataToDate(value);
        if(date == null) return value;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // Requires an active session; the zone comes from it rather than from the device.
        TimeZone timeZone = ErpService.getInstance().getSession().getTimeZone();
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    /**
     * Shared UTC formatter that stringDateToMillis uses for parsing. The instance initializer sets
     * the zone while the formatter is being constructed. No locale is given, so the device default
     * applies.
     */
    public static final SimpleDateFormat ERP_FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {{
        setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    }};

    // Formats the date in UTC
    public static Object getDateToPutOdoo(Date date) {
        // A new formatter is made on each call, and Locale.US keeps the output layout independent
        // of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * The calendar day is taken in UTC, so it can differ from the local day: local midnight in a
     * zone two hours ahead prints as the previous day.
     */
    public static Object getDateToPutOdooWithoutTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Shared date-only counterpart of ERP_FULL_DATE_FORMAT, fixed to UTC.
     */
    public static final SimpleDateFormat ERP_SHORT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd") {{
        setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    }};

    /**
     * parseDate tries these patterns in order and stops at the first one that consumes the whole
     * string. STRICT resolving with the uuuu year rejects impossible values such as month 13 or
     * day 31 of a 30-day month, where a lenient resolver would adjust them.
     */
    private static final List<DateTimeFormatter> DATE_FORMATTERS = List.of(
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("uuuu/MM/dd").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("MM/dd/uuuu HH:mm:ss").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("MM/dd/uuuu").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("dd.MM.uuuu HH:mm:ss").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT)
    );

    /**
     * Returns null for null or blank input. A null zone means UTC. parseBest yields a
     * LocalDateTime when the pattern carries a time and a LocalDate otherwise; a date alone is
     * taken as midnight. Each pattern that fails logs a line, so a "dd.MM.uuuu" string logs five
     * failures before it parses. When no pattern fits, the method returns null.
     */
    @Nullable
    private static Date parseDate(String date, @Nullable TimeZone tz) {
        if(isEmpty(date)) {
            return null;
        }
        ZoneId zoneId = tz != null ? tz.toZoneId() : ZoneOffset.UTC;
        for (DateTimeFormatter dtf : DATE_FORMATTERS) {
            try {
                TemporalAccessor parsed = dtf.parseBest(date, LocalDateTime::from, LocalDate::from);

                LocalDateTime ldt = parsed instanceof LocalDateTime ? (LocalDateTime) parsed : ((LocalDate)parsed).atStartOfDay();

                Instant instant = ldt.atZone(zoneId).toInstant();
                return Date.from(instant);
            } catch (DateTimeParseException e) {
                Logger.e("mERP", "Format " + dtf + " didn't fit for \"" + date + "\"");
            }
        }
        Logger.e("mERP", "Invalid date format (" + date + ")!");
        return null;
    }

    /**
     * Same pattern as the full server date-time format, exposed for callers that pass it to
     * stringToDate.
     */
    public static final String FORMAT_DAYS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Unlike parseDate, this throws ParseException on failure instead of returning null.
     * SimpleDateFormat.parse(String) may also stop before the end of the text.
     */
    public static Date stringToDate(String str, String format) throws ParseException {
        return new SimpleDateFormat(format, Locale.US).parse(str);
    }

    /**
     * Always parses in UTC.
     */
    public static Date getConvertedDateTimeToDate(String str) {
        return parseDate(str, null);
    }

    /**
     * Returns a Date argument as the same instance and parses strings as UTC. Any other type,
     * including null, gives null.
     */
    public static Date dataToDate(Object data) {
        if(data instanceof Date) return ((Date) data);
        if(data instanceof String) return getConvertedDateTimeToDate((String) data);
        return null;
    }

    /**
     * Same parser and patterns as getConvertedDateTimeToDate, but the wall time is read in the
     * given zone; a null zone falls back to UTC.
     */
    public static Date parseDateInTimeZone(String dateString, TimeZone timeZone) {
        return parseDate(dateString, timeZone);
    }

    /**
     * Works in the device's default calendar and zone. Adding to DAY_OF_YEAR carries into the
     * year, so adding 1 to the last day of a year gives the first day of the next, and a negative
     * val moves backwards. Across a daylight-saving change the step is one calendar day rather
     * than exactly 24 hours.
     */
    public static Date addDay(Date date, int val) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, val);
        return cal.getTime();
    }

    /**
     * Truncates to midnight in the device zone, not in UTC. A date parsed as UTC can therefore
     * land on a different day than its server string shows.
     */
    public static Date roundToDays(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    // Patterns of the context placeholders replaced in domains
    public static final String USER_ID = "uid+\\b(?!(\"|'|\\.))";
    /**
     * Same lookahead rule as USER_ID, applied to active_id.
     */
    public static final String ACTIVE_ID = "active_id+\\b(?!(\"|'|\\.))";

    /**
     * Needs an active session to read the user id. The id is inserted as a bare number, so
     * ('user_id','=',uid) becomes ('user_id','=',7) for user 7. active_id is only replaced when an
     * id is given, using the text of its data.
     */
    public static String replaceContextPlaceholders(String content, ErpId activeId) {
        Integer uid = ErpService.getInstance().getSession().getUserId();
        if (uid != null) {
            content = content.replaceAll(USER_ID, uid.toString());
        }
        if(activeId != null) {
            content = content.replaceAll(ACTIVE_ID, activeId.getData().toString());
        }
        return content;
    }

    /**
     * Whitespace-only strings count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() < 1;
    }

    public static boolean isEmpty(Collection coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isEmpty(Object[] coll) {
        return coll == null || coll.length < 1;
    }

    public static boolean isEmpty(Map coll) {
        return coll == null || coll.isEmpty();
    }

    /**
     * Numbers are narrowed to float. Blank strings, unparseable strings and every other type,
     * including null and Boolean, give 0f; unparseable strings are also logged.
     */
    public static float dataToFloat(Object data) {
        if (data instanceof Number) return ((Number) data).floatValue();
        if (data instanceof String) {
            if (isEmpty((String) data)) {
                return 0f;
            }

            try {
                return Float.parseFloat((String) data);
            } catch (NumberFormatException e) {
                Logger.e("mERP", "Invalid float string: " + data, e);
            }
        }

        return 0f;
    }

    /**
     * Double twin of dataToFloat, with the same rules and 0 for anything not convertible.
     */
    public static double dataToDouble(Object data) {
        if (data instanceof Number) return ((Number) data).doubleValue();
        if (data instanceof String) {
            if (isEmpty((String) data)) {
                return 0;
            }

            try {
                return Double.parseDouble((String) data);
            } catch (NumberFormatException e) {
                Logger.e("mERP", "Invalid float string: " + data, e);
            }
        }

        return 0;
    }

    /**
     * Same rules as dataToFloat, but every non-convertible case returns the caller's fallback,
     * which may be null.
     */
    @Nullable
    public static Float dataToFloat(Object data, Float fallback) {
        if (data instanceof Number) return ((Number) data).floatValue();
        if (data instanceof String) {
            if (isEmpty((String) data)) {
                return fallback;
            }

            try {
                return Float.parseFloat((String) data);
            } catch (NumberFormatException e) {
                Logger.e("mERP", "Invalid float string: " + data, e);
            }
        }

        return fallback;
    }

    public static int dataToInt(Object data) {
        return dataToInt(data, 0);
    }

    /**
     * Numbers are truncated by intValue, so 2.9 gives 2. Strings have every non-digit character
     * removed before parsing, so "1,250" gives 1250. A string without digits becomes empty and
     * fails to parse, and so does one that overflows int; both log and return the fallback.
     */
    public static int dataToInt(Object data, int fallback) {
        if (data instanceof Number) return ((Number) data).intValue();
        if (data instanceof String && !isEmpty((String) data)) {
            try {
                return Integer.parseInt(((String) data).replaceAll("[\\D]", ""));
            } catch (NumberFormatException e) {
                Logger.e("mERP", "ValueHelper.dataToInt: " + data, e);
            }
        }

        return fallback;
    }

    /**
     * Unlike dataToInt, no characters are stripped, so "1,250" gives null. Blank, unparseable or
     * non-number input also gives null.
     */
    @Nullable
    public static Integer dataToInteger(Object data) {
        if (data instanceof Number) return ((Number) data).intValue();
        if (data instanceof String) {
            if (isEmpty((String) data)) {
                return null;
            }

            try {
                return Integer.parseInt((String) data);
            } catch (NumberFormatException e) {
                Logger.e("mERP", "Invalid integer string: " + data, e);
            }
        }

        return null;
    }

    public static String dataToString(Object data) {
        return dataToString(data, null);
    }

    /**
     * Only String and Number are converted. Booleans, lists and null all give the fallback.
     */
    public static String dataToString(Object data, String fallback) {
        if (data instanceof String) return (String) data;
        if (data instanceof Number) return data.toString();
        return fallback;
    }

    /**
     * Binary fields may come as a map holding the data under "content"; any other shape is read
     * directly.
     */
    public static String dataToBinaryContent(Object data) {
        if (data instanceof Map) {
            return dataToString(((Map) data).get(BINARY_CONTENT_KEY));
        } else {
            return dataToString(data);
        }
    }

    /**
     * Parses with the shared UTC formatter. A parse failure prints the stack trace and yields 0.
     * The boxed result is never null.
     */
    public static Long stringDateToMillis(String date) {
        Date parsedDate = null;
        try {
            parsedDate = ERP_FULL_DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate != null ? parsedDate.getTime() : 0;
    }

    /**
     * A record gives its id, a non-empty list gives its first element as an id (so [42, "Main"]
     * gives id 42), and a pair gives its key. Anything else, including an empty list, gives null.
     */
    @Nullable
    public static ErpId getToOneKey(Object data) {
        if (data instanceof ErpRecord) {
            return ((ErpRecord) data).getId();
        }

        if (data instanceof List && ((List) data).size() > 0) {
            return ErpId.erpIdWithData(((List) data).get(0));
        }

        if (data instanceof ErpIdPair) {
            return ((ErpIdPair) data).getKey();
        }

        return null;
    }

    /**
     * Each domain is evaluated with getDomain and only results that are Maps are merged. A key
     * repeated in a later domain overwrites the earlier value. Lists and strings that failed to
     * parse are dropped.
     */
    public static HashMap<String, Object> processDomains(ErpRecord record, ErpRecord parent, Object... domains) {
        HashMap<String, Object> fieldDomains = new HashMap<>();
        for(Object domain : domains) {
            Object dom = ValueHelper.getDomain(domain, record, parent);
            if(dom instanceof Map) {
                //noinspection unchecked
                fieldDomains.putAll((Map<String, Object>) dom);
            }
        }
        return fieldDomains;
    }

    public static final String PARENT_PREFIX = "parent.";
    /**
     * Matches identifier-like tokens, optionally prefixed by "parent.", that are not followed by a
     * quote or a dot. A quoted name such as 'state' is ended by its closing quote and so is
     * skipped, while a bare state is matched. Numbers match too and are filtered out later.
     */
    public static final String MODEL_FIELDS = "((parent.([a-zA-Z_0-9]))|([a-zA-Z_0-9]))+\\b(?!(\"|'|\\.))";
    /**
     * Appended to a field name to build that field's replacement regex, with the same trailing
     * lookahead as MODEL_FIELDS.
     */
    public static final String FIELD_PATTERN = "+\\b(?!(\"|'|\\.))";

    private static final Pattern MODEL_FIELDS_PATTERN = Pattern.compile(MODEL_FIELDS);
    /**
     * For "[('partner_id','=',partner_id),('qty','>',5)]" the quoted names are skipped, 5 is
     * dropped because it parses as a number, and the result is ["partner_id"]. true and false are
     * dropped in any case. A field used twice appears twice.
     */
    public static List<String> extractModelFieldsFromDomain(String domain) {
        List<String> extractedFields = new ArrayList<>();
        // Joins "not" with the following token so invalid "not" true/false comparisons are not taken as fields
        domain = domain.replaceAll("not ", "not");

        Matcher matcher = MODEL_FIELDS_PATTERN.matcher(domain);
        while(matcher.find()) {
            String string = matcher.group();
            if(!isEmpty(string) && !"true".equalsIgnoreCase(string) && !"false".equalsIgnoreCase(string)) {
                try {
                    // Parsing is only a test: tokens that parse as numbers are literals, not
                    // fields.
                    Double.parseDouble(string);
                } catch (NumberFormatException e) {
                    extractedFields.add(string);
                }
            }
        }

        return extractedFields;
    }

    /**
     * A string goes through several steps before Gson parses it. First it is decoded and uid is
     * replaced (active_id is not, since no id is passed). Then a comma just before a closing brace
     * is removed, so "{'a': 1, }" becomes "{'a': 1}". If the record has values, each field name is
     * replaced by that field's value. Gson then parses the text; on failure the original object is
     * returned. An ErpAction is evaluated through its own domain, and every other type is returned
     * as is.
     */
    public static Object getDomain(Object o, ErpRecord record, ErpRecord parent) {
        if (o instanceof String) {
            Gson gson = GsonHelper.getGson();
            String domain = (String) o;
            domain = PYProcessor.decodeStringLiteral(domain);
            domain = replaceContextPlaceholders(domain, null);
            domain = domain.replaceAll("(,)+(\\s*\\})", "}");

            if (record != null && record.size() > 0) {
                String finalDomain = domain;
                List<String> modelFields = extractModelFieldsFromDomain(finalDomain);
                Map<String, String> stringValues = new HashMap<>();
                for(String field : modelFields) {
                    Object value;
                    // With a null parent, a "parent."-prefixed name is looked up on the record
                    // itself under its full prefixed name.
                    if(field.startsWith(PARENT_PREFIX) && parent != null) {
                        String parentField = field.replace(PARENT_PREFIX, "");
                        value = parent.get(parentField);
                        // An empty parent is logged, but evaluation continues and the missing
                        // value becomes false below.
                        if(parent.size() == 0) {
                            AnalyticsUtil.shared().logError(
                                    "Processing parent field: " + field + " for empty parent.",
                                    new Exception("Empty parent field request exception (" + field + ").")
                            );
                        }
                    } else {
                        value = record.get(field);
                    }
                    // A missing value becomes false, so the domain still parses and compares
                    // against false.
                    if( value == null ) {
                        value = false;
                    }
                    // A two-element list such as [12, "Stock"] is reduced to its id, 12. Lists of
                    // any other length are kept whole and written as JSON arrays.
                    if(value instanceof List) {
                        List list = ((List) value);
                        if(list.size() == 2) {
                            value = list.get(0);
                        }
                    }
                    // String values are not inserted yet. A "#field" marker takes their place and
                    // is swapped in after every field is done, so text inside a value that looks
                    // like a field name is never rewritten by later replacements. Double quotes in
                    // the value are held as #quot while the JSON form is stored.
                    if(value instanceof String) {
                        stringValues.put("#" + field, gson.toJson(
                                ((String) value).replaceAll("\"", "#quot")
                        ));
                        // The lookbehind stops a match inside a longer identifier or inside an
                        // earlier "#field" marker.
                        domain = domain.replaceAll("(?<![\\w#])" + field + FIELD_PATTERN, "#" + field);
                    } else {
                        // Non-string values are inserted as JSON, so a numeric 3 turns qty into 3
                        // and a missing value turns into false.
                        domain = domain.replaceAll("(?<![\\w#])" + field + FIELD_PATTERN, gson.toJson(value));
                    }
                }
                for(Map.Entry<String, String> entry : stringValues.entrySet()) {
                    // The #quot holders are restored as escaped quotes. quoteReplacement makes $
                    // and backslashes in the value literal.
                    domain = domain.replaceAll(entry.getKey(), Matcher.quoteReplacement(entry.getValue().replace("#quot", "\\\"")));
                }
                Logger.d("mERP", "domain processed: " + domain);
            }

            // Single-quoted, Python-style lists and maps are read here as well as strict JSON.
            try {
                return gson.fromJson(domain, Object.class);
            } catch (Exception e) {
                Logger.e("mERP", "Failed to parse domain: " + domain + " original:" + o, e);
                return o;
            }
        } else if (o instanceof ErpAction) {
            return getDomain(((ErpAction) o).getDomain(), record, parent);
        }

        return o;
    }

    /**
     * Returns null for blank, unparseable and non-number input; parse failures are not logged.
     * Decimal strings such as "1.5" also give null.
     */
    public static Long dataToLongObject(Object data) {
        if (data instanceof Number) return ((Number) data).longValue();
        if (data instanceof String) {
            if (isEmpty((String) data)) {
                return null;
            }

            try {
                return Long.parseLong((String) data);
            } catch (NumberFormatException e) {}
        }

        return null;
    }

    /**
     * Every case where dataToLongObject gives null becomes 0.
     */
    public static long dataToLong(Object data) {
        Long result = dataToLongObject(data);

        return result == null ? 0 : result;
    }

    /**
     * Numbers count as true only when intValue is 1, so 2 is false and 1.7 is true. Strings count
     * only as exactly "true" or "1", so "True" is false. Every other type is false.
     */
    public static boolean dataToBoolean(Object data) {
        if (data instanceof Boolean) return ((Boolean) data).booleanValue();
        if (data instanceof Number) return ((Number) data).intValue() == 1;
        if (data instanceof String) return "true".equals(data) || "1".equals(data);

        return false;
    }

    /**
     * Reads hours as a decimal, so 1.75 gives "01:45". Minutes are rounded, and a result of 60 is
     * carried into the hour: 2.999 gives 59.94, which rounds to 60 and prints "03:00".
     */
    public static String floatTimeValue(float floatValue) {
        long hours = (long) floatValue;
        long minutes = Math.round(floatValue % 1 * 60);

        if (minutes == 60) {
            minutes = 0;
            hours = hours + 1;
        }

        return String.format("%1$02d:%2$02d", hours, minutes);
    }

    /**
     * Drops only a trailing ".0", so 2.0f gives "2" and 2.5f stays "2.5". Exponent forms such as
     * "1.0E10" do not end in ".0" and are left unchanged.
     */
    public static String floatToString(float floatValue) {
        String floatStringValue = String.valueOf(floatValue);

        String postfix = ".0";
        if (floatStringValue.endsWith(postfix)) {
            floatStringValue = floatStringValue.substring(0, floatStringValue.length() - postfix.length());
        }

        return floatStringValue;
    }

    /**
     * Double version of the float overload, with the same trailing ".0" rule.
     */
    public static String floatToString(double doubleValue) {
        String floatStringValue = String.valueOf(doubleValue);

        String postfix = ".0";
        if (floatStringValue.endsWith(postfix)) {
            floatStringValue = floatStringValue.substring(0, floatStringValue.length() - postfix.length());
        }

        return floatStringValue;
    }

    /**
     * Bytes come from the platform default charset, which is UTF-8 on Android.
     */
    public static String md5(String string) {
        return md5(string.getBytes());
    }

    /**
     * Returns 32 lowercase hex digits. Each byte is masked to 0–255 and padded to two digits, so
     * 0x0a becomes "0a".
     */
    public static String md5(byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);

                while (h.length() < 2) h = "0" + h;

                hexString.append(h);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Never happens, because every java implementation includes MD5
        }

        // Reached only when the digest cannot be created.
        return "";
    }

    /**
     * Also empty when the id reports itself empty through isEmptyId, not only when it is null.
     */
    public static boolean isEmpty(ErpId id) {
        return id == null || id.isEmptyId();
    }

    /**
     * A pair counts as empty when either its key or its value is missing.
     */
    public static boolean isEmpty(ErpIdPair id) {
        return id == null || id.getKey() == null || id.getValue() == null;
    }

    /**
     * Turns strftime-style tokens into SimpleDateFormat letters, so "%d/%m/%Y %H:%M:%S" becomes
     * "dd/MM/yyyy HH:mm:ss". Each doubled "%%x" form is replaced before its single form; otherwise
     * "%%d" would end up as "%dd". Matching is case-sensitive, so %m gives month and %M gives
     * minutes. Tokens not listed keep their percent sign.
     */
    public static String convertDateFormatToJava(String format) {
        if(isEmpty(format)) {
            return format;
        }
        return format.replaceAll("%%a", "EE")
                .replaceAll("%a", "EE")
                .replaceAll("%%A", "EEEE")
                .replaceAll("%A", "EEEE")
                .replaceAll("%%w", "E")
                .replaceAll("%w", "E")
                .replaceAll("%%W", "w")
                .replaceAll("%W", "w")
                .replaceAll("%%m", "MM")
                .replaceAll("%m", "MM")
                .replaceAll("%%b", "MMM")
                .replaceAll("%b", "MMM")
                .replaceAll("%%B", "MMMM")
                .replaceAll("%B", "MMMM")
                .replaceAll("%%l", "hh")
                .replaceAll("%l", "hh")
                .replaceAll("%%I", "hh")
                .replaceAll("%I", "hh")
                .replaceAll("%%H", "HH")
                .replaceAll("%H", "HH")
                .replaceAll("%%j", "D")
                .replaceAll("%j", "D")
                .replaceAll("%%d", "dd")
                .replaceAll("%d", "dd")
                .replaceAll("%%y", "yy")
                .replaceAll("%y", "yy")
                .replaceAll("%%Y", "yyyy")
                .replaceAll("%Y", "yyyy")
                .replaceAll("%%M", "mm")
                .replaceAll("%M", "mm")
                .replaceAll("%%S", "ss")
                .replaceAll("%S", "ss")
                .replaceAll("%%p", "a")
                .replaceAll("%p", "a")
                ;
    }

    /**
     * Accepts a pair as is, or a record, taking its name and falling back to its display name when
     * the name is blank. It also accepts a list or array of exactly two elements, so [7, "Main"]
     * becomes (7, "Main"), and a two-entry Gson or linked map with "id" and "display_name". Maps
     * only yield a pair when both parts are non-null. Every other shape gives null.
     */
    public static ErpIdPair dataToErpIdPair(Object value) {
        ErpIdPair result = null;
        if (value instanceof ErpIdPair) {
            result = (ErpIdPair) value;
        } else if (value instanceof ErpRecord) {
            ErpRecord record = (ErpRecord) value;
            String name = record.getName();

            if(isEmpty(name)) {
                name = record.getDisplayName();
            }
            result = new ErpIdPair(record.getId(), name);
        } else if (value instanceof List) {
            List arrayList = (List) value;
            if (arrayList.size() == 2) {
                ErpId id = ErpId.erpIdWithData(arrayList.get(0));
                // A name that is neither String nor Number becomes null; a false name still gives
                // a pair, with a null value.
                String name = dataToString(arrayList.get(1));
                result = new ErpIdPair(id, name);
            }
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            if (array.length == 2) {
                ErpId id = ErpId.erpIdWithData(array[0]);
                String name = dataToString(array[1]);
                result = new ErpIdPair(id, name);
            }
        }
        else if (value instanceof LinkedTreeMap) {
            LinkedTreeMap map = (LinkedTreeMap) value;
            if (map.size() == 2) {
                ErpId id = ErpId.erpIdWithData(map.get("id"));
                String name = dataToString(map.get("display_name"));
                if (id != null && name != null)
                    result = new ErpIdPair(id, name);
            }
        }
        else if (value instanceof LinkedHashMap) {
            LinkedHashMap map = (LinkedHashMap) value;
            if (map.size() == 2) {
                ErpId id = ErpId.erpIdWithData(map.get("id"));
                String name = dataToString(map.get("display_name"));
                if (id != null && name != null)
                    result = new ErpIdPair(id, name);
            }
        }
        return result;
    }

    /**
     * A list yields the key of each item that converts to a pair with a key; other items are
     * skipped. A map is read as a map of nested Gson maps whose "id" entries are cast to Long. Any
     * other input gives an empty list.
     */
    public static ArrayList<ErpId> getErpIdFromData(Object value) {
        ArrayList<ErpId> result = new ArrayList<>();
        if (value instanceof List) {
            List arrayList = (List) value;
            for (Object item : arrayList) {
                if (dataToErpIdPair(item) != null && dataToErpIdPair(item).getKey() != null)
                    result.add(dataToErpIdPair(item).getKey());
            }
            return result;
        } else
        if (value instanceof Map) {
            LinkedTreeMap map = (LinkedTreeMap) value;
            Object[] values = map.values().toArray();
            List<Object> objects = Arrays.asList(values);
            for (Object item : objects) {
                if (item != null) {
                    result.add(new ErpId((Long) (((LinkedTreeMap) item).get("id"))));
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Same walk as getErpIdFromData, but it collects names: pair values from a list, or the "name"
     * entry of each nested map.
     */
    public static ArrayList<String> getStringFromErpIdPairData(Object value) {
        ArrayList<String> result = new ArrayList<>();
        if (value instanceof List) {
            List arrayList = (List) value;
            for (Object item : arrayList) {
                if (dataToErpIdPair(item) != null
                        && dataToErpIdPair(item).getKey() != null
                        && dataToErpIdPair(item).getValue() != null)
                    result.add(dataToErpIdPair(item).getValue());
            }
            return result;
        } else
        if (value instanceof Map) {
            LinkedTreeMap map = (LinkedTreeMap) value;
            Object[] values = map.values().toArray();
            List<Object> objects = Arrays.asList(values);
            for (Object item : objects) {
                if (item != null) {
                    result.add(((LinkedTreeMap) item).get("name").toString());
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Reads the current company id and the map of allowed companies, and returns the name of the
     * first entry whose Long id matches. Returns "" when either key is missing or no entry
     * matches.
     */
    public static String getCompanyNameForOdoo15(Map<String, Object> companies) {
        String companyName = "";
        if (companies.get("allowed_companies") != null && companies.get("current_company") != null) {
            Long idCompany = (Long) companies.get("current_company");
            Object[] arrayMap = ((LinkedTreeMap) companies.get("allowed_companies")).values().toArray();
            List<Object> objects = Arrays.asList(arrayMap);
            for (Object item : objects) {
                if (item != null && ((Long) ((LinkedTreeMap) item).get("id")).equals(idCompany)) {
                    companyName = ((LinkedTreeMap) item).get("name").toString();
                    break;
                }
            }
        }
        return companyName;
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.toString().trim().isEmpty();
    }

    /**
     * A null pair clears the text and applies the caller's visibility, such as GONE or INVISIBLE.
     * Otherwise the view is shown, and a format resource greater than 0 receives the pair's value
     * as its argument.
     */
    public static void applyText(TextView view, @Nullable ErpIdPair text, @StringRes int format, int visibility) {
        if(text == null) {
            view.setText("");
            view.setVisibility(visibility);
        } else {
            view.setText(format > 0 ? view.getContext().getString(format, text.getValue()) : text.getValue());
            view.setVisibility(View.VISIBLE);
        }
    }

    public interface ErpRecordConverter<T extends ErpRecord> {
        T convert(ErpRecord origin);
    }
    /**
     * Converts records one by one, keeping the input order.
     */
    public static <T extends ErpRecord>List<T> convertRecords(List<ErpRecord> records, ErpRecordConverter<T> converter) {
        List<T> result = new ArrayList<>();
        for(ErpRecord record : records) {
            result.add(converter.convert(record));
        }
        return result;
    }

    /**
     * BigDecimal.valueOf widens the float through its double text, so 0.1f becomes
     * 0.10000000149011612, rounds half-up to 0.10000 and returns as 0.1f.
     */
    public static float scale(float value) {
        return BigDecimal.valueOf(value)
                .setScale(5, BigDecimal.ROUND_HALF_UP).
                floatValue();
    }

    public static float scale(float value, int decimals) {
        return BigDecimal.valueOf(value)
                .setScale(decimals, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    /**
     * The double overload rounds the same way but returns a float, so precision beyond float is
     * lost.
     */
    public static float scale(double value, int decimals) {
        return BigDecimal.valueOf(value)
                .setScale(decimals, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    /**
     *
     * @param erpIdPair id value pair
     * @param id reference to compare to
     * @return true in case when key of the pair is the same as provided id
     */
    public static boolean equals(ErpIdPair erpIdPair, ErpId id) {
        // A null pair equals only a null id; otherwise the pair's key is compared with the id.
        return erpIdPair != null ? erpIdPair.getKey().equals(id) : id == null;
    }

    /**
     * Compares the keys of two pairs. When the second pair is null, the result is true only if the
     * first is also null.
     */
    public static boolean equals(ErpIdPair erpIdPair, ErpIdPair id) {
        return id != null ? equals(erpIdPair, id.getKey()) : erpIdPair == null;
    }

    /**
     * Same comparison as equals(ErpIdPair, ErpIdPair).
     */
    public static boolean eq(ErpIdPair erpIdPair, ErpIdPair id) {
        return id != null ? equals(erpIdPair, id.getKey()) : erpIdPair == null;
    }

    /**
     * True for an empty argument list.
     */
    public static boolean notNull(Object... objects) {
        for (Object object: objects) {
            if (object == null) {
                return false;
            }
        }
        return true;
    }

    public static boolean neq(ErpId one, ErpId two) {
        return !eq(one, two);
    }

    public static boolean eq(ErpIdPair erpIdPair, ErpRecord erpRecord) {
        return equals(erpIdPair, erpRecord);
    }

    /**
     * Two records are equal when their ids match, or when both are null.
     */
    public static boolean eq(ErpRecord erpIdPair, ErpRecord erpRecord) {
        return equals(erpIdPair, erpRecord);
    }

    /**
     * A null record matches only a null pair; otherwise the record's id is compared with the
     * pair's key.
     */
    public static boolean equals(ErpIdPair erpIdPair, ErpRecord erpRecord) {
        return erpRecord != null ? equals(erpIdPair, erpRecord.getId()) : erpIdPair == null;
    }

    /**
     * Two null ids count as equal.
     */
    public static boolean eq(ErpId erpId, ErpId compareErpId) {
        return erpId != null ? erpId.equals(compareErpId) : compareErpId == null;
    }

    public static boolean eq(ErpId erpId, ErpRecord erpRecord) {
        return erpRecord != null ? eq(erpId, erpRecord.getId()) : erpId == null;
    }

    /**
     * A null record equals only another null record.
     */
    public static boolean equals(ErpRecord erpRecord, ErpRecord record) {
        if (erpRecord != null) {
            return record != null && eq(erpRecord.getId(), record.getId());
        } else {
            return record == null;
        }
    }

    public static boolean eq(ErpIdPair erpIdPair, ErpId erpId) {
        return equals(erpIdPair, erpId);
    }

    /**
     * Null-safe in both positions: a null pair is compared as a null id.
     */
    public static boolean eq(ErpRecord erpRecord, ErpIdPair erpIdPair) {
        return erpIdPair != null ? eq(erpRecord, erpIdPair.getKey()) : eq(erpRecord, (ErpId) null);
    }

    public static boolean eq(ErpRecord erpRecord, ErpId erpId) {
        return erpRecord != null ? eq(erpRecord.getId(), erpId) : eq((ErpId) null, erpId);
    }

    /**
     * Unlike the id comparisons, two null strings are not equal here.
     */
    public static boolean eq(String first, String second) {
        return first != null && second != null && first.equals(second);
    }

    /**
     * Prints a US month-first layout with time in the given zone.
     */
    public static String formatDate(Date date, TimeZone tz){
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        sdf1.setTimeZone(tz);
        return sdf1.format(date);
    }

    /**
     * When onlyDate is set, the text after the first space is dropped, leaving "MM/dd/yyyy".
     */
    public static String formatDate(Date date, boolean onlyDate, TimeZone tz){
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        sdf1.setTimeZone(tz);
        String dateAsString = sdf1.format(date);
        if (onlyDate){
            dateAsString = dateAsString.split(" ")[0];
        }
        return dateAsString;
    }

    /**
     * Keeps the trimmed text after the last slash, so "Units / kg" gives "kg". A string without a
     * slash is returned untrimmed.
     */
    public static String getSlashExcludedFormatString(String formatString) {
        if (formatString.contains("/")) {
            formatString = formatString.substring(formatString.lastIndexOf("/") + 1).trim();
        }
        return formatString;
    }

    /**
     * The argument order is target before source; the source's own type decides the conversion.
     */
    public static float convertUoM(UnitOfMeasure to, UnitOfMeasure from, float value) {
        return convertUoM(from == null ? null : from.getUoMType(), to, from, value);
    }

    /**
     * Missing units or a zero value return the input unscaled. The conversion follows the ratios:
     * a BIGGER source with ratio 12 going to REFERENCE divides 24 into 2, a SMALLER source going
     * to REFERENCE multiplies by its ratio, and two units of the same kind use the quotient of
     * their ratios, leaving the value unchanged when the ratios are equal. BIGGER and SMALLER
     * pairs use the product of both ratios.
     */
    public static float convertUoM(UnitOfMeasure.UomType fromType, UnitOfMeasure to, UnitOfMeasure from, float value) {
        if (from == null || to == null || value == 0) return value;
        if (fromType == UnitOfMeasure.UomType.REFERENCE && to.getUoMType() == UnitOfMeasure.UomType.REFERENCE) {
            // nothing happens
        } else if (fromType == UnitOfMeasure.UomType.BIGGER && to.getUoMType() == UnitOfMeasure.UomType.REFERENCE) {
            value /= from.getFloatRation();
        } else if (fromType == UnitOfMeasure.UomType.REFERENCE && to.getUoMType() == UnitOfMeasure.UomType.BIGGER) {
            value *= to.getFloatRation();
        }  else if (fromType == UnitOfMeasure.UomType.BIGGER && to.getUoMType() == UnitOfMeasure.UomType.BIGGER) {
            if (from.getFloatRation() > to.getFloatRation()) {
                value /= (from.getFloatRation() / to.getFloatRation());
            } else if (from.getFloatRation() < to.getFloatRation()) {
                value *= (to.getFloatRation() / from.getFloatRation());
            }
        } else if (fromType == UnitOfMeasure.UomType.SMALLER && to.getUoMType() == UnitOfMeasure.UomType.REFERENCE) {
            value *= from.getFloatRation();
        } else if (fromType == UnitOfMeasure.UomType.REFERENCE && to.getUoMType() == UnitOfMeasure.UomType.SMALLER) {
            value /= to.getFloatRation();
        } else if (fromType == UnitOfMeasure.UomType.SMALLER && to.getUoMType() == UnitOfMeasure.UomType.SMALLER) {
            if (from.getFloatRation() > to.getFloatRation()) {
                value *= (from.getFloatRation() / to.getFloatRation());
            } else if (from.getFloatRation() < to.getFloatRation()) {
                value /= (to.getFloatRation() / from.getFloatRation());
            }
        } else if (fromType == UnitOfMeasure.UomType.BIGGER && to.getUoMType() == UnitOfMeasure.UomType.SMALLER) {
            value /= (from.getFloatRation() * to.getFloatRation());
        } else if (fromType == UnitOfMeasure.UomType.SMALLER && to.getUoMType() == UnitOfMeasure.UomType.BIGGER) {
            value *= (from.getFloatRation() * to.getFloatRation());
        } else if (fromType != UnitOfMeasure.UomType.UNKNOWN) {
            // Any remaining pairing with a known source type gives 0, including a target of type
            // UNKNOWN. An UNKNOWN source keeps its value.
            value = 0;
        }
        // Every converted result is rounded half-up to five decimals.
        return scale(value);
    }

    /**
     * Walks every value of the record through nested ArrayLists and Gson LinkedTreeMaps, changing
     * them in place. Inside those maps, any value that converts to a pair with a key is replaced
     * by that key, so a nested [5, "Name"] becomes id 5. The record's own top-level values are
     * never replaced; only their contents are.
     */
    public static void clearRecordValue(ErpRecord data) {
        getList(data);
    }

    private static void getList(ErpRecord data) {
        for (String objectKey :
                data.keys()) {

            processingObject(data.get(objectKey));
        }
    }

    /**
     * Only ArrayList and LinkedTreeMap are descended into; other list and map types are left
     * untouched.
     */
    private static void processingObject(Object object) {
        if (object instanceof ArrayList) {
            listTo((ArrayList<Object>) object);
        } else if (object instanceof LinkedTreeMap) {
            linkedTreeMapTo((LinkedTreeMap<String, Object>) object);
        }
    }

    /**
     * List elements are visited but never replaced; only values held in maps are swapped.
     */
    private static void listTo(ArrayList<Object> list) {
        for (Object object : list) {
            processingObject(object);
        }
    }

    /**
     * Putting a new value under an existing key does not change the map's structure, so iterating
     * keySet stays valid while values are swapped.
     */
    private static void linkedTreeMapTo(LinkedTreeMap<String, Object> map) {
        for (String linkedTreeMapKey :
                map.keySet()) {
            if (dataToErpIdPair(map.get(linkedTreeMapKey)) != null && dataToErpIdPair(map.get(linkedTreeMapKey)).getKey() != null) {
                map.put(linkedTreeMapKey, dataToErpIdPair(map.get(linkedTreeMapKey)).getKey());
            } else {
                processingObject(map.get(linkedTreeMapKey));
            }
        }
    }

    /**
     * Builds the set of barcode fields for lot lookups and writes the scanned code into the leaves
     * that test them.
     */
    public static ArrayList<Object> replaceBarcodeInLotDomain(ArrayList<Object> data, Object barcode) {
        final Set<String> ORM_CODE_FIELDS = new HashSet<>(Arrays.asList("product_id.barcode_ids", "product_id.barcode"));
        return replaceBarcodeInDomain(data, ORM_CODE_FIELDS, barcode);
    }

    /**
     * A null domain gives an empty list. Operator strings such as "|" are copied over. A leaf such
     * as ["product_id.barcode", "=", "old"] gets its third element set to the barcode. Leaves in
     * other shapes, including List leaves, are copied unchanged.
     */
    private static ArrayList<Object> replaceBarcodeInDomain(
            ArrayList<Object> data, Set<String> codeFields, Object barcode) {
        if (data == null) {
            return new ArrayList<>();
        }

        ArrayList<Object> result = new ArrayList<>(data.size());

        for (Object rawLeaf : data) {
            if (rawLeaf instanceof String) {
                result.add(rawLeaf);
            } else if (rawLeaf instanceof Object[]) {
                Object[] leaf = (Object[]) rawLeaf;
                // The leaf is copied before editing, so the caller's domain is not changed.
                leaf = Arrays.copyOf(leaf, leaf.length);

                if (leaf.length >= 3 && leaf[0] instanceof String && codeFields.contains(leaf[0])) {
                    leaf[2] = barcode;
                }

                result.add(leaf);
            } else {
                result.add(rawLeaf);
            }
        }

        return result;
    }

    /**
     * Only a name with exactly one dot is shortened: "a.b" gives "b", while "a.b.c" and names
     * without a dot stay whole.
     */
    public static String removeModuleName(String fieldName) {
        String[] fieldArray = fieldName.split("\\.");
        return fieldArray.length == 2 ? fieldArray[1] : fieldName;
    }

    /**
     * A null pair hides the view with GONE.
     */
    public static void setValue(TextView textView, ErpIdPair data){
        if (data == null){
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(data.getValue());
        }
    }

    /**
     * Collects text lines that each end in a newline. A null value skips its line, so missing
     * parts leave no blank line; format then drops the final newline.
     */
    public static class RecordBuilder {
        private Context context;
        private StringBuilder builder = new StringBuilder();

        public RecordBuilder(Context context) {
            this.context = context;
        }

        public RecordBuilder setAny(ErpIdPair value) {
            if(value != null) {
                builder.append(value.getValue()).append("\n");
            }
            return this;
        }

        public RecordBuilder setProduct(ErpIdPair product) {
            return append(R.string.format_product, product);
        }

        public RecordBuilder setLocation(ErpIdPair location) {
            return append(R.string.format_location, location);
        }

        public RecordBuilder setLot(ErpIdPair lot) {
            return append(R.string.format_lot, lot);
        }

        public RecordBuilder setLotSerial(ErpIdPair lot) {
            return append(R.string.format_lot_serial, lot);
        }

        public RecordBuilder setOwner(ErpIdPair owner) {
            return append(R.string.owner_format, owner);
        }

        public RecordBuilder setPackage(ErpIdPair lponumber) {
            return append(R.string.package_format, lponumber);
        }

        public RecordBuilder setSerial(ErpIdPair sn) {
            return append(R.string.format_serial, sn);
        }

        public RecordBuilder append(String value) {
            if(value != null) {
                builder.append(value).append("\n");
            }
            return this;
        }

        /**
         * If any argument is null, the whole line is skipped.
         */
        public RecordBuilder append(@StringRes int template, Object... value) {
            for(Object object : value) {
                if(object == null) {
                    return this;
                }
            }
            builder.append(context.getString(template, value)).append("\n");
            return this;
        }

        /**
         * Passing a single pair picks this overload over the varargs one, because Java tries
         * non-varargs methods first. Only the pair's display value reaches the template, and a
         * null value is skipped by the varargs check.
         */
        public RecordBuilder append(@StringRes int template, ErpIdPair value) {
            if(value != null) {
                append(template, value.getValue());
            }
            return this;
        }

        /**
         * Content of two characters or fewer, such as a one-character line with its newline, gives
         * "".
         */
        public String format() {
            if(builder.length() > 2) {
                return builder.substring(0, builder.length() - 1);
            } else {
                return "";
            }
        }
    }
    /**
     * "a/b/c" with '/' gives "c". Without the symbol, the whole string comes back.
     */
    public static String substringAfterLast(String string, char symbol) {
        int index = string.lastIndexOf(symbol);
        if (index == -1) {
            return string;
        } else {
            return string.substring(index + 1);
        }
    }

    /**
     * Splits at the first occurrence, and returns the whole string when the symbol is absent.
     */
    public static String substringAfter(String string, String symbol) {
        int index = string.indexOf(symbol);
        if (index == -1) {
            return string;
        } else {
            return string.substring(index + symbol.length());
        }
    }

    public static String substringBefore(String string, String symbol) {
        int index = string.indexOf(symbol);
        if (index == -1) {
            return string;
        } else {
            return string.substring(0, index);
        }
    }

    /**
     * "x[abc]y" with "[" and "]" gives "abc". If the first delimiter is missing, the search for
     * the second runs over the whole string.
     */
    public static String substringBetween(String string, String symbolFirst, String symbolLast) {
        String subStr = substringAfter(string, symbolFirst);
        return substringBefore(subStr, symbolLast);
    }

    /**
     * Fractional values keep their digits up to the last non-zero decimal. Whole values print with
     * no decimals in the default locale, so 3.0 gives "3".
     */
    public static String getStringBeautyFormat(float value) {
        String result;
        if (value % 1 != 0)
            result = Float.toString(value).replaceFirst("(\\d+?.\\d*?[1-9])0*$", "$1");
        else
            result = String.format(Locale.getDefault(), "%.0f", value);
        return result;
    }

    /**
     * Keeps at most four decimals and rounds toward positive infinity: 1.23451 gives "1.2346" and
     * -1.23459 gives "-1.2345".
     */
    public static String getRoundedString(float value) {
        DecimalFormat format = new DecimalFormat("#.####");
        format.setRoundingMode(RoundingMode.CEILING);
        try {
            // Going through the float's text avoids widening noise. Widened directly, 0.1f becomes
            // 0.10000000149…, which CEILING would turn into "0.1001"; through the text it stays
            // "0.1".
            return format.format(Double.parseDouble(Float.toString(value)));
        } catch (ArithmeticException ex) {
            return getStringBeautyFormat(value);
        }
    }

    private static final Pattern NUMERIC_PATTERN = Pattern.compile("-?\\d+(\\.\\d+)?");
    /**
     * Needs an optional leading minus, digits, and an optional fraction with at least one digit.
     * "1e5", "+1", ".5" and "1." are rejected.
     */
    public static boolean isNumeric(String value) {
       return NUMERIC_PATTERN.matcher(value).matches();
    }

    /**
     * Drops a trailing newline; a newline at index 0 is kept.
     */
    public static Spanned fromHtml(String html){
        Spanned result = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT);
        int lastIndex = TextUtils.lastIndexOf(result, '\n');
        // Only one newline is removed, so a result ending in two newlines keeps one.
        if(lastIndex > 0 && lastIndex == result.length() - 1) {
            result = (Spanned)result.subSequence(0, lastIndex);
        }
        return result;
    }
}

/*
 * Validates, converts and cleans up retail barcodes. UPC/EAN check digits are verified with a
 * weighted digit sum, short codes are zero-padded to 14 digits, and a 14-digit code can be
 * expanded back into its shorter zero-stripped forms. Scanner output is normalized by dropping a
 * leading "]C1" marker and a trailing ASCII 29 group separator before trimming. A scanned value
 * that equals a stored workstation value becomes the default workstation. All methods are static
 * and share no state.
 */
package com.bririzo.merp.ui.scan.util;

import android.content.Context;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BarcodeUtil {

    /**
     * Counts from the right: the last digit has weight 1, the one before it weight 3, and so on
     * alternating. For "12345670" the weight-3 digits are 7+5+3+1=16 and the weight-1 digits are
     * 0+6+4+2=12, so 12+3*16=60 passes. An empty input or any non-digit character returns false.
     */
    public static boolean checkStandardUPCEANChecksum(CharSequence s) {
        int length = s.length();
        if (length == 0) {
            return false;
        }

        int odd = 0;
        for (int i = length - 2; i >= 0; i -= 2) {
            int digit = (int) s.charAt(i) - (int) '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            odd += digit;
        }

        int even = 0;
        for (int i = length - 1; i >= 0; i -= 2) {
            int digit = (int) s.charAt(i) - (int) '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            even += digit;
        }
        return (even + 3 * odd) % 10 == 0;
    }

    /**
     * Expects the 13-character body without its check digit. Any other length, or null, returns 0,
     * which looks the same as a real check digit of 0. Characters at even indexes get weight 3, so
     * the rightmost body digit is tripled, as the check scheme requires. The outer %10 turns a sum
     * such as 30 into 0 rather than 10.
     */
    public static int ean14CheckDigit(CharSequence s) {
        int ean14CheckDigit = 0;
        if (s == null || s.length() != 13) return ean14CheckDigit;
        int sum = 0;
        for (int i = 0; i < 13; i++) {
            int n = Character.getNumericValue(s.charAt(i));
            if ((i + 1) % 2 == 1) n *= 3;
            sum += n;
        }
        ean14CheckDigit = (10 - (sum % 10)) % 10;
        return ean14CheckDigit;
    }

    /**
     * Only digit strings of length 8, 12, 13 or 14 reach the checksum test.
     */
    public static boolean isUpcEan(String barcode) {
        if (barcode == null)
            return false;
        if (barcode.length() != 8 && barcode.length() != 12 && barcode.length() != 13 && barcode.length() != 14)
            return false;
        if (!barcode.matches("\\d+"))
            return false;
        return checkStandardUPCEANChecksum(barcode);
    }

    public static boolean isEAN13(String barcode) {
        return barcode != null
                && barcode.length() == 13
                && barcode.matches("\\d{13}")
                && checkStandardUPCEANChecksum(barcode);
    }

    public static boolean isEAN14(String barcode) {
        return barcode != null
                && barcode.length() == 14
                && barcode.matches("\\d{14}")
                && checkStandardUPCEANChecksum(barcode);
    }

    /**
     * Leading zeros add nothing to the weighted sum, so the padded code keeps a valid check digit.
     * For example, a 12-digit UPC-A becomes "00" followed by the 12 digits.
     */
    public static String upcEanToEan14(String barcode) {
        if (!isUpcEan(barcode)) {
            return null;
        }
        if (barcode.length() == 14) {
            return barcode;
        }
        String add = "0";
        final int diff = 14 - barcode.length();
        String prefix = add.repeat(diff);
        return prefix + barcode;
    }

    /**
     * Returns null for an invalid EAN-14, and an empty list when the first digit is not 0. Each
     * further leading zero adds a shorter form: the 13-digit code, then the 12-digit code, then,
     * when four more zeros follow, the last 8 digits.
     */
    public static Collection<String> ean14ToUpcEan(String barcode) {
        if (!isEAN14(barcode)) {
            return null;
        }
        List<String> values = new ArrayList<>();
        if (barcode.startsWith("0")) {
            String ean13 = barcode.substring(1);
            values.add(ean13);
            if (ean13.startsWith("0")) {
                String upca = ean13.substring(1);
                values.add(upca);
                if (upca.startsWith("0000")) {
                    values.add(upca.substring(4));
                }
            }
        }
        return values;
    }

    /**
     * Adds some leading 0 and calculates check digit to bring any valid EAN-13, UPC barcode to valid EAN-14 barcode
     *
     * @param barcode EAN-14, EAN-13, UPC-A
     * @return EAN-14 barcode; if barcode is empty or has 14 or more characters, it is returned as is.
     */
    public static String bringBarcodeToEAN14(String barcode) {
        if (ValueHelper.isEmpty(barcode)) {
            return barcode;
        }
        String add = "0";
        // Input of 14 or more characters is returned unchanged.
        if (barcode.length() < 14) {
            String currentBarcode = barcode;
            // insert "0" to adjust barcode length to 13 and calculate the 14th digit using the full sequence
            barcode = add.repeat(13 - currentBarcode.length()) + currentBarcode;
            barcode = barcode + ean14CheckDigit(barcode);
        }
        return barcode;
    }

    public static String ean14ToProprietaryBarcode(String barcode) {
        if (ValueHelper.isEmpty(barcode)) {
            return barcode;
        }
        // Strips every leading zero and then the last character. For example, "00012345678905"
        // becomes "12345678905" and then "1234567890". An all-zero input returns an empty string.
        String noLeading0 = barcode.replaceFirst("^0+", "");
        if (noLeading0.isEmpty()) {
            return noLeading0;
        }
        // remove check digit
        return noLeading0.substring(0, noLeading0.length() - 1);
    }

    /**
     * Fixes prefixes and/or suffixes from barcode for GS1-128, and unwanted line breaks and spaces.
     *
     * @param scanned possibly scanned barcode value
     * @return normalized barcode
     */
    public static String normalizeBarcode(String scanned) {
        if (scanned == null) {
            return scanned;
        }
        scanned = scanned.startsWith("]C1")
                ? scanned.replaceFirst("]C1", "")
                : scanned;
        // <29> ASCII character
        scanned = scanned.endsWith("\u001D")
                ? scanned.substring(0, scanned.length() - 1)
                : scanned;
        // trim also removes the line breaks and spaces that scanners can append.
        return scanned.trim();
    }

    public static boolean applyWorkstationIfMatched(
            final Context context,
            final String barcode
    ) {
        if (barcode == null) {
            return false;
        }
        // With no stored workstations, the method returns before any comparison is made.
        final List<ErpIdPair> workstations = ErpPreference.getWorkstations(context);
        if (workstations.isEmpty()) {
            return false;
        }
        final String processed = barcode.trim();
        // The comparison is exact and case-sensitive against the trimmed input. The first matching
        // entry wins, so on duplicates the later entries are never applied.
        for (final ErpIdPair workstation : workstations) {
            if (processed.equals(workstation.getValue())) {
                ErpPreference.setDefaultWorkstation(context, workstation);
                Toast.makeText(
                        context,
                        context.getString(R.string.workstation_applied_message_format, workstation.getValue()),
                        Toast.LENGTH_SHORT
                ).show();

                return true;
            }
        }
        return false;
    }
}

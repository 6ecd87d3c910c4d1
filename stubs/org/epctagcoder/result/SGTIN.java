/*
 * Stand-in for epctagcoder's SGTIN result (not served): the parts of a Serialised Global Trade
 * Item Number as decimal and serial text.
 */
package org.epctagcoder.result;

public class SGTIN {
    private final String extensionDigit;
    private final String companyPrefix;
    private final String itemReference;
    private final String checkDigit;
    private final String serial;

    public SGTIN(String extensionDigit, String companyPrefix, String itemReference, String checkDigit, String serial) {
        this.extensionDigit = extensionDigit;
        this.companyPrefix = companyPrefix;
        this.itemReference = itemReference;
        this.checkDigit = checkDigit;
        this.serial = serial;
    }

    /** The GTIN's indicator digit. */
    public String getExtensionDigit() {
        return extensionDigit;
    }

    public String getCompanyPrefix() {
        return companyPrefix;
    }

    /** The item reference without the indicator digit. */
    public String getItemReference() {
        return itemReference;
    }

    public String getCheckDigit() {
        return checkDigit;
    }

    public String getSerial() {
        return serial;
    }
}

/*
 * Stand-in for epctagcoder's SGTIN filter value (not served): the 3-bit filter of an SGTIN tag, as
 * the GS1 EPC Tag Data Standard assigns it.
 */
package org.epctagcoder.option.SGTIN;

public enum SGTINFilterValue {
    ALL_OTHERS(0),
    POINT_OF_SALE_ITEM(1),
    FULL_CASE_FOR_TRANSPORT(2),
    RESERVED_3(3),
    INNER_PACK(4),
    RESERVED_5(5),
    UNIT_LOAD(6),
    UNIT_INSIDE_TRADE_ITEM(7);

    private final int code;

    SGTINFilterValue(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The filter value with this code, or null for a code outside 0 to 7. */
    public static SGTINFilterValue forCode(int code) {
        for (SGTINFilterValue value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}

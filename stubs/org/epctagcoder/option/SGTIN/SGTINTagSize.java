/*
 * Stand-in for epctagcoder's SGTIN tag size (not served): the two binary encodings of an SGTIN in
 * the GS1 EPC Tag Data Standard.
 */
package org.epctagcoder.option.SGTIN;

public enum SGTINTagSize {
    BITS_96(0x30),
    BITS_198(0x36);

    private final int header;

    SGTINTagSize(int header) {
        this.header = header;
    }

    /** The EPC header byte that starts a tag of this size. */
    public int getHeader() {
        return header;
    }
}

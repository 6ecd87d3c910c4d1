package com.eltalia.rfidapi2.rfidclass;

/**
 * Plain holder with no Parcelable support. TagDataLength is set separately and not derived from
 * TagData or Original.
 */
public class EPCData {
    public String TagData;	// Tag data
    public byte[] Original;	// Original Tag data
    public int TagDataLength;
}

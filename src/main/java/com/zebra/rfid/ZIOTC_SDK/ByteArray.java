package com.zebra.rfid.ZIOTC_SDK;

/**
* Class to perform common Byte array operations
*/
class ByteArray {
	/**
	* Converts a Hex ASCII character string into a byte array,
	* storing the value of each hex character in its own byte.
	*
	* @param hexString A String in hex ASCII format.
	* @return One byte per input character holding its nibble value.
	*/
	static byte[] hexStringToByteArray(String hexString) {
	    // Each character maps to its own byte, with no pairing. Example: "A7" gives {0x0A, 0x07}.
	    // A character that is not a hex digit makes Character.digit return -1, which is stored as
	    // 0xFF.
	    int len = hexString.length();
	    byte[] data = new byte[len ];
	    for (int i = 0; i < len; i++) {
	        data[i] = (byte) Character.digit(hexString.charAt(i),16);
	    }
	    return data;
	}
	/**
	* Converts a byte array to a ASCII Hex string
	*
	* Each byte is written without a leading zero, so a byte holding a single
	* nibble becomes a single hex character.
	*
	* @param data A byte array.
	* @return The equivalent input data in a String, or an empty String for null.
	*/
	static String byteArrayToHexString(byte data[]){
        if(data == null){

            return "";

        }
		StringBuffer buf = new StringBuffer(data.length);
		for (int i=0; i < data.length; i++) {
			// Masking with 0xFF stops a negative byte from sign-extending to eight hex digits.
			// There is no zero padding: 0x0A becomes "A" and 0x3C becomes "3C", so the output
			// length varies per byte.
			buf.append( Integer.toHexString(0xFF & data[i]) );
		}
	return( buf.toString( ).toUpperCase( ));
	}
	/**
	* Converts a byte array to a ASCII Hex string, writing two nibble
	* characters for every byte.
	*
	* @param data A byte array.
	* @return The equivalent input data in a String.
	*/
	static String byteArrayTwoNibbleToHexString(byte data[]){

		// This writes exactly two characters per byte, e.g. {0x0A, 0x87} gives "0A87". A null
		// array throws NullPointerException here, unlike byteArrayToHexString.
		StringBuffer buf = new StringBuffer(data.length <<1);
		for (int i=0; i < data.length; i++) {
			buf.append( Integer.toHexString((0xF0 & data[i]) >>4) );
			buf.append( Integer.toHexString(0xF & data[i]) );
		}
	return( buf.toString( ).toUpperCase( ));
	}
	/**
	 * Converts a Hex ASCII character string into a byte array, packing two
	 * hex characters into each byte.
	 * An odd-length input is padded with a trailing '0'.
	 * ex.--> input "5AC" --> array = {0x5A,0xC0}
	 *
	 * @param hexString A String in hex ASCII format.
	 * @return The equivalent input data in a byte array.
	 */
	public static Object hexStringToByteArrayDouble(String hexString) {
	    StringBuffer buf = new StringBuffer(hexString);
	    // Padding keeps the pair loop from reading past the end, so "5AC" is processed as "5AC0".
	    if(hexString.length()%2 != 0){
	        buf.append('0');
	    }
	    int len = buf.length();
        byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(buf.charAt(i), 16) << 4)
	                                    + Character.digit(buf.charAt(i+1), 16));
	    }
	    return data;
	}
	/**
	* Splits every byte of the input into two bytes, one per nibble.
	* ex.-->Given value is 0X87 --> array at the end --> {0X08,0X07}
	*
	* @param data A byte array.
	* @return A byte array twice as long holding the nibbles of the input.
	*/
	public static Object byteArrayTwoNibbleArray(byte data[]){
		byte [] bData = new byte[data.length << 1] ;
		int k=0;
		for (int i=0; i < data.length; i++) {
			// Masking before shifting keeps the high nibble positive. As a byte, 0x87 is negative
			// and would shift to 0xF8 without the mask.
			bData[k++] = (byte) ((0xF0 & data[i]) >>4);
			bData[k++] = (byte) (0xF & data[i]);
		}
		return( bData );
	}

}

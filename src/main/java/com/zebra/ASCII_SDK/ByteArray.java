/*
 * Static conversions between hex text, whole bytes and nibble arrays. The TwoNibble variants
 * always give two digits or two elements per byte, while the plain pair handles one digit per
 * element.
 */
package com.zebra.ASCII_SDK;

class ByteArray
{
    static byte[] hexStringToByteArray(String s)
    {
        // Each character becomes its own byte holding that one digit's value, so "1F" gives {1,
        // 15}; a character that is not a hex digit gives -1.
        int len = s.length();
        byte[] data = new byte[len];
        int i = 0;
        while (i < len)
        {
            data[i] = (byte)Character.digit(s.charAt(i),16);
            i += 1;
        }
        return data;
    }

    static String byteArrayToHexString(byte[] data)
    {

        if (null == data)
        {
            return "";
        }
        // format as hex
        StringBuffer sb = new StringBuffer(data.length);
        for (int i = 0; i < data.length; i++)
        {
            // No zero padding is added, so {0x0A, 0xFF} gives "AFF"; a null array gives "".
            sb.append(Integer.toHexString(data[i] & 0xFF));
        }
        return sb.toString().toUpperCase();
    }
    static String byteArrayTwoNibbleToHexString(byte[] data)
    {

        StringBuffer sb = new StringBuffer(data.length << 1);
        for (int i = 0; i < data.length; i++)
        {
            // High nibble then low nibble, so 0x0A gives "0A".
            sb.append(Integer.toHexString((data[i] & 0xF0) >> 4));
            sb.append(Integer.toHexString(data[i] & 0x0F));
        }
        return sb.toString().toUpperCase();
    }
    public static Object hexStringToByteArrayDouble(String s) {
        StringBuffer sb = new StringBuffer(s);
        int len = s.length();
        // An odd-length string is padded with a trailing '0', so "ABC" becomes "ABC0" and yields
        // {0xAB, 0xC0}; the result is a byte[] typed as Object.
        if(len % 2 != 0){
            sb.append('0');
        }
        len = sb.length();
        byte[] data = new byte[len /2];
        int i = 0;
        while (i < len)
        {
            data[i / 2] = (byte)((Character.digit(sb.charAt(i),16) << 4) + Character.digit(sb.charAt(i + 1),16));
            i += 2;
        }
        return data;
    }
    public static Object byteArrayTwoNibbleArray(byte[] data)
    {

        byte[] buffer = new byte[data.length << 1];
        int j = 0;
        for (int i = 0; i < data.length; i++)
        {
            // Each byte splits into its high nibble then its low nibble, so 0xAB gives {0x0A,
            // 0x0B}.
            buffer[j++] = (byte)((data[i] & 0xF0) >> 4);
            buffer[j++] = (byte)(data[i] & 0x0F);
        }
        return buffer;
    }

}

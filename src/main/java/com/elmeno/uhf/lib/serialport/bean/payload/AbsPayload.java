/*
 * Base for payloads parsed from raw content bytes. setPayLoadContent stores the bytes. getTLVs
 * splits them into TLV arrays, each including its header, using either a one-byte length (header
 * width 2) or a two-byte length (width 3) chosen from the first header. subOfOriginByte slices
 * with bounds checks and returns null instead of throwing. Subclasses call getTLVs and read tl for
 * the header width.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.ArrayList;

public abstract class AbsPayload implements IPayload {
    private  String TAG = "MainActivity";
    protected byte[] payLoadContent;

    /**
     * Header width. getTLVs may raise it to 3 and never lowers it, so the change holds for later
     * calls on the same object.
     */
    protected int tl = 2;

    public void setPayLoadContent(byte[] payLoadContent) {
        this.payLoadContent = payLoadContent;
    }

    /**
     * 获取到的所有的tlv(send to lib ret: all tags together)
     */
    protected ArrayList<byte[]> getTLVs() {
        if (payLoadContent == null ) {
            Log.i(TAG, String.format("payload verify failed : %s", getClass().getSimpleName()));
            return null;
        }
        Log.i(TAG, "getTLVs: "+ String.format("plContent:%s",HexUtil.bytes2HexString(payLoadContent)));
        if (payLoadContent.length > tl) {
            byte[] valueLenB = subOfOriginByte(1, 1);
            int valueLenD;
            //如果有三位
            if (HexUtil.lOfTLVIs2(subOfOriginByte(1, 1)[0])) {
                valueLenB = subOfOriginByte(1, 2);
                tl = 3;
                valueLenB[0] = HexUtil.setHighestBit0(valueLenB[0]);
            }
            valueLenD = HexUtil.bytes2int(valueLenB);
            Log.i(TAG, String.format("payLoadContent.length:%s,valueLenD + tl : %d,valueLenD:%d,valueLenB:%s",payLoadContent.length,valueLenD + tl,valueLenD,HexUtil.bytes2HexString(valueLenB)));
            //check the length of payLoadContent execept t & l
            if (payLoadContent.length == (valueLenD + tl)) {
                ArrayList<byte[]> ret = new ArrayList<byte[]>() {
                    {
                        add(subOfOriginByte(0, payLoadContent.length));
                    }
                };
                return ret;
            }
            //get all the tlvs
            else if(payLoadContent.length > (valueLenD + tl)) {
                Log.i(TAG,String.format("payLoadOriginByte：%s",HexUtil.bytes2HexString(payLoadContent)));
                //get all the tlvs in the payload
                int tsil = tl;
                int lengthCount = 0;
                int forTimes = 0;
                ArrayList<byte[]> mPayLoadContent = new ArrayList<>();
                // Example with width 2 and content 01 02 AA BB 03 01 CC: the first length is 2,
                // and 2 + 2 < 7, so the walk runs. TLV 0 is bytes 0..3, TLV 1 is bytes 4..6,
                // lengthCount is 3, forTimes is 2, and 3 + 2*2 = 7 returns both arrays.
                for (int idx = 0; idx < payLoadContent.length;) {
                    if (1 + idx >= payLoadContent.length) break;
                    int lenOfV = payLoadContent[1+idx];
                    if (tsil == 3) {
                        byte[] lenB = subOfOriginByte(1 + idx, 2);
                        if (lenB == null) break;
                        lenB[0] = HexUtil.setHighestBit0(lenB[0]);
                        lenOfV = HexUtil.bytes2int(lenB);
                    }
                    // A negative one-byte length (a byte above 0x7F) or a TLV running past the end
                    // stops the walk. The leftover bytes then fail the final check.
                    if (lenOfV < 0 || idx + lenOfV + tsil > payLoadContent.length) break;
                    idx += lenOfV + tsil;
                    // start equals idx before the advance: the earlier value lengths plus one
                    // header per earlier TLV.
                    int start = lengthCount+ tsil * forTimes;
                    int rst = lenOfV + tsil;
                    byte[] rstArray = new byte[rst];
                    Log.i(TAG, String.format("start idx:%d,lenCount:%d,forTimes:%d,lenOfV:%d,rst:%d,rstArray:%s",start,lengthCount,forTimes,lenOfV,rst,HexUtil.bytes2HexString(rstArray)));
                    System.arraycopy(payLoadContent,start,rstArray,0,rst);
                    lengthCount += lenOfV;
                    forTimes++;
                    mPayLoadContent.add(rstArray);
                }
                // Returns null unless the TLVs tile the content exactly.
                if((lengthCount+ tsil * forTimes) == payLoadContent.length) return mPayLoadContent;
            }
        }
        Log.i(TAG, String.format("payload verify failed : %s", getClass().getSimpleName()));
        return null;
    }

    public byte[] getPayLoadContent() {
        return payLoadContent;
    }

    /**
     * get sub byte[] from original byte[]
     *
     * @param begin
     * @param len
     * @return null if the range is out of bounds
     */
    protected byte[] subOfOriginByte(int begin, int len) {
        return subOfOriginByte(begin, len, payLoadContent);
    }

    /**
     * get sub byte[] from original byte[]
     *
     * @param begin
     * @param len
     * @return null if the range is out of bounds
     */
    protected byte[] subOfOriginByte(int begin, int len, byte[] pld) {
        // pld must be non-null. A len of 0 returns null, not an empty array.
        if (begin < 0 || len <= 0 || (begin + len) > pld.length
        ) return null;
        byte[] ret = new byte[len];
        System.arraycopy(pld, begin, ret, 0, len);
        return ret;
    }


}

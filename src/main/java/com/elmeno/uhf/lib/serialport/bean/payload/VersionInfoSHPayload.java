/*
 * Reads software and hardware version records from a payload's TLVs. toBean takes the first TLV as
 * software and the second as hardware. Each holds a 0x40-byte content block followed by a length
 * byte. valueOfTLV2Bytes joins the toString forms of both records, so both must be set.
 */
package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.bean.VersionInfo;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class VersionInfoSHPayload extends AbsPayload {
    private static final String TAG = "VersionInfoSHPayload";
    VersionInfo soft;
    VersionInfo hard;

    public VersionInfo getSoft() {
        return soft;
    }

    public void setSoft(VersionInfo soft) {
        this.soft = soft;
    }

    public VersionInfo getHard() {
        return hard;
    }

    public void setHard(VersionInfo hard) {
        this.hard = hard;
    }

    @Override
    public String valueOfTLV2Bytes() {
        return soft.toString() + hard.toString();
    }

    @Override
    public void toBean() {
        //from vS to bean (opposite)
        if (getTLVs() == null) return;
        Log.i(TAG,String.format("tlv's len is %s",getTLVs().size()));
        // Each getTLVs() call re-parses payLoadContent. idx also counts skipped TLVs, so skipping
        // the first one leaves soft unset.
        for (int idx = 0; idx < getTLVs().size(); idx++) {
            String ret = HexUtil.bytes2HexString(getTLVs().get(idx));
            Log.i(TAG,"toBean loop : "+ret);
            if (getTLVs().get(idx).length <= tl + 0x40) continue;
            String content = HexUtil.bytes2HexString(subOfOriginByte(tl, 0x40, getTLVs().get(idx)));
            byte contentLen0x  = getTLVs().get(idx)[tl+0x40];
            String contentLen = HexUtil.byte2HexString(contentLen0x);
            Log.i(TAG,String.format("content:%s,contentLen:%s",content,contentLen));
            //save
            int validLen = (contentLen0x - 1) << 1;
            if (validLen < 0 || validLen > content.length()) continue;
            VersionInfo tmp = new VersionInfo();
            tmp.setValidContent(content.substring(0, validLen));
            tmp.setContentLen(contentLen);
            tmp.setContent(content);
            //set to soft or hard
            if (idx == 0) {
                this.soft = tmp;
            }else if (1 == idx){
                this.hard = tmp;
            }
        }
    }
}

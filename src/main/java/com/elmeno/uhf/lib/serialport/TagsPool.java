/*
 * Turns bytes taken from a shared RingBuffer into tag reads and forwards them through
 * ResultSender. getMessages loops while run is set. is0302 scans for the two-byte start sign 0x03
 * 0x02, getPayloadLen reads a two-byte length, getMsgPayload collects that many bytes, and
 * getTLVsWithCareTags walks the payload's TLVs. Within one payload, frequency and RSSI TLVs are
 * remembered, an EPC TLV adds or updates a pooled Tag and builds its TagInfo, and a later TID TLV
 * completes that TagInfo and sends it. stop clears run, the pool, the read counter and the ring
 * buffer.
 */
package com.elmeno.uhf.lib.serialport;

import android.os.Bundle;
import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.serialport.bean.Tag;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TagsPool {
    private final static String TAG = "TagsPool";

    /**
     * Distinct tags seen since the last clearPool. Tag equality uses EPC and TID, and only EPC is
     * set here, so there is one entry per EPC.
     */
    private CopyOnWriteArrayList<Tag> pool = new CopyOnWriteArrayList<>();

    private boolean run = false;

    private long mStartReadTime = 0;

    private RingBuffer<Byte> mRingBuffer;
    private ResultSender mResultSender;
    private UHFBaseAdapter mAdapter;
    /**
     * Incremented for every EPC TLV, repeats included, so it can exceed pool.size().
     */
    private AtomicInteger tagsCount = new AtomicInteger(0);//tags count of total reading

    public TagsPool(RingBuffer ringBuffer, ResultSender resultSender, UHFBaseAdapter adapter) {
        this.mRingBuffer = ringBuffer;
        this.mResultSender = resultSender;
        this.mAdapter = adapter;
    }

    public AtomicInteger getTagsCount(){
        return tagsCount;
    }

    public void clearTagsCount(){
        tagsCount.set(0);
    }

    /**
     * getter
     */
    public CopyOnWriteArrayList<Tag> getPool() {
        return pool;
    }

    public void clearPool(){
        pool.clear();
    }

    /**
     * Clearing run makes getMessages and every inner polling loop return at their next check.
     * Resetting the ring buffer drops unread bytes, so a restart scans fresh input.
     */
    public void stop() {
        run = false;
        clearPool();
        clearTagsCount();
        //drop all data to Buffer
        mRingBuffer.reset();
    }

    /**
     * Blocks the calling thread until stop(). The inner reads poll take() without sleeping while
     * the buffer is empty.
     */
    public void getMessages() throws InterruptedException {
        run = true;

        while (run) {
            boolean is0302 = is0302();
            Log.i(TAG, "getMessages: is0302 rst" + is0302);
            if (is0302) {
                int plLen = getPayloadLen();
                // A zero or negative length skips the frame, and scanning resumes at the next
                // start sign.
                if (plLen <= 0) continue;

                byte[] payLoadTagValues = getMsgPayload(plLen);

                getTLVsWithCareTags(payLoadTagValues, plLen);
            }
        }
    }


    /**
     * get all TLV and care the types of tags what I needs
     * @param payLoadTagValues getted from msg
     */
    private void getTLVsWithCareTags(byte[] payLoadTagValues, int plLen) {
        Log.i(TAG, "getTLVsWithCareTags: payload:" + HexUtil.bytes2HexString(payLoadTagValues) + " payloadLen:" + plLen);
        //check payLoadContent
        if (!verifyPayload(payLoadTagValues)) return;
        int t = 0;
        int l = 0;
        byte[] a ;
        // freq and mRssi live for one payload and keep whatever an earlier TLV in it set. A
        // frequency or RSSI TLV therefore only affects an EPC TLV that follows it. Without them,
        // Frequency is decoded from four zero bytes and RSSI is 0.
        byte[] freq = new byte[4];
        byte[] tag;
        double mRssi = 0;
        int idx;
        TagInfo mTagsNls = null;
        int left;
        Log.i(TAG, "getTLVsWithCareTags-tags--t -------------------");

        //get all the tlvs in the payload of 0x0302
        for (idx = 0; idx + 1 < payLoadTagValues.length ;) {
            t = payLoadTagValues[idx++];
            l = HexUtil.byte2int(payLoadTagValues[idx++]);
            // left also counts the two header bytes. The check below, l greater than length minus
            // idx, is the one that keeps the value inside the array.
            left = payLoadTagValues.length - idx + 2;
            if(l > left) {
                System.out.println("left:" + l + ">" + left);
                break;
            }

            // 4: epc, 5: tid, 2: frequency, 3: rssi
            if (t == 4 || t == 5 || t == 2 || t == 3) {
                tag = new byte[l + 2];//for t & l
                //if l is bigger than left, return
                if(payLoadTagValues.length - idx + 2 < tag.length) break;
                // Starting at idx - 2 goes back to the type byte, so tag holds the header plus the
                // value.
                System.arraycopy(payLoadTagValues, idx - 2, tag, 0, tag.length);
                a = new byte[l];
                System.arraycopy(tag, 2, a, 0, l);

                Log.i(TAG, "getTLVsWithCareTags-tags" + String.format("--t:%d,l:%d,v:%s", HexUtil.byte2int((byte) t), l, HexUtil.bytes2HexString(a)));

                if (t == 2 && l > 15) {
                    // The frequency is value bytes 12 to 15, decoded little-endian at the point
                    // where Frequency is assigned.
                    System.arraycopy(a, 12, freq, 0, 4);
                }
                if (t == 3 && l > 11) {
                    //计算rssi  0-10 acp  011-12 bcp
                    byte acp = a[10];//02
                    byte bcp = a[11];//7b
                    //sum cal
                    double sum = acp + bcp;
                    // Example: acp 0x02 and bcp 0x7b give sum 125, then 62.5 * 2.1 = 131.25, minus
                    // 81 = 50.25, which becomes 50 when cast for RSSI. Bytes are signed, so values
                    // above 0x7F enter as negatives.
                    mRssi = ((sum / 2.0) * 2.1) - 81;
                }

                //epc
                if (t == 4) {
                    // An EPC value over 16 bytes abandons the rest of the payload, not just this
                    // TLV.
                    if (l > 16) {
                        return;
                    }
                    // Only EPC is set and TID stays null, so contains and indexOf match on EPC
                    // alone.
                    Tag tagSt = new Tag();
                    tagSt.setEPC(HexUtil.bytes2HexString(a));
                    tagsCount.incrementAndGet();
                    Log.i(TAG,"tagsCount：" + tagsCount.get());
                    if (!pool.contains(tagSt)) {
                        pool.add(tagSt);
                        mTagsNls = Mapper.Bean.mapSerial2NlsTags(tagSt);
                    } else {
                        // The count grows on the pooled instance, so invTimes accumulates across
                        // payloads until clearPool. A new Tag starts at 1.
                        int indexIfExists = pool.indexOf(tagSt);
                        int invTimes = pool.get(indexIfExists).getInvTimes() + 1;
                        pool.get(indexIfExists).setInvTimes(invTimes);
                        Log.i(TAG, "getTLVsWithCareTags-: " + String.format("epc:%s,times:%d",pool.get(indexIfExists).getEPC(), pool.get(indexIfExists).getInvTimes()));
                        //tags
                        mTagsNls = Mapper.Bean.mapSerial2NlsTags(pool.get(indexIfExists));
                    }
                    // A value of 0 for the adapter's "INV_FIELD_FREQUENCE" or "INV_FIELD_RSSI"
                    // param forces the field to 0. Both entries must be present as Integer.
                    mTagsNls.Frequency = ((Integer) mAdapter.getAllParams().get("INV_FIELD_FREQUENCE")) == 0 ? 0 : HexUtil.littleEndian4BytesToInt(freq);
                    mTagsNls.RSSI = ((Integer) mAdapter.getAllParams().get("INV_FIELD_RSSI")) == 0 ? 0 : (int) mRssi;
                    Log.i(TAG, "getTLVsWithCareTags: " + mTagsNls.EmbededData);
                }

                // A send happens only when an EPC TLV earlier in this payload produced mTagsNls. A
                // payload with no TID TLV still updates the pool and counter but sends nothing.
                if (5 == t && mTagsNls != null) {
                    Log.i(TAG, "getTLVsWithCareTags: " + String.format("tid:%s", HexUtil.bytes2HexString(a)));
                    mTagsNls.EmbededDatalen = (short) l;
                    mTagsNls.EmbededData = a;
                    sendResult(new TagInfo[]{mTagsNls});
                }
            }
            //skip the value to the next tlv
            idx += l;
        }
    }

    private boolean verifyPayload(byte[] payLoadByte) {
        // A payload is accepted only if it has at least two bytes and its first type byte is 2.
        // Any other payload is dropped whole.
        if (payLoadByte == null || payLoadByte.length <= 1 || payLoadByte[0] != 2) {
            return false;
        }
        return true;
    }


    /**
     * check the data in buffer is a frame or not
     * frame start sign is [0x03,0x02]
     */
    private boolean is0302() throws InterruptedException {
        // Bytes before 0x03 are discarded. If the byte after 0x03 is not 0x02, it is consumed and
        // false is returned, and getMessages calls again. The final false is reached only after
        // stop().
        while (run) {
            Byte tmp;
            tmp = mRingBuffer.take();
            if (tmp != null) {
                if (tmp == 0x03) {
                    while (run) {
                        tmp = mRingBuffer.take();
                        if (tmp != null) {
                            if (tmp == 0x02) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * get payload length sign
     *
     * @return len
     */
    private int getPayloadLen() {
        //get length of payload 0x02
        int j = 0;
        byte[] plLenByte = new byte[2];
        // This loop returns after two bytes have arrived, or early once stop() clears run.
        while (j < 2 && run) {
            Byte fByte = mRingBuffer.take();
            if (fByte != null) {
                plLenByte[j++] = fByte;
            }
        }
        int plLen = HexUtil.bytes2int(plLenByte);
        return plLen;
    }

    /**
     * get byte array payload
     *
     * @return byte[]
     */
    private byte[] getMsgPayload(int payLoadLen) {
        // If stop() interrupts the read, the unfilled tail stays zero and the array is still
        // returned.
        byte[] payLoad = new byte[payLoadLen];
        int idx = 0;
        while (idx < payLoad.length && run) {
            Byte fByte = mRingBuffer.take();
            if (fByte != null) {
                payLoad[idx++] = fByte;
            }
        }
        Log.i(TAG, "getMsgPayload: payLoad is "
                + HexUtil.bytes2HexString(payLoad)
                + "  payLoadLen is " + payLoadLen);
        return payLoad;
    }

    private void sendResult(TagInfo[] tagsNls) {
        // tagsNls must hold at least one element, since index 0 is logged.
        String tt = String.format("len:%d,epc:%s,readCnt:%s",tagsNls.length, HexUtil.bytes2HexString(tagsNls[0].EpcId),tagsNls[0].ReadCnt);
        Log.i(TAG, "sendResult: tagsNls length-" + tt);
        Bundle bundle = new Bundle();
        // The timestamp is taken at send time.
        bundle.putLong("extra_start_reading_time", System.currentTimeMillis());
        mResultSender.sendResult(tagsNls, bundle);
    }

}

/*
 * Turns raw reply frames into typed values: each nested class names an ASCII tag through
 * tagSubtag, and getBean parses the bytes that follow that tag. The shared path is
 * getTagSubTagData, which cuts 7 leading and 2 trailing bytes off the frame, then killTagSubtag,
 * which splits that slice on the tag and keeps the piece after it, and for some classes getData,
 * which also drops the piece's last byte. Most getBean methods read ASCII digits from that piece
 * and parse them with Integer.parseInt. getResultCode reads the slice's last byte and stores it in
 * mRstCode, which SingleTag.isSuccess then tests. Freqs needs setFreqRegion before any parse,
 * because its tag depends on the region.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import j$.util.Objects;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class Bean<T> {

    private static final String TAG = Bean.class.getSimpleName();

    /**
     * Last result code read by getResultCode on this instance; it starts at 0 and keeps its old
     * value when a later frame yields no slice.
     */
    protected byte mRstCode = 0;

    public abstract T getBean(byte[] src);

    protected abstract String tagSubtag();

    /**
     * The result code is the final byte of the trimmed slice, which is the byte just before the
     * frame's 2 closing bytes. If the helper reports the slice as empty, mRstCode is not updated
     * and the value from an earlier call, or 0, is returned.
     */
    public byte getResultCode(byte[] src) {
        final byte[] tagSubTagData = getTagSubTagData(src);
        if (!HexUtil.isArrayEmpty(tagSubTagData)) {
            mRstCode = tagSubTagData[tagSubTagData.length - 1];
        }
        Log.i(TAG, "getResultCode: " + HexUtil.byte2HexString(mRstCode));
        return mRstCode;
    }

    /**
     * Keeps bytes 7 through length-3 of the frame, dropping a 7-byte head and a 2-byte tail. For
     * example, a 20-byte frame gives an 11-byte slice copied from index 7. A frame of exactly 9
     * bytes gives an empty array, and null or shorter input gives null.
     */
    protected byte[] getTagSubTagData(byte[] src) {
        if (src == null || src.length < 9) return null;

        byte[] tagSubtag = new byte[src.length - 9];
        System.arraycopy(src, 7, tagSubtag, 0, tagSubtag.length);
        Log.i(TAG, "getTagSubTagData: " + HexUtil.bytes2HexString(tagSubtag) + " ASCII : " + new String(tagSubtag));
        return tagSubtag;
    }

    /**
     * Splits on this subclass's tag as US-ASCII bytes and returns the second piece, taken as the
     * bytes after the tag. When the split yields fewer than two pieces, it returns an empty array
     * rather than null, so callers that index into it fail on length, not on null.
     */
    protected byte[] killTagSubtag(byte[] src) {
        String tagSubtag = tagSubtag();
        System.out.println("tagSubtag " + tagSubtag + " cls is : " + getClass().getSimpleName());
        List<byte[]> bytes = HexUtil.splitBytes(src,
                new byte[][]{tagSubtag.getBytes(StandardCharsets.US_ASCII)});
        // Only logs that the split found nothing; the fallback is chosen below.
        if (bytes == null || bytes.size() < 1) {
            System.out.println("split rst no");
        }
        if (bytes != null) {
            for (int i = 0, bytesSize = bytes.size(); i < bytesSize; i++) {
                byte[] splitItem = bytes.get(i);
                System.out.println(i + " split " + HexUtil.bytes2HexString(splitItem));
            }
        }
        byte[] killed;
        if (bytes != null && bytes.size() >= 2) {
            killed = bytes.get(1);
        } else {
            killed = new byte[0];
        }
        return killed;
    }

    /**
     * Same as killTagSubtag but without the final byte. It returns null when fewer than 2 bytes
     * remain, so a 3-byte piece becomes 2 bytes and a 1-byte piece gives null.
     */
    protected byte[] getData(byte[] src) {
        final byte[] killed = killTagSubtag(getTagSubTagData(src));

        if (null == killed || killed.length < 2) return null;

        // drop the trailing byte
        final byte[] dst = new byte[killed.length - 1];

        System.arraycopy(killed, 0, dst, 0, dst.length);
        Log.i(TAG, "getData: " + String.format("data:%s,asc:%s", HexUtil.bytes2HexString(dst), new String(dst)));
        return dst;
    }

    /**
     * Holds read and write power for one antenna. As a parser, getBean returns one entry per
     * antenna number found in the reply. Both powers default to 30 when set through the short
     * constructors.
     */
    public static class AntPower extends Bean<List<AntPower>> {

        public int antNumber;
        public int powerR = 30;
        public int powerW = 30;

        public AntPower() {
        }

        public AntPower(int antNumber) {
            this.antNumber = antNumber;
        }

        public AntPower(int antNumber, int powerR, int powerW) {
            this.antNumber = antNumber;
            this.powerR = powerR;
            this.powerW = powerW;
        }

        public int getAntNumber() {
            return antNumber;
        }

        public void setAntNumber(int antNumber) {
            this.antNumber = antNumber;
        }

        public int getPowerR() {
            return powerR;
        }

        public void setPowerR(int powerR) {
            this.powerR = powerR;
        }

        public int getPowerW() {
            return powerW;
        }

        public void setPowerW(int powerW) {
            this.powerW = powerW;
        }

        /**
         * Writes read power, then the antenna's read letter, then write power, then its write
         * letter. For example, antenna 2 with powerR 25 and powerW 30 gives "25C30D". Antenna
         * numbers outside 1 to 4 use the antenna 1 letters.
         */
        @Override
        public String toString() {
            switch (antNumber) {
                case 1:
                    return powerR + "A" + powerW + "B";
                case 2:
                    return powerR + "C" + powerW + "D";
                case 3:
                    return powerR + "E" + powerW + "F";
                case 4:
                    return powerR + "G" + powerW + "H";
                default:
                    return powerR + "A" + powerW + "B";

            }
        }

        @Override
        protected String tagSubtag() {
            return "URFAPW";
        }

        /**
         * Splits the tag payload on the letters A to H and expects each piece to end with its
         * letter, which the code takes as the piece's last byte. The digits before that letter are
         * the power. For example, pieces "30A" and "25B" set antenna 1 to read 30 and write 25.
         * Pieces of one byte or less, and pieces ending in any other byte, are ignored.
         */
        @Override
        public List<AntPower> getBean(byte[] src) {
            List<AntPower> antPowers = new ArrayList<>();
            byte[] data = killTagSubtag(getTagSubTagData(src));
            List<byte[]> antsAndPowers = HexUtil.splitBytesWithDelimiters(data, "A".getBytes(StandardCharsets.US_ASCII),
                    "B".getBytes(StandardCharsets.US_ASCII),
                    "C".getBytes(StandardCharsets.US_ASCII),
                    "D".getBytes(StandardCharsets.US_ASCII),
                    "E".getBytes(StandardCharsets.US_ASCII),
                    "F".getBytes(StandardCharsets.US_ASCII),
                    "G".getBytes(StandardCharsets.US_ASCII),
                    "H".getBytes(StandardCharsets.US_ASCII));
            System.out.println(antsAndPowers.size());
            for (byte[] antsAndPower : antsAndPowers) {
                System.out.println(HexUtil.bytes2HexString(antsAndPower));
            }
            if (antsAndPowers != null) {
                for (int i = 0; i < antsAndPowers.size(); i++) {
                    byte[] AntAndPowerItem = antsAndPowers.get(i);
                    // At least one digit must precede the letter, so a bare letter is skipped.
                    if (AntAndPowerItem != null && AntAndPowerItem.length > 1) {
                        final byte delimiterByte = AntAndPowerItem[AntAndPowerItem.length - 1];
                        byte[] power = new byte[AntAndPowerItem.length - 1];
                        System.arraycopy(AntAndPowerItem, 0, power, 0, power.length);
                        switch (delimiterByte) {
                            case 65://A
                                addRToListOnce(antPowers, 1, new String(power));
                                break;
                            case 66://B
                                addWToListOnce(antPowers, 1, new String(power));
                                break;
                            case 67://C
                                addRToListOnce(antPowers, 2, new String(power));
                                break;
                            case 68://D
                                addWToListOnce(antPowers, 2, new String(power));
                                break;
                            case 69://E
                                addRToListOnce(antPowers, 3, new String(power));
                                break;
                            case 70://F
                                addWToListOnce(antPowers, 3, new String(power));
                                break;
                            case 71://G
                                addRToListOnce(antPowers, 4, new String(power));
                                break;
                            case 72://H
                                addWToListOnce(antPowers, 4, new String(power));
                                break;
                        }
                    }
                }
            }
            return antPowers;
        }


        /**
         * Lookup works because equals compares only antNumber, so a new AntPower(antNumber) finds
         * any existing entry for that antenna. A new entry keeps the default write power of 30
         * until a write letter updates it. Text that does not parse is logged and dropped without
         * changing the list.
         */
        private void addRToListOnce(List<AntPower> antPowers, int antNumber, String readPower) {
            final int pr;
            try {
                pr = Integer.parseInt(readPower);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            final AntPower e2 = new AntPower(antNumber);
            if (antPowers.contains(e2)) {
                final int i = antPowers.indexOf(e2);
                antPowers.get(i).setPowerR(pr);
            } else {
                e2.setPowerR(pr);
                antPowers.add(e2);
            }
        }

        /**
         * Unlike the read path, a new entry here starts with read power 0. Text that is not an
         * integer throws NumberFormatException out of getBean. For example, "30B" before "25A"
         * first creates antenna 1 as read 0 and write 30, then sets read to 25.
         */
        private void addWToListOnce(List<AntPower> antPowers, int antNumber, String writePower) {
            final AntPower e2 = new AntPower(antNumber, 0, 0);
            if (antPowers.contains(e2)) {
                final int i = antPowers.indexOf(e2);
                antPowers.get(i).setPowerW(Integer.parseInt(writePower));
            } else {
                e2.setPowerW(Integer.parseInt(writePower));
                antPowers.add(e2);
            }
        }

        /**
         * Equality and hashCode use only antNumber, so two entries with different powers are
         * equal. This is what keeps the parsed list at one entry per antenna.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AntPower antPower = (AntPower) o;
            return antNumber == antPower.antNumber;
        }

        @Override
        public int hashCode() {
            return Objects.hash(antNumber);
        }
    }

    public static class Session extends Bean<Session> {

        int session;

        public int getSession() {
            return session;
        }

        public void setSession(String session) {
            this.session = Integer.parseInt(session);
        }

        @Override
        protected String tagSubtag() {
            return "URFGSE";
        }

        /**
         * Parses only the first byte after the tag as a one-digit number, so "2" followed by the
         * trailing byte gives 2. An empty piece makes arraycopy throw, and a non-digit byte makes
         * parseInt throw.
         */
        @Override
        public Session getBean(byte[] src) {
            byte[] killed = killTagSubtag(getTagSubTagData(src));
            // the value is the first byte
            byte[] dst = new byte[1];
            System.arraycopy(killed, 0, dst, 0, dst.length);
            Session r = new Session();
            r.setSession(new String(dst));
            return r;
        }
    }

    public static class QMode extends Bean<QMode> {
        int mode;

        public int getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = Integer.parseInt(mode);
        }

        @Override
        protected String tagSubtag() {
            return "URFGQM";
        }

        @Override
        public QMode getBean(byte[] src) {
            byte[] killed = killTagSubtag(getTagSubTagData(src));
            // the value is the first byte
            byte[] dst = new byte[1];
            System.arraycopy(killed, 0, dst, 0, dst.length);
            QMode q = new QMode();
            q.setMode(new String(dst));
            return q;
        }
    }

    public static class QValue extends Bean<QValue> {

        int q;

        public int getQ() {
            return q;
        }

        public void setQ(String q) {
            this.q = Integer.parseInt(q);
        }

        @Override
        protected String tagSubtag() {
            return "URFGQV";
        }

        /**
         * Unlike the single-digit fields, this takes every byte but the last, so a multi-digit
         * value such as "10" plus the trailing byte gives 10. An empty piece gives a negative
         * array size and throws.
         */
        @Override
        public QValue getBean(byte[] src) {
            byte[] killed = killTagSubtag(getTagSubTagData(src));

            byte[] dst = new byte[killed.length - 1];
            System.arraycopy(killed, 0, dst, 0, dst.length);
            QValue q = new QValue();
            q.setQ(new String(dst));
            return q;
        }
    }

    public static class Target extends Bean<Target> {

        int t;

        public int getT() {
            return t;
        }

        public void setT(String t) {
            this.t = Integer.parseInt(t);
        }

        @Override
        protected String tagSubtag() {
            return "URFGTA";
        }

        @Override
        public Target getBean(byte[] src) {
            byte[] killed = killTagSubtag(getTagSubTagData(src));
            // the value is the first byte
            byte[] dst = new byte[1];
            System.arraycopy(killed, 0, dst, 0, dst.length);
            Target r = new Target();
            r.setT(new String(dst));
            return r;
        }
    }

    public static class RFMode extends Bean<RFMode> {

        int v;

        public int getV() {
            return v;
        }

        public void setV(String v) {
            this.v = Integer.parseInt(v);
        }

        @Override
        protected String tagSubtag() {
            return "URFGRF";
        }

        /**
         * Takes all bytes except the trailing one, as QValue does, so values of more than one
         * digit are kept.
         */
        @Override
        public RFMode getBean(byte[] src) {
            byte[] killed = killTagSubtag(getTagSubTagData(src));

            byte[] dst = new byte[killed.length - 1];
            System.arraycopy(killed, 0, dst, 0, dst.length);
            RFMode rfMode = new RFMode();
            rfMode.setV(new String(dst));
            return rfMode;
        }
    }

    public static class Region extends Bean<Region> {

        int region;

        public int getRegion() {
            return region;
        }

        /**
         * A value that does not parse is logged and ignored, so region keeps its previous value,
         * which is 0 on a new instance.
         */
        public void setRegion(String region) {
            Log.i(TAG, "setRegion: " + region);
            try {
                this.region = Integer.parseInt(region);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String tagSubtag() {
            return "URFFRE";
        }

        /**
         * This is the only single-digit parser that does not throw on a short piece. On null or
         * empty input, dst stays one zero byte, which does not parse as an integer, so the
         * returned Region has region 0.
         */
        @Override
        public Region getBean(byte[] src) {
            byte[] killed = killTagSubtag(getTagSubTagData(src));
            // the value is the first byte
            byte[] dst = new byte[1];
            try {
                if (killed == null || killed.length < 1) {
                    Log.e(TAG, "Region getBean: " + String.format("bytes=%s,rst=%s", killed == null ? "null" : killed.length, dst.length));
                } else {
                    System.arraycopy(killed, 0, dst, 0, dst.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Region region = new Region();
            region.setRegion(new String(dst));
            return region;
        }
    }

    /**
     * The tag is "URFHP" plus a letter chosen from freqRegion, so the same class parses replies
     * for several region queries.
     */
    public static class Freqs extends Bean<Freqs> {

        String freqs;

        public void setFreqRegion(URF520CMDs.FreqRegion freqRegion) {
            this.freqRegion = freqRegion;
        }

        public String getFreqs() {
            return freqs;
        }

        public void setFreqs(String freqs) {
            this.freqs = freqs;
        }

        @Override
        protected String tagSubtag() {
            return "URFHP" + getRegion();
        }

        /**
         * Maps each region to its tag letter; for example, Europe gives "C", making the tag
         * "URFHPC". A null freqRegion throws NullPointerException from the switch, so
         * setFreqRegion must be called before getBean or tagSubtag.
         */
        private String getRegion() {
            switch (freqRegion) {
                case NorthAmerica:
                    return "A";
                case Europe:
                    return "C";
                case China_H:
                    return "B";
                case China_L:
                    return "D";
                case ALL:
                    return "E";
            }
            return "";
        }

        URF520CMDs.FreqRegion freqRegion;

        /**
         * Keeps the payload as text without its trailing byte and returns null when fewer than 2
         * bytes follow the tag. The returned Freqs is a new object with no freqRegion set.
         */
        @Override
        public Freqs getBean(byte[] src) {
            byte[] killed = killTagSubtag(getTagSubTagData(src));
            if (null == killed || killed.length < 2) return null;
            byte[] dst = new byte[killed.length - 1];
            System.arraycopy(killed, 0, dst, 0, dst.length);
            Freqs r = new Freqs();
            r.setFreqs(new String(dst));
            return r;
        }
    }

    public static class RSSI extends Bean<RSSI> {

        int rssi;

        public int getRssi() {
            return rssi;
        }

        public void setRssi(String rssi) {
            this.rssi = Integer.parseInt(rssi);
        }

        @Override
        protected String tagSubtag() {
            return "URFTMA";
        }

        /**
         * Reads only the first byte after the tag, so only one digit of the value is kept.
         */
        @Override
        public RSSI getBean(byte[] src) {
            byte[] killed = killTagSubtag(getTagSubTagData(src));

            byte[] dst = new byte[1];
            System.arraycopy(killed, 0, dst, 0, dst.length);
            RSSI rssi = new RSSI();
            rssi.setRssi(new String(dst));
            return rssi;
        }
    }

    public static class TagFilterEnable extends Bean<TagFilterEnable> {

        boolean enable = false;

        @Override
        protected String tagSubtag() {
            return "URFITF";
        }

        @Override
        public TagFilterEnable getBean(byte[] src) {
            byte[] killed = getData(src);
            TagFilterEnable e = new TagFilterEnable();
            // Compares with the character '1', as the other fields send digits. A null result
            // from getData throws NullPointerException here.
            e.enable = '1' == killed[0];
            return e;
        }
    }

    public static class TagFilterParam extends Bean<TagFilterParam> {

        @Override
        protected String tagSubtag() {
            return "URFIFP";
        }

        @Override
        public TagFilterParam getBean(byte[] src) {
            getData(src);
            return null;
        }
    }

    /**
     * Shared by tag operations whose replies report success instead of carrying a parsed bean; it
     * extends the raw Bean type.
     */
    public abstract static class SingleTag<T> extends Bean {

        /**
         * Success needs result code 6 and then a '0' (48) as the last data byte. If that byte is
         * 'R', the byte before it is tested instead; for example, data ending in "0R" returns
         * true. Calling this also overwrites mRstCode. If getData returns null, reading
         * data.length throws.
         */
        public boolean isSuccess(byte[] src) {
            final byte rstCode = getResultCode(src);
            if (6 == rstCode) {
                byte[] data = getData(src);
                byte c = data[data.length - 1];
                if (c == 'R') {
                    c = data[data.length - 2];
                }
                Log.i(TAG, "isSuccess: " + c);
                if (c == 48) return true;
            }
            return false;
        }
    }

    public static class TagValueRead extends SingleTag<TagValueRead> {

        byte[] value;

        @Override
        protected String tagSubtag() {
            return "URFTRD";
        }

        /**
         * value is exactly what getData returns, so it is null when fewer than 2 bytes follow the
         * tag.
         */
        @Override
        public TagValueRead getBean(byte[] src) {
            final TagValueRead e = new TagValueRead();
            final byte[] data = getData(src);
            e.value = data;
            return e;
        }

        public byte[] getValue() {
            return value;
        }
    }

    public static class TagValueWrite extends SingleTag<TagValueWrite> {

        @Override
        protected String tagSubtag() {
            return "URFTWR";
        }

        /**
         * Builds no bean; for write, lock and kill replies, the inherited isSuccess is what
         * inspects the frame.
         */
        @Override
        public TagValueWrite getBean(byte[] src) {
            return null;
        }
    }

    public static class TagValueLock extends SingleTag<TagValueLock> {
        @Override
        protected String tagSubtag() {
            return "URFTLK";
        }

        @Override
        public TagValueLock getBean(byte[] src) {
            return null;
        }
    }

    public static class TagValueKill extends SingleTag<TagValueKill> {
        @Override
        protected String tagSubtag() {
            return "URFTKL";
        }

        @Override
        public TagValueKill getBean(byte[] src) {
            return null;
        }
    }

    public static class ProductName extends Bean<ProductName> {

        public String name = "";

        /**
         * Ignores the tag and frame trimming used elsewhere. It takes the text after the first ':'
         * up to the first '\r' or the end of the frame, casts each byte to one char and trims it.
         * For example, "...: ABC \r\n" gives "ABC". With no colon, name stays empty, and null src
         * throws.
         */
        @Override
        public ProductName getBean(byte[] src) {
            final ProductName productName = new ProductName();
            Log.i(TAG, "getBean: " + String.format("src:%s,asc:%s", HexUtil.bytes2HexString(src), new String(src)));
            int pns = src.length;
            for (int i = 0; i < pns; i++) {
                byte b = src[i];
                if (b == ':') {
                    Log.i(TAG, "getBean: equal colon");
                    StringBuilder sb = new StringBuilder();
                    for (int j = i + 1; j < pns; j++) {
                        if (src[j] == '\r') {
                            Log.i(TAG, "getBean: equal end");
                            break;
                        }
                        sb.append((char) src[j]);
                    }
                    productName.name = sb.toString().trim();
                    Log.i(TAG, "getBean: " + String.format("name:[%s]", productName.name));
                    break;
                }
            }
            return productName;
        }

        @Override
        protected String tagSubtag() {
            return "QRYPDN";
        }
    }

    public static class FastID extends Bean<FastID> {
        @Override
        public FastID getBean(byte[] src) {
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFFID";
        }
    }

    public static class TID extends Bean<TID> {

        @Override
        public TID getBean(byte[] src) {
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFTMG";
        }
    }

    /**
     * Works like killTagSubtag followed by dropping the last 3 bytes, but it splits the whole
     * frame rather than the trimmed slice, so those 3 bytes include the frame's 2-byte tail. Null
     * or short frames give null, and a piece of 3 bytes or fewer gives an empty array.
     */
    public static byte[] getDataField(byte[] src, String tag) {
        if (src == null || src.length < 9) return null;
        final byte[] tagSubTagDataCtx = new byte[src.length - 9];
        System.arraycopy(src, 7, tagSubTagDataCtx, 0, tagSubTagDataCtx.length);
        final String dataTag = tag;
        List<byte[]> bytes = HexUtil.splitBytes(src,
                new byte[][]{dataTag.getBytes(StandardCharsets.US_ASCII)});
        if (bytes == null || bytes.size() < 1) {
            System.out.println("split rst no");
        }
        if (bytes != null) {
            for (int i = 0, bytesSize = bytes.size(); i < bytesSize; i++) {
                byte[] splitItem = bytes.get(i);
                System.out.println(i + " split " + HexUtil.bytes2HexString(splitItem));
            }
        }
        byte[] data;
        if (bytes != null && bytes.size() >= 2) {
            data = bytes.get(1);
        } else {
            data = new byte[0];
        }
        // For example, a 7-byte piece after the tag keeps its first 4 bytes.
        if (data == null || data.length <= 3) return new byte[0];
        byte[] rstData = new byte[data.length - 3];
        System.arraycopy(data, 0, rstData, 0, rstData.length);
        return rstData;
    }

}

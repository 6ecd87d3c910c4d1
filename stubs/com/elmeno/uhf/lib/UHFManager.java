/*
 * Stand-in for the UHF SDK of Newland handhelds (com.elmeno.uhf.lib, not served): the UHF
 * module. No radio is driven: it holds the tags placed in its field (placeTag, which no app code
 * calls), each with its EPC and reserved memory, and answers inventory, read, write and kill
 * calls from them. As the SDK does, it broadcasts inventory results and state changes; the tag
 * filter set with setParam selects the tags that inventories and accesses reach.
 */
package com.elmeno.uhf.lib;

import android.content.Context;
import android.content.Intent;

import com.elmeno.uhf.lib.UHFReader.READER_STATE;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UHFManager {
    private static UHFManager instance;
    private static final List<String[]> FIELD = new ArrayList<>();
    private static final int RSSI = 2;

    private final Context context;
    private volatile boolean powerOn;
    private volatile boolean connected;
    private JSONObject filter;

    private UHFManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UHFManager getInstance(Context context) {
        if (instance == null) {
            instance = new UHFManager(context);
        }
        return instance;
    }

    /**
     * Puts a tag in the module's field: its EPC and its reserved memory (kill and access password,
     * 16 hex digits), seen with the given signal strength in dBm. A null EPC empties the field.
     */
    public static void placeTag(String epc, String reserved, int rssi) {
        synchronized (FIELD) {
            if (epc == null) {
                FIELD.clear();
                return;
            }
            String pc = String.format(Locale.ROOT, "%04X", (epc.length() / 4) << 11);
            FIELD.add(new String[]{reserved.toUpperCase(Locale.ROOT), "0000" + pc + epc.toUpperCase(Locale.ROOT),
                    Integer.toString(rssi)});
        }
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    public boolean isConnected() {
        return connected;
    }

    public void asyncConnect(String devicePath, int baudRate, Object arg1, Object arg2) {
        powerOn = true;
        connected = true;
        sendState(1);
    }

    public void loadUHFModule() {
        powerOn = true;
    }

    public UHFModuleInfo getUhfModuleInfo() {
        return powerOn ? new UHFModuleInfo() : null;
    }

    public void disconnect() {
        connected = false;
        powerOn = false;
        sendState(2);
    }

    public void powerOff() {
        powerOn = false;
    }

    public READER_STATE startTagInventory() {
        if (!powerOn) return READER_STATE.CMD_FAILED_ERR;
        List<TagInfo> tags = new ArrayList<>();
        for (String[] tag : selected()) {
            tags.add(new TagInfo(UHFReader.Str2Hex(epc(tag)), Integer.parseInt(tag[RSSI])));
        }
        if (!tags.isEmpty()) {
            context.sendBroadcast(new Intent("elmeno.intent.action.uhf.ACTION_RESULT_EX")
                    .setPackage(context.getPackageName())
                    .putExtra("tag_info", tags.toArray(new TagInfo[0])));
        }
        return READER_STATE.OK_ERR;
    }

    public READER_STATE stopTagInventory() {
        return powerOn ? READER_STATE.OK_ERR : READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Keeps the tag filter (a JSON object: bank, startaddr in bits, fdata in hex, isInvert); takes
     * other settings as given.
     */
    public READER_STATE setParam(String key, String param, String value) {
        if (!powerOn) return READER_STATE.CMD_FAILED_ERR;
        if ("TAG_FILTER".equals(key)) {
            try {
                filter = "PARAM_CLEAR".equals(param) ? null : new JSONObject(value);
            } catch (JSONException e) {
                return READER_STATE.CMD_FAILED_ERR;
            }
        }
        return READER_STATE.OK_ERR;
    }

    /** Kills the selected tag, whose kill password must be the given one and not zero. */
    public READER_STATE destroyTag(String killPassword) {
        String[] tag = access("");
        if (tag == null || Long.parseLong(tag[0].substring(0, 8), 16) == 0
                || !tag[0].substring(0, 8).equalsIgnoreCase(killPassword)) {
            return READER_STATE.CMD_FAILED_ERR;
        }
        synchronized (FIELD) {
            FIELD.remove(tag);
        }
        return READER_STATE.OK_ERR;
    }

    /** Reads len words from offset of the selected tag's bank; null when no tag answers. */
    public byte[] GetTagData(int bank, int offset, int len, String password) {
        String[] tag = access(password);
        if (tag == null || (offset + len) * 4 > tag[bank].length()) return null;
        return UHFReader.Str2Hex(tag[bank].substring(offset * 4, (offset + len) * 4));
    }

    public READER_STATE writeTagData(int bank, int offset, byte[] data, String password) {
        String[] tag = access(password);
        if (tag == null || offset * 4 > tag[bank].length()) return READER_STATE.CMD_FAILED_ERR;
        synchronized (FIELD) {
            String words = UHFReader.bytes_Hexstr(data);
            int end = offset * 4 + words.length();
            tag[bank] = tag[bank].substring(0, offset * 4) + words
                    + (end < tag[bank].length() ? tag[bank].substring(end) : "");
        }
        return READER_STATE.OK_ERR;
    }

    /** The EPC, as long as the length field of the PC word says. */
    private static String epc(String[] tag) {
        int words = Integer.parseInt(tag[1].substring(4, 8), 16) >> 11;
        return tag[1].substring(8, Math.min(tag[1].length(), 8 + words * 4));
    }

    /** The tags the filter matches, or all tags in the field when no filter is set. */
    private List<String[]> selected() {
        List<String[]> tags = new ArrayList<>();
        synchronized (FIELD) {
            for (String[] tag : FIELD) {
                if (filter == null) {
                    tags.add(tag);
                    continue;
                }
                String data = tag[filter.optInt("bank")];
                int start = filter.optInt("startaddr") / 4;
                boolean match = data.length() >= start
                        && data.substring(start).startsWith(filter.optString("fdata").toUpperCase(Locale.ROOT));
                if (match != (filter.optInt("isInvert") == 1)) tags.add(tag);
            }
        }
        return tags;
    }

    /** The first selected tag, once the access password matches the tag's, unless the tag has none. */
    private String[] access(String password) {
        if (!powerOn) return null;
        List<String[]> tags = selected();
        if (tags.isEmpty()) return null;
        String[] tag = tags.get(0);
        long tagPassword = Long.parseLong(tag[0].substring(8, 16), 16);
        long given = password == null || password.isEmpty() ? 0 : Long.parseLong(password, 16);
        return tagPassword == 0 || tagPassword == given ? tag : null;
    }

    private void sendState(int state) {
        context.sendBroadcast(new Intent("com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX")
                .setPackage(context.getPackageName())
                .putExtra("uhf_state", state));
    }
}

/*
 * Holds the same access options as Param_AccessConfig plus an access-filter number and a password,
 * and converts them to and from dotted node text. Unlike Param_AccessConfig, ToString writes node
 * names with their original capitalisation (" .DoSelect", " .useaccessfilter"). FromString goes
 * through the setters, so each parsed value marks its own presence flag. Flags are written only
 * when present and true, numbers whenever present, and the password in uppercase hex.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Map;

public class Param_AccessConfiguration {
    private boolean DoSelect;
    private boolean NoSelect;
    private boolean EnableSummaryNotify;
    private boolean DisableSummaryNotify;
    private short Power;
    private short useaccessfilter;
    private long password;

    /**
     * Holds a presence flag for each of the seven keys, all seeded in the constructor. ToString
     * unboxes each lookup, so a key added to ToString without a constructor entry would throw
     * NullPointerException.
     */
    private Map<String,Boolean> _paramPresentDict;

    public Param_AccessConfiguration () {
        _paramPresentDict = new HashMap<>();
        _paramPresentDict.put("DoSelect",false);
        _paramPresentDict.put("NoSelect",false);
        _paramPresentDict.put("EnableSummaryNotify",false);
        _paramPresentDict.put("DisableSummaryNotify",false);
        _paramPresentDict.put("Power", false);
        _paramPresentDict.put("useaccessfilter", false);
        _paramPresentDict.put("password", false);
    }

    public boolean getDoSelect() {
        return DoSelect;
    }

    public void setDoSelect(boolean doSelect) {
        _paramPresentDict.put("DoSelect",true);
        this.DoSelect = doSelect;
    }

    public boolean getNoSelect() {
        return NoSelect;
    }

    public void setNoSelect(boolean noSelect) {
        _paramPresentDict.put("NoSelect",true);
        this.NoSelect = noSelect;
    }

    public boolean getEnableSummaryNotify() {
        return EnableSummaryNotify;
    }

    public void setEnableSummaryNotify(boolean enableSummaryNotify) {
        _paramPresentDict.put("EnableSummaryNotify",true);
        this.EnableSummaryNotify = enableSummaryNotify;
    }

    public boolean getDisableSummaryNotify() {
        return DisableSummaryNotify;
    }

    public void setDisableSummaryNotify(boolean disableSummaryNotify) {
        _paramPresentDict.put("DisableSummaryNotify",true);
        this.DisableSummaryNotify = disableSummaryNotify;
    }

    public short getPower() {
        return Power;
    }

    public void setPower(short power) {
        _paramPresentDict.put("Power",true);
        this.Power = power;
    }

    public short getuseaccessfilter() {
        return useaccessfilter;
    }

    public void setuseaccessfilter(short useaccessfilter) {
        _paramPresentDict.put("useaccessfilter", true);
        this.useaccessfilter = useaccessfilter;
    }

    public long getpassword() {
        return password;
    }

    public void setpassword(long password) {
        _paramPresentDict.put("password", true);
        this.password = password;
    }

    /**
     * Output order is fixed: flags first, then Power, useaccessfilter and password. For example,
     * NoSelect with Power 20 gives " .NoSelect .Power 20".
     */
    public String ToString() {
        StringBuilder sb = new StringBuilder();

        if (_paramPresentDict.get("DoSelect")) {
            if (this.DoSelect)
                sb.append(" .DoSelect");
        }

        if (_paramPresentDict.get("NoSelect")) {
            if (this.NoSelect)
                sb.append(" .NoSelect");
        }

        if (_paramPresentDict.get("EnableSummaryNotify")) {
            if (this.EnableSummaryNotify)
                sb.append(" .EnableSummaryNotify");
        }

        if (_paramPresentDict.get("DisableSummaryNotify")) {
            if (this.DisableSummaryNotify)
                sb.append(" .DisableSummaryNotify");
        }

        if (_paramPresentDict.get("Power")) {
            sb.append(" .Power ");
            sb.append(this.Power);
        }

        if (_paramPresentDict.get("useaccessfilter")) {
            sb.append(" .useaccessfilter ");
            sb.append(this.useaccessfilter);
        }

        if (_paramPresentDict.get("password")) {
            sb.append(" .password ");
            // %02X pads to at least two uppercase hex digits, so password 0 gives "00" and 255
            // gives "FF".
            sb.append(String.format("%02X",this.password));
        }

        return sb.toString();
    }

    public void FromString(String cmdString) {
        // only the part before the first comma holds the command nodes
        String[] parts = cmdString.split(",")[0].split("\\.");
        String val;

        if (ZIOTCUtil.IsNodePresent(parts,"DoSelect")) {
            // Calling the setter marks presence and sets the value in one step. The else branch
            // clears only the field and leaves any earlier presence flag in place.
            setDoSelect(true);
        }
        else
            this.DoSelect = false;

        if (ZIOTCUtil.IsNodePresent(parts,"NoSelect")) {
            setNoSelect(true);
        }
        else
            this.NoSelect = false;

        if (ZIOTCUtil.IsNodePresent(parts,"EnableSummaryNotify")) {
            setEnableSummaryNotify(true);
        }
        else
            this.EnableSummaryNotify = false;

        if (ZIOTCUtil.IsNodePresent(parts,"DisableSummaryNotify")) {
            setDisableSummaryNotify(true);
        }
        else
            this.DisableSummaryNotify = false;

        val = ZIOTCUtil.GetNodeValue(parts, "Power");
        if (!ZIOTCUtil.isNullOrBlank(val)) {
            // The parsed value is cast to Short and unboxed into the setter, so a result of any
            // other type would throw ClassCastException.
            setPower((Short) ZIOTCUtil.ParseValueTypeFromString(val, "short", ""));
        }

        // As with Power, a missing or blank value skips the setter and keeps the previous number
        // and flag.
        val = ZIOTCUtil.GetNodeValue(parts, "useaccessfilter");
        if (!ZIOTCUtil.isNullOrBlank(val)) {
            setuseaccessfilter((Short) ZIOTCUtil.ParseValueTypeFromString(val, "short", ""));
        }

        val = ZIOTCUtil.GetNodeValue(parts, "password");
        if (!ZIOTCUtil.isNullOrBlank(val)) {
            // The password node is looked up in lowercase and parsed with the "Hex" format
            // argument. ToString writes it under the same lowercase name, in hex.
            setpassword((Long) ZIOTCUtil.ParseValueTypeFromString(val, "long", "Hex"));
        }
    }
}

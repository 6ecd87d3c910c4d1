/*
 * Holds the access options that the readbuffer and untraceable commands embed, and converts them
 * to and from dotted node text. Four options are bare flags and Power carries a number. ToString
 * emits a flag only when it was marked present and is true, emits Power whenever it was set, and
 * lowercases every node name. FromString reads only the text before the first comma, so the owning
 * command can pass its whole string unchanged.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Param_AccessConfig {
    private boolean DoSelect;
    private boolean NoSelect;
    private boolean EnableSummaryNotify;
    private boolean DisableSummaryNotify;
    private short Power;

    /**
     * Holds a presence flag per option. Every key is seeded in the constructor because ToString
     * unboxes the lookups without a null check.
     */
    private Map<String,Boolean> _paramPresentDict;

    public Param_AccessConfig () {
        _paramPresentDict = new HashMap<>();
        _paramPresentDict.put("DoSelect",false);
        _paramPresentDict.put("NoSelect",false);
        _paramPresentDict.put("EnableSummaryNotify",false);
        _paramPresentDict.put("DisableSummaryNotify",false);
        _paramPresentDict.put("Power", false);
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

    public String ToString() {
        StringBuilder sb = new StringBuilder();

        // Emitted text is lowercased, so DoSelect plus Power 30 gives " .doselect .power 30",
        // appended directly after whatever the owner has already written.
        if (_paramPresentDict.get("DoSelect")) {
            if (this.DoSelect)
                sb.append(" " + ".DoSelect".toLowerCase(Locale.ENGLISH));
        }

        // Each flag is checked on its own, so both flags of a pair such as DoSelect and NoSelect
        // can be written together.
        if (_paramPresentDict.get("NoSelect")) {
            if (this.NoSelect)
                sb.append(" " + ".NoSelect".toLowerCase(Locale.ENGLISH));
        }

        if (_paramPresentDict.get("EnableSummaryNotify")) {
            if (this.EnableSummaryNotify)
                sb.append(" " + ".EnableSummaryNotify".toLowerCase(Locale.ENGLISH));
        }

        if (_paramPresentDict.get("DisableSummaryNotify")) {
            if (this.DisableSummaryNotify)
                sb.append(" " + ".DisableSummaryNotify".toLowerCase(Locale.ENGLISH));
        }

        if (_paramPresentDict.get("Power")) {
            sb.append(" " + ".Power".toLowerCase(Locale.ENGLISH) + " ");
            sb.append(this.Power);
        }

        return sb.toString();
    }

    public void FromString(String cmdString) {
        // only the part before the first comma holds the command nodes
        String[] parts = cmdString.split(",")[0].split("\\.");
        String val;

        // Flag nodes are matched by presence alone. An absent node clears the field but keeps the
        // presence flag, and ToString still writes nothing because it also needs the value to be
        // true.
        if (ZIOTCUtil.IsNodePresent(parts,"DoSelect")) {
            _paramPresentDict.put("DoSelect",true);
            this.DoSelect = true;
        }
        else
            this.DoSelect = false;

        if (ZIOTCUtil.IsNodePresent(parts,"NoSelect")) {
            _paramPresentDict.put("NoSelect",true);
            this.NoSelect = true;
        }
        else
            this.NoSelect = false;

        if (ZIOTCUtil.IsNodePresent(parts,"EnableSummaryNotify")) {
            _paramPresentDict.put("EnableSummaryNotify",true);
            this.EnableSummaryNotify = true;
        }
        else
            this.EnableSummaryNotify = false;

        if (ZIOTCUtil.IsNodePresent(parts,"DisableSummaryNotify")) {
            _paramPresentDict.put("DisableSummaryNotify",true);
            this.DisableSummaryNotify = true;
        }
        else
            this.DisableSummaryNotify = false;

        // Power is updated only when a non-blank value follows the node. Otherwise the previous
        // value and flag stay, so a new instance keeps 0 and writes nothing.
        val = ZIOTCUtil.GetNodeValue(parts, "Power");
        if (!ZIOTCUtil.isNullOrBlank(val)) {
            this.Power = (Short) ZIOTCUtil.ParseValueTypeFromString(val, "short", "");
            _paramPresentDict.put("Power",true);
        }
    }
}

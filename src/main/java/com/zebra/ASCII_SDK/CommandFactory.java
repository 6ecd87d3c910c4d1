/*
 * Maps a command keyword to a new, empty instance of the matching Command subclass, which the
 * caller can then fill or parse into and render with ToString. Every call builds a fresh object,
 * and nothing is cached or shared between calls.
 */
package com.zebra.ASCII_SDK;

class CommandFactory {
    /**
     * Returns null for an unknown keyword, so callers must check the result before use. A null
     * argument throws NullPointerException, because a switch on a String calls its hashCode.
     */
    public static Command getCommandInstance(String command) {
        Command cmd;
        // Matching is exact and case-sensitive, so "Wifi" or "wifi " falls to default. The
        // commandName constants "getgiftedbattattributes", "GetBatteryHealth", "getendpointnames"
        // and "GetPowerState" from this package have no case here, so those names also yield null.
        switch (command) {
            case "wifi":
                cmd = new Command_WifiConfig();
                break;
            case "iotconfig":
                cmd = new Command_IotConfig();
                break;
            case "crypto":
                cmd = new Command_crypto();
                break;
            case "gettags":
                cmd = new Command_GetTags();
                break;
            case "inventory":
                cmd = new Command_Inventory();
                break;
            case "read":
                cmd = new Command_Read();
                break;
            case "setattr":
                cmd = new Command_SetAttr();
                break;
            case "getattrinfo":
                cmd = new Command_GetAttrInfo();
                break;
            case "write":
                cmd = new Command_Write();
                break;
            case "lock":
                cmd = new Command_Lock();
                break;
            case "admpassword":
                cmd = new Command_admpassword();
                break;
            case "blockpermalock":
                cmd = new Command_BlockPermaLock();
                break;
            case "blockerase":
                cmd = new Command_BlockErase();
                break;
            case "setuniquereport":
                cmd = new Command_setuniquereport();
                break;
            case "kill":
                cmd = new Command_Kill();
                break;
            case "getcradlestatus":
                cmd = new Command_getCradlestatus();
                break;
            case "protocolconfig":
                cmd = new Command_ProtocolConfig();
                break;
            case "setqueryparams":
                cmd = new Command_SetQueryParams();
                break;
            case "setselectrecords":
                cmd = new Command_SetSelectRecords();
                break;
            case "endpointconfig":
                cmd = new Command_EndpointConfig();
                break;
            case "setaccesscriteria":
                cmd = new Command_SetAccessCriteria();
                break;
            case "setdynamicpower":
                cmd = new Command_SetDynamicPower();
                break;
            case "setregulatory":
                cmd = new Command_SetRegulatory();
                break;
            case "getdeviceinfo":
                cmd = new Command_GetDeviceInfo();
                break;
            case "brandcheck":
                cmd = new Command_BrandCheck();
                break;
            case "userfeedback":
                cmd = new Command_UserFeedback();
                break;
            case "readbuffer":
                cmd = new Command_readbuffer();
                break;
            case "untraceable":
                cmd = new Command_untraceable();
                break;
            case "setstarttrigger":
                cmd = new Command_SetStartTrigger();
                break;
            case "setstoptrigger":
                cmd = new Command_SetStopTrigger();
                break;
            case "setantennaconfiguration":
                cmd = new Command_SetAntennaConfiguration();
                break;
            case "setreportconfig":
                cmd = new Command_SetReportConfig();
                break;
            case "authenticate":
                cmd = new Command_authenticate();
                break;
            // This case reuses the class's own constant, "cmfriendlyname", so the key stays equal
            // to the name that class writes in ToString. It is allowed as a case label because a
            // static final String initialised with a literal is a compile-time constant.
            case Command_FriendlyName.commandName:
                cmd = new Command_FriendlyName();
                break;
            case "connect":
                cmd = new Command_Connect();
                break;
            case "admlistconnections":
                cmd = new Command_admlistconnections();
                break;
            case "admconnect":
                cmd = new Command_admconnect();
                break;
            case "admdisconnect":
                cmd = new Command_admdisconnect();
                break;
            // An unmatched keyword returns null instead of throwing.
            default:
                cmd = null;
                break;
        }
        return cmd;
    }
}

/*
 * Chooses a MetaData parser from the response name and runs it on the raw response string, so the
 * returned MetaData reflects which kind of response the name stands for. Lookup is an exact,
 * case-sensitive string match after trimming surrounding whitespace, and several names share one
 * parser. Names with no case return null, which callers must handle. The non-null MetaData
 * produced here is the input that ResponseFactory switches on.
 */
package com.zebra.ASCII_SDK;

/**
 * Returns MetaData object based on the type of response.
 * 
 */
class ResponseMetaDataFactory {
    /**
     * Creates and Returns MetaData object for specified response type.
     * 
     * @param respNames name of the responsetype.
     * @param respString response string.   
     * @return  MetaData object, or null for an unknown response type.
     */
    public static MetaData getMetaDataInstance(String respNames,String respString)
    {
        // Left null for unmatched names; each case replaces it with its parser's result.
        MetaData metaData = null;

        // trim() strips only leading and trailing whitespace, so " gettags " matches "gettags" but
        // "GetTags" does not, because a String switch compares with equals. A null respNames
        // throws NullPointerException on trim().
        switch (respNames.trim())
        {
        case "network":
            metaData = METADATA_NetworkStatus.FromString(respString);
            break;

        case "status":
            metaData = METADATA_WPASTATUS.FromString(respString);
            break;

        // These fifteen names all fall through to the same METADATA_TagData parser, so their
        // response strings are parsed identically here. Adding another name to this group needs
        // only one more case label.
        case "inventory":
        case "gettags":
        case "simulateinventory":
        case "read":
        case "write":
        case "lock":
        case "kill":
        case "readbuffer":
        case "blockpermalock":
        case "blockerase":
        case "execaccesssequence":
        case "authenticate":
        case "crypto":
        case "untraceable":
        case "brandcheck":
            metaData = METADATA_TagData.FromString(respString);
            break;
        case "locatetag":
            metaData = METADATA_TagProximityPercent.FromString(respString);
            break;
        case "scan":
            metaData = METADATA_WPAScan.FromString(respString);
            break;

        case "wificonfig":
            metaData = METADATA_WifiConfig.FromString(respString);
            break;

        case "getallsupportedregions":
            metaData = METADATA_SupportedRegions.FromString(respString);
            break;
        case "getregion":
            metaData = METADATA_RegulatoryConfig.FromString(respString);
            break;
        case "getsupportedlinkprofiles":
            metaData = METADATA_SupportedLinkProfiles.FromString(respString);
            break;

        case "getversion":
            metaData = METADATA_VersionInfo.FromString(respString);
            break;

        case "getcapabilities":
            metaData = METADATA_Capabilities.FromString(respString);
            break;

        case "getattrinfo":
            metaData = METADATA_AttributeInfo.FromString(respString);
            break;

        case "admlistconnections":
            metaData = METADATA_ListConnectionsResponse.FromString(respString);
            break;

        case "list":
            metaData = METADATA_WPAListBSS.FromString(respString);
            break;
        // Both names are read with the same certificate-management parser.
        case "certificateconfig":
        case "upload":
            metaData = METADATA_CertificateManagement.FromString(respString);
            break;

        case "endpointconfig":
            metaData = METADATA_EndpointConfig.FromString(respString);
            break;
        case "chargeterminal":
            metaData = METADATA_ChargeTerminal.FromString(respString);
            break;
        case "cmfriendlyname":
            metaData = METADATA_ReaderFriendlyName.FromString(respString);
            break;
        case "getcradlestatus":
            metaData = METADATA_CradleStatus.FromString(respString);
            break;
        case "getpowerstate":
            metaData = METADATA_ReaderPowerState.FromString(respString);
            break;
        case "getbatteryhealth":
            metaData = METADATA_ReaderBatteryHealth.FromString(respString);
            break;
        case "getgiftedbattattributes":
            metaData = METADATA_BatteryStats.FromString(respString);
            break;
        case "getendpointnames":
            metaData = METADATA_EndpointNames.FromString(respString);
            break;
        // Unknown names, including an empty string after trimming, reach here and return null.
        default:
            break;
        }
        return metaData;
    }

}

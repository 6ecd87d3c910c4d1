/*
 * Maps a parsed MetaData object to a concrete ResponseMsg. It switches on the response type the
 * MetaData reports and hands both the response name and the MetaData to the matching Response
 * class's static FromString parser. The class holds no state, so calls are independent of each
 * other. The MetaData it expects is the kind ResponseMetaDataFactory builds from a response name
 * and a raw string. Types without a case here fall to the default branch and produce null, so
 * callers must check the result before using it.
 */
package com.zebra.ASCII_SDK;

/**
 * Factory class to create custom response based on the MetaData passed to it.
 * 
 */
class ResponseFactory {

    /**
     * Creates response based on Command type specified in MetaData.
     * 
     * @param respNames name of the response.
     * @param metaData MetaData object holding the response type and specific fields.
     * @return respective Response object implementing ResponseMsg Interface, or null for an unknown type.
     */
    public static ResponseMsg getResponseInstance(String respNames,MetaData metaData)
    {  
        // Stays null unless one of the cases below assigns it, which is why an unhandled response
        // type returns null rather than throwing.
        ResponseMsg obj = null;

        // metaData must be non-null. A null argument, or a null response type, throws
        // NullPointerException here, because switching on a null enum value does so in Java.
        switch (metaData.getResponseType())
        {
            // Each case body leaves all parsing to the named Response class. respNames is passed
            // through unchanged, so any handling that depends on the name happens inside those
            // parsers, not in this switch.
            case    TAGDATA:
            {
                obj = Response_TagData.FromString(respNames,metaData);
                break;
            }
            case SUPPORTEDREGIONS:
            {
                obj = Response_SupportedRegions.FromString(respNames,metaData);
                break;
            }
            case REGULATORYCONFIG:
            {
                obj = Response_RegulatoryConfig.FromString(respNames,metaData);
                break;
            }
            case SUPPORTEDLINKPROFILES:
            {
                obj = Response_SupportedLinkProfiles.FromString(respNames,metaData);
                break;
            }
            case VERSIONINFO:
            {
                obj = Response_VersionInfo.FromString(respNames,metaData);
                break;
            }
            case TAGPROXIMITYPERCENT:
            {
                obj = Response_TagProximityPercent.FromString(respNames,metaData);
                break;
            }

            case CAPABILITIES:
            {
                obj = Response_Capabilities.FromString(respNames,metaData);
                break;
            }

            case ATTRIBUTEINFO:
            {
                obj = Response_AttributeInfo.FromString(respNames, metaData);
                break;
            }
            case LISTCONNECTIONSRESPONSE:
            {
                obj = Response_ListConnectionsResponse.FromString(respNames,metaData);
                break;
            }
            case WPACONFIG_BSSLIST:
            {
                obj = Response_WPAListBSS.FromString(respNames,metaData);
                break;
            }
            case WPACONFIG_STATUS:
            {
                obj = Response_WPAStatus.FromString(respNames,metaData);
                break;
            }
            case WPACONFIG_SCAN:
            {
                obj = Response_WPAScan.FromString(respNames,metaData);
                break;
            }
            case WPA_CERTIFICATES:
            {
                obj = Response_WPACertificates.FromString(respNames,metaData);
                break;
            }
            case NETWORKSTATUS:
            {
                obj = Response_NetworkStatus.FromString(respNames,metaData);
                break;
            }
            case WIFICONFIG:
            {
                obj = Response_WifiConfig.FromString(respNames,metaData);
                break;
            }
            case CHARGETERMINAL:
            {
                obj = Response_ChargeTerminal.FromString(respNames,metaData);
                break;
            }
            case READERFRIENDLYNAME:
            {
                obj = Response_ReaderFriendlyName.FromString(respNames,metaData);
                break;
            }
            case CRADLESTATUS:
            {
                obj = Response_CradleStatus.FromString(respNames,metaData);
                break;
            }
            case READERPOWERSTATE:
            {
                obj = Response_ReaderPowerState.FromString(respNames,metaData);
                break;
            }
            case READERBATTERYHEALTH:
            {
                obj = Response_ReaderBatteryHealth.FromString(respNames,metaData);
                break;
            }
            case BATTERYSTATS:
            {
                obj = Response_BatteryStats.FromString(respNames,metaData);
                break;
            }
            case CERTIFICATE_MANAGEMENT:
            {
                obj = Response_CertificatesManagement.FromString(respNames,metaData);
                break;
            }
            case ENDPOINTNAMES:
            {
                obj = Response_EndpointNames.FromString(respNames,metaData);
                break;
            }
        // Any response type not listed above leaves obj null. Supporting a new response means
        // adding a case here that calls its parser.
        default:
            break;
        }
        // The result may be null from the default branch or from whatever the chosen FromString
        // returns; this method does no further check.
        return obj;
    }
}

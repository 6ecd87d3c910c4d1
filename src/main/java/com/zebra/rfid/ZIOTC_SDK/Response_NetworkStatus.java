/*
 * Reads the network settings of the eth0 and mlan0 interfaces from a JSON reply and flattens them
 * into a string map with keys such as eth0_ipaddr or mlan0_dns. The reply's response field is a
 * JSON string that FromJson parses to learn its shape. It is either an array of entries that each
 * wrap an interface object, searched through getJsonObject, or an object with the interfaces under
 * networkInterface. Both shapes fill the same keys, so callers read networkStatus the same way
 * either way. An absent interface simply leaves its keys out.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Response_NetworkStatus extends ResponseMsg {
    /**
     * Keys are the interface name, an underscore, and one of macaddr, ipaddr, gateway, dns,
     * netmask or dhcp.
     */
    public HashMap<String, String> networkStatus = new HashMap<>();

    public Response_NetworkStatus() {
        super();
    }

    @Override
    public RESPONSE_TYPE getResponseType() {
        return RESPONSE_TYPE.NETWORKSTATUS;
    }

    public static Response_NetworkStatus FromJson(JSONObject jsonObject) {
        Response_NetworkStatus res = new Response_NetworkStatus();
        try {
            // nextValue reads only the first JSON value in the string to decide the shape;
            // anything that is neither an array nor an object skips both branches and returns an
            // empty map.
            Object json = new JSONTokener(jsonObject.getString("response")).nextValue();
            if (json instanceof JSONArray) // list of interface entries
            {
                JSONArray jsonArray = (JSONArray) json;
                JSONObject mlan0 = getJsonObject(jsonArray, "mlan0");
                if (mlan0 != null) {
                    // macAddress and dhcpEnabled are optional and are added only when present.
                    if (mlan0.has("macAddress")) res.networkStatus.put("mlan0_macaddr", mlan0.getString("macAddress"));
                    if (mlan0.has("IPV4")) {
                        JSONObject IPV4 = mlan0.getJSONObject("IPV4");
                        // Once an IPV4 block exists, ipAddress, gatewayAddress, dnsAddress and
                        // subnetMask are all required; a missing one throws JSONException, which
                        // the catch rethrows as RuntimeException.
                        res.networkStatus.put("mlan0_ipaddr", IPV4.getString("ipAddress"));
                        res.networkStatus.put("mlan0_gateway", IPV4.getString("gatewayAddress"));
                        res.networkStatus.put("mlan0_dns", IPV4.getString("dnsAddress"));
                        res.networkStatus.put("mlan0_netmask", IPV4.getString("subnetMask"));
                        if (IPV4.has("dhcpEnabled")) res.networkStatus.put("mlan0_dhcp", IPV4.getString("dhcpEnabled"));
                    }
                }
                JSONObject eth0 = getJsonObject(jsonArray, "eth0");
                if (eth0 != null) {
                    if (eth0.has("macAddress")) res.networkStatus.put("eth0_macaddr", eth0.getString("macAddress"));
                    if (eth0.has("IPV4")) {
                        JSONObject IPV4 = eth0.getJSONObject("IPV4");
                        res.networkStatus.put("eth0_ipaddr", IPV4.getString("ipAddress"));
                        res.networkStatus.put("eth0_gateway", IPV4.getString("gatewayAddress"));
                        res.networkStatus.put("eth0_dns", IPV4.getString("dnsAddress"));
                        res.networkStatus.put("eth0_netmask", IPV4.getString("subnetMask"));
                        if (IPV4.has("dhcpEnabled")) res.networkStatus.put("eth0_dhcp", IPV4.getString("dhcpEnabled"));
                    }
                }
            } else if (json instanceof JSONObject) {// interfaces keyed under "networkInterface"
                // The response string is parsed again as a JSONObject here instead of casting
                // json; both hold the same content.
                JSONObject Jobject = new JSONObject(jsonObject.getString("response"));
                // getJSONObject requires networkInterface in this shape and throws JSONException
                // without it.
                JSONObject networkInterfaces = Jobject.getJSONObject("networkInterface");
                if (networkInterfaces.has("eth0")) {
                    JSONObject eth0 = networkInterfaces.getJSONObject("eth0");
                    if (eth0.has("macAddress")) res.networkStatus.put("eth0_macaddr", eth0.getString("macAddress"));
                    if (eth0.has("IPV4")) {
                        JSONObject IPV4 = eth0.getJSONObject("IPV4");
                        res.networkStatus.put("eth0_ipaddr", IPV4.getString("ipAddress"));
                        res.networkStatus.put("eth0_gateway", IPV4.getString("gatewayAddress"));
                        res.networkStatus.put("eth0_dns", IPV4.getString("dnsAddress"));
                        res.networkStatus.put("eth0_netmask", IPV4.getString("subnetMask"));
                        if (IPV4.has("dhcpEnabled")) res.networkStatus.put("eth0_dhcp", IPV4.getString("dhcpEnabled"));
                        // A macAddress inside IPV4 is put after the interface-level one, so it
                        // replaces it when both exist.
                        if (IPV4.has("macAddress")) res.networkStatus.put("eth0_macaddr", IPV4.getString("macAddress"));
                    }
                }
                if (networkInterfaces.has("mlan0")) {
                    JSONObject mlan0 = networkInterfaces.getJSONObject("mlan0");
                    if (mlan0.has("macAddress")) res.networkStatus.put("mlan0_macaddr", mlan0.getString("macAddress"));
                    if (mlan0.has("IPV4")) {
                        JSONObject IPV4 = mlan0.getJSONObject("IPV4");
                        res.networkStatus.put("mlan0_ipaddr", IPV4.getString("ipAddress"));
                        res.networkStatus.put("mlan0_gateway", IPV4.getString("gatewayAddress"));
                        res.networkStatus.put("mlan0_dns", IPV4.getString("dnsAddress"));
                        res.networkStatus.put("mlan0_netmask", IPV4.getString("subnetMask"));
                        if (IPV4.has("dhcpEnabled"))
                            res.networkStatus.put("mlan0_dhcp", IPV4.getString("dhcpEnabled"));
                        if (IPV4.has("macAddress"))
                            res.networkStatus.put("mlan0_macaddr", IPV4.getString("macAddress"));
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return res;
    }

    /**
     * Returns the first array entry whose interface object has the given name as a key, for
     * example the inner mlan0 object from [{interface:{eth0:{}}},{interface:{mlan0:{}}}]. An entry
     * that is not an object or lacks interface throws inside the loop, and the catch then ends the
     * search with null even if a later entry would match.
     */
    private static JSONObject getJsonObject(JSONArray jsonArray, String string) {
        JSONObject requiredObject = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONObject interfaceInfo = jsonObject.getJSONObject("interface");
                if (interfaceInfo.has(string)) {
                    requiredObject = interfaceInfo.getJSONObject(string);
                    break;
                }
            }
        } catch (JSONException e) {
            requiredObject = null;
        }
        return requiredObject;
    }
}

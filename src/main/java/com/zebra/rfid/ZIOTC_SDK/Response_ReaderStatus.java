/*
 * Copies a reader status JSON reply into a flat string map: per-antenna states plus power
 * negotiation, power source, radio, system time, temperature and uptime fields. FromJson parses
 * the reply's response string as an object, and any missing field aborts parsing with a
 * RuntimeException.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Response_ReaderStatus extends ResponseMsg {
    public HashMap<String, String> readerStatus = new HashMap<>();

    public Response_ReaderStatus() {
        super();
    }

    @Override
    public RESPONSE_TYPE getResponseType() {
        return RESPONSE_TYPE.READERSTATUS;
    }

    public static Response_ReaderStatus FromJson(JSONObject jsonObject) {
        Response_ReaderStatus res = new Response_ReaderStatus();
        try {
            JSONObject Jobject = new JSONObject(jsonObject.getString("response"));

            JSONObject antenna = Jobject.getJSONObject("antennas");
            res.readerStatus.put("numAntennasSupported", String.valueOf(antenna.length()));
            // Antenna keys must be the strings 1 to n with no gaps: {"1":..,"2":..} yields
            // Antenna_1, Antenna_2 and numAntennasSupported 2, while keys 1 and 3 throw when
            // looking up 2.
            for (int i = 1; i <= antenna.length(); i++) {
                res.readerStatus.put("Antenna_" + i, antenna.getString(String.valueOf(i)));
            }
            res.readerStatus.put("powerNegotiation", String.valueOf(Jobject.getString("powerNegotiation")));
            res.readerStatus.put("powerSource", String.valueOf(Jobject.getString("powerSource")));
            res.readerStatus.put("radioActivity", String.valueOf(Jobject.getString("radioActivity")));
            res.readerStatus.put("radioConnection", String.valueOf(Jobject.getString("radioConnection")));
            res.readerStatus.put("systemTime", String.valueOf(Jobject.getString("systemTime")));
            res.readerStatus.put("temperature", String.valueOf(Jobject.getString("temperature")));
            res.readerStatus.put("uptime", String.valueOf(Jobject.getString("uptime")));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return res;
    }
}

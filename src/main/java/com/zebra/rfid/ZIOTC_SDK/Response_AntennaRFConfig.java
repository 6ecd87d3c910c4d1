/*
 * Turns a JSON antenna configuration into one ANTENNA_RF_CONFIG and stores it in
 * mapAntennaRfConfig under a short antenna key. The config holds the stop trigger, the transmit
 * power index and the environment mode. FromJson builds a fresh response and checks the type of
 * antennaStopCondition to pick a layout: a per-antenna array layout or a single-object layout. It
 * then fills the config from that layout and returns with one map entry. Without an
 * antennaStopCondition key nothing is parsed and the map comes back empty, and JSON errors are
 * rethrown as RuntimeException.
 */
package com.zebra.rfid.ZIOTC_SDK;

import com.zebra.rfid.api3.ANTENNA_RF_CONFIG;
import com.zebra.rfid.api3.ANTENNA_STOP_TRIGGER;
import com.zebra.rfid.api3.ANTENNA_STOP_TRIGGER_TYPE;
import com.zebra.rfid.api3.ENVIRONMENT_MODE;
import com.zebra.rfid.api3.GPITrigger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response_AntennaRFConfig extends ResponseMsg {
    /**
     * Gets at most one entry per FromJson call, keyed by the antenna id from the antennas array,
     * by the antennaId argument, or by 1 in the single-object layout.
     */
    public HashMap<Short, ANTENNA_RF_CONFIG> mapAntennaRfConfig = new HashMap<>();
    public Response_AntennaRFConfig() {
        super();
    }

    @Override
    public RESPONSE_TYPE getResponseType() {
        return RESPONSE_TYPE.SUPPORTEDREGIONS;
    }

    /**
     * antennaId is 1-based: in the array layout it selects element antennaId - 1 of
     * antennaStopCondition, transmitPower and antennas, so antennaId 2 reads index 1 of each.
     */
    public static Response_AntennaRFConfig FromJson(JSONObject jsonObject, short antennaId) {
        Response_AntennaRFConfig response = new Response_AntennaRFConfig();
        try {

            ANTENNA_RF_CONFIG antennaRfConfig = new ANTENNA_RF_CONFIG();
            // The stop trigger is created before the switch so every branch can set fields on it;
            // a type that matches no case leaves it with no stopTriggerType set.
            antennaRfConfig.antennaStopTrigger = new ANTENNA_STOP_TRIGGER();
            if (jsonObject.has("antennaStopCondition")) {

                // optJSONArray yields null when antennaStopCondition is an object rather than an
                // array, which sends parsing to the single-object branch further down.
                JSONArray jsonArray =jsonObject.optJSONArray("antennaStopCondition");
                if(jsonArray != null) {
                    // optJSONObject returns null when antennaId - 1 is past the end of the array,
                    // so the array needs an entry for every antenna id requested before optString
                    // is called on it.
                    JSONObject on_time = jsonArray.optJSONObject(antennaId - 1);
                    // optString gives an empty string when type is missing, and an empty string
                    // matches none of the cases below.
                    String tp = on_time.optString("type").toString();

                        switch (tp) {
                            case "GPI": {
                                antennaRfConfig.antennaStopTrigger.stopTriggerType = ANTENNA_STOP_TRIGGER_TYPE.GPI;

                                antennaRfConfig.antennaStopTrigger.gpiTrigger = new GPITrigger();
                                // getJSONObject requires value to be an object for GPI; a missing
                                // or non-object value throws JSONException, rethrown as
                                // RuntimeException at the end.
                                JSONObject vals = on_time.getJSONObject("value");

                                // A signal other than exactly HIGH or LOW skips both setGpi_signal
                                // calls, leaving the GPITrigger as it was constructed.
                                if (vals.optString("signal").equals("HIGH")) {
                                    antennaRfConfig.antennaStopTrigger.gpiTrigger.setGpi_signal(GPITrigger.GPI_SIGNAL.GPI_SIGNAL_HIGH);
                                }
                                if (vals.optString("signal").equals("LOW")) {
                                    antennaRfConfig.antennaStopTrigger.gpiTrigger.setGpi_signal(GPITrigger.GPI_SIGNAL.GPI_SIGNAL_LOW);
                                }

                                // optInt returns 0 when debounceTime or port is absent, so a
                                // missing port becomes port 0.
                                antennaRfConfig.antennaStopTrigger.gpiTrigger.setDebounceTime(vals.optInt("debounceTime"));
                                antennaRfConfig.antennaStopTrigger.gpiTrigger.setPortNumber(vals.optInt("port"));


                            }
                            break;

                            case "DURATION":
                                // For the three numeric trigger types the value is copied as
                                // given; optInt makes a missing or non-numeric value 0.
                                antennaRfConfig.antennaStopTrigger.stopTriggerType = ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_DURATION_MILLISECS;
                                antennaRfConfig.antennaStopTrigger.stopTriggerValue = on_time.optInt("value");
                                break;

                            case "INVENTORY_COUNT":
                                antennaRfConfig.antennaStopTrigger.stopTriggerType = ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_N_ATTEMPTS;
                                antennaRfConfig.antennaStopTrigger.stopTriggerValue = on_time.optInt("value");
                                break;

                            case "SINGLE_INVENTORY_LIMITED_DURATION":
                                antennaRfConfig.antennaStopTrigger.stopTriggerType = ANTENNA_STOP_TRIGGER_TYPE.SINGLE_INVENTORY_LIMITED_DURATION;
                                antennaRfConfig.antennaStopTrigger.stopTriggerValue = on_time.optInt("value");
                                break;
                        }

                    if (jsonObject.has("transmitPower")) {
                        // In the array layout transmitPower must also be an array indexed by
                        // antennaId - 1; getJSONArray throws JSONException if it is a single
                        // number here.
                        antennaRfConfig.transmitPowerIndex = jsonObject.getJSONArray("transmitPower").getInt(antennaId - 1);
                    }

                    if (jsonObject.has("environment")) {
                        // Only the five listed strings change environment_mode; any other string
                        // leaves it as the new ANTENNA_RF_CONFIG holds it.
                        String env = jsonObject.getString("environment");
                        if (env.equals("LOW_INTERFERENCE")) {
                            antennaRfConfig.environment_mode = ENVIRONMENT_MODE.LOW_INTERFERENCE;
                        } else if (env.equals("HIGH_INTERFERENCE")) {
                            antennaRfConfig.environment_mode = ENVIRONMENT_MODE.HIGH_INTERFERENCE;
                        } else if (env.equals("VERY_HIGH_INTERFERENCE")) {
                            antennaRfConfig.environment_mode = ENVIRONMENT_MODE.VERY_HIGH_INTERFERENCE;
                        } else if (env.equals("AUTO_DETECT")) {
                            antennaRfConfig.environment_mode = ENVIRONMENT_MODE.AUTO_DETECT;
                        } else if (env.equals("DEMO")) {
                            antennaRfConfig.environment_mode = ENVIRONMENT_MODE.DEMO;
                        }
                    }

                    if (jsonObject.has("antennas")) {
                        // Example: antennas [1, 3] with antennaId 2 stores the config under key 3,
                        // the value at index 1; without an antennas key the config goes under
                        // antennaId itself.
                        JSONArray satan = jsonObject.getJSONArray("antennas");
                        response.mapAntennaRfConfig.put((short) satan.getInt(antennaId - 1), antennaRfConfig);
                    } else {
                        response.mapAntennaRfConfig.put(antennaId, antennaRfConfig);
                    }
                    return response;
                }
                else
                {
                    // Single-object layout: one stop condition applies, and antennaId plays no
                    // part in reading it.
                    JSONObject on_time =jsonObject.optJSONObject("antennaStopCondition");
                    String tp = on_time.optString("type").toString();

                    switch (tp) {
                        case "GPI": {
                            antennaRfConfig.antennaStopTrigger.stopTriggerType = ANTENNA_STOP_TRIGGER_TYPE.GPI;

                            antennaRfConfig.antennaStopTrigger.gpiTrigger = new GPITrigger();
                            JSONObject vals = on_time.getJSONObject("value");

                            if (vals.optString("signal").equals("HIGH")) {
                                antennaRfConfig.antennaStopTrigger.gpiTrigger.setGpi_signal(GPITrigger.GPI_SIGNAL.GPI_SIGNAL_HIGH);
                            }
                            if (vals.optString("signal").equals("LOW")) {
                                antennaRfConfig.antennaStopTrigger.gpiTrigger.setGpi_signal(GPITrigger.GPI_SIGNAL.GPI_SIGNAL_LOW);
                            }

                            antennaRfConfig.antennaStopTrigger.gpiTrigger.setDebounceTime(vals.optInt("debounceTime"));
                            antennaRfConfig.antennaStopTrigger.gpiTrigger.setPortNumber(vals.optInt("port"));


                        }
                        break;

                        case "DURATION":
                            antennaRfConfig.antennaStopTrigger.stopTriggerType = ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_DURATION_MILLISECS;
                            antennaRfConfig.antennaStopTrigger.stopTriggerValue = on_time.optInt("value");
                            break;

                        case "INVENTORY_COUNT":
                            antennaRfConfig.antennaStopTrigger.stopTriggerType = ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_N_ATTEMPTS;
                            antennaRfConfig.antennaStopTrigger.stopTriggerValue = on_time.optInt("value");
                            break;

                        case "SINGLE_INVENTORY_LIMITED_DURATION":
                            antennaRfConfig.antennaStopTrigger.stopTriggerType = ANTENNA_STOP_TRIGGER_TYPE.SINGLE_INVENTORY_LIMITED_DURATION;
                            antennaRfConfig.antennaStopTrigger.stopTriggerValue = on_time.optInt("value");
                            break;
                    }

                    if (jsonObject.has("transmitPower")) {
                        // Here transmitPower is read as one integer; getInt throws JSONException
                        // if it is an array in this layout.
                        antennaRfConfig.transmitPowerIndex = jsonObject.getInt("transmitPower");
                    }

                    if (jsonObject.has("environment")) {
                        String env = jsonObject.getString("environment");
                        if (env.equals("LOW_INTERFERENCE")) {
                            antennaRfConfig.environment_mode = ENVIRONMENT_MODE.LOW_INTERFERENCE;
                        } else if (env.equals("HIGH_INTERFERENCE")) {
                            antennaRfConfig.environment_mode = ENVIRONMENT_MODE.HIGH_INTERFERENCE;
                        } else if (env.equals("VERY_HIGH_INTERFERENCE")) {
                            antennaRfConfig.environment_mode = ENVIRONMENT_MODE.VERY_HIGH_INTERFERENCE;
                        } else if (env.equals("AUTO_DETECT")) {
                            antennaRfConfig.environment_mode = ENVIRONMENT_MODE.AUTO_DETECT;
                        } else if (env.equals("DEMO")) {
                            antennaRfConfig.environment_mode = ENVIRONMENT_MODE.DEMO;
                        }
                    }

                    // The single-object layout always uses key 1, whatever antennaId was passed.
                    response.mapAntennaRfConfig.put((short)1, antennaRfConfig);
                    return response;
                }

            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Reached only when antennaStopCondition is absent, so the response returned here has an
        // empty map.
        return response;
    }
}

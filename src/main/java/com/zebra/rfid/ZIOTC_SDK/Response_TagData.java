/*
 * Turns one tag-read event from JSON into public fields such as EPC, TID, USER, RSSI, phase,
 * channel, read count and antenna. When the event carries accessResults, it also builds one
 * AcessOperation per queued access request. The request list is peeked, not removed, from the head
 * of ProtocolZIOTC.accessInfoQ and kept in a static field shared by every instance. An empty queue
 * therefore reuses the last request seen, and setAccessReqInfo on any instance changes it for all
 * later parses. Each result goes through decodeMemBankData and decodeStatus, which branch on
 * whether the access name contains read, write, lock or kill.
 */
package com.zebra.rfid.ZIOTC_SDK;

import com.zebra.rfid.api3.ACCESS_OPERATION_STATUS;
import com.zebra.rfid.api3.AccessReqInfo;
import com.zebra.rfid.api3.ProtocolZIOTC;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response_TagData extends ResponseMsg {
    public String response;
    public int antennaId;
    public String PC;
    public String CRC;
    public String RSSI;
    public String Phase;
    public String Channel;
    public String Firstseentime;
    public String Lastseentime;
    public String TagSeenCount;
    public String EPCId;
    public String TID;
    public String USER;
    public String BrandIdStatus;
    public String result;
    public String g2v2Accessoperation;
    public AcessOperation[] tagAcessOprations;
    private static AccessReqInfo _accessReqInfo = null;

    public Response_TagData() {
        super();
    }

    @Override
    public RESPONSE_TYPE getResponseType() {
        return RESPONSE_TYPE.TAGDATA;
    }

    public static Response_TagData FromJson(JSONObject jsonObject) {
        Response_TagData res = new Response_TagData();
        AccessReqInfo val = ProtocolZIOTC.accessInfoQ.peek();
        if(val!=null)
        {
            _accessReqInfo = val;
        }
        JSONObject Jobject;
        try {
            Jobject = jsonObject.getJSONObject("data");

            // Both seen times are taken from eventNum, so they are equal after parsing.
            res.Firstseentime = Jobject.getString("eventNum");
            res.Lastseentime = Jobject.getString("eventNum");
            if (Jobject.has("PC")) res.PC = Jobject.getString("PC");
            if (Jobject.has("CRC")) res.CRC = Jobject.getString("CRC");
            // antenna arrives as a string and is parsed with Integer.parseInt; if absent,
            // antennaId stays 0, and a non-numeric value raises NumberFormatException, which the
            // JSONException catch does not intercept.
            if (Jobject.has("antenna")) res.antennaId = Integer.parseInt(Jobject.getString("antenna"));
            if (Jobject.has("peakRssi")) res.RSSI = Jobject.getString("peakRssi");
            if (Jobject.has("phase")) res.Phase = Jobject.getString("phase");
            if (Jobject.has("channel")) res.Channel = Jobject.getString("channel");
            if (Jobject.has("reads")) res.TagSeenCount = Jobject.getString("reads");
            if (Jobject.has("TID")) res.TID = Jobject.getString("TID");
            if (Jobject.has("USER")) res.USER = Jobject.getString("USER");
            // Without EPC the idHex field is used and must then be present.
            if (Jobject.has("EPC")) res.EPCId = Jobject.getString("EPC");
            else res.EPCId = Jobject.getString("idHex");

            if (Jobject.has("accessResults")) {
                if (_accessReqInfo != null) {
                    // The operations array is sized by the request count, so accessResults must
                    // hold at least that many entries or getString(i) throws.
                    res.tagAcessOprations = new AcessOperation[_accessReqInfo.getCount()];
                    JSONArray ItemArray = Jobject.getJSONArray("accessResults");
                    for (int i = 0; i < _accessReqInfo.getCount(); i++) {
                        AcessOperation operation = new AcessOperation();

                        operation.memoryBank = _accessReqInfo.getAt(i).memBank;
                        // When accessResults is longer than the request count, every operation
                        // receives the whole array's text as its data rather than its own element.
                        if (ItemArray.length() > _accessReqInfo.getCount()) {
                            operation.memoryBankData = decodeMemBankData(_accessReqInfo.getAt(i), ItemArray.toString());
                        } else {
                            operation.memoryBankData = decodeMemBankData(_accessReqInfo.getAt(i), ItemArray.getString(i));
                        }
                        operation.operationStatus = ItemArray.getString(i);
                        // The raw result text is stored first, then replaced by the decoded status
                        // for this request's access type.
                        operation.operationStatus = decodeStatus(_accessReqInfo.getAt(i).access, operation.operationStatus, _accessReqInfo.getAt(i));


                        if (operation.operationStatus.contains("ACCESS_SUCCESS") || operation.operationStatus.contains("OK")) {
                            // Word count is the request data length divided by 4, truncated, so
                            // data of 10 characters gives 2; contains is case-sensitive, so the
                            // lowercase ok fallback from decodeStatus leaves this unset.
                            operation.wordsOperationSucceeded = (short) (_accessReqInfo.getAt(i).data.length() / 4);
                        }

                        operation.opration = _accessReqInfo.getAt(i).access;

                        res.tagAcessOprations[i] = operation;
                    }
                }
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return res;
    }


    /**
     * For reads the tag's returned text becomes the data, or an empty string when it contains
     * Error. For write, lock and kill it echoes the request's own data, and any other access gives
     * an empty string. Checks run in order, so an access name containing read is handled as a read
     * first.
     */
    private static String decodeMemBankData(AccessReqInfo.AccessInfo _accessReqInfo, String data)
    {
        String memBankData="";
        String operation = _accessReqInfo.access;
        if(operation.contains("read")) {
            if (data.contains("Error")) {
                memBankData="";
            }
            else
            {
                memBankData = data;
            }
        }
        else if(operation.contains("write"))
        {
            memBankData = _accessReqInfo.data;
        } else if (operation.contains("lock")) {
            memBankData = _accessReqInfo.data;
        } else if (operation.contains("kill")) {
            memBankData = _accessReqInfo.data;
        }
        return memBankData;
    }
    /**
     * Read results become OK unless the text contains Error, which is returned as is. Write, lock
     * and kill become the ACCESS_SUCCESS name when the text contains SUCCESS; otherwise writes go
     * through maperror while lock and kill keep the raw text. Any other access yields lowercase
     * ok.
     */
    private static String decodeStatus(String access, String data, AccessReqInfo.AccessInfo _accessReqInfo)
    {
        if(access.contains("read")) {
            if (data.contains("Error")) {
                return data;
            }
            else
            {
                return "OK";
            }
        }
        else if(access.contains("write")) {
                if (data.contains("SUCCESS")) {
                    return ACCESS_OPERATION_STATUS.ACCESS_SUCCESS.toString();
                }
                else
                {
                    return maperror(data);
                }
        } else if (access.contains("lock")) {
            if (data.contains("SUCCESS")) {
                return ACCESS_OPERATION_STATUS.ACCESS_SUCCESS.toString();
            }
            else
            {
                return data;
            }
        } else if (access.contains("kill")) {
            if (data.contains("SUCCESS")) {
                return ACCESS_OPERATION_STATUS.ACCESS_SUCCESS.toString();
            }
            else
            {
                return data;
            }
        } else {
            return "ok";
        }
    }

    /**
     * Only texts containing CRC error or Insufficient power get their own messages; every other
     * failure text, including an empty one, maps to no response from tag.
     */
    private static String maperror(String data)
    {
        if(data.contains("CRC error")) {
            return "tag response crc error";
        } else if (data.contains("Insufficient power")) {
            return "tag insufficient power";
        }
        else
        {
            return "no response from tag";
        }
    }

    public void setAccessReqInfo(AccessReqInfo accessReqInfo) {
        _accessReqInfo = accessReqInfo;
    }

    public static Response_TagData FromString(String httpStreamResponse, MetaData metaData) {
        Response_TagData res = null;
        return res;
    }
}

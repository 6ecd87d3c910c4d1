package com.zebra.rfid.api3;
import android.os.Build;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.Command_CertificateConfig;
import com.zebra.ASCII_SDK.Command_NetworkConfig;
import com.zebra.ASCII_SDK.Command_Wpaconfig;
import com.zebra.ASCII_SDK.ResponseMsg;
import com.zebra.ASCII_SDK.Response_WPAScan;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * Wi-Fi, certificate and network settings over the ASCII protocol. Most calls send one command and
 * then wait for the reply named by that command, holding the API lock across both.
 */
class ProtocolASCII extends ProtocolAbstract {

    /**
     * Scan results waiting to be read, one taken per GetWifiScanData call.
     */
    private BlockingQueue<Object> wifiResponseMsgQueue = new LinkedBlockingQueue<>();

    @Override
    public RFIDResults WpaGetStatus(ENUM_WIFI_COMMAND_TYPE mCmdRequestType,HashMap<String,String> WpaMapStatus) {
        RFIDResults results = RFIDResults.RFID_API_UNKNOWN_ERROR;

        // Boolean.TRUE.equals yields false for a null result, so that case counts as a lock
        // failure. Every path through the try releases the lock in finally.
        if (Boolean.TRUE.equals(lockApi())) {
            try {
                String wifichannelMask = "";
                // Cleared before the query so keys from an earlier status reply are not copied
                // into the caller's map.
                ASCIIHelper.wifistatusmap.clear();
                Command_Wpaconfig command_wpaconfig = new Command_Wpaconfig();
                command_wpaconfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_GETSTATUS);
                sendCommand(command_wpaconfig);
                results = GetStatus(command_wpaconfig.wifi_cmdmap.get(mCmdRequestType), null);
                if (results == RFIDResults.RFID_API_SUCCESS) {
                    WpaMapStatus.putAll(ASCIIHelper.wifistatusmap);
                    ArrayList<String> keyList = new ArrayList<>(ASCIIHelper.wifistatusmap.keySet());
                    // Every status entry has already reached the caller through putAll. This loop
                    // only parses the mask keys into the command, skipping the plain status keys.
                    for (String key : keyList) {
                        if (key.equals("PreferredSSID")
                                || key.equals("wifi")
                                || key.equals("WifiRegion")
                                || key.equals("STATE"))
                            continue;
                        else if (key.equals("ChannelListMask")) {
                             // Drops the first two characters of the value. A value shorter than
                             // two characters makes substring throw.
                             wifichannelMask = ASCIIHelper.wifistatusmap.get(key).substring(2);
                        }
                        else if (key.equals("2_4GHzAllowedChannelListMask")){
                            // Keeps everything from index 14 on. The value must be at least 14
                            // characters long or substring throws.
                            String channelMask24Ghz = ASCIIHelper.wifistatusmap.get(key).substring(14);
                            command_wpaconfig.set_channelMask2_4Gz(channelMask24Ghz);
                        }
                        else if (key.equals("5GHzNonDFSAllowedChannelListMask")){
                            // Keeps characters 2 through 13, twelve in all. A 20-character value,
                            // for example, loses its first two and last six characters. At least
                            // 14 characters are required.
                            String channelMask5GhzNoDfs = ASCIIHelper.wifistatusmap.get(key).substring(2,14);
                            command_wpaconfig.set_channelMask5GzNoDFS(channelMask5GhzNoDfs);
                        }
                        else if (key.equals("5GHzDFSAllowedChannelListMask")) {
                            String channelMask5GhzDfs = ASCIIHelper.wifistatusmap.get(key).substring(2,14);
                            command_wpaconfig.set_channelMask5GzDFS(channelMask5GhzDfs);
                        }
                    }
                    // If the reply had no ChannelListMask key, an empty string is passed here.
                    WpaMapStatus.put("ChannelListEnum",String.valueOf(command_wpaconfig.Get_channelListMaskEnum(wifichannelMask)));
                } else {
                    // Build.MODEL names the Android host device. On hosts whose model contains
                    // MC33 or RFD8500, any failed reply is reported as unsupported instead of the
                    // reader's own result.
                    if (Build.MODEL.contains("MC33") || Build.MODEL.contains("RFD8500")
                            ) {
                        results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
                    }
                }
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "IO Error occurred in fetching WpaGetStatus");
            }
            finally {
                unLockApi();
            }
        }
        else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in WpaGetStatus");
        }
        return results;
    }

    @Override
    public RFIDResults EnableWpaChannelBand(int mChannelBand) {
        ENUM_WIFI_CHANNELBAND_TYPE mChannelType;
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        // Values work as a bit set: 1 is 2.4 GHz, 2 is 5 GHz non-DFS and 4 is 5 GHz DFS, and sums
        // combine them, e.g. 3 = 1+2, 6 = 2+4, 7 = 1+2+4. Anything outside 1..7 is rejected before
        // a command is built.
        switch (mChannelBand) {
            case 1:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA2_4GZ;
                break;
            case 2:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA5GZ_NODFS;
                break;
            case 3:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA2_4GZ_5GZ_NODFS;
                break;
            case 4:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA5GZ_DFS;
                break;
            case 5:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA2_4GZ_5GZ_DFS;
                break;
            case 6:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA5GZ_DFS_NODFS;
                break;
            case 7:
                mChannelType = ENUM_WIFI_CHANNELBAND_TYPE.WIFI_WPA2_4GZ_5GZ_DFS_NODFS;
                break;
            default:
                return RFIDResults.RFID_API_PARAM_ERROR;
        }

        Command_Wpaconfig command_wpaconfig = new Command_Wpaconfig();
        // Masks come from the shared status map as the last WpaGetStatus call left it, with no
        // clearing or refresh, so that call should come first. If the map is empty, no mask is set
        // on the command.
        ArrayList<String> keyList = new ArrayList<>(ASCIIHelper.wifistatusmap.keySet());
        for (String key : keyList) {
            if (key.equals("PreferredSSID")
                    || key.equals("wifi")
                    || key.equals("WifiRegion")
                    || key.equals("STATE"))
                continue;
            else if (key.equals("2_4GHzAllowedChannelListMask")){
                String channelMask24Ghz = ASCIIHelper.wifistatusmap.get(key).substring(14);
                command_wpaconfig.set_channelMask2_4Gz(channelMask24Ghz);
            }
            else if (key.equals("5GHzNonDFSAllowedChannelListMask")){
                String channelMask5GhzNoDfs = ASCIIHelper.wifistatusmap.get(key).substring(2,14);
                command_wpaconfig.set_channelMask5GzNoDFS(channelMask5GhzNoDfs);
            }
            else if (key.equals("5GHzDFSAllowedChannelListMask")) {
                String channelMask5GhzDfs = ASCIIHelper.wifistatusmap.get(key).substring(2,14);
                command_wpaconfig.set_channelMask5GzDFS(channelMask5GhzDfs);
            }
        }

        try {
            // The band goes into the same command as any masks set above.
            command_wpaconfig.set_wpachannelband(mChannelType);
            sendCommand(command_wpaconfig);
            // Replies are matched by the fixed name "wpaconfig".
            results = GetStatus("wpaconfig", null);
            if (results!=RFIDResults.RFID_API_SUCCESS){
                if (Build.MODEL.contains("MC33") || Build.MODEL.contains("RFD8500"))
                    results = RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
            }
        }
        catch (IOException e){
            results = RFIDResults.RFID_COMM_SEND_ERROR;
            logError(results, "IO Error occurred in fetching EnableWpaChannelBand");
        }
        return results;
    }

    @Override
    public RFIDResults WpaGetCertificates(ENUM_WIFI_COMMAND_TYPE mCmdRequestType, ArrayList<String> wpaCertList) {
        RFIDResults results = RFIDResults.RFID_API_UNKNOWN_ERROR;

        if (Boolean.TRUE.equals(lockApi())) {
            try {
                // Cleared first so the caller receives only certificates from this reply.
                ASCIIHelper.wpaCertificates.clear();
                Command_Wpaconfig command_wpaconfig = new Command_Wpaconfig();
                command_wpaconfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_GET_CERTIFICATES);
                sendCommand(command_wpaconfig);
                // Replies are matched by the fixed name "upload".
                results = GetStatus("upload", null);
                if (results == RFIDResults.RFID_API_SUCCESS) {
                    wpaCertList.addAll(ASCIIHelper.wpaCertificates);
                }
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "IO Error occurred in fetching WpaGetCertificates");
            }
            finally {
                unLockApi();
            }
        }
        else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in WpaGetCertificates");
        }
        return results;
    }

    @Override
    public RFIDResults WpaSet(ENUM_WIFI_COMMAND_TYPE mCmdRequestType, WifiProfile wifiprofile) {
        RFIDResults results = RFIDResults.RFID_API_UNKNOWN_ERROR;

        ASCIIProcessor.LOGGER.log(Level.INFO,"WpaSet");
        Command_Wpaconfig cmdWpaConfig = new Command_Wpaconfig();
        com.zebra.ASCII_SDK.Param_WifiConfig paramWifiConfig = new com.zebra.ASCII_SDK.Param_WifiConfig();

        if(wifiprofile != null) {
            if (wifiprofile.getssid() != null) {
                // The SSID is sent wrapped in double quotes. Passwords and enterprise fields are
                // passed as given.
                cmdWpaConfig.set_wifissid("\"" + wifiprofile.getssid() + "\"");
            }

            // This sets a password only for profiles without an enterprise config. WIFI_PREFERRED
            // carries just the SSID, so the password, hidden flag and protocol are left out for
            // it.
            if (wifiprofile.getpassword() != null && wifiprofile.getconfig() == null && mCmdRequestType != ENUM_WIFI_COMMAND_TYPE.WIFI_PREFERRED){
                cmdWpaConfig.set_wifipassword(wifiprofile.getpassword());
            }
            if(wifiprofile.getHiddenProfile() && mCmdRequestType != ENUM_WIFI_COMMAND_TYPE.WIFI_PREFERRED){
                cmdWpaConfig.enableWifiHiddenProfileStatus();
            }

            if(wifiprofile.getprotocol()!=null && mCmdRequestType != ENUM_WIFI_COMMAND_TYPE.WIFI_PREFERRED){
                switch(wifiprofile.getprotocol()){
                    case WPA_Personal_TKIP:
                        paramWifiConfig.setProtocol(wifiprofile.getprotocol());
                        cmdWpaConfig.set_wifipassword(wifiprofile.getpassword());
                        cmdWpaConfig.set_paramwificonfig(paramWifiConfig);
                        break;

                    case WPA2_Personal_CCMP:
                        paramWifiConfig.setProtocol(wifiprofile.getprotocol());
                        cmdWpaConfig.set_wifipassword(wifiprofile.getpassword());
                        cmdWpaConfig.set_paramwificonfig(paramWifiConfig);
                        break;

                    case WPA2_Enterprise_CCMP:
                    case WPA3_Enterprise_CCMP:
                    case WPA3_Enterprise_CCMP_256:
                    case WPA3_Enterprise_GCMP_128:
                    case WPA3_Enterprise_GCMP_256_SHA256:
                    case WPA3_Enterprise_GCMP_256_SUITEB_192:
                        // Without a config these protocols attach no parameter block. Only the
                        // SSID, the hidden flag and any password set above go out.
                        if(wifiprofile.getconfig()!=null) {
                            paramWifiConfig.setProtocol(wifiprofile.getprotocol());
                            paramWifiConfig.setEap(wifiprofile.getconfig().geteap());
                            paramWifiConfig.setCaCert(wifiprofile.getconfig().getcacert());
                            paramWifiConfig.setIdentity(wifiprofile.getconfig().getidentity());

                            // geteap() must not be null here. "TLS" sends client certificate and
                            // private key; any other EAP method sends anonymous identity and
                            // password.
                            if (wifiprofile.getconfig().geteap().equals("TLS")) {
                                paramWifiConfig.setClientCert(wifiprofile.getconfig().getclientcert());
                                paramWifiConfig.setPrivateKey(wifiprofile.getconfig().getPrivateKey());
                                paramWifiConfig.setPrivatePassword(wifiprofile.getconfig().getPrivatePassword());
                            } else {
                                paramWifiConfig.setAnonymousIdentity(wifiprofile.getconfig().getAnonymousIdentity());
                                paramWifiConfig.setPassword(wifiprofile.getconfig().getPassword());
                            }
                            cmdWpaConfig.set_paramwificonfig(paramWifiConfig);
                        }
                        break;

                    case WPA3_Personal_SAE:
                        paramWifiConfig.setProtocol(wifiprofile.getprotocol());
                        cmdWpaConfig.set_wifipassword(wifiprofile.getpassword());
                        cmdWpaConfig.set_paramwificonfig(paramWifiConfig);
                        break;

                    // UNSUPPORTED is filled in the same way as the enterprise protocols when a
                    // config is present.
                    case UNSUPPORTED:
                        if(wifiprofile.getconfig()!=null) {
                            paramWifiConfig.setProtocol(wifiprofile.getprotocol());
                            paramWifiConfig.setEap(wifiprofile.getconfig().geteap());
                            paramWifiConfig.setCaCert(wifiprofile.getconfig().getcacert());
                            paramWifiConfig.setIdentity(wifiprofile.getconfig().getidentity());

                            if (wifiprofile.getconfig().geteap().equals("TLS")) {
                                paramWifiConfig.setClientCert(wifiprofile.getconfig().getclientcert());
                                paramWifiConfig.setPrivateKey(wifiprofile.getconfig().getPrivateKey());
                                paramWifiConfig.setPrivatePassword(wifiprofile.getconfig().getPrivatePassword());
                            } else {
                                paramWifiConfig.setAnonymousIdentity(wifiprofile.getconfig().getAnonymousIdentity());
                                paramWifiConfig.setPassword(wifiprofile.getconfig().getPassword());
                            }
                            cmdWpaConfig.set_paramwificonfig(paramWifiConfig);
                        }
                        break;
                    default:
                        break;
                }
            }

        }

        // Command parameters are built before the lock is taken. Only the send and the reply wait
        // run under it.
        if (Boolean.TRUE.equals(lockApi())) {
            try {
                switch (mCmdRequestType) {
                    case WIFI_SETCONFIG:
                      cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_SETCONFIG);
                        break;
                    case WIFI_ADDBSS:
                       cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_ADDBSS);
                        break;
                    case WIFI_DELETEBSS:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_DELETEBSS);
                        break;
                    case WIFI_SAVEBSS:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_SAVEBSS);
                        break;
                    case WIFI_CONNECT:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_CONNECT);
                        break;
                    case WIFI_DISCONNECT:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_DISCONNECT);
                        break;
                    case WIFI_SCAN:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_SCAN);
                        break;
                    case WIFI_ENABLE:
                    case WIFI_DISABLE:
                        // Returning here still runs the finally block, so the lock is released and
                        // nothing is sent.
                        return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
                    case WIFI_PREFERRED:
                        cmdWpaConfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_PREFERRED);
                        break;
                    default:
                        break;
                }
                sendCommand(cmdWpaConfig);
                // The reply to wait for is looked up by the caller's command type.
                results = GetStatus(cmdWpaConfig.wifi_cmdmap.get(mCmdRequestType), null);
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
                logError(results, "IO Error occurred in WpaSet");
            }
            finally {
                unLockApi();
            }
        }
        else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in WpaSet");
        }
        return results;
    }

    public RFIDResults WpaGetListBss(ENUM_WIFI_COMMAND_TYPE mCmdRequestType) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        if (Boolean.TRUE.equals(lockApi())) {
            try {
                Command_Wpaconfig command_wpaconfig = new Command_Wpaconfig();
                // The reply name is looked up from the caller's type, not from WIFI_lISTBSS. The
                // caller must pass a type whose entry names this command's reply.
                command_wpaconfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_lISTBSS);
                sendCommand(command_wpaconfig);
                results = GetStatus(command_wpaconfig.wifi_cmdmap.get(mCmdRequestType), null);
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "IO Error occurred in fetching WpaGetListBss");
            }
            finally {
                unLockApi();
            }
        }
        else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in WpaGetListBss");
        }
        return results;
    }

    /**
     * Sends the status query without clearing or copying the shared status map, unlike the
     * two-argument overload.
     */
    public RFIDResults WpaGetStatus(ENUM_WIFI_COMMAND_TYPE mCmdRequestType) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        if (Boolean.TRUE.equals(lockApi())) {
            try {
                Command_Wpaconfig command_wpaconfig = new Command_Wpaconfig();
                command_wpaconfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_GETSTATUS);
                sendCommand(command_wpaconfig);

                results = GetStatus(command_wpaconfig.wifi_cmdmap.get(mCmdRequestType), null);
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "IO Error occurred in fetching WpaGetStatus");
            }
            finally {
                unLockApi();
            }
        }
        else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in WpaGetStatus");
        }
        return results;
    }

    ///////////////////////////////////////////WIFI SCAN DATA//////////////////////////////////////////

    @Override
    public RFIDResults GetWifiScanData(int i, WifiScanData mWifiScanData) {
        // Each call hands out one queued scan result. An empty queue returns
        // RFID_API_UNKNOWN_ERROR, which is how callers learn that no result is waiting.
        Response_WPAScan response_wpaScan;
        ASCIIProcessor.LOGGER.log(Level.INFO,"GetWifiScanData");
        if (!wifiResponseMsgQueue.isEmpty()) {
            try {
                ResponseMsg msg = (ResponseMsg) wifiResponseMsgQueue.take();
                if(msg != null){
                   // Every queued entry must be a Response_WPAScan or the cast throws
                   // ClassCastException.
                   response_wpaScan = (Response_WPAScan) msg;
                   mWifiScanData.setssid(response_wpaScan.ssid);
                   mWifiScanData.setMacaddress(response_wpaScan.macaddress);
                   mWifiScanData.setProtocol(response_wpaScan.Protocol);
                   mWifiScanData.setLevel(response_wpaScan.Level);
                }
            } catch (InterruptedException e) {
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
            }
        }
        else
        {
            return RFIDResults.RFID_API_UNKNOWN_ERROR;
        }
        return RFIDResults.RFID_API_SUCCESS;
    }

    ///////////////////////////////////////////WPA CERTIFICATES//////////////////////////////////////////

    @Override
    public RFIDResults CertificateManagement(ENUM_CERTIFICATE_COMMAND_TYPE mCmdRequestType, String parameter) {
        ASCIIProcessor.LOGGER.log(Level.INFO,"CertificateManagement"+mCmdRequestType);
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        Command_CertificateConfig command_certificateConfig = new Command_CertificateConfig();
        byte[] fileByteArray;

        if (Boolean.TRUE.equals(lockApi())) {
            try {
                switch (mCmdRequestType) {
                    case CERTIFICATE_LIST:
                        command_certificateConfig.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_LIST);
                        sendCommand(command_certificateConfig);
                        results = GetStatus(command_certificateConfig.cert_cmdmap.get(mCmdRequestType), null);
                        break;

                    case CERTIFICATE_ADD:

                        command_certificateConfig.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_ADD);
                        File certificateFile = new File(parameter);
                        // Only the file name travels with the command, and the directory part of
                        // the path is dropped.
                        command_certificateConfig.set_paramCertConfig(certificateFile.getName());
                        Path certificatePath = Paths.get(parameter);
                        // The whole file is read before anything is sent. A missing or unreadable
                        // path raises an IOException, reported as RFID_COMM_SEND_ERROR, and the
                        // reader never sees the add command.
                        fileByteArray = Files.readAllBytes(certificatePath);

                        sendCommand(command_certificateConfig);
                        results = GetStatus(command_certificateConfig.cert_cmdmap.get(mCmdRequestType), null);

                        // On timeout the reader waits for the file content, sent in chunks
                        if (results == RFIDResults.RFID_API_COMMAND_TIMEOUT) {
                            // Content goes out in 480-byte pieces with a 200 ms pause after each.
                            // A 1000-byte file is sent as 480, 480 and 40 bytes and takes at least
                            // 600 ms. Each piece is decoded as UTF-8 on its own, so the file must
                            // be text whose multibyte characters never straddle a 480-byte
                            // boundary.
                            int chunkSize = 480;
                            for (int i = 0; i < fileByteArray.length; i += chunkSize) {
                                int end = Math.min(i + chunkSize, fileByteArray.length);
                                byte[] chunk = Arrays.copyOfRange(fileByteArray, i, end);
                                String dataString = new String(chunk, StandardCharsets.UTF_8);
                                API3TransportWrapper.WriteData(dataString);
                                Thread.sleep(200);
                            }
                            // A second status read collects the reader's result for the uploaded
                            // content. Any first result other than a timeout skips the upload
                            // entirely.
                            results = GetStatus(command_certificateConfig.cert_cmdmap.get(mCmdRequestType), null);
                        }

                        // A save follows only a successful add. If the change fails, no save is
                        // sent. Remove and remove-all below follow the same rule.
                        if (results == RFIDResults.RFID_API_SUCCESS) {
                            Command_CertificateConfig certSave = new Command_CertificateConfig();
                            certSave.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE);
                            sendCommand(certSave);
                            results = GetStatus(certSave.cert_cmdmap.get(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE), null);
                        }
                        break;
                    case CERTIFICATE_REMOVE:
                        command_certificateConfig.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_REMOVE);
                        command_certificateConfig.set_paramCertConfig(parameter);

                        sendCommand(command_certificateConfig);
                        results = GetStatus(command_certificateConfig.cert_cmdmap.get(mCmdRequestType), null);
                        if (results == RFIDResults.RFID_API_SUCCESS) {
                            Command_CertificateConfig certSave = new Command_CertificateConfig();
                            certSave.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE);
                            sendCommand(certSave);
                            results = GetStatus(certSave.cert_cmdmap.get(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE), null);
                        }
                        break;
                    case CERTIFICATE_REMOVE_ALL:
                        command_certificateConfig.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_REMOVE_ALL);

                        sendCommand(command_certificateConfig);
                        results = GetStatus(command_certificateConfig.cert_cmdmap.get(mCmdRequestType), null);
                        if (results == RFIDResults.RFID_API_SUCCESS) {
                            Command_CertificateConfig certSave = new Command_CertificateConfig();
                            certSave.set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE);
                            sendCommand(certSave);
                            results = GetStatus(certSave.cert_cmdmap.get(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE), null);
                        }
                        break;
                    default:
                        break;
                }
            }catch (IOException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
                logError(results, "IO Error occurred in CertificateManagement");
            }catch (InterruptedException e){
                results = RFIDResults.RFID_COMM_SEND_ERROR;
                logError(results, "Interrupted Error occurred in CertificateManagement");
            }finally{
                unLockApi();
            }
        }else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in CertificateManagement");
        }
        return results;
    }

///////////////////////////////////////////IP ADDRESS//////////////////////////////////////////////

    @Override
    public RFIDResults SetDHCPEnable() {
        RFIDResults results = RFIDResults.RFID_API_UNKNOWN_ERROR;
        ASCIIProcessor.LOGGER.log(Level.INFO,"setDHCPEnable");

        if (Boolean.TRUE.equals(lockApi())) {

            try {
                Command_NetworkConfig command_networkConfig = new Command_NetworkConfig();
                command_networkConfig.setipaddress("0.0.0.0");
                sendCommand(command_networkConfig);
                results = GetStatus("network", null);
            } catch (IOException e) {
                ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Error occurred in setDHCPEnables",e);
                ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
                results = RFIDResults.RFID_COMM_SEND_ERROR;
            }finally {
                unLockApi();
            }
        }else {
            results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
            logError(results, "LOCK_ACQUIRE_FAILURE in setDHCPEnable");
        }
        return results;
    }

}

package com.zebra.rfid.api3;
import android.os.Build;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command;
import com.zebra.ASCII_SDK.Command_Connect;
import com.zebra.ASCII_SDK.Command_ProtocolConfig;
import com.zebra.ASCII_SDK.Command_Reset;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.Command_abort;
import com.zebra.ASCII_SDK.IMsg;
import com.zebra.ASCII_SDK.ResponseMsg;
import com.zebra.ASCII_SDK.Response_Status;
import com.zebra.ASCII_SDK.Response_TagData;
import com.zebra.ASCII_SDK.Response_TagProximityPercent;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

class ProtocolASCII extends ProtocolAbstract {

	private ERROR_INFO errorInfo;
	private int accessTimeout =5000;
	// for ASCII protocol
	private BlockingQueue<IMsg> responseStatusMessages = new LinkedBlockingQueue<>();
	private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<>();

	protected RFIDResults GetStatus(String command, Command RespMsg)
	{
		ASCIIProcessor.LOGGER.log(Level.INFO, "RFIDPROTOAscii: GetStatus " + command + " " + RespMsg);
		// Blocks for up to the timeout chosen in GetResponseDataReceived. A null result means
		// nothing arrived in that window, and it is reported as RFID_API_COMMAND_TIMEOUT.
		Object aResponse = GetResponseDataReceived(command);
		if (aResponse == null) {
			ASCIIProcessor.LOGGER.log(Level.WARNING, "RFIDPROTOAscii: GetStatus: RFID_API_COMMAND_TIMEOUT" + command + " size " + responseStatusMessages.size());
            logError(RFIDResults.RFID_API_COMMAND_TIMEOUT, "Response timeout");
			return RFIDResults.RFID_API_COMMAND_TIMEOUT;
		}
		// if the response belongs to a different command, wait once more for the expected response
        if(aResponse instanceof  Response_Status) {
            ASCIIProcessor.LOGGER.log(Level.INFO, "RFIDPROTOAscii: GetStatus:" + command + " status " + ((Response_Status) aResponse).Status);
            // The echoed command name is trimmed and compared ignoring case. Only one more message
            // is polled, so a second mismatch falls through to the generic status branch below,
            // which clears the queue. In the worst case the wait is twice the timeout, e.g. 4000
            // ms for a command with the default 2000 ms.
            if (!command.equalsIgnoreCase(((Response_Status) aResponse).command.trim())) {
                ASCIIProcessor.LOGGER.log(Level.INFO, "RFIDPROTOAscii: Command mismatch " + command + " size " + responseStatusMessages.size() + " status command " + ((Response_Status) aResponse).command.trim());
                aResponse = GetResponseDataReceived(command);
                if (aResponse == null) {
                    ASCIIProcessor.LOGGER.log(Level.WARNING, "RFIDPROTOAscii: GetStatus: RFID_API_COMMAND_TIMEOUT " + command + " size " + responseStatusMessages.size());
                    logError(RFIDResults.RFID_API_COMMAND_TIMEOUT, "Response timeout");
                    return RFIDResults.RFID_API_COMMAND_TIMEOUT;
                }
                if(aResponse instanceof  Response_Status) {
                    ASCIIProcessor.LOGGER.log(Level.INFO, "RFIDPROTOAscii: GetStatus 2nd attempt:" + command + " status 2nd attempt " + ((Response_Status) aResponse).Status + " status command " + ((Response_Status) aResponse).command.trim());
                }
                else if(aResponse instanceof  Command){
                    ASCIIProcessor.LOGGER.log(Level.INFO, "RFIDPROTOAscii: GetStatus 2nd attempt:" + command + " status 2nd attempt " + ((Command) aResponse).toString());
                }
            }
        }
		// Stays RFID_API_UNKNOWN_ERROR when a matched status text is none of the recognised
		// strings below.
		RFIDResults result = RFIDResults.RFID_API_UNKNOWN_ERROR;

		if (aResponse instanceof Response_Status
				&& command.equalsIgnoreCase(((Response_Status) aResponse).command.trim())) {

			// Status texts are compared ignoring case, except the last two, which use contains so
			// that extra trailing text still matches. Command names in these per-command checks
			// use equals, so they are case sensitive, unlike the name match above.
			if (((Response_Status) aResponse).Status.equalsIgnoreCase("OK")) {
				result = RFIDResults.RFID_API_SUCCESS;
			} else if (command.equals("abort")
					&& ((Response_Status) aResponse).Status.equalsIgnoreCase("No Radio Operation in Progress")) {

				logError(RFIDResults.RFID_NO_INVENTORY_IN_PROGRESS, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_NO_INVENTORY_IN_PROGRESS;

			} else if (((Response_Status) aResponse).Status.equalsIgnoreCase("Command Not Allowed- Region Not Set")) {

				logError(RFIDResults.RFID_READER_REGION_NOT_CONFIGURED, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;

			} else if (command.equals("Inventory")
					&& ((Response_Status) aResponse).Status.equalsIgnoreCase("Inventory Started in Batch Mode")) {

				logError(RFIDResults.RFID_BATCHMODE_IN_PROGRESS, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_BATCHMODE_IN_PROGRESS;

			} else if (command.equals("Connect")
					&& ((Response_Status) aResponse).Status.equalsIgnoreCase("Connection Successful")) {

				result = RFIDResults.RFID_API_SUCCESS;

			} else if (command.equals("Connect")
					&& ((Response_Status) aResponse).Status.equalsIgnoreCase("Password mismatch error")) {

				logError(RFIDResults.RFID_CONNECTION_PASSWORD_ERROR, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_CONNECTION_PASSWORD_ERROR;

			} else if (((Response_Status) aResponse).Status.equalsIgnoreCase("Command Not Allowed if Dynamic Power is Enabled")) {

				logError(RFIDResults.RFID_ACCESS_DPO_ENABLED_ERROR, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_ACCESS_DPO_ENABLED_ERROR;

			} else if (((Response_Status) aResponse).Status.equalsIgnoreCase("Operation in progress-command not allowed")) {

				logError(RFIDResults.RFID_OPERATION_IN_PROGRESS, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_OPERATION_IN_PROGRESS;

			} else if (((Response_Status) aResponse).Status.equalsIgnoreCase("Max Limit reached for Access Sequence")) {

				logError(RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED;

			}
			else if (((Response_Status) aResponse).Status.equalsIgnoreCase("Charging in Progress-Command Not allowed")) {

				logError(RFIDResults.RFID_CHARGING_COMMAND_NOT_ALLOWED, ((Response_Status) aResponse).Status);
				result = RFIDResults.RFID_CHARGING_COMMAND_NOT_ALLOWED;

			}
			else if (((Response_Status)aResponse).Status.equalsIgnoreCase("Option Not Allowed for this Command")) {
                logError(RFIDResults.RFID_API_OPTION_NOT_ALLOWED,((Response_Status) aResponse).Status);
                result = RFIDResults.RFID_API_OPTION_NOT_ALLOWED;
            }else if(((Response_Status)aResponse).Status.contains("Max Allowed Size Excceded Max characters")){
				logError(RFIDResults.RFID_MAX_CHARS_EXCEEDED,((Response_Status) aResponse).Status);
				result=RFIDResults.RFID_MAX_CHARS_EXCEEDED;
			}
			 else if(((Response_Status)aResponse).Status.contains("WIFI Error - SSID count overflow")){
				logError(RFIDResults.RFID_WPA_MAX_SAVED_PROFILE_EXCEEDED,((Response_Status) aResponse).Status);
				 result=RFIDResults.RFID_WPA_MAX_SAVED_PROFILE_EXCEEDED;
			 }else {
				ASCIIProcessor.LOGGER.log(Level.WARNING, "GetStatus " + command + " RFID_API_UNKNOWN_ERROR " + ((Response_Status) aResponse).Status);
				logError(RFIDResults.RFID_API_UNKNOWN_ERROR, ((Response_Status) aResponse).Status);
			}
		}
		else if(aResponse instanceof  Response_Status
				&& ((Response_Status) aResponse).Status.equalsIgnoreCase("READER_DISCONNECTION")){
			ASCIIProcessor.LOGGER.log(Level.WARNING, "GetStatus " + command + " RFID_COMM_NO_CONNECTION ");
			result = RFIDResults.RFID_COMM_NO_CONNECTION;
			logError(RFIDResults.RFID_COMM_NO_CONNECTION, "Reader disconnected");
		}
		else if (aResponse instanceof Response_Status) {
			ASCIIProcessor.LOGGER.log(Level.INFO, "RFID_API_UNKNOWN_ERROR " + command + " res " + ((Response_Status)aResponse).Status + " size " + responseStatusMessages.size());
			logError(RFIDResults.RFID_API_UNKNOWN_ERROR, "Unknown error");
			ASCIIProcessor.LOGGER.log(Level.WARNING, "GetStatus " + command + " RFID_API_UNKNOWN_ERROR " + RespMsg);
			// unrecognized response - flush received message
			responseStatusMessages.clear();
			result = RFIDResults.RFID_API_UNKNOWN_ERROR;
		}
		else if (aResponse instanceof Command) {
			// A Command reply counts as success only when its type equals RespMsg's type. Its
			// fields are copied into RespMsg through a ToString/FromString round trip. When
			// RespMsg is null, any Command reply is accepted without a type check.
			if (RespMsg != null ) {
				if ( RespMsg.getCommandType() == ((Command)aResponse).getCommandType()) {
					// for set select rec, parse select record if select option is enable
					if(command.equals("SetSelectRecords"))
					{
						if (((Command_SetSelectRecords) aResponse).SelectRecord != null)
							RespMsg.FromString(((Command)aResponse).ToString());
					}
					else
						RespMsg.FromString(((Command) aResponse).ToString());

					result = RFIDResults.RFID_API_SUCCESS;
				}
				else {
					ASCIIProcessor.LOGGER.log(Level.WARNING,"GetStatus " + command + " RFID_API_UNKNOWN_ERROR " + ((Command)aResponse).ToString());
					logError(RFIDResults.RFID_API_UNKNOWN_ERROR, ((Command) aResponse).ToString());
					// unrecognized response - flush received message
					responseStatusMessages.clear();
					result = RFIDResults.RFID_API_UNKNOWN_ERROR;
				}
			}
			else {
				result = RFIDResults.RFID_API_SUCCESS;
			}
		} else {
			logError(RFIDResults.RFID_API_UNKNOWN_ERROR, "Unknown error");
			ASCIIProcessor.LOGGER.log(Level.WARNING, "GetStatus " + command + " RFID_API_UNKNOWN_ERROR " + RespMsg);
			// unrecognized response - flush received message
			responseStatusMessages.clear();
			result = RFIDResults.RFID_API_UNKNOWN_ERROR;
		}
		return result;
	}

	@Override
	public RFIDResults Reset(int aReaderID)
	{
		ASCIIProcessor.LOGGER.log(Level.INFO, "Reset " + aReaderID);
		// Reset only writes the command and never waits for a status, so success here means only
		// that the write did not throw.
		RFIDResults result = RFIDResults.RFID_API_SUCCESS;
		try {
			Command_Reset Command = new Command_Reset();
			sendCommand(Command);
		} catch (IOException ex) {
			ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Error occurred in sending Reset command", ex);
			logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending Reset command");
			result = RFIDResults.RFID_COMM_SEND_ERROR;
			return result;
		}

		ASCIIProcessor.LOGGER.log(Level.INFO, "Reset result : " + result);
		return result;
	}

	/**
	 * Replaces errorInfo on every call, so it holds only the most recent error. ReaderConnected
	 * calls this with RFID_API_SUCCESS to reset it before connecting.
	 */
	private void logError(RFIDResults iStatusCode, String vendorMessage)
	{
		ASCIIProcessor.LOGGER.log(Level.INFO, "logError " + iStatusCode + " " +vendorMessage);
		errorInfo = new ERROR_INFO();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// fixed timestamp values
		errorInfo.errorTimeStamp = new SYSTEMTIME(
				(short)1,
				(short)2,
				(short)5,
				(short)7,
				(short)10,
				(short)12,
				(short)13,
				(short)14);

		errorInfo.enumRfidStatusCode	= iStatusCode.getValue();
		errorInfo.rfidStatusCode		= iStatusCode;
		errorInfo.statusDesc			= iStatusCode.toString();
		errorInfo.vendorMessage		= vendorMessage;
	}

	@Override
	public Object ParseData(String msg) {
		// not applicable for ASCII
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public void DataFromTransport(String dataStr) {
		if (dataStr == null || dataStr.isEmpty())
			return;
	}

	@Override
	public void NotificationsFromTransport(String header, String msg) {
		ASCIIProcessor.LOGGER.log(Level.INFO, "NotificationsFromTransport: ", header + " " + msg);
		// Only the two connection-loss headers are handled, and any other header is ignored. The
		// event type and then the message are queued in that order, so a consumer has to take them
		// as a pair.
		switch (header) {
			case "connection.failed":
			case "disconnected":
				try {
					if (responseEvent != null) {
						responseEvent.put(RFID_EVENT_TYPE.DISCONNECTION_EVENT);
						responseEvent.put(msg);
					}
				} catch (InterruptedException e) {
					ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
				} catch (java.lang.NullPointerException npe) { }
				break;
		}
	}

	private String SerializeData(Command command) {
		String result = "";
		result = ASCIIProcessor.getCommandString(command);
		ASCIIProcessor.LOGGER.log(Level.INFO, "SerializeData result : " + result);
		return result;
	}

	private String SerializeData(COMMAND_TYPE command_type, CONFIG_TYPE config_type){
		String result = "";
		result = ASCIIProcessor.getCommandConfig(command_type, config_type);
		ASCIIProcessor.LOGGER.log(Level.INFO, "SerializeData result : " + result);
		return result;
	}

	/**
	 * The sendCommand overloads are synchronized on this instance, so concurrent sends reach
	 * WriteData one at a time. On failure they record RFID_COMM_SEND_ERROR and then rethrow, which
	 * means callers get both the exception and errorInfo.
	 */
	private synchronized void sendCommand(Command command) throws IOException {
		ASCIIProcessor.LOGGER.log(Level.INFO, "sendCommand");
		try {
			API3TransportWrapper.WriteData(SerializeData(command));
		}
		catch (IOException ex) {
			logError(RFIDResults.RFID_COMM_SEND_ERROR, ex.getMessage());
			throw ex;
		}
	}

	private synchronized void sendCommand(String stringCmd) throws IOException {
		try {
			API3TransportWrapper.WriteData(stringCmd);
		}
		catch (IOException ex) {
			logError(RFIDResults.RFID_COMM_SEND_ERROR, ex.getMessage());
			throw ex;
		}
	}

	private synchronized void sendCommand(COMMAND_TYPE command_type, CONFIG_TYPE config_type) throws IOException {
		ASCIIProcessor.LOGGER.log(Level.INFO, "sendCommand command_type= " + command_type + " config_type" + config_type);
		String stringCmd = SerializeData(command_type, config_type);
		try {
			API3TransportWrapper.WriteData(stringCmd);
		}
		catch (IOException ex) {
			logError(RFIDResults.RFID_COMM_SEND_ERROR, ex.getMessage());
			throw ex;
		}
	}

	/**
	 * Runs Connect, a short pause, abort, then ProtocolConfig, holding the API lock throughout. It
	 * returns the status of the last step reached.
	 */
	private RFIDResults ReaderConnected(String password) {
		ASCIIProcessor.LOGGER.log(Level.INFO, "ReaderConnected");
		RFIDResults result = RFIDResults.RFID_API_SUCCESS;
		// If the lock cannot be taken, nothing is sent to the reader.
		if (!lockApi()) { return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE; }
		logError(RFIDResults.RFID_API_SUCCESS, "");

		try {

			Command_Connect connect = new Command_Connect();
			if (password != null) {
				connect.setpassword(password);
			}
			sendCommand(connect);
			// With RespMsg null, a Command reply of any type is also taken as success.
			result = GetStatus("Connect", null);
			ASCIIProcessor.LOGGER.log(Level.INFO, "ProtocolASCII: ReaderConnected result = " + result);

			if (result == RFIDResults.RFID_API_SUCCESS) {
				// short delay after connecting, skipped on MC33
				if (!Build.MODEL.equals("MC33")) {
					try {
						// Waits 200 ms after a successful Connect before the next command is sent,
						// on every model except the one named.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in connect", e);
						ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
					}
				}
				// The connection itself succeeded, but the caller gets RFID_BATCHMODE_IN_PROGRESS
				// and abort and ProtocolConfig are never sent.
				if (ASCIIHelper.BatchModeRunning) {
					// device already active - do not send stop/config prot cmds
					unLockApi();
					result = RFIDResults.RFID_BATCHMODE_IN_PROGRESS;
					return result;
				}
				else {
					// Stop any operation on connect command
					sendCommand(new Command_abort());
                 /* await abort response; if it succeeds or reports
                 no radio operation, send config command */
					result = GetStatus("abort", null);

					// Abort answers "No Radio Operation in Progress" when nothing is running, so
					// that status is also allowed to continue to the config step. The config
					// status then overwrites result and becomes the connect outcome.
					if (result == RFIDResults.RFID_API_SUCCESS || result == RFIDResults.RFID_NO_INVENTORY_IN_PROGRESS) {
						// Serialize config command
						Command_ProtocolConfig config_command = new Command_ProtocolConfig();
						config_command.setEchoOff(true);
						config_command.setIncBatchmodeEventNotify(true);
						config_command.setIncStartOperationNotify(true);
						config_command.setIncStopOperationNotify(true);
						config_command.setIncBatteryEventNotify(true);
						config_command.setExcOperEndSummaryNotify(true);
						sendCommand(config_command);

						result = GetStatus("ProtocolConfig", null);
					}
				}
			}
		} catch (IOException ex) {
			unLockApi();
			ASCIIProcessor.LOGGER.log(Level.WARNING,"IO Exception occurred in processing reader connect", ex);
			result = RFIDResults.RFID_COMM_SEND_ERROR;
		} finally {
			unLockApi();
		}
		return result;
	}

	private Object GetResponseDataReceived(String cmd) {
		try {
			// The default wait is 2000 ms, ".operation new" waits 4000 ms and "ChangeConfig" waits
			// 15000 ms. The switch matches names exactly and case sensitively.
			int tm = 2000;
			// keep higher timeout value for the following commands
			switch(cmd)
			{
				case ".operation new":
					tm = 4000;
					break;
				case "ChangeConfig":
					tm = 15000;
					break;
			}
			// This timeout is for response matching the command
			ASCIIProcessor.LOGGER.log(Level.INFO, "GetResponseDataReceived " + cmd + " tm " + tm);
			// poll removes the head of the queue, which may be a message left over from an earlier
			// command. That is why GetStatus checks the command name. An interrupt returns null,
			// which GetStatus reports as a timeout.
			Object obj_resp = responseStatusMessages.poll( tm, TimeUnit.MILLISECONDS);

			return obj_resp;
		} catch (InterruptedException e) {
			ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
			return null;
		}
	}

	/**
	 * Convert Tag Data received from RFID to TagData of SDK type
	 * @param msgStatus response message
	 * @param tagData Tag Data instance
	 * @param aOpStatusIndex Operation Status Index
	 * @param isBatchMode False if not in batch mode
	 */
	private void ConvertTagDataToAPIType(ResponseMsg msgStatus, TagData tagData, int aOpStatusIndex, boolean isBatchMode) {

		// Only Response_TagData and Response_TagProximityPercent are converted, and any other
		// message leaves tagData unchanged.
		if (msgStatus instanceof Response_TagData) {

			Response_TagData tagData_rfid = (Response_TagData) msgStatus;
			tagData.m_sTagID = tagData_rfid.EPCId;

			if(tagData_rfid.response!= null)
				tagData.m_ResponseData = tagData_rfid.response;

			if(tagData_rfid.result!= null)
				tagData.m_eG2v2Status = GEN2V2_OPERATION_STATUS.GetAccessOperationStatusValue(tagData_rfid.result);

			// PC arrives as hex text, e.g. "3000" becomes 12288. This parse and the numeric parses
			// below throw NumberFormatException on malformed text.
			if (tagData_rfid.PC != null)
				tagData.m_PC = Integer.parseInt(tagData_rfid.PC, 16);

			// The antenna ID is always set to 1, whatever the message holds.
			tagData.m_AntennaID = 1;

			// In batch mode the seen timestamps are skipped, so tagData keeps whatever values it
			// already had.
			if (!isBatchMode) {
				if (tagData_rfid.Firstseentime != null)
					tagData.SeenTime.getUpTime().m_FirstSeenTimeStamp = Long.parseLong(tagData_rfid.Firstseentime);

				if (tagData_rfid.Lastseentime != null)
					tagData.SeenTime.getUpTime().m_LastSeenTimeStamp = Long.parseLong(tagData_rfid.Lastseentime);
			}
			if (tagData_rfid.RSSI != null) {
				// A signed text value such as "-62" parses to -62. Anything outside -32768..32767
				// throws.
				tagData.m_PeakRSSI = Short.parseShort(tagData_rfid.RSSI);
			}

			if (tagData_rfid.Phase != null)
				tagData.m_PhaseInfo = Short.parseShort(tagData_rfid.Phase);

			if (tagData_rfid.ChannelIndex != null)
				tagData.m_ChannelIndex = Short.parseShort(tagData_rfid.ChannelIndex);

			if (tagData_rfid.TagSeenCount != null)
				tagData.m_TagSeenCount = Integer.parseInt(tagData_rfid.TagSeenCount);

			if (tagData_rfid.BrandIdStatus != null)
				tagData.m_brandIDStatus = tagData_rfid.BrandIdStatus.equalsIgnoreCase("true");

			// The literal is on the left, so a null field is safe here. The match is case
			// sensitive, and other values leave m_eG2v2OpCode unchanged.
			if ("untraceable".equals(tagData_rfid.g2v2Accessoperation))
				tagData.m_eG2v2OpCode = GEN2V2_OPERATION_CODE.G2V2_OPERATION_UNTRACEABLE;

			if (tagData_rfid.tagAcessOprations != null) {

				// aOpStatusIndex must be a valid index into tagAcessOprations, or this throws
				// ArrayIndexOutOfBoundsException.
				tagData.m_eOpCode = ACCESS_OPERATION_CODE.GetAccessOperationCodeValue(tagData_rfid.tagAcessOprations[aOpStatusIndex].opration);

				// update permalock status
				if (tagData.m_eOpCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_PERMALOCK) {
					tagData.m_PermaLockData = tagData_rfid.tagAcessOprations[aOpStatusIndex].BlockPermaLocakResult;
				}

				if (tagData.m_eOpCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_WRITE
						|| tagData.m_eOpCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_WRITE
						|| tagData.m_eOpCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_BLOCK_ERASE)
					tagData.m_nNumWordsWritten = tagData_rfid.tagAcessOprations[aOpStatusIndex].wordsOperationSucceeded;

				// A missing operationStatus is mapped to ACCESS_CAUSE_UNKNOWN_ERROR, so no earlier
				// status is carried over.
				if (tagData_rfid.tagAcessOprations[aOpStatusIndex].operationStatus != null)
					tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.GetAccessOperationStatusValue(tagData_rfid.tagAcessOprations[aOpStatusIndex].operationStatus);
				else
					tagData.m_eOpStatus = ACCESS_OPERATION_STATUS.ACCESS_CAUSE_UNKNOWN_ERROR;

				if (tagData_rfid.tagAcessOprations[aOpStatusIndex].memoryBank != null)
					tagData.m_eMemoryBank = MEMORY_BANK.GetMemoryBankValue(tagData_rfid.tagAcessOprations[aOpStatusIndex].memoryBank);

				if (tagData_rfid.tagAcessOprations[aOpStatusIndex].memoryBankData != null) {
					tagData.m_MemoryBankData = tagData_rfid.tagAcessOprations[aOpStatusIndex].memoryBankData;
				}

			}


		} else if (msgStatus instanceof Response_TagProximityPercent) {

			tagData.m_bContainsLocationInfo = true;
			tagData.LocationInfo = new LocationInfo();
			// The percentage text is parsed as a short, e.g. "75" becomes 75, and non-numeric text
			// throws.
			tagData.LocationInfo.m_RelativeDistance = Short.parseShort(((Response_TagProximityPercent) msgStatus).Proximitypercent);

		}
	}

	@Override
	public RFIDResults SetAccessOperationWaitTimeout(int aReaderID, int aWaitTimeout) {
		// The value is stored without any range check, and this method always returns success.
		accessTimeout=aWaitTimeout;
		return RFIDResults.RFID_API_SUCCESS;
	}

	@Override
	public RFIDResults Login(int[] readerId, LoginInfo loginInfo,READER_TYPE reader_type)
	{
		// not a valid command for ASCII included for compatibility
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public RFIDResults SetTimeZone(int readerID, short offset) {
		// not implemented for ASCII included for API compatibility
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public RFIDResults GetTimeZoneList(int readerID, String[] zoneNames, int[] offsetInMins) {
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public RFIDResults SetActiveProfile(int readerID, String profileName)
	{
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public RFIDResults DeleteProfile(int readerId, String profileName)
	{
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

	@Override
	public RFIDResults ExportProfileToReader(int readerID, String profileName,String filePath,boolean includeCalibrationForActiveRegion)
	{
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}


	@Override
	public RFIDResults ImportProfileFromReader(int readerID, String profileName,String filePath)
	{
		return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}

}

package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.Command_Read;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.Command_SetStopTrigger;
import com.zebra.ASCII_SDK.Command_Write;
import com.zebra.ASCII_SDK.Command_abort;
import com.zebra.ASCII_SDK.ENUM_ACTION;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import com.zebra.ASCII_SDK.ENUM_TARGET;
import com.zebra.ASCII_SDK.Param_AccessConfig;
import com.zebra.ASCII_SDK.Param_SelectRecord;
import com.zebra.ASCII_SDK.ResponseMsg;
import com.zebra.ASCII_SDK.Response_TagData;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * <p>
 * ProtocolASCII class is the Protocol handler implementation class.
 * </p>
 */
class ProtocolASCII extends ProtocolAbstract
{
	/**
	 * Static and bounded to 10 entries, so all instances share the same response queues.
	 */
	protected static BlockingQueue<ResponseMsg> singleAccessResponseMsg = new ArrayBlockingQueue<>(10);
	protected static BlockingQueue<ResponseMsg> singleAccesstagdataQ = new ArrayBlockingQueue<>(10);
	protected static boolean syncReadWait = false;
	protected static boolean syncFastWriteWait = false;
	private static Command_SetStopTrigger setStopTrigger = new Command_SetStopTrigger();
	private static Boolean restoreTriggers = false;
	private static boolean prefilterCheck = false;
	/**
	 * Timeouts are in milliseconds.
	 */
	private int SINGLE_ACCESS_TIMEOUT = 500;
	private int accessTimeout = 5000;
	private boolean internalAccessOperation = false;
	private Boolean stopEventAccessWait = null;
	private Object stopEventAccess = new Object();
	/**
	 *
	 * <p>Reads tag memory with a single C1G2 access operation.</p>
	 * @param antennaID Antenna ID.
	 * @param cpc Tag ID to match when no access filter is given.
	 * @param accessOperationParams Access Parameters to perform the read operation
	 * @param filter Filter parameters to identify the tag.
	 * @param antennaInfo Array of Antennas.
	 * @param triggerInfo Trigger details.
	 * @param tagData receives the tag data that was read
	 * @param tagDataStruct Structure of tag data to be requested
	 * @param bIsBatchMode passed on to the tag data conversion
	 * @param rfidStatus initial status of the operation
	 * @param matchTagId set an access prefilter on the tag ID during the read
	 * @return RFID results
	 */

	private RFIDResults C1G2AccessRead(int antennaID, String cpc, AccessOperationParams accessOperationParams,
									   AccessFilter filter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData,
									   TAG_DATA tagDataStruct, int nAccessSequenceNo, boolean bIsBatchMode,
									   RFIDResults rfidStatus, boolean matchTagId, boolean bMatchEpcWrite)
	{
		// The tag ID path is used only when no explicit access filter is given.
		if (filter == null && !cpc.isEmpty())
		{
			rfidStatus = sendAccessFilter(cpc, false);
			if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {
				if (matchTagId) {
					rfidStatus = setAccessPrefilter(cpc, true, false);
				}
				if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {

					// Internal operations use a fixed 1000 ms instead of accessTimeout (5000 ms).
					rfidStatus = (!internalAccessOperation) ? sendStartStopTriggerCommand(false, accessTimeout) : sendStartStopTriggerCommand(false, 1000);
					syncReadWait = true;
				}

			}
		}
		if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {
			// Build the Command to pass to the ASCII processor
			Command_Read cmd = new Command_Read();
			if (accessOperationParams.m_ReadAccessParams != null) {
				ENUM_MEMORY_BANK value = MemoryMatch(accessOperationParams.m_ReadAccessParams.getMemoryBank().toString());
				if (value != null) {
					cmd.setBank(value);
				}
				cmd.setLength((short) accessOperationParams.m_ReadAccessParams.getCount());
				cmd.setOffset((short) accessOperationParams.m_ReadAccessParams.getOffset());
				cmd.setPassword(accessOperationParams.m_ReadAccessParams.getAccessPassword());
				// Criteria index 1 is set whenever a filter or a tag ID was supplied.
				if (filter != null || !cpc.isEmpty()) {
					cmd.setCriteriaIndex((short) 1);
				}

				// Emptied before sending so only responses to this read are matched.
				singleAccesstagdataQ.clear();
				try {
					Param_AccessConfig param_accessConfig = new Param_AccessConfig();
					if (prefilterCheck) {
						param_accessConfig.setDoSelect(true);
					} else {
						param_accessConfig.setDoSelect(false);
					}
					cmd.AccessConfig = param_accessConfig;
					sendCommand(cmd);
				} catch (IOException e) {
					syncReadWait = false;
					ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending read command", e);
					ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
				}

				// Status is fetched even after an IOException, and any non-success result drops
				// syncReadWait.
				rfidStatus = this.GetStatus("Read", null);
				if (rfidStatus != RFIDResults.RFID_API_SUCCESS) {
					syncReadWait = false;
				}
				if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {
					if (filter == null && !cpc.isEmpty()) {
						boolean isFound = false;
						// Blocks until stopEventAccessWait becomes non-null or about
						// SINGLE_ACCESS_TIMEOUT (500 ms) passes. Only after that are the queued
						// responses drained and matched.
						waitForStopEvent();
						while (!singleAccesstagdataQ.isEmpty()) {
							try {
								ResponseMsg resp = singleAccesstagdataQ.take();
								ConvertTagDataToAPIType(resp, tagData, 0, bIsBatchMode);
								tagData.m_nMemoryBankDataOffset = accessOperationParams.m_ReadAccessParams.getOffset();
							} catch (InterruptedException e) {
								ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching read response data", e);
								ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
							}

							// Compares the shorter ID against the start of the longer one,
							// ignoring case. For example, cpc "ABCD" matches tag "abcd1234", and
							// tag "AB" matches cpc "ABCD".
							if (tagData.getTagID().length() > cpc.length()) {
								if (tagData.getTagID().equalsIgnoreCase(cpc) || tagData.getTagID().substring(0, cpc.length()).equalsIgnoreCase(cpc))
									isFound = true;
							} else {
								if (tagData.getTagID().equalsIgnoreCase(cpc) || cpc.substring(0, tagData.getTagID().length()).equalsIgnoreCase(tagData.getTagID()))
									isFound = true;
							}

							if (isFound)
								break;
						}

						// No queued tag matched the ID, so the running operation is aborted. The
						// result stays RFID_ACCESS_TAG_READ_FAILED even if sending the abort
						// throws.
						if (!isFound) {
							rfidStatus = RFIDResults.RFID_ACCESS_TAG_READ_FAILED;
							this.logError(RFIDResults.RFID_ACCESS_TAG_READ_FAILED, "TIME OUT");
							syncReadWait = false;
							try {
								sendCommand(new Command_abort());
								RFIDResults resultForAbort = GetStatus("abort", null);
								ASCIIProcessor.LOGGER.log(Level.INFO, "Abort Error - " + resultForAbort.toString());
							} catch (IOException e) {
							}
						} else {
							syncReadWait = false;
							rfidStatus = RFIDResults.RFID_API_SUCCESS;
						}
					}

				}
				// Runs whatever the read result. It acts only when restoreTriggers is set and this
				// is not an internal operation.
				RestoreTriggers();

				// Undoes the prefilter set at the start of this method for the same tag ID.
				if(matchTagId==true){
					setAccessPrefilter(cpc,false,false);
				}
			}
		}
		ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessRead" + " result : " + rfidStatus);
		return rfidStatus;

	}
	private void RestoreTriggers() {
		if(restoreTriggers && !internalAccessOperation) {
			this.sendStartStopTriggerCommand(true, accessTimeout);
			restoreTriggers = false;
		}
	}
	private void waitForStopEvent() {
		// Reset first so a value left by an earlier access cannot end this wait at once.
		stopEventAccessWait = null;

		// start timer
		long startTime = System.currentTimeMillis();

		// wait on the access thread
		synchronized (stopEventAccess) {
			// Loops so a wake-up without a stop event waits again, and re-checks the elapsed time
			// after every wake.
			while (stopEventAccessWait == null) {
				long timeSpent = System.currentTimeMillis() - startTime;

				if (timeSpent >= SINGLE_ACCESS_TIMEOUT) break;

				try {
					stopEventAccess.wait(SINGLE_ACCESS_TIMEOUT);
				} catch (InterruptedException e) {
					ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
				}
			}
		}
	}

	private void waitSleep(int waitMS){
		try {
			Thread.sleep(waitMS);
		} catch (InterruptedException e) {
			ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
		}
	}

	private RFIDResults setPrefilter(String matchpattern, boolean lockprefilter)
	{
		ASCIIProcessor.LOGGER.log(Level.INFO, "setAccessPrefilter");
		RFIDResults apiResult = RFIDResults.RFID_API_SUCCESS;
		RFIDResults statusResult = RFIDResults.RFID_API_SUCCESS;
		try
		{
			if(apiResult == RFIDResults.RFID_API_SUCCESS)
			{
				if(apiResult == RFIDResults.RFID_API_SUCCESS)
				{
					if(apiResult == RFIDResults.RFID_API_SUCCESS)
					{
						if(apiResult == RFIDResults.RFID_API_SUCCESS)
						{
							Param_SelectRecord sray = new Param_SelectRecord();
							byte[] selectpattern = (byte[]) ASCIIUtil.ParseArrayFromString(matchpattern, "byteArray", "HEX");

							sray.setMatchPattern(selectpattern);
							// Match length is in bits, and each hex character of the pattern holds
							// 4 bits (hence << 2). For example, "3000AB" has 6 characters, giving
							// 24 bits.
							sray.setMatchLength((short) (matchpattern.length() << 2));
							// In the C1G2 EPC bank, bits 0-31 hold the CRC and PC words, so the
							// EPC itself starts at bit 32.
							sray.setMaskStartPos((short) 32);
							sray.setMaskBank(ENUM_MEMORY_BANK.EPC);
							sray.setTarget(ENUM_TARGET.SL_FLAG);
							sray.setAction(ENUM_ACTION.INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL);

							Command_SetSelectRecords sc = new Command_SetSelectRecords();
							sc.SelectRecord = new Param_SelectRecord[1];
							sc.SelectRecord[0] = sray;
							// Set before sending and never cleared here. Because it is static,
							// every later read in the process sends DoSelect true.
							prefilterCheck = true;
							sendCommand(sc);

							apiResult = GetStatus("SetSelectRecords", null);

							if (apiResult != RFIDResults.RFID_API_SUCCESS && statusResult == RFIDResults.RFID_API_SUCCESS)
								statusResult = apiResult;
						}
					}
				}
			}

			if (apiResult != RFIDResults.RFID_API_SUCCESS && statusResult == RFIDResults.RFID_API_SUCCESS)
				statusResult = apiResult;
		}
		catch (IOException ioe)
		{
			ASCIIProcessor.LOGGER.log(Level.INFO, ioe.getMessage());
		}


		return statusResult;
	}


	private RFIDResults C1G2AccessWrite(int nAntennaId, AccessFilter accessFilter, AccessOperationParams accessOperationParams,
										AntennaInfo antennaInfo, TagData tagData, TAG_DATA tagDataStruct, int nAccessSequenceNo,
										boolean bIsBatchMode, boolean matchEpcFlag, int numDataWritten, boolean bMatch) {
		RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
		setStopTrigger(numDataWritten);
		rfidResults = this.GetStatus("SetStopTrigger", null);
		if (rfidResults != RFIDResults.RFID_API_SUCCESS)
			return rfidResults;
		if (accessFilter != null) {
			setAccessfilter(accessFilter);
		}

		Command_Write cmd = new Command_Write();
		ENUM_MEMORY_BANK enumVal = MemoryMatch(accessOperationParams.m_WriteAccessParams.getMemoryBank().toString());
		if(enumVal != null){
			cmd.setBank(enumVal);
		}
		if (accessOperationParams.m_WriteAccessParams != null) {
			int offsetValue = accessOperationParams.m_WriteAccessParams.getOffset();
			String writeDate = accessOperationParams.m_WriteAccessParams.getStringWriteData();

			byte[] dataArray = (byte[]) ASCIIUtil.ParseArrayFromString(writeDate.substring(0), "byteArray", "HEX");
			cmd.setData(dataArray);
			cmd.setOffset((short) offsetValue);
			cmd.setPassword(accessOperationParams.m_WriteAccessParams.getAccessPassword());
			// bMatch switches the write to block write mode.
			if (bMatch) {
				cmd.setDoBlockWrite(true);
			}
			// Emptied so only responses to this write are read below.
			singleAccessResponseMsg.clear();
			try {
				Param_AccessConfig param_accessConfig = new Param_AccessConfig();
				if (matchEpcFlag) {

					param_accessConfig.setDoSelect(true);
					cmd.AccessConfig = param_accessConfig;
				} else {
					param_accessConfig.setDoSelect(false);
					cmd.AccessConfig = param_accessConfig;
				}

				if (accessFilter != null)
					cmd.setCriteriaIndex((short) 1);
				sendCommand(cmd);
				syncFastWriteWait = true;
			} catch (IOException ioe) {
				syncFastWriteWait = false;
				ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending write command", ioe);
				ASCIIProcessor.LOGGER.log(Level.INFO, ioe.getMessage());
			}

			rfidResults = this.GetStatus("Write", null);
			if(rfidResults != RFIDResults.RFID_API_SUCCESS){
				syncFastWriteWait = false;
			}
			if (rfidResults == RFIDResults.RFID_API_SUCCESS) {

				ResponseMsg resp = null;
				try {
					// Waits numDataWritten + 100 ms. For example, 200 gives 300 ms, and no
					// response within that time counts as a write failure.
					resp = singleAccessResponseMsg.poll(numDataWritten + 100, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching write response data", e);
					ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
				}

				if (resp == null) {
					rfidResults = RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED;
					this.logError(RFIDResults.RFID_ACCESS_TAG_WRITE_FAILED, "TIME OUT");
				}
				// Each tag data response is converted, and polling continues with the same timeout
				// until the queue yields nothing or a "NOT FOUND" response arrives.
				while (resp != null) {
					if (resp instanceof Response_TagData) {
						if (((Response_TagData) resp).response == "NOT FOUND") {
							resp = null;
							continue;
						}
						ConvertTagDataToAPIType(resp, tagData, 0, bIsBatchMode);
						try {
							resp = singleAccessResponseMsg.poll(numDataWritten + 100, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e) {

						}
					}
				}
			}
		}
		ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessWrite" + " result : " + rfidResults);
		// Cleared on exit whatever the result, so the next write starts with the flag off.
		syncFastWriteWait = false;
		return rfidResults;
	}



	/**
	 * Zero means no stop trigger command is sent.
	 */
	private void setStopTrigger(int stopTrigger)
	{
		if (stopTrigger == 0)
			return;
		else
			sendStopTriggerCommand(false, stopTrigger);
	}

	private RFIDResults setAccessfilter(AccessFilter accessFilter){
	 return sendAccessFilter(accessFilter);
	}

}

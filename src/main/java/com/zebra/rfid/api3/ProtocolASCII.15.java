package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.Command_BlockErase;
import com.zebra.ASCII_SDK.Command_BlockPermaLock;
import com.zebra.ASCII_SDK.Command_Write;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import com.zebra.ASCII_SDK.Param_AccessConfig;
import com.zebra.ASCII_SDK.ResponseMsg;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

class ProtocolASCII extends ProtocolAbstract {

	/**
	 * Shared by all instances, with room for 10 responses. It is cleared before each command so
	 * that responses left from an earlier access are not matched.
	 */
	protected static BlockingQueue<ResponseMsg> singleAccessResponseMsg = new ArrayBlockingQueue<ResponseMsg>(10);

	
	protected static boolean syncBlockWriteWait = false;
	protected static boolean syncBlockEraseWait = false;
	protected static boolean syncBlockPermaLockWait = false;
	
	private static boolean prefilterCheck = false;
	
	private int accessTimeout = 5000;
	private BlockingQueue<Object> responseEvent = new LinkedBlockingQueue<Object>();
	private boolean internalAccessOperation = false;
	private boolean firstStartEvent = false;
	private boolean lock;
	
	private RFIDResults C1G2AccessBlockErase(int antennaId, String accessPassword,
			AccessOperationParams accessParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo,
			TagData tagData, TAG_DATA m_Info, int phase, boolean p_bReport, RFIDResults result, boolean prefilter, boolean isTIDFilter ) {
		
		//Configure stop Trigger only if accessFilter == null
		if(accessFilter == null && !accessPassword.isEmpty()){
			result = sendAccessFilter(accessPassword, false);
			if(result == RFIDResults.RFID_API_SUCCESS && prefilter)
				result = setAccessPrefilter(accessPassword, true, false);
			if(result == RFIDResults.RFID_API_SUCCESS)
				result = sendStartStopTriggerCommand( false , accessTimeout);
			syncBlockEraseWait = true;
		}
		if(result == RFIDResults.RFID_API_SUCCESS){
			Command_BlockErase blockerase = new Command_BlockErase();
			if (accessParams.m_BlockEraseAccessParams != null){
				// If MemoryMatch finds no bank, the command keeps its own default bank.
				ENUM_MEMORY_BANK bank= MemoryMatch(accessParams.m_BlockEraseAccessParams.getMemoryBank( ).toString( ));
				if(!(bank == null))
					blockerase.setBank(bank);
				
				blockerase.setPassword(accessParams.m_BlockEraseAccessParams.getAccessPassword());
				blockerase.setOffset((short)accessParams.m_BlockEraseAccessParams.getOffset());
				
				blockerase.setLength((short)accessParams.m_BlockEraseAccessParams.getCount());
				if (accessFilter != null || !accessPassword.isEmpty())
				{
					// Criteria index 1 points the command at the access filter configured above.
					blockerase.setCriteriaIndex((short)1);
				}
				
				singleAccessResponseMsg.clear();
				
				try {
					Param_AccessConfig AccessConfig = new Param_AccessConfig();
					// DoSelect follows the static prefilterCheck, not the prefilter argument.
					if(prefilterCheck){
						AccessConfig.setDoSelect( true );
					}
					else{
						AccessConfig.setDoSelect( false );
					}
					blockerase.AccessConfig = AccessConfig;
					sendCommand(blockerase);

					
				} catch (IOException e) {
					syncBlockEraseWait = false;
					ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending blockerase command", e);
					ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
				} 
				
				// The status is read even after an IOException, and a failed status clears the
				// wait flag.
				result = GetStatus("BlockErase", null);
				if( result != RFIDResults.RFID_API_SUCCESS )
					syncBlockEraseWait = false;
				
				if( result == RFIDResults.RFID_API_SUCCESS && accessFilter == null && !accessPassword.isEmpty()){
					
					long t = System.currentTimeMillis(); 
					// Responses are read only after the stop event, so every reply from this
					// trigger cycle is already queued.
					waitForStopEvent();
					
					// An empty queue after the stop event means no tag answered in time.
					if( singleAccessResponseMsg.isEmpty() ){
						result = RFIDResults.RFID_ACCESS_TAG_BLOCK_ERASE_FAILED;
						logError(result,"TIME OUT"); // for time out
					}
					
					if(result == RFIDResults.RFID_API_SUCCESS){
						
						// set once a response for the filtered tag has been processed
						boolean timeOut = false;
						while(!singleAccessResponseMsg.isEmpty() ){
							try {
								ConvertTagDataToAPIType(singleAccessResponseMsg.take(), tagData, 0, p_bReport);
								tagData.m_nMemoryBankDataOffset = accessParams.m_BlockEraseAccessParams.getOffset();
							
							} catch (InterruptedException e) {
								ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching block erase response data", e);
								ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
							}
							
							// A response counts for this tag when its ID equals accessPassword or
							// starts with it, ignoring case. Responses from other tags are
							// skipped.
							if( tagData.getTagID().equalsIgnoreCase(accessPassword) || 
									( ( tagData.getTagID().substring( 0, accessPassword.length() ) ).equalsIgnoreCase(accessPassword) ) ) {	
							
									// The tag must report exactly the requested word count and
									// ACCESS_SUCCESS. A partial erase is a failure.
									if( (tagData.m_nNumWordsWritten == accessParams.m_BlockEraseAccessParams.getCount()) &&
											((tagData.m_sTagID).equalsIgnoreCase(accessPassword ) || 
											( ( tagData.m_sTagID.substring( 0, accessPassword.length() ) ).equalsIgnoreCase(accessPassword) )) &&
											tagData.m_eOpStatus.equals( ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) ){
										result = RFIDResults.RFID_API_SUCCESS;
									}
									else{
										if(tagData.m_eOpStatus != null){
											logError(RFIDResults.RFID_ACCESS_TAG_BLOCK_ERASE_FAILED, tagData.m_eOpStatus.toString().replaceAll("_", " ").toLowerCase()); // for other error
										}
										result = RFIDResults.RFID_ACCESS_TAG_BLOCK_ERASE_FAILED;
									}
									
									timeOut = true;
									if(result == RFIDResults.RFID_API_SUCCESS){
										// The first successful response ends the scan. A failing
										// response lets later responses for the same tag still
										// decide the result.
										break;
									}
							}
						}
						
						// timeOut is still false when no response matched the filtered tag, which
						// is treated as a timeout.
						if(!timeOut){
							result = RFIDResults.RFID_ACCESS_TAG_BLOCK_ERASE_FAILED;
							logError(result,"TIME OUT"); // for time out
						}
							
					}
					
					// For single accesses, restore triggers after each operation
					RestoreTriggers();
					if(prefilter)
						setAccessPrefilter(accessPassword, false, false);
				}
				
				
					
			}  // blockerase access params condition ends here

		}
		// Every exit path clears the wait flag, including setup failures and a skipped access.
		syncBlockEraseWait = false;
		ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessBlockErase result : " + result);
		return result;
	}
	
	private RFIDResults C1G2AccessBlockWrite(int antennaId, String accessPassword, AccessOperationParams accessParams, AccessFilter accessFilter,
			AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA m_Info, int phase, boolean p_bReport, RFIDResults result, boolean prefilter, boolean isTIDFilter) {
		if (accessFilter == null && !accessPassword.isEmpty()) {
			boolean accessTIDFilter = false;
			syncBlockWriteWait = false;
			String filterValue = accessPassword;
			// Writing the EPC bank changes the EPC that identifies the tag. So when a TID can be
			// read, the select filter uses it instead. If ReadAccessTID returns null,
			// accessPassword stays the filter value.
			if (accessParams.m_WriteAccessParams.getMemoryBank() == MEMORY_BANK.MEMORY_BANK_EPC && prefilter == true && isTIDFilter == true) {
				String tid =  ReadAccessTID(accessPassword);
				if(tid != null){
					filterValue = tid;
					accessTIDFilter = true;
				}
			}
			
			result = sendAccessFilter(filterValue, accessTIDFilter);
			if (result == RFIDResults.RFID_API_SUCCESS){
				if (prefilter)
					result = setAccessPrefilter(filterValue, true, accessTIDFilter);
				
			if (result == RFIDResults.RFID_API_SUCCESS){
				// internalAccessOperation can still be true from an earlier multi-attempt write.
				// In that case only the stop trigger is resent and its status read.
				if(internalAccessOperation == false)
					result = sendStartStopTriggerCommand(false,accessTimeout);
				else{
					sendStopTriggerCommand( false,accessTimeout);
					result = GetStatus("SetStopTrigger", null);
				}
			}
				
				// Set only when the access filter was accepted, so a failed filter leaves num at
				// 1.
				syncBlockWriteWait = true;
				internalAccessOperation = false;
			}
			
		} // access filter condition ends here

		if (result == RFIDResults.RFID_API_SUCCESS) {

			Command_Write block_write = new Command_Write();
			ENUM_MEMORY_BANK bank= MemoryMatch(accessParams.m_WriteAccessParams.getMemoryBank( ).toString( ));
			if(!(bank == null))
				block_write.setBank(bank);
			
			if (accessParams.m_WriteAccessParams != null) {

				int offset = accessParams.m_WriteAccessParams.getOffset();
				String stringToWrite = accessParams.m_WriteAccessParams.getStringWriteData();
				int data_len = accessParams.m_WriteAccessParams.getWriteDataLength();
				// Forces at least one attempt, because the setup result was success.
				result = RFIDResults.RFID_API_UNKNOWN_ERROR;
				int num = accessParams.m_WriteAccessParams.getWriteRetries();
				// Retries happen only for a single-tag access whose filter and triggers were set
				// up. Otherwise num is forced to 1.
				if (!syncBlockWriteWait) {
					num = 1;
				} 
				else {
					if (num > 1) {
						// With several attempts the triggers stay armed across them. These flags
						// are cleared, and a stop event is queued on responseEvent, once the loop
						// ends.
						internalAccessOperation = true;
						firstStartEvent = true;
					}
				}
				int byteoffset = 0, BytesGot = 0;
				boolean responseMsgReceived = false;
				

				// each retry continues writing after the words already written
				for (int attempt = 0; (attempt < num) && (result != RFIDResults.RFID_API_SUCCESS); attempt++) {
					ASCIIProcessor.LOGGER.log(Level.INFO, "ProtocolASCII: C1G2AccessBlockWrite " + attempt);
					block_write
							.setData((byte[]) ASCIIUtil.ParseArrayFromString(stringToWrite.substring(byteoffset), "byteArray", "HEX"));
					block_write.setOffset((short) offset);

					block_write.setPassword(accessParams.m_WriteAccessParams.getAccessPassword());
					block_write.setDoBlockWrite(true);
					if (accessFilter != null || !accessPassword.isEmpty()) {
						block_write.setCriteriaIndex((short) 1);
					}
					singleAccessResponseMsg.clear();
					try {
						Param_AccessConfig AccessConfig = new Param_AccessConfig();
						if(prefilterCheck){
							AccessConfig.setDoSelect( true );
						}
						else{
							AccessConfig.setDoSelect( false );
						}
						block_write.AccessConfig = AccessConfig;
						sendCommand(block_write);
						
						
					} catch (IOException e) {
						syncBlockWriteWait  = false;
						ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending blockwrite command", e);
						ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
					} 

					result = GetStatus("Write", null);
					if( result != RFIDResults.RFID_API_SUCCESS )
						syncBlockWriteWait  = false;

					if (result == RFIDResults.RFID_API_SUCCESS && accessFilter == null && !accessPassword.isEmpty()) {
						long t = System.currentTimeMillis(); 
						waitForStopEvent();
						// Reset on every attempt, so the timeout check after the loop reflects the
						// last attempt only.
						responseMsgReceived = false;
						
						if ( singleAccessResponseMsg.isEmpty() ) {
							result = RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED;
							logError(result,"TIME OUT"); // for time out
						}

						if (result == RFIDResults.RFID_API_SUCCESS) {
							while (!singleAccessResponseMsg.isEmpty()) {
								try {
									ConvertTagDataToAPIType(singleAccessResponseMsg.take(), tagData, 0, p_bReport);
									tagData.m_nMemoryBankDataOffset = accessParams.m_WriteAccessParams.getOffset();
									
								} catch (InterruptedException e) {
									ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching blockwrite response data", e);
									ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
								}

								if ((tagData.getTagID().equalsIgnoreCase(accessPassword))
										|| ((tagData.getTagID().substring(0, accessPassword.length())).equalsIgnoreCase(accessPassword))) {

									// data_len is the remaining word count, so on a retry a full
									// write of the tail is enough for success.
									if ((tagData.m_nNumWordsWritten == data_len)
											&& ((tagData.m_sTagID.equalsIgnoreCase(accessPassword))
													|| ((tagData.m_sTagID.substring(0, accessPassword.length())).equalsIgnoreCase(accessPassword)))
											&& tagData.m_eOpStatus.equals(ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {
										result = RFIDResults.RFID_API_SUCCESS;
									} else {
										if (tagData.m_eOpStatus != null) {
											logError(RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED, tagData.m_eOpStatus.toString().replaceAll("_", " ").toLowerCase()); // for other error
										}
										result = RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED;
									}

									responseMsgReceived = true;
									if (result == RFIDResults.RFID_API_SUCCESS) {
										break;
									}
								}
							}
							
							if (result != RFIDResults.RFID_API_SUCCESS) {
								if (num > 1) {
									offset += tagData.m_nNumWordsWritten;
									// stringToWrite is hex text, so one 16-bit word is four
									// characters. After 3 words are written, offset moves on by 3
									// words and byteoffset by 12 characters, so the next attempt
									// sends only the unwritten tail.
									byteoffset += (tagData.m_nNumWordsWritten << 2);
								}
							}
							
							if (num > 1){
								data_len -= tagData.m_nNumWordsWritten;
								// data_len now holds the words still to write, and
								// m_nNumWordsWritten is reset to the running total. For 8 words
								// with 3 written and then 5, data_len goes 8, 5, 0 and the
								// reported count goes 3, 8.
								tagData.m_nNumWordsWritten = accessParams.m_WriteAccessParams.getWriteDataLength( ) - data_len;
							}

						}
					}
				}

				if (accessFilter == null && !accessPassword.isEmpty()) {
					
					// For single accesses, restore triggers after each operation
					if(internalAccessOperation == true ){
						internalAccessOperation = false;
						firstStartEvent = false;
						try {
							responseEvent.put( RFID_EVENT_TYPE.INVENTORY_STOP_EVENT );
						} catch (InterruptedException e) {
							ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
						}
					}
					RestoreTriggers();
					if (prefilter)
						setAccessPrefilter(accessPassword, false, false);
					
					// Checked after triggers and prefilter are restored, so a timeout still leaves
					// the reader restored.
					if (!responseMsgReceived) {
						result = RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED;
						logError(result,"TIME OUT"); // for time out
					}

				}

			} // blockWrite access params condition ends here

		}
		syncBlockWriteWait = false;
		ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessBlockWrite result : " + result);
		return result;
	}
	
	private RFIDResults C1G2AccessBlockPermalock(int antennaId, String accessPassword, AccessOperationParams accessParams,
			AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, TAG_DATA m_Info, int phase, boolean p_bReport, RFIDResults result, boolean prefilter, 
			boolean isTIDFilter) {
		if(accessFilter == null && !accessPassword.isEmpty()){
			result = sendAccessFilter(accessPassword, false);
			if (result == RFIDResults.RFID_API_SUCCESS){
				if (prefilter)
					result = setAccessPrefilter(accessPassword, true, false);
				
				if (result == RFIDResults.RFID_API_SUCCESS)
					result = sendStartStopTriggerCommand(false,accessTimeout);
			}
			
			syncBlockPermaLockWait = true;
		}
		if (result == RFIDResults.RFID_API_SUCCESS) {

			Command_BlockPermaLock blockpermalock = new Command_BlockPermaLock();
			if (accessParams.m_BlockPermalockAccessParams != null) {
				blockpermalock.setDoLock(accessParams.m_BlockPermalockAccessParams.getReadLock());
				ENUM_MEMORY_BANK bank= MemoryMatch(accessParams.m_BlockPermalockAccessParams.getMemoryBank( ).toString( ));
				if(!(bank == null))
					blockpermalock.setBank(bank);
				// The mask is sent as a nibble array.
				blockpermalock.setBlockMask((byte[])ASCIIUtil.ConvertArrayToNibbleArray(accessParams.m_BlockPermalockAccessParams.getMask()));
				blockpermalock.setBlockPtr((short)accessParams.m_BlockPermalockAccessParams.getOffset());
				blockpermalock.setBlockRange((short)accessParams.m_BlockPermalockAccessParams.getCount());
				blockpermalock.setPassword(accessParams.m_BlockPermalockAccessParams.getAccessPassword());
				if (accessFilter != null || !accessPassword.isEmpty()) {
					blockpermalock.setCriteriaIndex((short) 1);
				}

				try {
					Param_AccessConfig AccessConfig = new Param_AccessConfig();
					if(prefilterCheck){
						AccessConfig.setDoSelect( true );
					}
					else{
						AccessConfig.setDoSelect( false );
					}
					blockpermalock.AccessConfig = AccessConfig;
					sendCommand(blockpermalock);
					
				} catch (IOException e) {
					syncBlockPermaLockWait = false;
					ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Exception occurred in sending blockpermalock command", e);
					ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
				}

				result = GetStatus("BlockPermaLock", null);
				if( result != RFIDResults.RFID_API_SUCCESS )
					syncBlockPermaLockWait = false;
				if( result == RFIDResults.RFID_API_SUCCESS && accessFilter == null && !accessPassword.isEmpty()){
					long t = System.currentTimeMillis(); 
					waitForStopEvent(); 
					
					// An empty queue after the stop event means no tag answered before the stop
					// trigger.
					if( singleAccessResponseMsg.isEmpty() ){
						result = RFIDResults.RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED;
						logError(result,"TIME OUT"); // for time out
					}
					
					// set once a response for the filtered tag has been processed
					boolean timeOut = false;
					// The first matching response for the filtered tag with ACCESS_SUCCESS ends
					// the scan.
					while(!singleAccessResponseMsg.isEmpty() ){
						try {
							ConvertTagDataToAPIType(singleAccessResponseMsg.take(), tagData, 0, p_bReport);
							tagData.m_nMemoryBankDataOffset = accessParams.m_BlockPermalockAccessParams.getOffset();
						
						} catch (InterruptedException e) {
							ASCIIProcessor.LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching blockpermalock response data", e);
							ASCIIProcessor.LOGGER.log(Level.INFO, e.getMessage());
						}
						
						if( tagData.getTagID().equalsIgnoreCase(accessPassword) || 
								( ( tagData.getTagID().substring( 0, accessPassword.length() ) ).equalsIgnoreCase(accessPassword) ) ) {	
						
								if( ((tagData.m_sTagID).equalsIgnoreCase(accessPassword ) || 
										( ( tagData.m_sTagID.substring( 0, accessPassword.length() ) ).equalsIgnoreCase(accessPassword) )) &&
										tagData.m_eOpStatus.equals( ACCESS_OPERATION_STATUS.ACCESS_SUCCESS) ){
									result = RFIDResults.RFID_API_SUCCESS;
								}
								else{
									if(tagData.m_eOpStatus != null){
										logError(RFIDResults.RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED, tagData.m_eOpStatus.toString().replaceAll("_", " ").toLowerCase()); // for other error
									}
									result = RFIDResults.RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED;
								}
								
								timeOut = true;
								if(result == RFIDResults.RFID_API_SUCCESS){
									break;
								}
						}
					}
					
					// No response for the filtered tag within the trigger cycle counts as a
					// timeout.
					if(!timeOut){
						result = RFIDResults.RFID_ACCESS_TAG_BLOCK_PERMALOCK_FAILED;
						logError(result,"TIME OUT"); // for time out
					}
				}
				
				// restore triggers after the operation
				RestoreTriggers();
				if(prefilter)	
					setAccessPrefilter(accessPassword, false, false);
					
			}

		}

		syncBlockPermaLockWait = false;
		ASCIIProcessor.LOGGER.log(Level.INFO, "C1G2AccessBlockPermalock result : " + result);
		return result;
	}
}

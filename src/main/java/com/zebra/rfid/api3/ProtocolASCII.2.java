package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_SetAttr;
import com.zebra.ASCII_SDK.Command_SetQueryParams;
import com.zebra.ASCII_SDK.Command_SetStartTrigger;
import com.zebra.ASCII_SDK.Command_SetStopTrigger;
import com.zebra.ASCII_SDK.ENUM_SESSION;
import com.zebra.ASCII_SDK.ENUM_SL_FLAG;
import com.zebra.ASCII_SDK.ENUM_STATE;
import com.zebra.ASCII_SDK.ENUM_TRIGGER_ID;
import java.io.IOException;

/**
 * Implements singulation, start-trigger, stop-trigger and key-layout calls with ASCII_SDK
 * commands. Every call that talks to the reader holds the API lock for the whole exchange. It
 * returns RFID_API_LOCK_ACQUIRE_FAILURE when the lock cannot be taken, and RFID_COMM_SEND_ERROR
 * when an IOException occurs.
 */
class ProtocolASCII extends ProtocolAbstract {
	
	//********************************************** get singulation params *****************************************************

	@Override
	public RFIDResults GetSingulationControl (int antennaID,		short tagGroup,      Antennas.SingulationControl singulationControl ) {RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		if (lockApi()) {
			
			logError(RFIDResults.RFID_API_SUCCESS, "");

			try {
				// The query must be sent before GetStatus, which then reads the reply into
				// aSingulBuffer. Only CURRENT settings are requested.
				sendCommand(COMMAND_TYPE.COMMAND_SETQUERYPARAMS, CONFIG_TYPE.CURRENT);
				Command_SetQueryParams aSingulBuffer = new Command_SetQueryParams();
				
				result = GetStatus("SetQueryParams", aSingulBuffer);		// Get the query parameters

				if (result== RFIDResults.RFID_API_SUCCESS) {
					int l =aSingulBuffer.getPopulation();
					// The population is cast to short, so values above 32767 wrap.
					singulationControl.setTagPopulation((short)l);
					SESSION s=SESSION.GetSession(aSingulBuffer.getQuerySession().getEnumValue());
					singulationControl.setSession(s);
					INVENTORY_STATE is=INVENTORY_STATE.GetInventoryState(aSingulBuffer.getQueryTarget().getEnumValue());
					singulationControl.Action.setInventoryState(is);


					int slflag = aSingulBuffer.getQuerySelect().getEnumValue();
					// Decoding is not the inverse of GetCommandSingulationControl. Reader values 0
					// and 1 both become SL_ALL, 2 becomes deasserted and 3 becomes asserted. Any
					// other value leaves the caller's SL flag as it was.
					switch(slflag){
						case 0:
						case 1:
							singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
							break;
						case 2:
							singulationControl.Action.setSLFlag(SL_FLAG.SL_FLAG_DEASSERTED);
							break;
						case 3:
							singulationControl.Action.setSLFlag(SL_FLAG.SL_FLAG_ASSERTED);
					}

				}
			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching queryparams settings");
				result= RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				// Releasing the lock in finally covers both the IOException path and any unchecked
				// exception, which is not caught here.
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in GetSingulationControl");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	
	}

	//********************************************** set singulation params command construction *****************************************************
	private Command_SetQueryParams GetCommandSingulationControl(Antennas.SingulationControl s) {
		Command_SetQueryParams aSingulBuffer = new Command_SetQueryParams() ;
		aSingulBuffer.setPopulation(s.getTagPopulation());
			 
			 // Keyed on SL_FLAG.getValue(): 0 sends asserted, 1 sends deasserted and 2 sends all.
			 // Any other value leaves the query select unset on the command.
			 switch( s.Action.getSLFlag().getValue()){
		        case 0:
		        	aSingulBuffer.setQuerySelect(ENUM_SL_FLAG.SL_FLAG_ASSERTED);		// this is for COMMAND_SETQUERYPARAMS only
		            break;
		        case 1:
		        	aSingulBuffer.setQuerySelect(ENUM_SL_FLAG.SL_FLAG_DEASSERTED);		// this is for COMMAND_SETQUERYPARAMS only	 
		            break;
		        case 2:
		        	aSingulBuffer.setQuerySelect(ENUM_SL_FLAG.SL_ALL);				// this is for COMMAND_SETQUERYPARAMS only
		        }

			// Session and target are passed to getEnum as decimal text. For example, a session
			// value of 1 is sent as "1".
			aSingulBuffer.setQuerySession(ENUM_SESSION.getEnum(s.getSession().getValue()+""));
			aSingulBuffer.setQueryTarget(ENUM_STATE.getEnum(s.Action.getInventoryState().getValue()+""));

		 return aSingulBuffer;
	}
	
	//********************************************** singulation params *****************************************************

	@Override
	public RFIDResults SetSingulationControl (int antennaID,		short tagGroup,      Antennas.SingulationControl singulationControl ) {

		RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		if (lockApi()) {
			logError(RFIDResults.RFID_API_SUCCESS, "");

			try {
				
				// build the command
				 Command_SetQueryParams aCmd = GetCommandSingulationControl(singulationControl);

				// send the command
				 sendCommand(aCmd);
				 // null is passed because no reply fields are copied back to the caller, only the
				 // status.
				 result = GetStatus("SetQueryParams", null);
				 
			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending queryparams" );
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetSingulationControl");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}


	//********************************************** get start trigger settings *****************************************************
	@Override
	public RFIDResults GetStartTriggerSettings(int antennaID, StartTrigger startTrigger) {

		RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		if (lockApi()) {
			
			logError(RFIDResults.RFID_API_SUCCESS, "");

			try {
				sendCommand(COMMAND_TYPE.COMMAND_SETSTARTTRIGGER,CONFIG_TYPE.CURRENT);
				Command_SetStartTrigger aStartTriggerBuffer = new Command_SetStartTrigger();
				
				result = GetStatus("SetStartTrigger", aStartTriggerBuffer);		// Get the Start Trigger parameters

				// The caller's StartTrigger is changed only on a successful status.
				if ( result == RFIDResults.RFID_API_SUCCESS) {
					// The handheld flag wins over the ignore flag. Repeat means periodic and
					// no-repeat means immediate. If none of these flags is set, the trigger type
					// is left unchanged.
					if ( aStartTriggerBuffer.getStartOnHandHeldTrigger() ) {
						
						startTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD);				
						if (aStartTriggerBuffer.getTriggerType().getEnumValue() ==0 )
							startTrigger.Handheld.setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
						else if (aStartTriggerBuffer.getTriggerType().getEnumValue() ==1)
							startTrigger.Handheld.setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
						
						// The reader's start delay serves as the handheld timeout here and as the
						// period in the periodic branch. The long is cast to int, so values above
						// Integer.MAX_VALUE wrap.
						startTrigger.Handheld.setHandheldTriggerTimeout((int)aStartTriggerBuffer.getStartDelay());
					}
					else if ( aStartTriggerBuffer.getIgnoreHandHeldTrigger() ) {
						if ( aStartTriggerBuffer.getRepeat() ) {
							startTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_PERIODIC);							
							startTrigger.Periodic.setPeriod((int)aStartTriggerBuffer.getStartDelay());
						}
						else if (aStartTriggerBuffer.getNoRepeat() ) {
							startTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);							
						
						}
					}
				}
			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching starttrigger settings" );
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in GetStartTriggerSettings");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}

	
	//********************************************** set start trigger command construction *****************************************************
	
	private Command_SetStartTrigger GetCommandStartTrigger(StartTrigger startTrigger) {
		Command_SetStartTrigger aStartTriggerBuffer = new Command_SetStartTrigger() ; 
		
		// Only handheld, periodic and immediate are encoded. Any other trigger type sends a
		// command with no fields set.
		if ( startTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_HANDHELD ) {

			aStartTriggerBuffer.setNoRepeat(false);
			aStartTriggerBuffer.setRepeat(true);
			aStartTriggerBuffer.setIgnoreHandHeldTrigger(false);
			aStartTriggerBuffer.setStartOnHandHeldTrigger(true);
			// A handheld start always sends a 5000 start delay, whatever the caller's handheld
			// timeout is. A handheld event other than pressed or released leaves the trigger type
			// unset.
			aStartTriggerBuffer.setStartDelay(5000L);

			if(startTrigger.Handheld.getHandheldTriggerEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED)
				aStartTriggerBuffer.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_PRESS);
			else if(startTrigger.Handheld.getHandheldTriggerEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED)
				aStartTriggerBuffer.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_RELEASE);
		}
		else if ( startTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_PERIODIC ) {

			aStartTriggerBuffer.setNoRepeat(false);
			aStartTriggerBuffer.setIgnoreHandHeldTrigger(true);
			aStartTriggerBuffer.setStartOnHandHeldTrigger(false);
			aStartTriggerBuffer.setRepeat(true);
			// The period travels in the start-delay field, the same field GetStartTriggerSettings
			// reads back as the period.
			aStartTriggerBuffer.setStartDelay(startTrigger.Periodic.getPeriod());
			
			
		}
		else if ( startTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE ) {
			
			// Immediate means no delay and a single run, with the handheld trigger ignored.
			aStartTriggerBuffer.setStartDelay(0L);
			aStartTriggerBuffer.setNoRepeat(true);
			aStartTriggerBuffer.setRepeat(false);
			aStartTriggerBuffer.setIgnoreHandHeldTrigger(true);
			aStartTriggerBuffer.setStartOnHandHeldTrigger(false);
			
		}
		
		return aStartTriggerBuffer;
	}	
	
	//********************************************** set start trigger settings *****************************************************
	@Override
	public RFIDResults SetStartTriggerSettings(int antennaID, StartTrigger startTrigger) {

		RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		if (lockApi()) {

			logError(RFIDResults.RFID_API_SUCCESS, "");
			
			try {
				// build the command

				Command_SetStartTrigger aCmd = GetCommandStartTrigger(startTrigger);
				
				// send the command
				sendCommand(aCmd);

				// The result is whatever status the reader returns for SetStartTrigger, and
				// success is not assumed.
				result = GetStatus("SetStartTrigger", null);

			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending starttrigger command");
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetStartTriggerSettings");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}

	//********************************************** set key layout *****************************************************
	@Override
	public RFIDResults SetKeyLayoutType(int nAntennaID, ENUM_NEW_KEYLAYOUT_TYPE keyLayoutEnum, ENUM_NEW_KEYLAYOUT_TYPE keyLayoutEnumshift ) {
		RFIDResults results = RFIDResults.RFID_API_SUCCESS;
		// The key map value is computed before the lock is taken. A null layout argument therefore
		// throws before the lock is taken, so no lock is held when it throws.
		int keymapval = getKeymapval( keyLayoutEnum.getEnumValue(), keyLayoutEnumshift.getEnumValue());

		if (lockApi()) {
			try {
				// build the command

				Command_SetAttr attr = new Command_SetAttr();
				// The combined key map value is written as decimal text into attribute 2269, type
				// "B", at offset 0.
				attr.setattnum(2269);
				attr.setattvalue( String.valueOf(keymapval));
				attr.setatttype("B");
				attr.setoffset(0);
				// send the command
				sendCommand(attr);
				results = GetStatus("SetAttr", null);

			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending keymap command" );
				results = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return results;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetStartTriggerSettings");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}

	@Override
	public RFIDResults SetUserDutyCycle(int nAntennaID, ENUM_DUTY_CYCLE dutyCycleEnum ) {
			// Always reports unsupported, without taking the lock or sending anything.
			return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
	}
	
	//********************************************** get stop trigger settings *****************************************************
	
	@Override
	public RFIDResults GetStopTriggerSettings(int antennaID, StopTrigger stopTrigger) {

		RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		if (lockApi()) {
			
			logError(RFIDResults.RFID_API_SUCCESS, "");

			try {
				sendCommand(COMMAND_TYPE.COMMAND_SETSTOPTRIGGER,CONFIG_TYPE.CURRENT);
				Command_SetStopTrigger aStopTriggerBuffer = new Command_SetStopTrigger();
				
				// The reply is decoded only when the status is success. On failure the caller's
				// StopTrigger is left untouched.
				result = GetStatus("SetStopTrigger", aStopTriggerBuffer);		// Get the Stop Trigger parameters

				if (result== RFIDResults.RFID_API_SUCCESS){
					// Flags are tested in a fixed order: handheld, inventory count, tag count,
					// access count, then timeout, with immediate as the fallback. If the reader
					// reports neither the handheld flag nor the ignore flag, the trigger type
					// stays as the caller passed it.
					if ( aStopTriggerBuffer.getStopOnHandHeldTrigger() ) {
						// stop trigger type is handheld-with-timeout
						stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT);
						if (aStopTriggerBuffer.getTriggerType().getEnumValue() ==0 )
							stopTrigger.Handheld.setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED);
						else if (aStopTriggerBuffer.getTriggerType().getEnumValue() ==1)
							stopTrigger.Handheld.setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
						
						stopTrigger.Handheld.setHandheldTriggerTimeout((int)aStopTriggerBuffer.getStopTimeout());

					}
					else if ( aStopTriggerBuffer.getIgnoreHandHeldTrigger() ) {
						if ( aStopTriggerBuffer.getEnableStopOnInventoryCount() )	{						
							// stoptrigger type is n-attempts-with-timeout
							stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT);
							// Counts are cast from long to short, so a count above 32767 wraps.
							// For example, 40000 arrives as -25536.
							stopTrigger.NumAttempts.setN((short)aStopTriggerBuffer.getStopInventoryCount());
							stopTrigger.NumAttempts.setTimeout((int)aStopTriggerBuffer.getStopTimeout());
						}
						else if (aStopTriggerBuffer.getEnableStopOntagcount()) {
							// stop trigger type is tag-observation-with-timeout

							stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
							stopTrigger.TagObservation.setN((short)aStopTriggerBuffer.getStopTagCount());
							stopTrigger.TagObservation.setTimeout((int)aStopTriggerBuffer.getStopTimeout());						
						}
						else if (aStopTriggerBuffer.getenableStopOnAccessCount()){
							stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_ACCESS_N_ATTEMPTS_WITH_TIMEOUT);
							stopTrigger.AccessCount.setN((short)aStopTriggerBuffer.getStopAccessCount());;
							stopTrigger.AccessCount.setTimeout((int)aStopTriggerBuffer.getStopTimeout());

						}
						else if ( aStopTriggerBuffer.getEnableStopOnTimeout() ) {
							stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION);
							// Every timed stop type shares the single stop-timeout field. A pure
							// duration is therefore recognised only after all count flags turn out
							// to be off.
							stopTrigger.setDurationMilliSeconds((int)aStopTriggerBuffer.getStopTimeout());
						}
						else {
							// stop trigger type is immediate
							stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);						
						}
					}
				}
			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in fetching stoptrigger settings" );
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}				
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in GetStopTriggerSettings");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}
	
	//********************************************** set stop trigger command construction *****************************************************
	
	private Command_SetStopTrigger GetCommandStopTrigger(StopTrigger stopTrigger) {
		
		// Each branch sets both halves of every enable/disable pair to opposite values, so the
		// command never leaves a condition half-set. A trigger type not matched below returns a
		// command with no fields set.
		Command_SetStopTrigger aStopTriggerBuffer = new Command_SetStopTrigger() ;
		// Create Command to Set Stop Trigger
		 if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT ) {
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(true);
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(false);
			  if(stopTrigger.Handheld.getHandheldTriggerEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED)
			  	aStopTriggerBuffer.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_PRESS);
			  else if(stopTrigger.Handheld.getHandheldTriggerEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED)
			  	aStopTriggerBuffer.setTriggerType(ENUM_TRIGGER_ID.TRIGGER_RELEASE); 
			  aStopTriggerBuffer.setEnableStopOntagcount(false);
			  aStopTriggerBuffer.setDisableStopOntagcount(true);
			  aStopTriggerBuffer.setStopTagCount(0L);
			  // The handheld stop also enables the timeout, so the inventory ends on the trigger
			  // event or on the handheld timeout.
			  aStopTriggerBuffer.setEnableStopOnTimeout(true);
			  aStopTriggerBuffer.setDisableStopOnTimeout(false);
			  aStopTriggerBuffer.setStopTimeout(stopTrigger.Handheld.getHandheldTriggerTimeout());
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(false);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(true);
			  aStopTriggerBuffer.setStopInventoryCount(0L);		 
			  aStopTriggerBuffer.setDisableStopOnAccessCount(true);
			  aStopTriggerBuffer.setenableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(0);
			  
		 }
		 else if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION ) {
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(false);
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(true) ;
			  aStopTriggerBuffer.setEnableStopOntagcount(false);
			  aStopTriggerBuffer.setDisableStopOntagcount(true);
			  aStopTriggerBuffer.setStopTagCount(0L);
			  aStopTriggerBuffer.setEnableStopOnTimeout(true);
			  aStopTriggerBuffer.setDisableStopOnTimeout(false);
			  // The duration in milliseconds is sent as the stop timeout. GetStopTriggerSettings
			  // reads the same field back as the duration.
			  aStopTriggerBuffer.setStopTimeout(stopTrigger.getDurationMilliSeconds());
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(false);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(true);
			  aStopTriggerBuffer.setStopInventoryCount(0L);
			  aStopTriggerBuffer.setDisableStopOnAccessCount(true);
			  aStopTriggerBuffer.setenableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(0);

		 }
		 else if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT ) {
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(false);
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(true) ;
			  aStopTriggerBuffer.setEnableStopOntagcount(false);
			  aStopTriggerBuffer.setDisableStopOntagcount(true);
			  aStopTriggerBuffer.setStopTagCount(0L);
			  aStopTriggerBuffer.setEnableStopOnTimeout(true);
			  aStopTriggerBuffer.setDisableStopOnTimeout(false);
			  aStopTriggerBuffer.setStopTimeout(stopTrigger.NumAttempts.getTimeout());
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(true);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(false);
			  aStopTriggerBuffer.setStopInventoryCount(stopTrigger.NumAttempts.getN());
			  aStopTriggerBuffer.setDisableStopOnAccessCount(true);
			  aStopTriggerBuffer.setenableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(0);

		 }
		 else if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_ACCESS_N_ATTEMPTS_WITH_TIMEOUT ) {
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(false);
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(true) ;
			  // This branch sets no tag-count or inventory-count value, only their disable flags.
			  aStopTriggerBuffer.setenableStopOnAccessCount(true);;
			  aStopTriggerBuffer.setDisableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(stopTrigger.AccessCount.getN());
			  aStopTriggerBuffer.setEnableStopOnTimeout(true);
			  aStopTriggerBuffer.setDisableStopOnTimeout(false);
			  aStopTriggerBuffer.setStopTimeout(stopTrigger.AccessCount.getTimeout());
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(false);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(true);
			  aStopTriggerBuffer.setEnableStopOntagcount(false);
			  aStopTriggerBuffer.setDisableStopOntagcount(true);
		 }
		 else if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT ) {
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(false);
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(true) ;
			  aStopTriggerBuffer.setEnableStopOntagcount(true);
			  aStopTriggerBuffer.setDisableStopOntagcount(false);
			  aStopTriggerBuffer.setStopTagCount(stopTrigger.TagObservation.getN());
			  aStopTriggerBuffer.setEnableStopOnTimeout(true);
			  aStopTriggerBuffer.setDisableStopOnTimeout(false);
			  aStopTriggerBuffer.setStopTimeout(stopTrigger.TagObservation.getTimeout());
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(false);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(true);
			  aStopTriggerBuffer.setDisableStopOnAccessCount(true);
			  aStopTriggerBuffer.setenableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(0);
		 }
		 else if ( stopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE ) {
			  // Immediate disables every stop condition and zeroes every count and the timeout.
			  aStopTriggerBuffer.setIgnoreHandHeldTrigger(true);
			  aStopTriggerBuffer.setDisableStoponInventoryCount(true);
			  aStopTriggerBuffer.setDisableStopOntagcount(true);
			  aStopTriggerBuffer.setEnableStopOnInventoryCount(false);
			  aStopTriggerBuffer.setEnableStopOntagcount(false);
			  aStopTriggerBuffer.setEnableStopOnTimeout(false);
			  aStopTriggerBuffer.setDisableStopOnTimeout(true);
			  aStopTriggerBuffer.setStopInventoryCount(0L);
			  aStopTriggerBuffer.setStopOnHandHeldTrigger(false);
			  aStopTriggerBuffer.setStopTagCount(0L);
			  aStopTriggerBuffer.setStopTimeout(0L);
			  aStopTriggerBuffer.setDisableStopOnAccessCount(true);
			  aStopTriggerBuffer.setenableStopOnAccessCount(false);
			  aStopTriggerBuffer.setStopAccessCount(0);
		 }
		 return aStopTriggerBuffer;

	}
	
	//********************************************** set stop trigger settings *****************************************************
	@Override
	public RFIDResults SetStopTriggerSettings(int antennaID, StopTrigger stopTrigger) {
		
		RFIDResults result = RFIDResults.RFID_API_SUCCESS;

		
		if (lockApi()) {

			logError(RFIDResults.RFID_API_SUCCESS, "");
			
			try {
				// build the command
				 Command_SetStopTrigger aCmd = GetCommandStopTrigger(stopTrigger);
				
				// send the command
				 sendCommand(aCmd);
				 
				 result = GetStatus("SetStopTrigger", null);

			} catch (IOException e) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending stoptrigger command" );
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetStopTriggerSettings");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}
	}

}

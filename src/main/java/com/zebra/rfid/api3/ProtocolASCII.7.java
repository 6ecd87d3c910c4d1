package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_BluetoothConfig;
import com.zebra.ASCII_SDK.Command_Log;
import com.zebra.ASCII_SDK.Command_WifiConfig;
import com.zebra.ASCII_SDK.Command_Wpaconfig;
import com.zebra.ASCII_SDK.Command_abort;
import com.zebra.ASCII_SDK.Command_authenticate;
import com.zebra.ASCII_SDK.Command_crypto;
import com.zebra.ASCII_SDK.Command_readbuffer;
import com.zebra.ASCII_SDK.Command_untraceable;
import com.zebra.ASCII_SDK.Param_UntraceableConfig;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Reader protocol that speaks the ASCII command set. Most operations take the API lock, build one
 * command, send it, and read the reply through GetStatus using the command's name as the key. The
 * lock is released in finally, so it is freed even on an early return from a catch block.
 */
class ProtocolASCII extends ProtocolAbstract {

	private int fingerRestTime;
	private boolean fingerRestMode;

	/**
	 * The constant names are the activation keys callers pass to SetReaderLog and GetReaderLog.
	 * valueOf needs an exact, case-sensitive match.
	 */
	private enum Logstates { REALTIMELOGGER_STATE, DEBUGLOGGER_STATE, BUFFEREDLOGS_STATE,
	                NGEERRORLOGSTATE, NGEEVENTLOGSTATE, NGEPACKETLOGSTATE,INTERNALRAMLOGSTATE,INTERNALFLASHLOGSTATE }

	@Override
   protected RFIDResults G2V2AuthenticateOperation(int antennaID, Gen2v2Params gen2v2params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
      ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2AuthenticateOperation");
      if(lockApi()) {
         logError(RFIDResults.RFID_API_SUCCESS,"");
     	RFIDResults result =  RFIDResults.RFID_API_SUCCESS;
         try {
        	 logError(RFIDResults.RFID_API_SUCCESS,"");
         	// The access filter goes out first. If it fails, the authenticate command is never
         	// sent and the filter's result is returned.
         	if(accessFilter !=null)
         		result = sendAccessFilter(accessFilter);
         	if (result == RFIDResults.RFID_API_SUCCESS) {
         		Command_authenticate authenticate=new Command_authenticate();
         		authenticate.setMsgData(gen2v2params.m_authenticateParams.getMsgData());
         		authenticate.setMsgLen(gen2v2params.m_authenticateParams.getMsgLen());
         		authenticate.setcsi(gen2v2params.m_authenticateParams.getCS());
         		authenticate.setExcrespLen(gen2v2params.m_authenticateParams.getExcrespLen());
         		authenticate.setIncrespLen(gen2v2params.m_authenticateParams.getIncrespLen());
         		authenticate.setRespLength(gen2v2params.m_authenticateParams.getRespLen());
         		authenticate.setSentResp(gen2v2params.m_authenticateParams.getSentResp());         
         		authenticate.setStoreResp(gen2v2params.m_authenticateParams.getStoreResp());
         		// Criteria index 1 points the command at the filter just sent. It is set only when
         		// a filter was actually sent.
         		if(accessFilter!=null)
                     authenticate.setCriteriaIndex((short)1);
         		sendCommand(authenticate);
         		// The reply is matched by the command name, so this string must be the name the
         		// reader uses for authenticate.
         		result = GetStatus("authenticate",null);
         	}
         	ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2AuthenticateOperation Result " + result);
         }catch (IOException ioException) {
        	ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending authenticate command", ioException);
         	// An IO failure returns RFID_COMM_SEND_ERROR. The finally block still releases the
         	// lock.
         	logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in sending authenticate command");
         	ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
         	return RFIDResults.RFID_COMM_SEND_ERROR;
         }      
         finally {
            unLockApi();
         }
         return result;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in G2V2AuthenticateOperation");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
   }

   @Override
   protected RFIDResults G2V2ReadBufferOperation(int antennaID, Gen2v2Params gen2v2params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
      ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2ReadBufferOperation");
      if(lockApi()) {
         logError(RFIDResults.RFID_API_SUCCESS,"");
     	RFIDResults result =  RFIDResults.RFID_API_SUCCESS;
         try {
        	 logError(RFIDResults.RFID_API_SUCCESS,"");
        	 // This follows the same order as authenticate: the filter first, and the command only
        	 // if the filter succeeded.
        	 if(accessFilter !=null)
        		result = sendAccessFilter(accessFilter);
        	if (result == RFIDResults.RFID_API_SUCCESS) {	 
        		Command_readbuffer readBuffer=new Command_readbuffer();
        		readBuffer.setPassword(gen2v2params.m_readBufferParams.getPassword());
        		readBuffer.setbitcount(gen2v2params.m_readBufferParams.getBitCount());
        		readBuffer.setwordptr(gen2v2params.m_readBufferParams.getWordPtr());
        		if(accessFilter!=null)
                    readBuffer.setCriteriaIndex((short)1);
        		sendCommand(readBuffer);
        		result = GetStatus("readbuffer",null);
        	}	
        	ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2ReadBufferOperation result : " + result);                    	
         } catch(IOException ioException) {
        	 ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending readbuffer command", ioException);
         	ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
         	return RFIDResults.RFID_COMM_SEND_ERROR;
         }               
         finally {                	 
            unLockApi();
         }
         return result;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in G2V2ReadBufferOperation");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
   }

   @Override
   protected RFIDResults G2V2UntraceableOperation(int antennaID, Gen2v2Params gen2v2params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
      ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2UntraceableOperation");
      if(lockApi()) {
         logError(RFIDResults.RFID_API_SUCCESS,"");
     	RFIDResults result =  RFIDResults.RFID_API_SUCCESS;
         try {
        	 logError(RFIDResults.RFID_API_SUCCESS,"");
        	 
          	 // This follows the same order as authenticate: the filter first, and the command only
          	 // if the filter succeeded.
          	 if(accessFilter !=null)
            		result = sendAccessFilter(accessFilter);
            if (result == RFIDResults.RFID_API_SUCCESS) {
            	Param_UntraceableConfig untraceableConfig=new Param_UntraceableConfig();                	
            	// Each TID value sets at most one of the three flags. A value not listed here sets
            	// none of them.
            	if(gen2v2params.m_untraceableParams.getTid() == UNTRACEABLE_TID.SHOW_TID)
            		untraceableConfig.setshowtid(true);
            	if(gen2v2params.m_untraceableParams.getTid() == UNTRACEABLE_TID.HIDE_SOME_TID)
            		untraceableConfig.sethidesometid(true);
            	if(gen2v2params.m_untraceableParams.getTid()==UNTRACEABLE_TID.HIDE_ALL_TID)
            		untraceableConfig.sethidealltid(true);
            	// Each range value sets at most one flag. Any other range value leaves both flags
            	// unset.
            	if(gen2v2params.m_untraceableParams.getRange() ==UNTRACEABLE_RANGE.TOGGLE_RANGE)
            		untraceableConfig.settogglerange(true); 
            	if(gen2v2params.m_untraceableParams.getRange() ==UNTRACEABLE_RANGE.REDUCE_RANGE)
            		untraceableConfig.setreducerange(true); 
                	
            	untraceableConfig.setassertu(gen2v2params.m_untraceableParams.getAssertu());
            	untraceableConfig.setshowepc(gen2v2params.m_untraceableParams.getShowEpc());
            	untraceableConfig.sethideepc(gen2v2params.m_untraceableParams.getHideEpc());
            	untraceableConfig.setshowuser(gen2v2params.m_untraceableParams.getShowUser());
            	untraceableConfig.sethideuser(gen2v2params.m_untraceableParams.getHideUser());
            	untraceableConfig.setepcLen(gen2v2params.m_untraceableParams.getEpcLen());
            		
            	Command_untraceable untraceable=new Command_untraceable();
            	untraceable.setPassword(gen2v2params.m_untraceableParams.getPassword());
            	// The config is attached to the command before it is sent, so every setting above
            	// must be complete by this point.
            	untraceable.UntraceableConfig=untraceableConfig;
            		    		
        		if(accessFilter!=null)
        			untraceable.setCriteriaIndex((short)1);
            	sendCommand(untraceable);
            	result = GetStatus("untraceable",null);
            }
            ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2UntraceableOperation result : "+ result);
         }catch (IOException ioException) {
         	ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending untraceable command", ioException);
         	ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
         	return RFIDResults.RFID_COMM_SEND_ERROR;
         }
         finally {
            unLockApi();
         }
         return result;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in G2V2UntraceableOperation");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
   }

   @Override
   protected RFIDResults G2V2CryptoOperation(int antennaID, Gen2v2Params gen2v2params, AccessFilter accessFilter, TagData tagData, AntennaInfo antennaInfo) {
      ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2CryptoOperation");
      if(lockApi()) {
         logError(RFIDResults.RFID_API_SUCCESS,"");
     	RFIDResults result =  RFIDResults.RFID_API_SUCCESS;
         try {
        	 logError(RFIDResults.RFID_API_SUCCESS,"");
        	 // This follows the same order as authenticate: the filter first, and the command only
        	 // if the filter succeeded.
        	 if(accessFilter !=null)
        		result = sendAccessFilter(accessFilter);
        	if (result == RFIDResults.RFID_API_SUCCESS) {
        		Command_crypto cryptocommand=new Command_crypto();
        		cryptocommand.setPassword(gen2v2params.m_cryptoParams.getPassword());
        		cryptocommand.setbc(gen2v2params.m_cryptoParams.getBlockCount());
        		cryptocommand.setChallenge(gen2v2params.m_cryptoParams.getChallenge());
        		cryptocommand.setKeyId(gen2v2params.m_cryptoParams.getKeyId());
        		cryptocommand.setProfile(gen2v2params.m_cryptoParams.getProfile());
        		cryptocommand.setProtMode(gen2v2params.m_cryptoParams.getProtMode());
        		cryptocommand.setOffset(gen2v2params.m_cryptoParams.getOffset());
        		cryptocommand.setExcCustom(gen2v2params.m_cryptoParams.getExcCustom());
        		cryptocommand.setIncCustom(gen2v2params.m_cryptoParams.getIncCustom());
        		if(accessFilter!=null)
        			cryptocommand.setCriteriaIndex((short)1);
        		sendCommand(cryptocommand);
                result = GetStatus("crypto",null);
        	}		
        	ASCIIProcessor.LOGGER.log(Level.INFO, "G2V2CryptoOperation result : "+ result);                    	
         }catch (IOException ioException) {
        	 ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending crypto command", ioException);
        	 ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
        	 return RFIDResults.RFID_COMM_SEND_ERROR;
         }
         finally {
            unLockApi();
         }
         return result;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in G2V2CryptoOperation");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
   }

   /**
    * Access sequences are not set up through this protocol, so this always reports unsupported.
    */
   @Override
   protected RFIDResults InitializeAccessSequence(int antennaID) {
      return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
   }

	
   @Override
   protected RFIDResults StopAccessSequence(int antennaID) {
      ASCIIProcessor.LOGGER.log(Level.INFO, "StopAccessSequence");
      RFIDResults results;
      if(lockApi()) {
         logError(RFIDResults.RFID_API_SUCCESS,"");
         try {
        	 // The pending operation list is cleared before the abort goes out. It stays cleared
        	 // even if sending the abort fails.
        	 clearSequenceOpList();
         	Command_abort abortCommand = new Command_abort();
         	sendCommand(abortCommand);
        	results = GetStatus("abort",null);
         }catch (IOException ioException) {
        	 ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending abort(stopaccess) command", ioException);
         	ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
         	results = RFIDResults.RFID_COMM_SEND_ERROR;
         }
         finally {
            unLockApi();
         }
         return results;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in StopAccessSequence");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
   }

   @Override
   protected RFIDResults DeinitializeAccessSequence(int antennaID) {
      return RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
   }

   /**
    * This always reports success and leaves both arrays untouched.
    */
   @Override
   protected RFIDResults GetLastAccessResult(int opSequenceID, int[] accessOpIndex, int[] accessOpResult) {
      return RFIDResults.RFID_API_SUCCESS;
   }

   /**
    * No command is sent. This always reports success.
    */
   @Override
   public RFIDResults SetTraceLevel(int level, int color) {
		return RFIDResults.RFID_API_SUCCESS;
   }
   
  @Override
  public RFIDResults SetReaderLog(String activationkey, boolean onoff) {
        	// activationkey must be exactly one of the Logstates names. Otherwise valueOf throws,
        	// and only IOException is caught below, so that exception reaches the caller.
        	Logstates value = Logstates.valueOf(activationkey);
        	String writecommand = null;
        	try {
        		
        		Command_Log log = new Command_Log();
              switch(value) {       
                    case REALTIMELOGGER_STATE:
                  	  		log.setOption((short)1);
                  	  		log.setChoice((short)2);
                  	  		// Turning the log off always uses target 0. Turning it on uses target
                  	  		// 2 here and for the error log, and target 3 for the event log.
                  	  		log.setTarget(onoff?(short)2:(short)0);
                  	  		break;
                    case NGEERRORLOGSTATE:
                  	  		log.setOption((short)3);
                  	  		log.setChoice((short)2);
                  	  		log.setTarget(onoff?(short)2:(short)0);
                  	  		break;
                    case NGEEVENTLOGSTATE:
                  		    log.setOption((short)3);
                  		   	log.setChoice((short)2);
                  		   	log.setTarget(onoff?(short)3:(short)0);
                  	  		break;
                    // This state does not use Command_Log. It sets a raw command line that is sent
                    // in place of log.
                    case NGEPACKETLOGSTATE:
                    		// packet logging is switched through a raw command instead of the log command
                    		if(onoff)
                    			writecommand = "tm .w RFID@123 .df 3\n";                    		
                    		else
                    			writecommand = "tm .w RFID@123 .df 1\n";
                 		    break;   
              }
              // Only NGEPACKETLOGSTATE sets writecommand, so every other state sends the log
              // command.
              if(writecommand != null)
            	  	sendCommand(writecommand);
              else
            	  	sendCommand(log);
              // The status is read under "Log" for both paths, including the raw command line.
              RFIDResults result = GetStatus("Log",null);
              ASCIIProcessor.LOGGER.log(Level.INFO, "GetReaderLog result : " + result);
              return result;
        	} catch (IOException ioException) {
        		ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred while trying to set reader log", ioException);
        		ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
        		return RFIDResults.RFID_COMM_SEND_ERROR;
        	}
  }
  
  @Override
  public  RFIDResults GetReaderLog(String activationkey,boolean clear) {
	// Same rule as SetReaderLog: the key must match a Logstates name exactly or valueOf throws
	// outside the try.
	Logstates value = Logstates.valueOf(activationkey);
	try {
	  Command_Log log = new Command_Log();
	  switch(value) {	  
	  	      case INTERNALRAMLOGSTATE:
	  	    	  	log.setOption((short)2);
	  	    	  	log.setChoice((short)3);
	  	    	  	break;
	  	      case INTERNALFLASHLOGSTATE:
	  	    	  	log.setOption((short)2);
	  	    	  	log.setChoice((short)5);
	  	    	  	break; 
	  	      // Every state except the two internal ones sends the log command without setting
	  	      // option or choice here.
	  	      default:
	  	    	  	break;
	  	    	
	  }
	  sendCommand(log);
	  RFIDResults results = GetStatus("Log",null);
       ASCIIProcessor.LOGGER.log(Level.INFO, "GetReaderLog result : " + results);
       return results;
	}catch (IOException ioException) {
		ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in get reader log", ioException);
		ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
    	return RFIDResults.RFID_COMM_SEND_ERROR;
	}
  }
  
  /**
   * Modes other than CDC and HID leave the mode unset, and the btconfig command is still sent.
   */
  public RFIDResults SetBluetoothMode(com.zebra.ASCII_SDK.ENUM_BLUETOOTH_MODE bluetoothmode) {
  	ASCIIProcessor.LOGGER.log(Level.INFO, "SetBluetoothMode");
  	RFIDResults results;
      if(lockApi()) {
      	try {
      		Command_BluetoothConfig btconfig = new Command_BluetoothConfig();	
      		switch(bluetoothmode) {
      			case BLUETOOTH_CDCMODE:
      							// CDC mode maps to the "spp_server" string and HID mode maps to
      							// "hid_server".
      							btconfig.setmode("spp_server");
      							break;
      			case BLUETOOTH_HIDMODE:
      							btconfig.setmode("hid_server");
      							break;
      			default:
      							break;
      		
      		}  
      		sendCommand(btconfig);
      		results = GetStatus("btconfig",null);
      	}catch (IOException ioException) {
      		ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
      		logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in setting the bluetooth mode ");
      		results = RFIDResults.RFID_COMM_SEND_ERROR;
      	}
      	finally {
             unLockApi();
          }
          return results;
      }
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetBluetoothMode");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
  }

	/**
	 * This only stores the values on this object. Nothing is sent to the reader.
	 */
	@Override
	public RFIDResults setFingerRestMode(boolean mode, int duration) {
		fingerRestMode = mode;
		fingerRestTime = duration;
		return RFIDResults.RFID_API_SUCCESS;
	}

	@Override
	public RFIDResults getwifi_config(String scanmode) {

		if (lockApi()) {
			RFIDResults result;
			try {
				// This requests the current Wi-Fi configuration. The parsed reply lands in the
				// shared ASCIIHelper.wifiConfigResponse, not in a return value.
				sendCommand(COMMAND_TYPE.COMMAND_WIFICONFIG, CONFIG_TYPE.CURRENT);
				result = GetStatus("wificonfig", null);
				if (result == RFIDResults.RFID_API_SUCCESS) {
					String status = ASCIIHelper.wifiConfigResponse.NxpModuleStatus;
				}

			} catch (IOException ioException) {
				// An IO failure is reported as RFID_COMM_SEND_ERROR. The lock is still released in
				// finally.
				logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in fetching antennaconfiguration");
				result = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return result;
		}
		logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in SetBluetoothMode");
		return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
	}


	@Override
	public RFIDResults wifi_power(boolean mode) {
		ASCIIProcessor.LOGGER.log(Level.INFO, "wifi_power");
		if (lockApi()) {
			RFIDResults results;
			try {
				Command_WifiConfig wifiConfig = new Command_WifiConfig();
				// true sends the Wi-Fi on setting and false sends the off setting. The reader's
				// reply decides the result.
				if (mode) {
					wifiConfig.setwifion();
				} else {
					wifiConfig.setwifioff();
				}
				sendCommand(wifiConfig);
				results = GetStatus("wificonfig", null);
			} catch (IOException ioException) {
				ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in wifi_power", ioException);
				ASCIIProcessor.LOGGER.log(Level.INFO, ioException.getMessage());
				results = RFIDResults.RFID_COMM_SEND_ERROR;
			} finally {
				unLockApi();
			}
			return results;
		}
		logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in wifi_power");
		return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
	}


	@Override
	public RFIDResults WpaGetListBss(ENUM_WIFI_COMMAND_TYPE wpalistbsscommand, ArrayList<WifiProfile> wifiprofilelist) {

		if (lockApi()) {
			RFIDResults result;
			try {
				// The shared response list is emptied before sending, so it holds only entries
				// from this reply.
				ASCIIHelper.wpaListProfileResponse.clear();
				Command_Wpaconfig wpaconfig = new Command_Wpaconfig();
				// The command is always built as a list-BSS request. The status key, however, is
				// looked up from the passed command type.
				wpaconfig.set_wpaconfigCommand(ENUM_WIFI_COMMAND_TYPE.WIFI_lISTBSS);
				sendCommand(wpaconfig);
				result = GetStatus(wpaconfig.wifi_cmdmap.get(wpalistbsscommand), null);
				if (result == RFIDResults.RFID_API_SUCCESS) {
					// Entries are appended to the caller's list only on success, and existing
					// entries are kept.
					wifiprofilelist.addAll(ASCIIHelper.wpaListProfileResponse);
				}

			} catch (IOException ioException) {
				logError(RFIDResults.RFID_COMM_SEND_ERROR,"IO Error occurred in fetching WpaGetListBss");
				// The early return still runs finally, so the lock is released.
				return RFIDResults.RFID_COMM_SEND_ERROR;
			}
			finally{
				unLockApi();
			}
			return result;
		} else {
			logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE,"LOCK_ACQUIRE_FAILURE in WpaGetListBss");
			return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
		}

	}
   
}

package com.zebra.rfid.api3;

import com.zebra.ASCII_SDK.ASCIIProcessor;
import com.zebra.ASCII_SDK.ASCIIUtil;
import com.zebra.ASCII_SDK.COMMAND_TYPE;
import com.zebra.ASCII_SDK.CONFIG_TYPE;
import com.zebra.ASCII_SDK.Command_FriendlyName;
import com.zebra.ASCII_SDK.Command_NetworkConfig;
import com.zebra.ASCII_SDK.Command_PurgeTags;
import com.zebra.ASCII_SDK.Command_SetAccessCriteria;
import com.zebra.ASCII_SDK.Command_SetSelectRecords;
import com.zebra.ASCII_SDK.Command_getCradlestatus;
import com.zebra.ASCII_SDK.Command_setuniquereport;
import com.zebra.ASCII_SDK.ENUM_ACTION;
import com.zebra.ASCII_SDK.ENUM_MEMORY_BANK;
import com.zebra.ASCII_SDK.ENUM_TARGET;
import com.zebra.ASCII_SDK.Param_Accesscriteria;
import com.zebra.ASCII_SDK.Param_SelectRecord;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Each public command takes the API lock, sends one command and reads its reply with GetStatus
 * under the reply's name. It releases the lock in a finally block, so the lock is freed even on an
 * IOException or an early return.
 */
class ProtocolASCII extends ProtocolAbstract
{  
  /**
   * Static, so it is shared by every instance. setAccessPrefilterRetry sets it true as soon as it
   * sends the first select command, whatever status comes back.
   */
  private static boolean prefilterCheck = false;
  // to store access operation list 
  private ArrayList<TagAccess.Sequence.Operation> operationList = new ArrayList<TagAccess.Sequence.Operation>();
  /**
   * ReadAccessTID sets this true just before its own C1G2AccessRead call.
   */
  private boolean internalAccessOperation = false;

  // set static IP config
  // con, config object
  /** @exclude */
  @Override
  public RFIDResults SetStaticIP(Network_IPConfig config)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "setstaticIP");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // A null config is rejected before the lock is taken, so nothing is sent.
    if (config == null)
    {
      return RFIDResults.RFID_API_PARAM_ERROR;
    }

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      try
      {
        Command_NetworkConfig cmNetworkcfg = new Command_NetworkConfig();
        // Only non-null fields go into the command, so a null field is simply not part of the
        // request.
        if (config.getipaddress() != null)
          cmNetworkcfg.setipaddress(config.getipaddress());
        if (config.getdns() != null)
          cmNetworkcfg.setdns(config.getdns());
        if (config.getgateway() != null)
          cmNetworkcfg.setgateway(config.getgateway());
        if (config.getnetmask() != null)
          cmNetworkcfg.setnetmask(config.getnetmask());
        
        /* send the command to the reader */
        sendCommand(cmNetworkcfg);
        // Get the response from the reader
        results = GetStatus("network",null);
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in setstaticIP",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in setstaticIP");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }

  // get network status
  // con, config object
  /** @exclude */
  @Override
  public RFIDResults GetNetworkStatus(Network_IPConfig config) {
    ASCIIProcessor.LOGGER.log(Level.INFO, "getNetworkStatus");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    if (config == null) {
      return RFIDResults.RFID_API_PARAM_ERROR;
    }

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi()) {
      try {
        // Cleared before sending, so keys left over from an earlier reply cannot be copied into
        // config.
        ASCIIHelper.NetworkStatusResponse.clear();

        Command_NetworkConfig cmNetworkcfg = new Command_NetworkConfig();

        cmNetworkcfg.setstatus(true);

        /* send the command to the reader */
        sendCommand(cmNetworkcfg);
        // Get the response from the reader
        results = GetStatus("network", null);
        // The shared map is copied first, so the lookups below work on one consistent snapshot.
        if (results == RFIDResults.RFID_API_SUCCESS) {
          // clone ASCIIHelper.NetworkStatusResponse hashmap
          HashMap<String, String> nResponse = new HashMap<String, String>(ASCIIHelper.NetworkStatusResponse);

          // copy the config parameters from the response
          if (nResponse.containsKey("ipaddr")) {
            // Any key missing from the reply leaves that field of config as it was.
            config.setipaddress(nResponse.get("ipaddr"));
          }
          if (nResponse.containsKey("gateway")) {
            config.setgateway(nResponse.get("gateway"));
          }
          if (nResponse.containsKey("dns")) {
            config.setdns(nResponse.get("dns"));
          }
          if (nResponse.containsKey("netmask")) {
            config.setnetmask(nResponse.get("netmask"));
          }
        }
      } catch (IOException e) {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in getNetworkStatus", e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        // Returning here still runs the finally block, so the lock is released.
        return RFIDResults.RFID_COMM_SEND_ERROR;
      } finally {
        // unlock the API for next operation
        unLockApi();
      }
    } else {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in getNetworkStatus");
      return RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }

  // dhcp status check
  // con, dhcpstatus object
  /** @exclude */
  @Override
  public RFIDResults GetDhcpStatus(DhcpStatus dhcpstatus)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "GetDhcpStatus");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      try
      {
        Command_NetworkConfig cmNetworkcfg = new Command_NetworkConfig();

        cmNetworkcfg.setstatus(true);

        sendCommand(cmNetworkcfg);

        // Get the response from the reader
        results = GetStatus("network", null);
        if (results == RFIDResults.RFID_API_SUCCESS)
        {
          // clone ASCIIHelper.NetworkStatusResponse hashmap
          HashMap<String, String> nResponse = new HashMap<String, String>(ASCIIHelper.NetworkStatusResponse);

          // read the dhcp state from the response
          if (nResponse.containsKey("dhcp"))
          {
            // Any value other than "enable" or "disable" leaves dhcpstatus.dhcpstatus unchanged.
            if (nResponse.get("dhcp").equals("enable"))
              dhcpstatus.dhcpstatus = true;
            if (nResponse.get("dhcp").equals("disable"))
              dhcpstatus.dhcpstatus = false;

          }
        }
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in GetDhcpStatus",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetDhcpStatus");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }

  /** @exclude */
  @Override
  public RFIDResults  SetLogLevel ( int nIndex, Level nLevel )
  {
    return RFIDResults.RFID_API_SUCCESS;
  }
  
  // sets friendly name
  // name, friendlyname
  /** @exclude */
  @Override
  public RFIDResults SetFriendlyName(String name)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "SetFriendlyName");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and only one API is  sent to
    // the reader at a time
    if (lockApi())
    {
      // Clears any earlier error before the new command.
      logError(RFIDResults.RFID_API_SUCCESS, "");
      try
      {
        Command_FriendlyName cFriendName = new Command_FriendlyName();
        cFriendName.setFriendlyName(name);
        sendCommand(cFriendName);
        results = GetStatus("cmfriendlyname", null);
        ASCIIProcessor.LOGGER.log(Level.INFO, "SetFriendlyName results : " + results);
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending SetFriendlyName command",e);
        logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending SetFriendlyName command");
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in SetFriendlyNname");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }

  // get friendly name
  // name, friendlyname
  /** @exclude */
  @Override
  public RFIDResults GetFriendlyName(String[] name)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      try
      {
        sendCommand(new Command_FriendlyName());
        results = GetStatus("cmfriendlyname", null);
        if (results == RFIDResults.RFID_API_SUCCESS)
        {
          // name must have at least one slot. name[0] is written only on success with a non-null
          // reply, otherwise it keeps its old value.
          if (ASCIIHelper.response_readerFriendlyName != null)
            name[0] = ASCIIHelper.response_readerFriendlyName.FriendlyName;
        }
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending GetFriendlyName command",e);
        logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending GetFriendlyName command");
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetFriendlyname");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }
  
  // get cradle status
  // readerid, reader id
  /** @exclude */
  @Override
  public RFIDResults GetCradleStatus(String readerid)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;
    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi()) {
      try {
        Command_getCradlestatus cmd = new Command_getCradlestatus();
        sendCommand(cmd);
        results = GetStatus("getcradlestatus", null);
        if (results == RFIDResults.RFID_API_SUCCESS) {
          String status = "";
          status= ASCIIHelper.response_cradleStatus.cradleStatus;
        } 
      } catch (IOException e) {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending GetCradleStatus command",e);
        logError(RFIDResults.RFID_COMM_SEND_ERROR, "IO Error occurred in sending GetCradleStatus command");
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      } finally {
        // unlock the API for next operation
        unLockApi();
      }
    } else {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetCradleStatus");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }
  
  // Get unique tag report settings. Fetch whether enabled or disabled
  // index, uniqueSetting[0] = enable/disable
  /** @exclude */
  @Override
  public RFIDResults GetUniqueTagReport(int index, UNIQUE_TAG_REPORT_SETTING[] uniqueSetting)
  {

    ASCIIProcessor.LOGGER.log(Level.INFO, "GetUniqueTagReport");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      // Reset any existing error
      logError(RFIDResults.RFID_API_SUCCESS, "");
      try
      { 
    	// Asks for the current setting. The reply is parsed into cmnd_setunique, which is passed
    	// to GetStatus below.
    	sendCommand(COMMAND_TYPE.COMMAND_SETUNIQUEREPORT, CONFIG_TYPE.CURRENT);
        Command_setuniquereport cmnd_setunique = new Command_setuniquereport();
        results = GetStatus("setuniquereport", cmnd_setunique);
        if (results == RFIDResults.RFID_API_SUCCESS)
        {
          // If the reply shows neither enable nor disable, uniqueSetting[0] is left untouched.
          if (cmnd_setunique.getenable() == true)
          {
            uniqueSetting[0] = UNIQUE_TAG_REPORT_SETTING.ENABLE;
            //uniqueSetting[0] is enabled
          }
          else if (cmnd_setunique.getdisable() == true)
          {
            uniqueSetting[0] = UNIQUE_TAG_REPORT_SETTING.DISABLE;
            //uniqueSetting[0] is disabled
          }
        }
        ASCIIProcessor.LOGGER.log(Level.INFO, "GetUniqueTagReport result : " + results);
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in fetching uniqueReport settings",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
      return results;
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in GetUniqueTagReport");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }
  
  // set trigger mode
  // index, mode
  /** @exclude */
  @Override
  public RFIDResults SetTriggerMode(int antennaID, ENUM_TRIGGER_MODE trMode)
  {
    // Only models whose MODEL_NAME contains "RFD8500" get a command. Every other model, or no
    // MODEL_NAME at all, returns success with nothing sent.
    if (ASCIIHelper.capabilities.containsKey("MODEL_NAME"))
    {
      if (ASCIIHelper.capabilities.get("MODEL_NAME").contains("RFD8500"))
      {
        // This method takes no lock itself; the SetAttribute call below sends the command.
        SetAttribute attribute = new SetAttribute();
        attribute.setAttnum(1664);//0x0680
        attribute.setAtttype("B");
        // BARCODE_MODE writes "1"; every other mode writes "0".
        if (trMode == ENUM_TRIGGER_MODE.BARCODE_MODE)
          attribute.setAttvalue("1");
        else
          attribute.setAttvalue("0");
        attribute.setOffset(0);
        return SetAttribute(antennaID, attribute);
      }
    }
    return RFIDResults.RFID_API_SUCCESS;
  }
  
  // enables or disables unique tag report
  // index, enable or disable
  /** @exclude */
  @Override
  public RFIDResults SetUniqueTagReport(int index, boolean enable)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "SetUniqueTagReport");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      // Reset any existing error
      logError(RFIDResults.RFID_API_SUCCESS, "");
      try
      {
          

        // Enabling sends one command. Disabling also purges tags afterwards.
        if (enable)
        {
          Command_setuniquereport cmd_setuniqueenable = new Command_setuniquereport();
          cmd_setuniqueenable.setenable(true);
          sendCommand(cmd_setuniqueenable);
          results = GetStatus("setuniquereport", null);
        }
        else
        {
          Command_setuniquereport cmd_setuniquedisable = new Command_setuniquereport();
          cmd_setuniquedisable.setdisable(true);
          sendCommand(cmd_setuniquedisable);
          results = GetStatus("setuniquereport", null);
          // The purge runs only if the reader accepted the disable. The method then returns the
          // purge status, not the disable status.
          if (results == RFIDResults.RFID_API_SUCCESS)
          {
            Command_PurgeTags purgetags = new Command_PurgeTags();
            sendCommand(purgetags);
            results = GetStatus("PurgeTags", null);
          }
        }
        ASCIIProcessor.LOGGER.log(Level.INFO, "SetUniqueTagReport result : " + results);
      }
      catch (IOException e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending command",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in SetUniqueTagReport");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }
  
  // add tag ops to operation list
  /** @exclude */
  @Override
  protected RFIDResults AddOperationToAccessSequence(int antennaID, TagAccess.Sequence.Operation tagop)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "AddOperationToAccessSequence");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;


    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      // Reset any existing error
      logError(RFIDResults.RFID_API_SUCCESS, "");
      // The list holds at most 10 operations. An eleventh is refused with
      // RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED, and the list is left unchanged.
      try
      {
        /* add tag operation to access operation list*/
        if (operationList.size() < 10)
        {
          operationList.add(tagop);
        }
        else
        {
          results = RFIDResults.RFID_ACCESS_SEQUENCE_MAX_OP_EXCEEDED;
        }

        ASCIIProcessor.LOGGER.log(Level.INFO, "AddOperationToAccessSequence result : " + results);
      }
      catch (Exception e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in adding operation to access sequence operationlist",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in AddOperationToAccessSequence");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;
  }

  // delete a particular tag operation or all tag operations
  /** @exclude */
  @Override
  protected RFIDResults DeleteOperationFromAccessSequence(int antennaID, int operationID)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "DeleteOperationFromAccessSequence");
    RFIDResults results = RFIDResults.RFID_API_SUCCESS;

    // lock the API. This can be possibly called from multiple threads when an event is received
    // The lock will ensure that send and receive packets are in order and one API at a time is
    // sent to the reader
    if (lockApi())
    {
      // Reset any existing error
      logError(RFIDResults.RFID_API_SUCCESS, "");
      try
      {
        /* delete all tag operation from access operation list*/
        if (operationID == -1)
        {
          // -1 removes every operation. Any other negative ID changes nothing and still returns
          // success.
          clearSequenceOpList();
        }
        /* delete a tag operation by its index in the list */
        else if (operationID >= 0)
        {
          // operationID is an int, so this removes by list position, not by value. Later
          // operations shift down by one, so their IDs change. A position past the end throws
          // IndexOutOfBoundsException, which is caught below and reported as RFID_COMM_SEND_ERROR.
          operationList.remove(operationID);
        }

        ASCIIProcessor.LOGGER.log(Level.INFO, "DeleteOperationFromAccessSequence result : " + results);
      }
      catch (Exception e)
      {
        ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in deleting operation from access sequence operationlist",e);
        ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        results = RFIDResults.RFID_COMM_SEND_ERROR;
      }
      finally
      {
        // unlock the API for next operation
        unLockApi();
      }
    }
    else
    {
      // Lock acquire failure.
      logError(RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE, "LOCK_ACQUIRE_FAILURE in DeleteOperationFromAccessSequence");
      results = RFIDResults.RFID_API_LOCK_ACQUIRE_FAILURE;
    }
    return results;

  }

  // to clear the operation list
  private void clearSequenceOpList()
  {
    // Removes from the last element back to the first, so no element is shifted on removal. The
    // list ends up empty.
    if (!operationList.isEmpty())
    {
      int i = operationList.size() - 1;
      for (; i >= 0; i--)
      {
        operationList.remove(i);
      }
    }
  }

  // send access filter commands as part of sync tag ops
  // matchpattern, tid read
  private RFIDResults sendAccessFilter(String matchPattern, boolean tidRead)
  {
    ASCIIProcessor.LOGGER.log(Level.INFO, "sendAccessFilter");
    RFIDResults result = RFIDResults.RFID_API_SUCCESS;

    Param_Accesscriteria[] paramArr = new Param_Accesscriteria[4];
    /*set access filter for read operation*/
    Param_Accesscriteria cmDAcriteria = new Param_Accesscriteria();

    // matchPattern is a hex string, converted into its byte array.
    byte[] matchArray = (byte[]) ASCIIUtil.ParseArrayFromString(matchPattern, "byteArray", "Hex");

    cmDAcriteria.setfilter1data(matchArray);
    // Counted in hex characters, not bytes.
    int matchlen = matchPattern.length();


    // One mask byte per hex character, each filled with 0x0F below.
    byte[] maskarray = new byte[matchlen];

    cmDAcriteria.setfilter1domatch(true);
    /*set for mask bank EPC*/
    cmDAcriteria.setfilter1maskbank(ENUM_MEMORY_BANK.EPC);
    /*set filter based on blank mask bits*/
    Arrays.fill(maskarray, (byte) 0x0F);
    /*set mask array*/
    cmDAcriteria.setfilter1mask(maskarray);
    /*set mask startpos*/
    cmDAcriteria.setfilter1maskstartpos((short) 2);

    // A TID read moves the filter to the TID bank from position 0, overriding the EPC bank and
    // position 2 set above.
    if (tidRead)
    {
      cmDAcriteria.setfilter1maskbank(ENUM_MEMORY_BANK.TID);
      cmDAcriteria.setfilter1maskstartpos((short) 0);
    }

    // Four hex characters per unit, with integer division. 24 characters give 6, and 26 also give
    // 6.
    cmDAcriteria.setfilter1matchlength((short) (matchlen/4));

    Command_SetAccessCriteria cmACcriteria = new Command_SetAccessCriteria();

    // Only the first of the four slots is filled; the other three stay null.
    paramArr[0] = cmDAcriteria;
    cmACcriteria.AccessFilterRecord = paramArr;

    // A failed send is only logged. The status is still read below, and its result is what is
    // returned.
    try
    {
      sendCommand(cmACcriteria);
    }
    catch (IOException e)
    {
      ASCIIProcessor.LOGGER.log(Level.WARNING, "IO Error occurred in sending SetAccessCriteria command (synchronous op's)",e);
      ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
    }
    result = GetStatus("SetAccessCriteria", null);
    return result;
  }
  
  // read tid tag for a tag
  /** @exclude */
  private String ReadAccessTID(String password)
  {
    TagData tagdata = new TagData();

    //Setup read access operation on the TID memory bank
    TagAccess.ReadAccessParams rdparams = new TagAccess().new ReadAccessParams();

    // Read operation on the TID bank, with count 0 and offset 0.
    AccessOperationParams aparams = new AccessOperationParams();
    aparams.m_AccessOperationCode = ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ;
    aparams.m_ReadAccessParams = rdparams;

    rdparams.setCount(0);
    rdparams.setOffset(0);
    rdparams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);


    //do access operation
    internalAccessOperation = true;
    // Runs on antenna 1. The result is not checked, so the returned string is whatever tagdata
    // holds after the call.
    C1G2AccessRead(1, password, aparams, null, null, null, tagdata, null, 0, false, null, true, false);
    return tagdata.getMemoryBankData();
  }

    // Set sync access pre filter
    // Hex String matchpattern
    // tidRead, filter on the TID bank instead of EPC
    private RFIDResults setAccessPrefilterRetry(String matchPattern, boolean tidRead) {
        ASCIIProcessor.LOGGER.log(Level.INFO, "setAccessPrefilterRetry");
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        RFIDResults resultsError = RFIDResults.RFID_API_SUCCESS;

        try {
            if (results == RFIDResults.RFID_API_SUCCESS) {
                // set prefilter on the epc pattern
                Command_SetSelectRecords selectRecordst = new Command_SetSelectRecords();
                // The first command gets a one-slot array. selRec goes only into selectRecordstwo.
                selectRecordst.SelectRecord = new Param_SelectRecord[1];
                // create select record

                if (results == RFIDResults.RFID_API_SUCCESS) {
                    Param_SelectRecord selRec = new Param_SelectRecord();

                    // Convert the hex string to a matching pattern array
                    byte[] matchArray = (byte[]) ASCIIUtil.ParseArrayFromString(matchPattern, "byteArray", "HEX");

                    // matchPattern is a hex string, so each character is 4 bits.
                    selRec.setMatchPattern(matchArray);
                    // op match length
                    selRec.setMatchLength((short) (matchPattern.length() << 2));

                    // For the EPC bank, matching starts at bit 0x20 (32). TID matching starts at
                    // bit 0 instead.
                    selRec.setMaskStartPos((short) 0x20);
                    // store in EPC bank
                    selRec.setMaskBank(ENUM_MEMORY_BANK.EPC);

                    // The bit length above does not depend on the bank; only the start position
                    // and bank change.
                    if (tidRead) {
                        selRec.setMaskStartPos((short) 0x00);
                        selRec.setMaskBank(ENUM_MEMORY_BANK.TID);
                    }

                    // set the target session to S0
                    selRec.setTarget(ENUM_TARGET.SESSION_S0);
                    // action of the ST
                    selRec.setAction(ENUM_ACTION.INV_B_NOT_INV_A_OR_DSRT_SL_NOT_ASRT_SL);

                    // create select record

                    Command_SetSelectRecords selectRecordstwo = new Command_SetSelectRecords();
                    selectRecordstwo.SelectRecord = new Param_SelectRecord[1];
                    selectRecordstwo.SelectRecord[0] = selRec;
                    // set match pattern array in select records
                    sendCommand(selectRecordst);
                    // Set once the first command has been handed to sendCommand, before its status
                    // is known.
                    prefilterCheck = true;
                    results = GetStatus("SetSelectRecords", null);

                    // Only the first failure is kept. A later failure cannot overwrite it, and a
                    // later success cannot clear it.
                    if (results != RFIDResults.RFID_API_SUCCESS && resultsError == RFIDResults.RFID_API_SUCCESS) {
                        resultsError = results;
                    }

                    // The second command is sent even when the first one failed.
                    sendCommand(selectRecordstwo);
                    results = GetStatus("SetSelectRecords", null);

                    if (results != RFIDResults.RFID_API_SUCCESS && resultsError == RFIDResults.RFID_API_SUCCESS) {
                        resultsError = results;
                    }

                }

            }
        } catch (IOException e) {

            ASCIIProcessor.LOGGER.log(Level.INFO,e.getMessage());
        }

        // The status of the last command is only logged. The caller gets the first failure, or
        // success if neither command failed. An IOException ends the sequence early and returns
        // whatever failure had been recorded by then.
        ASCIIProcessor.LOGGER.log(Level.INFO, "setAccessPrefilterRetry, results = " + results + ", resultsError = " + resultsError);
        results = resultsError;
        return results;
    }
}

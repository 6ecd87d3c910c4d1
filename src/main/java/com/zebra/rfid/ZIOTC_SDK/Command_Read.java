/*
 * Describes a tag memory read in two forms: a dotted text command, and a JSON body sent with the
 * request string from getCommand. Password, Bank, Offset, Length and CriteriaIndex are tracked in
 * _paramPresentDict by their setters and by FromString, while ReportConfig and AccessConfig are
 * nested parameter objects rendered by their own ToString. ToString writes only present
 * parameters. ToJsonString always writes a READ access with Bank, Offset and Length, and adds an
 * ACCESS step before it when a nonzero password is present.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command_Read extends Command {
    public static final String cloudCommand = "PUT:cloud/mode";

    /**
     * The constructor seeds keys for all five scalar parameters as false, so lookups never return
     * null. ReportConfig and AccessConfig have no flag; they use null for absent.
     */
    private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();

    public COMMAND_TYPE getCommandType() {
        return COMMAND_TYPE.COMMAND_READ;
    }

    public static final String commandName = "Read";

    public Command_Read() {
        _paramPresentDict.put("Password", false);
        _paramPresentDict.put("Bank", false);
        _paramPresentDict.put("Offset", false);
        _paramPresentDict.put("Length", false);
        _paramPresentDict.put("CriteriaIndex", false);
    }

    /// <summary>
    /// Report Config for read command.
    /// </summary>
    public Param_ReportConfig ReportConfig;
    /// <summary>
    /// Access Config for read command.
    /// </summary>
    public Param_AccessConfig AccessConfig;
    /// <summary>
    /// Sets or gets the password of the tag.
    /// </summary>
    private long Password;
    /// <summary>
    /// Sets or gets the password of the tag.
    /// </summary>
    public long getPassword() {
        return this.Password;
    }
    public void setPassword(long _val) {
    	_paramPresentDict.put("Password", true);
       	this.Password = _val;
    }
    
    /// <summary>
    /// The memory bank on the tag.
    /// </summary>
    private ENUM_MEMORY_BANK Bank;
    public ENUM_MEMORY_BANK getBank() {
        return this.Bank;
    }		
    public void setBank(ENUM_MEMORY_BANK _val) {
    	_paramPresentDict.put("Bank", true);
       	this.Bank = _val;
    }
    
    /// <summary>
    /// Offset at which to read in the memory bank.
    /// </summary>
    private short Offset;
    /// <summary>
    /// Offset at which to read in the memory bank.
    /// </summary>
    public short getOffset() {
        return this.Offset;
    }
    public void setOffset(short _val) {
    	_paramPresentDict.put("Offset", true);
       	this.Offset = _val;
    }
    
    /// <summary>
    /// The length in words of data to be read from the memory bank.
    /// </summary>
    private short Length;
    /// <summary>
    /// The length in words of data to be read from the memory bank.
    /// </summary>
    public short getLength() {
        return this.Length;
    }
    public void setLength(short _val) {
    	_paramPresentDict.put("Length", true);
       	this.Length = _val;
    }
    
    /// <summary>
    /// Sets or gets the criteria index.
    /// </summary>
    private short CriteriaIndex;
    /// <summary>
    /// Sets or gets the criteria index.
    /// </summary>
    public short getCriteriaIndex() {
        return this.CriteriaIndex;
    }
    public void setCriteriaIndex(short _val) {
    	_paramPresentDict.put("CriteriaIndex", true);
       	this.CriteriaIndex = _val;
    }

		@Override
		public String getCommandName() {
	        return commandName;
		}
		
		public String ToString()
	    {
			StringBuilder parameters = new StringBuilder();
	        parameters.append(commandName.toLowerCase(Locale.ENGLISH));
	        // The nested configs are appended straight after the name, and no separator is added
	        // here between the name and their text.
	        if (ReportConfig != null)
	        {
	            parameters.append(ReportConfig.ToString());
	        }
	        if (AccessConfig != null)
	        {
	            parameters.append(AccessConfig.ToString());
	        }
	        if (this._paramPresentDict.get("Password"))
	        {
	            parameters.append(" " + ".Password".toLowerCase(Locale.ENGLISH) + " ");
	           	// Password is written as uppercase hex with at least two digits. For example, 10
	           	// becomes "0A" and 0x1234 becomes "1234".
	           	parameters.append(String.format("%02X", (Object)Password));
	        }
	        if (this._paramPresentDict.get("Bank"))
	        {
	            parameters.append(" " + ".Bank".toLowerCase(Locale.ENGLISH) + " ");
	           	// Writes the bank's enum value, not its constant name.
	           	parameters.append(Bank.getEnumValue());
	        }
	        if (this._paramPresentDict.get("Offset"))
	        {
	            parameters.append(" " + ".Offset".toLowerCase(Locale.ENGLISH) + " ");
	           	parameters.append(Offset);
	        }
	        if (this._paramPresentDict.get("Length"))
	        {
	            parameters.append(" " + ".Length".toLowerCase(Locale.ENGLISH) + " ");
	           	parameters.append(Length);
	        }

	        if (this._paramPresentDict.get("CriteriaIndex"))
	        {
	            parameters.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH) + " ");
	           	parameters.append(CriteriaIndex);
	        }
	        return parameters.toString();
	    }

		/**
		 * The nested configs are rebuilt from the whole argument string. The scalar parameters
		 * come only from the text before the first comma, split on dots. Each scalar is assigned
		 * and flagged only when its value is non-blank, so absent parameters keep their earlier
		 * values.
		 */
		public void FromString(String _args) {
			String[] _param = _args.split(",");
            _param = _param[0].split("\\.");
			
			ReportConfig = new Param_ReportConfig();
			ReportConfig.FromString(_args);
			AccessConfig = new Param_AccessConfig();
			AccessConfig.FromString(_args);

			String _optional_val = ZIOTCUtil.GetNodeValue(_param, "Password");
			if (!ZIOTCUtil.isNullOrBlank(_optional_val))
            {
                // Unlike the other fields, the password is parsed with the "Hex" format argument.
                Password = (long) ZIOTCUtil.ParseValueTypeFromString(_optional_val, "long", "Hex");
                _paramPresentDict.put("Password", true);
            }
			
			_optional_val = ZIOTCUtil.GetNodeValue(_param, "Bank");
			if (!ZIOTCUtil.isNullOrBlank(_optional_val))
            {
                // Bank is looked up from its text through ENUM_MEMORY_BANK.getEnum rather than
                // parsed as a number.
                Bank = ENUM_MEMORY_BANK.getEnum(_optional_val);
                _paramPresentDict.put("Bank", true);
            }			
			
			_optional_val = ZIOTCUtil.GetNodeValue(_param, "Offset");
			if (!ZIOTCUtil.isNullOrBlank(_optional_val))
            {
                Offset = (short)ZIOTCUtil.ParseValueTypeFromString(_optional_val, "short", "");
                _paramPresentDict.put("Offset", true);
            }
			
			_optional_val = ZIOTCUtil.GetNodeValue(_param, "Length");
			if (!ZIOTCUtil.isNullOrBlank(_optional_val))
            {
                Length = (short)ZIOTCUtil.ParseValueTypeFromString(_optional_val, "short", "");
                _paramPresentDict.put("Length", true);
            }
			
			_optional_val = ZIOTCUtil.GetNodeValue(_param, "CriteriaIndex");
			if (!ZIOTCUtil.isNullOrBlank(_optional_val))
            {
                CriteriaIndex = (short)ZIOTCUtil.ParseValueTypeFromString(_optional_val, "short", "");
                _paramPresentDict.put("CriteriaIndex", true);
            }
		}

		@Override
		public String ToJsonString() {
			JSONArray accessConfig  = new JSONArray();
			JSONObject accessMode = new JSONObject();
			JSONObject accessConfiguration = new JSONObject();
			JSONObject accessPassword = new JSONObject();
			JSONObject command = new JSONObject();
			try {
				// The objects are linked into the tree before they are filled. JSONArray and
				// JSONObject keep references, so the later puts still reach the output.
				command.put("accesses",accessConfig);
				// Long.toHexString gives lowercase hex with no leading zeros, so 0x0000ABCD
				// becomes "abcd". A password that parses back to zero skips the ACCESS step.
				String password = Long.toHexString(Password);
				if(_paramPresentDict.get("Password")&& ((Long.parseLong(password,16) != 0))){
					accessPassword.put("type" ,"ACCESS");
					JSONObject accessPass = new JSONObject();
					accessPassword.put("config",accessPass);
					accessPass.put("password",password);
					// With a password, the ACCESS step sits at index 0 and the READ step follows
					// at index 1.
					accessConfig.put(0,accessPassword);
					accessConfig.put(accessMode);
				}else {
					accessConfig.put(0, accessMode);
				}
				accessMode.put("type", "READ");
				accessMode.put("config", accessConfiguration);
				// Offset and Length are written even when never set, and then appear as 0. Bank is
				// read unconditionally, so it must be set before this call.
				accessConfiguration.put("membank",Bank.getEnumValue().toUpperCase());
				accessConfiguration.put("wordPointer",Offset);
				accessConfiguration.put("wordCount",Length);

			} catch (JSONException e) {
				// A JSONException is rethrown as an unchecked exception, unlike in
				// Command_SetAntennaConfiguration, where it is discarded.
				throw new RuntimeException(e);
			}
			return command.toString();
		}

		@Override
		public String getCommand() {
			return cloudCommand;
		}

    @Override
    public void FromJsonString(String _args) {

    }

}

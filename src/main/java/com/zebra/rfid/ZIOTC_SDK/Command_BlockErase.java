/*
 * Holds the parameters of a block erase command and converts them to and from a dot-separated text
 * form. Each setter stores its value and marks it in _paramPresentDict. ToString writes the
 * lowercased command name, then the nested report and access configuration text, then only the
 * marked parameters, each as " .name value". FromString rebuilds the nested configurations from
 * the whole source, and fills and marks only the parameters whose nodes it finds, so fields absent
 * from the text keep their earlier values and flags.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_BlockErase extends Command
{
	@Override
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.COMMAND_BLOCKERASE; }
	@Override
	public String getCommand() {return null;}
	public static final String commandName = "BlockErase";
    @Override
	public String getCommandName() { return commandName;}
	/**
	 * AccessConfig and ReportConfig are written only when non-null, and FromString always replaces
	 * both with fresh instances.
	 */
	public Param_AccessConfig AccessConfig;
	public Param_ReportConfig ReportConfig;
	private long Password;
	public long getPassword() { return Password; }
	public void setPassword(long Password)
	{
		this._paramPresentDict.put("Password", true);
		this.Password = Password;
	}
	private ENUM_MEMORY_BANK Bank;
	public ENUM_MEMORY_BANK getBank() { return Bank; }
	public void setBank(ENUM_MEMORY_BANK Bank)
	{
		this._paramPresentDict.put("Bank", true);
		this.Bank = Bank;
	}
	private short Offset;
	public short getOffset() { return Offset; }
	public void setOffset(short Offset)
	{
		this._paramPresentDict.put("Offset", true);
		this.Offset = Offset;
	}
	private short Length;
	public short getLength() { return Length; }
	public void setLength(short Length)
	{
		this._paramPresentDict.put("Length", true);
		this.Length = Length;
	}
	private short CriteriaIndex;
	public short getCriteriaIndex() { return CriteriaIndex; }
	public void setCriteriaIndex(short CriteriaIndex)
	{
		this._paramPresentDict.put("CriteriaIndex", true);
		this.CriteriaIndex = CriteriaIndex;
	}
	/**
	 * The constructor must seed every key that ToString reads, because get on a missing key
	 * returns null and unboxing it in an if throws NullPointerException.
	 */
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	public Command_BlockErase()
	{
        _paramPresentDict.put("Password", false);
		_paramPresentDict.put("Bank", false);
		_paramPresentDict.put("Offset", false);
		_paramPresentDict.put("Length", false);
		_paramPresentDict.put("CriteriaIndex", false);
    }

	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(commandName.toLowerCase(Locale.ENGLISH)));
        if(this.ReportConfig != null)
		{
			sb.append(this.ReportConfig.ToString());
		}
		if(this.AccessConfig != null)
		{
			sb.append(this.AccessConfig.ToString());
		}
		if (this._paramPresentDict.get("Password"))
		{
			sb.append(" "+".Password".toLowerCase(Locale.ENGLISH)+" ");
			// %02X writes the long in uppercase hex padded to at least two digits: 0xA becomes
			// "0A", 0x12345678 stays "12345678", and a negative value prints all sixteen
			// two's-complement digits.
			sb.append(String.format("%02X", this.Password));
		}
		if (this._paramPresentDict.get("Bank"))
		{
			sb.append(" "+".Bank".toLowerCase(Locale.ENGLISH)+" ");
			// Bank is written through getEnumValue and read back by ENUM_MEMORY_BANK.getEnum, so
			// those two must agree for the text to round-trip.
			sb.append(this.Bank.getEnumValue());
		}
		if (this._paramPresentDict.get("Offset"))
		{
			sb.append(" "+".Offset".toLowerCase(Locale.ENGLISH)+" ");
			sb.append((this.Offset));
		}
		if (this._paramPresentDict.get("Length"))
		{
			sb.append(" "+".Length".toLowerCase(Locale.ENGLISH)+" ");
			sb.append((this.Length));
		}
		if (this._paramPresentDict.get("CriteriaIndex"))
		{
			sb.append(" "+".CriteriaIndex".toLowerCase(Locale.ENGLISH)+" ");
			sb.append((this.CriteriaIndex));
		}
		return sb.toString();
	}
	public void FromString(String source)
	{
		String[] commandParts = source.split(",");
		// Own parameters are looked up only in the text before the first comma, split on dots into
		// nodes.
		String [] nodes = commandParts[0].split("\\.");
        this.ReportConfig = new Param_ReportConfig();
		// The nested configurations parse the full source, including any parts after the first
		// comma.
		this.ReportConfig.FromString(source);
        this.AccessConfig = new Param_AccessConfig();
		this.AccessConfig.FromString(source);
		String Password_node = ZIOTCUtil.GetNodeValue(nodes, "Password");
		if (!ZIOTCUtil.isNullOrBlank(Password_node))
        {
			// Parsed with a "Hex" hint, matching the hex text ToString writes for Password; the
			// other numeric fields pass an empty hint and are written in decimal.
			this.Password = (Long) ZIOTCUtil.ParseValueTypeFromString(Password_node, "long", "Hex");
			this._paramPresentDict.put("Password", true);
        }
		String Bank_node = ZIOTCUtil.GetNodeValue(nodes, "Bank");
        if (!ZIOTCUtil.isNullOrBlank(Bank_node))
		{
			this.Bank = ENUM_MEMORY_BANK.getEnum(Bank_node);
			this._paramPresentDict.put("Bank", true);
		}
		String Offset_node = ZIOTCUtil.GetNodeValue(nodes, "Offset");
        if (!ZIOTCUtil.isNullOrBlank(Offset_node))
		{
			this.Offset = (Short) ZIOTCUtil.ParseValueTypeFromString(Offset_node, "short", "");
			this._paramPresentDict.put("Offset", true);
		}
		String Length_node = ZIOTCUtil.GetNodeValue(nodes, "Length");
        if (!ZIOTCUtil.isNullOrBlank(Length_node))
		{
			this.Length = (Short) ZIOTCUtil.ParseValueTypeFromString(Length_node, "short", "");
			this._paramPresentDict.put("Length", true);
		}
		String CriteriaIndex_node = ZIOTCUtil.GetNodeValue(nodes, "CriteriaIndex");
        if (!ZIOTCUtil.isNullOrBlank(CriteriaIndex_node))
		{
			this.CriteriaIndex = (Short) ZIOTCUtil.ParseValueTypeFromString(CriteriaIndex_node, "short", "");
			this._paramPresentDict.put("CriteriaIndex", true);
		}
	}
	@Override
	public void FromJsonString(String source) {
	}
	@Override
	public String ToJsonString() {
		return null;
	}
	
}

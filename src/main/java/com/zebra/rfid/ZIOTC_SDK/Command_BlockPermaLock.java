/*
 * Holds the parameters of a block permalock command and converts them to and from a dot-separated
 * text form. Setters store a value and mark it in _paramPresentDict. ToString writes the
 * lowercased name, the report and access configuration text, then each marked parameter as " .name
 * value". FromString rebuilds both configurations from the whole source and reads its own
 * parameters from the text before the first comma, marking those it finds. DoLock differs from the
 * rest: it is a bare switch with no value.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_BlockPermaLock extends Command
{
	@Override
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.COMMAND_BLOCKPERMALOCK; }
	@Override
	public String getCommand() {return null;}
	public static final String commandName = "BlockPermaLock";
    @Override
	public String getCommandName() { return commandName;}
	public Param_AccessConfig AccessConfig;
	public Param_ReportConfig ReportConfig;
	private long Password;
	public long getPassword() { return Password; }
	public void setPassword(long Password)
	{
		this._paramPresentDict.put("Password", true);
		this.Password = Password;
	}
	/**
	 * DoLock is carried by the presence of its node alone, not by a value after it.
	 */
	private boolean DoLock;
	public boolean getDoLock() { return DoLock; }	
	public void setDoLock(boolean DoLock)
	{
		this._paramPresentDict.put("DoLock", true);
		this.DoLock = DoLock;
	}
	private ENUM_MEMORY_BANK Bank;
	public ENUM_MEMORY_BANK getBank() { return Bank; }
	public void setBank(ENUM_MEMORY_BANK Bank)
	{
		this._paramPresentDict.put("Bank", true);
		this.Bank = Bank;
	}
	private short BlockPtr;
	public short getBlockPtr() { return BlockPtr; }
	public void setBlockPtr(short BlockPtr)
	{
		this._paramPresentDict.put("BlockPtr", true);
		this.BlockPtr = BlockPtr;
	}
	private short BlockRange;
	public short getBlockRange() { return BlockRange; }
	public void setBlockRange(short BlockRange)
	{
		this._paramPresentDict.put("BlockRange", true);
		this.BlockRange = BlockRange;
	}
	/**
	 * The setter stores the caller's array reference; the mask is written and parsed as a hex byte
	 * array through ZIOTCUtil.
	 */
	private byte[] BlockMask;
	public byte[] getBlockMask() { return BlockMask; }
	public void setBlockMask(byte[] BlockMask)
	{
		this._paramPresentDict.put("BlockMask", true);
		this.BlockMask = BlockMask;
	}
	private short CriteriaIndex;
	public short getCriteriaIndex() { return CriteriaIndex; }
	public void setCriteriaIndex(short CriteriaIndex)
	{
		this._paramPresentDict.put("CriteriaIndex", true);
		this.CriteriaIndex = CriteriaIndex;
	}
	/**
	 * The constructor must seed every key, since ToString unboxes each get result and a missing
	 * key would throw NullPointerException.
	 */
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	public Command_BlockPermaLock()
	{
        _paramPresentDict.put("Password", false);
		_paramPresentDict.put("DoLock", false);
		_paramPresentDict.put("Bank", false);
		_paramPresentDict.put("BlockPtr", false);
		_paramPresentDict.put("BlockRange", false);
		_paramPresentDict.put("BlockMask", false);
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
			// %02X prints uppercase hex of at least two digits, so a password of 0xA is written as
			// "0A".
			sb.append(String.format("%02X", this.Password));
		}
		// A DoLock set to false is marked present yet emits nothing, which reads back the same as
		// never set: setDoLock(false) gives no .dolock node, and FromString then leaves DoLock
		// false.
		if (this._paramPresentDict.get("DoLock") && this.DoLock == true)
		{
			sb.append(" "+".DoLock".toLowerCase(Locale.ENGLISH));
		}
		if (this._paramPresentDict.get("Bank"))
		{
			sb.append(" "+".Bank".toLowerCase(Locale.ENGLISH)+" ");
			// Bank is written through getEnumValue and read back by ENUM_MEMORY_BANK.getEnum, so
			// those two must agree for the text to round-trip.
			sb.append(this.Bank.getEnumValue());
		}
		if (this._paramPresentDict.get("BlockPtr"))
		{
			sb.append(" "+".BlockPtr".toLowerCase(Locale.ENGLISH)+" ");
			sb.append((this.BlockPtr));
		}
		if (this._paramPresentDict.get("BlockRange"))
		{
			sb.append(" "+".BlockRange".toLowerCase(Locale.ENGLISH)+" ");
			sb.append((this.BlockRange));
		}
		if (this._paramPresentDict.get("BlockMask"))
		{
			sb.append(" "+".BlockMask".toLowerCase(Locale.ENGLISH)+" ");
			// Converted with the same "byteArray" and "Hex" hints that FromString passes to
			// ParseArrayFromString, keeping both directions on one format.
			sb.append(ZIOTCUtil.ConvertArrayToString((byte[])this.BlockMask, "byteArray", "Hex"));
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
		// Own nodes come only from the text before the first comma; the nested configurations
		// below get the full source.
		String [] nodes = commandParts[0].split("\\.");
        this.ReportConfig = new Param_ReportConfig();
		this.ReportConfig.FromString(source);
        this.AccessConfig = new Param_AccessConfig();
		this.AccessConfig.FromString(source);
		String Password_node = ZIOTCUtil.GetNodeValue(nodes, "Password");
		if (!ZIOTCUtil.isNullOrBlank(Password_node))
        {
			this.Password = (Long) ZIOTCUtil.ParseValueTypeFromString(Password_node, "long", "Hex");
			this._paramPresentDict.put("Password", true);
        }
        // Finding the node sets DoLock true and marks it; when it is absent, DoLock becomes false
        // but its present flag is left as it was, so a flag set earlier stays true.
        if (ZIOTCUtil.IsNodePresent(nodes, "DoLock"))
		{
            this._paramPresentDict.put("DoLock", true);
		    this.DoLock = true;
		}
		else
		{
		    this.DoLock = false;
		}
		String Bank_node = ZIOTCUtil.GetNodeValue(nodes, "Bank");
        if (!ZIOTCUtil.isNullOrBlank(Bank_node))
		{
			this.Bank = ENUM_MEMORY_BANK.getEnum(Bank_node);
			this._paramPresentDict.put("Bank", true);
		}
		String BlockPtr_node = ZIOTCUtil.GetNodeValue(nodes, "BlockPtr");
        if (!ZIOTCUtil.isNullOrBlank(BlockPtr_node))
		{
			this.BlockPtr = (Short) ZIOTCUtil.ParseValueTypeFromString(BlockPtr_node, "short", "");
			this._paramPresentDict.put("BlockPtr", true);
		}
		String BlockRange_node = ZIOTCUtil.GetNodeValue(nodes, "BlockRange");
        if (!ZIOTCUtil.isNullOrBlank(BlockRange_node))
		{
			this.BlockRange = (Short) ZIOTCUtil.ParseValueTypeFromString(BlockRange_node, "short", "");
			this._paramPresentDict.put("BlockRange", true);
		}
		String BlockMask_node = ZIOTCUtil.GetNodeValue(nodes, "BlockMask");
        if (!ZIOTCUtil.isNullOrBlank(BlockMask_node))
		{
			this.BlockMask = (byte[])ZIOTCUtil.ParseArrayFromString(BlockMask_node, "byteArray", "Hex");
			this._paramPresentDict.put("BlockMask", true);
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

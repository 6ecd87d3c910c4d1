/*
 * Models the BrandCheck command with two optional numeric parameters, brandid and epclength.
 * Setters store a value and mark it present. ToString appends only the marked values, in decimal,
 * after the lowercased name. FromString fills and marks the ones it finds in the text before the
 * first comma and leaves the others untouched.
 */
package com.zebra.rfid.ZIOTC_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_BrandCheck extends Command
{
	@Override
	public COMMAND_TYPE getCommandType() { return COMMAND_TYPE.COMMAND_BRANDCHECK; }
	@Override
	public String getCommand() {return null;}
	public static final String commandName = "BrandCheck";
    @Override
	public String getCommandName() { return commandName;}
	private int brandid;
	public int getbrandid() { return brandid; }
	public void setbrandid(int brandid)
	{
		this._paramPresentDict.put("brandid", true);
		this.brandid = brandid;
	}
	private short epclength;
	public short getepclength() { return epclength; }
	public void setepclength(short epclength)
	{
		this._paramPresentDict.put("epclength", true);
		this.epclength = epclength;
	}
	/**
	 * All keys are seeded false in the constructor because ToString unboxes each lookup; a missing
	 * key would throw NullPointerException.
	 */
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>();
	public Command_BrandCheck()
	{
        _paramPresentDict.put("brandid", false);
		_paramPresentDict.put("epclength", false);
    }

	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(commandName.toLowerCase(Locale.ENGLISH)));
	
		if (this._paramPresentDict.get("brandid"))
		{
			sb.append(" "+".brandid".toLowerCase(Locale.ENGLISH)+" ");
			sb.append((this.brandid));
		}
		if (this._paramPresentDict.get("epclength"))
		{
			sb.append(" "+".epclength".toLowerCase(Locale.ENGLISH)+" ");
			// With brandid 5 and epclength 96 set, the result is "brandcheck .brandid 5 .epclength
			// 96"; unset values are left out rather than written as 0.
			sb.append((this.epclength));
		}
		return sb.toString();
	}
	public void FromString(String source)
	{
		String[] commandParts = source.split(",");
		source = commandParts[0];
		String [] nodes = source.split("\\.");
		String brandid_node = ZIOTCUtil.GetNodeValue(nodes, "brandid");
        if (!ZIOTCUtil.isNullOrBlank(brandid_node))
		{
			// The cast to Integer requires the parser to return an Integer for the "int" type
			// name; any other type throws ClassCastException, and the same holds for Short below.
			this.brandid = (Integer) ZIOTCUtil.ParseValueTypeFromString(brandid_node, "int", "");
			this._paramPresentDict.put("brandid", true);
		}
		String epclength_node = ZIOTCUtil.GetNodeValue(nodes, "epclength");
        if (!ZIOTCUtil.isNullOrBlank(epclength_node))
		{
			this.epclength = (Short) ZIOTCUtil.ParseValueTypeFromString(epclength_node, "short", "");
			this._paramPresentDict.put("epclength", true);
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

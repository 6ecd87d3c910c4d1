/*
 * Keeps a bit mask of event flags that callers set with Enable, clear with Disable and test with
 * IsAllow.
 */
package com.eltalia.rfid;

public class DeviceEvent2 {
		
	public static final int SwitchModeChanged = 0x1;
	
	private int value = 0;
	
	public DeviceEvent2(int value){
		this.value = value;
	}
	
	public void Enable(int value) {
		  this.value |= value;
	}
	
	public void Disable(int value) {
		  this.value &= ~value;
	}
	
	/**
	 * True only if every bit of the argument is set; an argument of 0 always returns true.
	 */
	public boolean IsAllow(int value) {
		  return (this.value & value)== value;
	}
}

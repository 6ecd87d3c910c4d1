package com.eltalia.rfidapi2.rfidclass;

/**
 * UHF Setting, enable state
 */
public enum Enable_State 
{  
	/**
	 * Ordinals are FALSE 0, TRUE 1, NotSupport 2; reordering these changes ordinal values.
	 */
	FALSE,
	TRUE,
	NotSupport 
}

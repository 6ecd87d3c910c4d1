/*
 * Maps reader chip types to integer codes 0 to 4. valueOf(int) turns any unknown code, for example
 * 7, into None, and getValue and value both return the same field.
 */
package com.eltalia.rfid;

public enum RFIDReaderType {
	None(0), R2000(1), E710_V1(2), E310(3), E710_V2(4);
	
		private final int value;
	    
		private RFIDReaderType(int value) {
	        this.value = value;
	    }
	    
	    public int getValue() {
	        return value;
	    }
	    
	    public static RFIDReaderType valueOf(int value) {
	        switch(value) {
	            case 1: return R2000;
	            case 2: return E710_V1;
	            case 3: return E310;
	            case 4: return E710_V2;	            
	            default: return None;
	        }
	    }  
	    
	    public int value() {
	        return value;
	    }
}

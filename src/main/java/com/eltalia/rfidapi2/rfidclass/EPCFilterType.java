package com.eltalia.rfidapi2.rfidclass;

/**
 * Setting UHF, Gen2_EPC Filter Type
 */
public enum EPCFilterType 
{ 
   /**
    * None
    */
   None,
   /**
    * Include Pattern only
    */
   IncludePattern,    
   /**
    * Exclude Pattern only
    */
   ExcludePattern
}

package com.eltalia.rfidapi2.rfidclass;

/**
 * Setting UHF, Gen2_EPC Filter Method 
 */
public enum FilterMethod 
{
   /**
    * Partition 1
    */
   Partition1,
   /**
    * Partition 2
    */
   Partition2 
}

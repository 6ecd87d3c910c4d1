/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfid, not served):
 * the reader module's temperature and the temperature at which it protects itself.
 */
package com.eltalia.rfid;

public class ModuleTemperature {
    public int GunModuleTemperature;
    public int GunProtectTemperature;
}

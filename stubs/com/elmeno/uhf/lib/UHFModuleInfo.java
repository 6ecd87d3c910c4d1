/*
 * Stand-in for the UHF SDK of Newland handhelds (com.elmeno.uhf.lib, not served):
 * the loaded UHF module; the stand-in module sits on no serial port.
 */
package com.elmeno.uhf.lib;

public class UHFModuleInfo {
    public String serial_path;
}

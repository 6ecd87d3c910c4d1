package android.device;

/**
 * Stand-in for the SKU scanner SDK's ScanDevice (android.device, present only on the devices that
 * have that scanner). There is no such scanner here: the constructor throws, which the app reads as
 * "no SKU scanner".
 */
public class ScanDevice {

    public ScanDevice() {
        throw new UnsupportedOperationException("no SKU scanner on this device");
    }

    public boolean stopScan() {
        return false;
    }

    public int getOutScanMode() {
        return 0;
    }
}

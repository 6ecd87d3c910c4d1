/*
 * Stand-in for Zebra's EMDK scanner configuration (com.symbol.emdk.barcode): see
 * com.symbol.emdk.EMDKManager. It holds the decoder switches the app sets.
 */
package com.symbol.emdk.barcode;

public class ScannerConfig {
    public final DecoderParams decoderParams = new DecoderParams();

    public boolean isParamSupported(String name) {
        return name.equals("config1.decoderParams.msi.enabled")
                || name.equals("config1.decoderParams.i2of5.enabled")
                || name.equals("config1.decoderParams.code93.enabled");
    }

    public static class DecoderParams {
        public final Decoder msi = new Decoder();
        public final Decoder i2of5 = new Decoder();
        public final Decoder code93 = new Decoder();
    }

    public static class Decoder {
        public boolean enabled;
    }
}

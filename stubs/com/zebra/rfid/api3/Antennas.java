/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the RF and singulation settings of each antenna, kept as set; getters hand out copies, as the
 * SDK does.
 */
package com.zebra.rfid.api3;

import java.util.HashMap;
import java.util.Map;

public class Antennas {
    private final Map<Integer, AntennaRfConfig> rfConfigs = new HashMap<>();
    private final Map<Integer, SingulationControl> singulationControls = new HashMap<>();

    /**
     * Antennas never set start from fixed defaults (power index 300, mode index 0, session S0,
     * population 100) rather than from the reader's own settings as in the SDK.
     */
    public synchronized AntennaRfConfig getAntennaRfConfig(int antennaId)
            throws InvalidUsageException, OperationFailureException {
        return new AntennaRfConfig(rfConfigs.computeIfAbsent(antennaId, id -> new AntennaRfConfig(null)));
    }

    public synchronized void setAntennaRfConfig(int antennaId, AntennaRfConfig config)
            throws InvalidUsageException, OperationFailureException {
        rfConfigs.put(antennaId, new AntennaRfConfig(config));
    }

    public synchronized SingulationControl getSingulationControl(int antennaId)
            throws InvalidUsageException, OperationFailureException {
        return new SingulationControl(
                singulationControls.computeIfAbsent(antennaId, id -> new SingulationControl(null)));
    }

    public synchronized void setSingulationControl(int antennaId, SingulationControl control)
            throws InvalidUsageException, OperationFailureException {
        singulationControls.put(antennaId, new SingulationControl(control));
    }

    public static class AntennaRfConfig {
        private long rfModeTableIndex;
        private int transmitPowerIndex = 300;

        AntennaRfConfig(AntennaRfConfig from) {
            if (from != null) {
                rfModeTableIndex = from.rfModeTableIndex;
                transmitPowerIndex = from.transmitPowerIndex;
            }
        }

        public long getrfModeTableIndex() {
            return rfModeTableIndex;
        }

        public void setrfModeTableIndex(long index) {
            rfModeTableIndex = index;
        }

        public int getTransmitPowerIndex() {
            return transmitPowerIndex;
        }

        public void setTransmitPowerIndex(int index) {
            transmitPowerIndex = index;
        }
    }

    public static class SingulationControl {
        public Action Action = new Action();
        private SESSION session = SESSION.SESSION_S0;
        private short tagPopulation = 100;

        SingulationControl(SingulationControl from) {
            if (from != null) {
                session = from.session;
                tagPopulation = from.tagPopulation;
                Action.inventoryState = from.Action.inventoryState;
                Action.slFlag = from.Action.slFlag;
            }
        }

        public void setSession(SESSION session) {
            this.session = session;
        }

        public void setTagPopulation(short tagPopulation) {
            this.tagPopulation = tagPopulation;
        }

        public static class Action {
            private INVENTORY_STATE inventoryState = INVENTORY_STATE.INVENTORY_STATE_A;
            private SL_FLAG slFlag = SL_FLAG.SL_ALL;

            public void setInventoryState(INVENTORY_STATE state) {
                inventoryState = state;
            }

            public void setSLFlag(SL_FLAG flag) {
                slFlag = flag;
            }
        }
    }
}

/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the reader's settings, kept as set.
 */
package com.zebra.rfid.api3;

/**
 * Keeps each reader setting just as it is set, with dynamic power optimisation enabled at the
 * start; unlike the SDK, no setter checks its value or reaches a reader.
 */
public class Config {
    public final Antennas Antennas = new Antennas();
    private BEEPER_VOLUME beeperVolume;
    private StartTrigger startTrigger;
    private StopTrigger stopTrigger;
    private int accessOperationWaitTimeout;
    private DYNAMIC_POWER_OPTIMIZATION dpoState = DYNAMIC_POWER_OPTIMIZATION.ENABLE;

    public void setBeeperVolume(BEEPER_VOLUME volume) throws InvalidUsageException, OperationFailureException {
        beeperVolume = volume;
    }

    public void setStartTrigger(StartTrigger trigger) throws InvalidUsageException, OperationFailureException {
        startTrigger = trigger;
    }

    public void setStopTrigger(StopTrigger trigger) throws InvalidUsageException, OperationFailureException {
        stopTrigger = trigger;
    }

    public void setAccessOperationWaitTimeout(int timeout) throws InvalidUsageException, OperationFailureException {
        accessOperationWaitTimeout = timeout;
    }

    public DYNAMIC_POWER_OPTIMIZATION getDPOState() throws InvalidUsageException, OperationFailureException {
        return dpoState;
    }

    public void setDPOState(DYNAMIC_POWER_OPTIMIZATION state) throws InvalidUsageException, OperationFailureException {
        dpoState = state;
    }
}

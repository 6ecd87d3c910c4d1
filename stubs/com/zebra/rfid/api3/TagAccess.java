/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * inventory, read, write and kill on the tags in the stand-in reader's field. An instance made
 * with the public constructor only builds access parameters.
 */
package com.zebra.rfid.api3;

public class TagAccess {
    private final RFIDReader reader;

    public TagAccess() {
        this(null);
    }

    TagAccess(RFIDReader reader) {
        this.reader = reader;
    }

    /** Inventories the field; the tags seen wait in the reader's buffer and a read event tells so. */
    public void readEvent(ReadAccessParams params, AccessFilter filter, AntennaInfo antennaInfo)
            throws InvalidUsageException, OperationFailureException {
        reader.inventory();
    }

    public TagData readWait(String tagId, ReadAccessParams params, AntennaInfo antennaInfo, boolean usePrefilter)
            throws InvalidUsageException, OperationFailureException {
        RFIDReader.Tag tag = reader.access(tagId, params.accessPassword);
        return new TagData(tag.id(), tag.rssi, tag.read(params.memoryBank, params.offset, params.count), null);
    }

    public void writeWait(String tagId, WriteAccessParams params, AntennaInfo antennaInfo, TagData tagData)
            throws InvalidUsageException, OperationFailureException {
        writeWait(tagId, params, antennaInfo, tagData, true, false);
    }

    public void writeWait(String tagId, WriteAccessParams params, AntennaInfo antennaInfo, TagData tagData,
                          boolean usePrefilter, boolean blockWrite)
            throws InvalidUsageException, OperationFailureException {
        RFIDReader.Tag tag = reader.access(tagId, params.accessPassword);
        tag.write(params.memoryBank, params.offset, params.writeData.substring(0, params.writeDataLength * 4));
    }

    /** A kill needs the tag's own kill password, which must not be zero; the killed tag leaves the field. */
    public void killWait(String tagId, KillAccessParams params, AntennaInfo antennaInfo, boolean usePrefilter)
            throws InvalidUsageException, OperationFailureException {
        RFIDReader.Tag tag = reader.tag(tagId);
        long killPassword = Long.parseLong(tag.read(MEMORY_BANK.MEMORY_BANK_RESERVED, 0, 2), 16);
        if (killPassword == 0 || killPassword != params.killPassword) {
            throw new OperationFailureException(RFIDResults.RFID_KILL_PASSWORD_ERROR,
                    "kill password does not match");
        }
        reader.remove(tag);
    }

    public class ReadAccessParams {
        private MEMORY_BANK memoryBank = MEMORY_BANK.MEMORY_BANK_EPC;
        private int offset;
        private int count;
        private long accessPassword;

        public void setCount(int count) {
            this.count = count;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }

        public void setAccessPassword(long accessPassword) {
            this.accessPassword = accessPassword;
        }
    }

    public class WriteAccessParams {
        private MEMORY_BANK memoryBank = MEMORY_BANK.MEMORY_BANK_EPC;
        private int offset;
        private int writeRetries;
        private String writeData = "";
        private int writeDataLength;
        private long accessPassword;

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setWriteRetries(int writeRetries) {
            this.writeRetries = writeRetries;
        }

        public void setWriteData(String writeData) {
            this.writeData = writeData;
        }

        public void setWriteDataLength(int words) {
            this.writeDataLength = words;
        }

        public void setAccessPassword(long accessPassword) {
            this.accessPassword = accessPassword;
        }
    }

    public class KillAccessParams {
        private long killPassword;

        public void setKillPassword(long killPassword) {
            this.killPassword = killPassword;
        }
    }
}

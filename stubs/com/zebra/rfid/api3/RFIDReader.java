/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served): the reader. No radio is
 * driven: it holds the tags placed in its field (Readers.placeTag), each with its EPC and reserved
 * memory, and answers inventory, read, write, kill and locate calls from them; read tags wait in
 * its buffer and its events go out on a thread of its own, as the SDK's do.
 */
package com.zebra.rfid.api3;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RFIDReader {
    public final Config Config = new Config();
    public final Events Events = new Events();
    public final Actions Actions = new Actions(this);
    public final ReaderCapabilities ReaderCapabilities = new ReaderCapabilities();

    private final String hostName;
    private final List<Tag> field = new ArrayList<>();
    private final Deque<TagData> readTags = new ArrayDeque<>();
    private final ScheduledExecutorService eventThread = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RFIDReader events");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean connected;
    private ScheduledFuture<?> locating;

    RFIDReader(String hostName) {
        this.hostName = hostName;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getHostName() {
        return hostName;
    }

    public void connect() throws InvalidUsageException, OperationFailureException {
        connected = true;
    }

    public void disconnect() throws InvalidUsageException, OperationFailureException {
        stopLocating();
        connected = false;
    }

    void checkConnected() throws OperationFailureException {
        if (!connected) {
            throw new OperationFailureException(RFIDResults.RFID_READER_NOT_CONNECTED, "reader is not connected");
        }
    }

    synchronized void place(String epc, String reserved, short rssi) {
        if (epc == null) {
            field.clear();
        } else {
            field.add(new Tag(epc, reserved, rssi));
        }
    }

    synchronized void remove(Tag tag) {
        field.remove(tag);
    }

    private synchronized Tag find(String tagId) {
        for (Tag tag : field) {
            if (tag.id().equalsIgnoreCase(tagId)) return tag;
        }
        return null;
    }

    Tag tag(String tagId) throws OperationFailureException {
        checkConnected();
        Tag tag = find(tagId);
        if (tag == null) {
            throw new OperationFailureException(RFIDResults.RFID_TAG_NOT_FOUND,
                    "no tag " + tagId + " in the field");
        }
        return tag;
    }

    /** The tag with this EPC, once the access password matches the tag's, unless the tag has none. */
    Tag access(String tagId, long accessPassword) throws OperationFailureException {
        Tag tag = tag(tagId);
        long tagPassword = Long.parseLong(tag.read(MEMORY_BANK.MEMORY_BANK_RESERVED, 2, 2), 16);
        if (tagPassword != 0 && tagPassword != accessPassword) {
            throw new OperationFailureException(RFIDResults.RFID_ACCESS_PASSWORD_ERROR,
                    "access password does not match");
        }
        return tag;
    }

    void inventory() throws OperationFailureException {
        checkConnected();
        List<TagData> seen = new ArrayList<>();
        synchronized (this) {
            for (Tag tag : field) {
                seen.add(new TagData(tag.id(), tag.rssi, null, null));
            }
        }
        deliver(seen);
    }

    synchronized void startLocating(String tagId) throws OperationFailureException {
        checkConnected();
        stopLocating();
        locating = eventThread.scheduleAtFixedRate(() -> {
            Tag tag = find(tagId);
            if (tag != null) {
                // The closer the tag, the stronger its signal: -100 dBm and below is 0, 0 dBm is 100.
                short distance = (short) Math.max(0, Math.min(100, 100 + tag.rssi));
                deliver(List.of(new TagData(tag.id(), tag.rssi, null, new TagData.LocationInfo(distance))));
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
    }

    synchronized void stopLocating() {
        if (locating != null) {
            locating.cancel(false);
            locating = null;
        }
    }

    private void deliver(List<TagData> tags) {
        if (tags.isEmpty()) return;
        synchronized (readTags) {
            readTags.addAll(tags);
        }
        eventThread.execute(() -> Events.notifyRead());
    }

    TagData[] takeReadTags(int maxTags) {
        synchronized (readTags) {
            if (readTags.isEmpty()) return null;
            TagData[] tags = new TagData[Math.min(maxTags, readTags.size())];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = readTags.poll();
            }
            return tags;
        }
    }

    /** A Gen2 tag: its EPC bank (CRC, PC, EPC) and reserved bank (kill and access password), in hex. */
    static final class Tag {
        private final String[] banks = new String[MEMORY_BANK.values().length];
        final short rssi;

        Tag(String epc, String reserved, short rssi) {
            String pc = String.format(Locale.ROOT, "%04X", (epc.length() / 4) << 11);
            banks[MEMORY_BANK.MEMORY_BANK_EPC.ordinal()] = "0000" + pc + epc.toUpperCase(Locale.ROOT);
            banks[MEMORY_BANK.MEMORY_BANK_RESERVED.ordinal()] = reserved.toUpperCase(Locale.ROOT);
            this.rssi = rssi;
        }

        /** The EPC, as long as the length field of the PC word says. */
        synchronized String id() {
            String bank = banks[MEMORY_BANK.MEMORY_BANK_EPC.ordinal()];
            int words = Integer.parseInt(bank.substring(4, 8), 16) >> 11;
            return bank.substring(8, Math.min(bank.length(), 8 + words * 4));
        }

        /** Reads count words from offset; a count of 0 reads to the end of the bank. */
        synchronized String read(MEMORY_BANK bank, int offset, int count) {
            String data = banks[bank.ordinal()];
            return data.substring(offset * 4, count == 0 ? data.length() : (offset + count) * 4);
        }

        synchronized void write(MEMORY_BANK bank, int offset, String words) {
            String data = banks[bank.ordinal()];
            int end = offset * 4 + words.length();
            banks[bank.ordinal()] = data.substring(0, offset * 4) + words.toUpperCase(Locale.ROOT)
                    + (end < data.length() ? data.substring(end) : "");
        }
    }
}

package com.elmeno.uhf.lib.serialport;

/**
 * Fixed-size ring buffer. While flipped is false the data lies between readPos and writePos. While
 * it is true, writePos has wrapped behind readPos, so equal positions mean full rather than empty.
 */
public class RingBuffer<Item> {
    int capacityHint = 0;
    private Item[] buffer = null; //underly buffer array
    private int writePos = 0;//Write start position in buffer
    private int readPos = 0;//Read start position in buffer
    private boolean flipped = false;//Whether writePos has wrapped around to the start or not.
    //for debug
    private Item[] debug = (Item[]) new Object[1048576];//Array for debug

    public RingBuffer(int capacityHint) {
        buffer = (Item[]) new Object[capacityHint];
    }

    /**
     * reset buffer
     */
    public void reset(){
        writePos = 0;
        readPos = 0;
        flipped = false;
    }

    /**
     * get total capacity of ring buffer
     */
    public synchronized int size() {
        return buffer.length;
    }

    /**
     * get count of avaliable data in buffer
     */

    public int available() {
        if (!flipped) {
            return writePos - readPos;
        } else {
            // When wrapped, the data runs from readPos to the array end and then from 0 to
            // writePos. For example, size 8, readPos 6 and writePos 2 give 4 items.
            return size() - readPos + writePos;
        }
    }

    /**
     * get the remaining write buffer
     */
    public int remainingCapacity() {
        if (!flipped) {
            return size() - writePos;
        } else {
            return readPos - writePos;
        }
    }

    /**
     * copy data to the buffer
     *
     * @return false if the buffer is full
     */
    public synchronized boolean put(Item data) {
        if (!flipped) {
            // Wrapping happens only when a write finds writePos at the end. Slot 0 is free only if
            // the reader has already moved past it.
            if (writePos == size()) {//if reach buffer end
                writePos = 0;
                //Set flag
                flipped = true;
                if (readPos > 0) {//write data
                    buffer[writePos++] = data;
                } else {
                    return false;
                }
            } else {//if not reach buffer end, write data
                buffer[writePos++] = data;
            }
        } else {//if writePos is front of readPos
            //if write position reach the read position, do nothing
            if (writePos < readPos) {
                buffer[writePos++] = data;
            } else {
                return false;
            }
        }
        return true;
    }

    public synchronized Item take() {
        if (!flipped) {
            if (readPos < writePos) {
                return buffer[readPos++];
            } else {
                return null;
            }
        } else {
            // The reader wraps the same lazy way and clears flipped, so both sides agree on which
            // half holds data.
            if (readPos == size()) {//if reach buffer end
                readPos = 0;
                //reset flipped flag
                flipped = false;
                if (writePos > 0) {
                    return buffer[readPos++];
                } else {
                    return null;
                }
            } else {//if not reach buffer end
                return buffer[readPos++];
            }
        }
    }
}

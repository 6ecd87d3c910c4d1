/*
 * Drives a UHF reader module over a serial port. The constructor cycles the module's power through
 * a sysfs node, opens the port natively and keeps the raw descriptor number in a shared static.
 * Outgoing commands are queued on a single-thread executor. keepReading runs a blocking read loop
 * that sends incoming bytes to the ring buffer during inventory, or to a fixed 1024-byte reply
 * buffer otherwise. readNormalBuffer blocks until a poller thread sees the reply end, a mode
 * change or disconnection, or until the base-class timeout passes, then returns the bytes gathered
 * so far. The write, reply and inventory flags are plain fields shared by the caller, executor and
 * reader threads.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import com.elmeno.uhf.lib.SerialNative;
import com.elmeno.uhf.lib.adapters.newland.urf520.BaseCommunication;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 目前用法是静态单例
 */
public class CommunicationSerialPort extends BaseCommunication {
    /**
     * Last instance built by getIns; every call replaces it, and stopNoPowerOff clears it.
     */
    static CommunicationSerialPort thiz;
    /**
     * Runs queued writes one at a time in submission order, so one write's buffer reset and
     * command bytes are never interleaved with another write's.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    static int RING_BUFFER_SIZE = 128 * 1024;

    int RESULT_BYTE_LEN = 1024;
    byte[] RESULT_BYTE = new byte[RESULT_BYTE_LEN];
    /**
     * Holds streamed bytes while an inventory runs; keepReading fills it and getRingBuffer hands
     * it to consumers.
     */
    RingBuffer<Byte> RING_BUFFER = new RingBuffer<>(RING_BUFFER_SIZE);
    /**
     * Count of reply bytes gathered since the last reset, capped at RESULT_BYTE_LEN; it is static,
     * so every instance shares it.
     */
    static int LEN_ACCUMULATION = 0;
    private static File mFile;
    private static FileWriter mFw;
    private boolean isConnected = false;
    private boolean isInving = false;
    /**
     * Native descriptor number of the open port, or -1 when none is open; it is kept as an int so
     * read and write streams can be rebuilt around it by reflection.
     */
    private static AtomicInteger mFileDescriptor = new AtomicInteger(-1);
    private static String TAG = "CommunicationSerialPort";
    /**
     * Length of the most recent command passed to write; isReceiveFinished uses it to decide where
     * a reply can end.
     */
    private static int sendCmdLen = 0;

    public static AtomicInteger getFileDescriptor() {
        return mFileDescriptor;
    }

    private CommunicationSerialPort(String port, int baudRate) {
        try {
            // hasPowerOffed is static, so the power-off step runs once per process; later
            // instances only power on before opening.
            if (!hasPowerOffed) {
                powerOff();
                Thread.sleep(200);
                hasPowerOffed = true;
            }
            powerOn();
            // zw_COM_Open returns -1 on any failure, which leaves isConnected false, so
            // keepReading returns at once.
            int fd = CommunicationSerialPort.zw_COM_Open(port, baudRate);
            Log.i(TAG, "CommunicationSerialPort: open fd: " + fd);
            Thread.sleep(200);
            mFileDescriptor.set(fd);
            if (fd != -1) {
                isConnected = true;
            }
            // The log file name comes from the base class; getIns deletes and recreates this file.
            mFile = new File("/sdcard/" + mFileName);
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private final String POWER_OFF = "0";
    private final static String POWER_ON = "1";
    private static boolean hasPowerOffed = false;

    /**
     * Builds a fresh instance on every call rather than reusing thiz, so each call repeats the
     * power cycle and port open. It then truncates the hex log by deleting it and opening an
     * appending writer on the new empty file.
     */
    public static CommunicationSerialPort getIns(String str, int baud) {
        thiz = new CommunicationSerialPort(str, baud);
        mFile.delete();
        try {
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
            mFw = new FileWriter(mFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thiz;//有打开失败的可能的，所以要先判断这个port是否能打开再。
    }

    /**
     * The instance itself is the monitor that cooperateWait's waiter and its poller thread
     * synchronize on.
     */
    private final Object THREAD_LOCK = this;
    /**
     * Set from write's isStopInv; while true, reply bytes are counted but not copied, and
     * cooperateWait's poller signals at once.
     */
    private boolean isStopInvMem = false;

    @Override
    public boolean write(byte[] data, boolean isInv, boolean isStopInv) {
        // Recorded on the caller's thread before the task is queued; a null command yields 0, so
        // any accumulated length counts as long enough.
        sendCmdLen = data == null ? 0 : data.length;
        // Returns true as soon as the task is queued; the result of zw_COM_write is not reported
        // back.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Clearing the reply buffer and setting the mode flags before sending means
                    // that bytes arriving after the send land in a clean buffer under the new
                    // mode.
                    resetNormalBuffer();
                    isInving = isInv;
                    isStopInvMem = isStopInv;
                    zw_COM_write(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }


    int accumulationLenDebugPut = 0;
    @Override
    public void keepReading() {
        // Drops any incoming IPC caller identity for the whole loop; the finally block restores
        // it.
        final long origId = Binder.clearCallingIdentity();
        FileInputStream fs = null;

        try {
            byte[] serialData = new byte[1024];
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            long timeoutStart = System.currentTimeMillis();
            long timeoutEnd = System.currentTimeMillis();
            int lenEachTime;
            Log.d(TAG, String.format("keepReading: %d", mFileDescriptor.get()));
            if (mFileDescriptor.get() == -1) {
                return;
            }
            FileDescriptor fd = new FileDescriptor();
            // setInt$ is a hidden FileDescriptor method; it wraps the stored native number so a
            // standard stream can read from it.
            Method method = fd.getClass().getMethod("setInt$", int.class);
            method.invoke(fd, mFileDescriptor.get());
            fs = new FileInputStream(fd);
            while (CommunicationSerialPort.this.isConnected) {
                // Blocking read of up to 1024 bytes; a result of 0 or -1 falls to the sleep
                // branch, and the loop goes on until isConnected is cleared.
                lenEachTime = fs.read(serialData);

                if (lenEachTime > 0) {
                        Log.i(TAG, "lenEachTime: "+ lenEachTime);
                        if (!CommunicationSerialPort.this.isConnected) {
                            Log.i(TAG, "keepReading: " + String.format("break isConnected:%b", isConnected));
                            break;
                        }
                        Log.i(TAG, "keepReading: " + String.format("isInving:%b,isStopInvMem:%b", isInving, isStopInvMem));
                        // In inventory mode, every byte goes to the ring buffer, and also to the
                        // hex log file when mToFile is set, with a flush after each byte.
                        if (isInving) {
                            for (int i = 0; i < lenEachTime; i++) {
                                RING_BUFFER.put(serialData[i]);
                                accumulationLenDebugPut++;
                                if (mToFile) {
                                    mFw.write(HexUtil.byte2HexString(serialData[i]));
                                    mFw.flush();
                                }
                            }

                        } else {
                            Log.i(TAG, "keepReading: " + String.format("accumulationLenDebugPut %d", accumulationLenDebugPut));
                            accumulationLenDebugPut = 0;
                            //累计便于长响应
                            if(!isStopInvMem) {
                                // Copies only what still fits. Example: with 1000 bytes held and
                                // 50 read, copyLen is min(50, 24) = 24 and the count becomes 1024;
                                // later reads copy 0 bytes.
                                int copyLen = Math.max(0, Math.min(lenEachTime, RESULT_BYTE_LEN - LEN_ACCUMULATION));
                                System.arraycopy(serialData, 0, RESULT_BYTE, LEN_ACCUMULATION, copyLen);
                            }
                            // The count grows even when the copy was skipped for a stop command,
                            // so isReceiveFinished sees the length but scans the -1 fill left by
                            // resetNormalBuffer.
                            LEN_ACCUMULATION = Math.min(LEN_ACCUMULATION + lenEachTime, RESULT_BYTE_LEN);
                        }
                    } else {
                        Log.i(TAG, "lenEachTime: "+ lenEachTime);
                        Thread.sleep(10);
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return for a missing descriptor and any
            // exception.
            URF520CMDs.BaseCMD.KEEP_READING = true;
            if(fs!=null)
            {
                try
                {
                    fs.close();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            Binder.restoreCallingIdentity(origId);
        }
    }

    @Override
    public void stop() {
        // Shuts the loops and the port down first, then writes the power-off value to the module.
        stopNoPowerOff();
        powerOff();
    }

    public void stopNoPowerOff() {
        // Clearing isConnected ends keepReading's loop after its current read returns, and it
        // makes cooperateWait's poller signal.
        isConnected = false;
        isInving = false;
        resetNormalBuffer();
        try {
            if (mFw != null) {
                mFw.close();
            }
            boolean isclosed = zw_COM_close();
            Log.i(TAG, "stopNoPowerOff: " + String.format("zw_COM_close:%b", isclosed));
            thiz = null;
        } catch (RemoteException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills all 1024 reply bytes with -1 (0xFF) and zeroes the shared length, so readNormalBuffer
     * never returns bytes from before the reset.
     */
    private void resetNormalBuffer() {
        // TODO 用ArrayCopy
        for (int i = 0; i < RESULT_BYTE_LEN; i++) {
            RESULT_BYTE[i] = -1;
            LEN_ACCUMULATION = 0;
        }
    }

    @Override
    public byte[] readNormalBuffer() {
        try {
            // Blocks until the poller signals or the base-class timeout passes; if interrupted, it
            // still returns what has been gathered.
            cooperateWait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Copies only the valid prefix; after a timeout, this may be a partial reply or empty.
        byte[] RESULT = new byte[LEN_ACCUMULATION];
        System.arraycopy(RESULT_BYTE, 0, RESULT, 0, LEN_ACCUMULATION);//有效长度
        return RESULT;
    }

    @Override
    public RingBuffer<Byte> getRingBuffer() {
        return RING_BUFFER;
    }

    public boolean zw_COM_write(byte[] massage) throws RemoteException {
        // Resets the reply buffer again right before the bytes go out, then wraps the stored
        // number in a FileDescriptor as keepReading does, writes and flushes. Returns true only
        // when no exception was thrown.
        final long origId = Binder.clearCallingIdentity();
        FileDescriptor fd = null;
        FileOutputStream fs = null;
        try {
            resetNormalBuffer();
            fd = new FileDescriptor();
            Method method = fd.getClass().getMethod("setInt$", int.class);
            method.invoke(fd, mFileDescriptor.get());
            Log.i(TAG, "zw_COM_write: " + String.format("mFileDescriptor:%d", mFileDescriptor.get()));
            fs = new FileOutputStream(fd);
            fs.write(massage);
            fs.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fs!=null)
            {
                try
                {
                    fs.close();
                }catch (Exception e)
                {

                }
            }
            Binder.restoreCallingIdentity(origId);
        }

        return false;
    }


    public static int zw_COM_Open(String portName, int speed) throws RemoteException {
        final long origId = Binder.clearCallingIdentity();
        int fd = -1;
        try {
            Log.i(TAG, String.format("zw_COM_Open: %s, %d", portName, speed));
            // The native open returns a FileDescriptor; the hidden getInt$ method extracts its
            // number so it can be stored in the shared AtomicInteger.
            FileDescriptor fdes = SerialNative.getInstance().openSerial(portName, speed, 0);
            Log.i(TAG, "zw_COM_Open: " + String.format("fdes is null :%b", fdes == null));
            if (fdes == null) {
                return -1;
            }
            Method method = fdes.getClass().getMethod("getInt$");
            Object obj = method.invoke(fdes);
            fd = (Integer) obj;
            Log.i(TAG, "zw_COM_Open: " + String.format("mFileDescriptor:%d", fd));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            Binder.restoreCallingIdentity(origId);

        }
        return fd;
    }

    public boolean zw_COM_close() throws RemoteException {
        final long origId = Binder.clearCallingIdentity();
        boolean isKeep = false;
        try {
        Log.d(TAG, String.format("zw_COM_close: %d", mFileDescriptor.get()));
        // Returns whatever the native close reports; an exception yields false.
        isKeep = SerialNative.getInstance().closeSerial(mFileDescriptor.get());
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        Binder.restoreCallingIdentity(origId);
    }
        return isKeep;
}

    /**
     * Sysfs node for module power: powerOn writes "1" to it, powerOff writes "0", and isPowerOn
     * reads it.
     */
    private static final String POWER_PATH = "/sys/bus/platform/devices/newland-platform/uhf_power";

    /**
     * Reads only the first line of the power node and returns true only when that line is exactly
     * "1".
     */
    public static boolean isPowerOn() {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(POWER_PATH);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BufferedReader bufferedReader = new BufferedReader(fileReader);
        try {
            String line = bufferedReader.readLine();
            Log.i(TAG, "isPowerOn: " + line);
            return POWER_ON.equals(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the node, writes the value and closes it; true means no exception was thrown, not that
     * the module reacted.
     */
    private boolean powerOn() {
        try {
            FileWriter fw = new FileWriter(POWER_PATH);
            fw.write(POWER_ON);
            fw.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean powerOff() {
        Log.i(TAG, "powerOff: " + POWER_PATH + "-" + POWER_OFF);
        try {
            FileWriter fw = new FileWriter(POWER_PATH);
            fw.write(POWER_OFF);
            fw.close();
            Log.i(TAG, "powerOff: success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loop flag for cooperateWait's poller; the waiter clears it after waking, so a poller still
     * running after a timeout stops.
     */
    boolean runCoo = true;

    private void cooperateWait() throws InterruptedException {
        runCoo = true;
        // The poller checks every 10 ms and notifies the waiter once a stop command is active, the
        // reply looks complete, the port is closed or inventory mode is on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "cooperateWait run : " + runCoo);
                while (runCoo) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isStopInvMem || isReceiveFinished(sendCmdLen) ||
                            !isConnected || isInving) {
                        synchronized (THREAD_LOCK) {
                            THREAD_LOCK.notify();
                        }
                        break;
                    }
                }
            }
        }).start();

        synchronized (THREAD_LOCK)
    {
        Log.i(TAG, "cooperateWait: command wait time out "+ TIME_OUT_THREAD_WAIT_MILLIS);
        // Returns on the poller's notify or after TIME_OUT_THREAD_WAIT_MILLIS, whichever comes
        // first.
        THREAD_LOCK.wait(TIME_OUT_THREAD_WAIT_MILLIS);
        runCoo = false;
    }
}

    /**
     * A reply counts as finished once at least as many bytes as were sent have arrived and one of
     * the three marker bytes appears between two bytes before that length and the end. Example:
     * after an 8-byte command with 10 bytes held, indices 6 to 9 are checked.
     */
    private boolean isReceiveFinished(int sendCmdLen) {
        if (LEN_ACCUMULATION < sendCmdLen) {

            return false;
        }
        for (int i = Math.max(0, sendCmdLen - 2); i < LEN_ACCUMULATION; i++) {
            byte tem = RESULT_BYTE[i];
            if (tem == 0x06 || tem == 0x15 || tem == 0x05) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in the device's default time zone.
     */
    private String getDateTime() {
        // 1、取得SimpleDateFormat对象，并指定转换的格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 2、取得时间
        Date date = new Date(System.currentTimeMillis());
        // 3、使用SimpleDateForm的format方法格式化时间
        return sdf.format(date);

    }


    }

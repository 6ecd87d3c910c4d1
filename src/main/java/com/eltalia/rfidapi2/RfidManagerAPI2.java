package com.eltalia.rfidapi2;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.eltalia.rfidapi2.rfidclass.AllAutoQ;
import com.eltalia.rfidapi2.rfidclass.AllGen2Settings;
import com.eltalia.rfidapi2.rfidclass.AllQValue;
import com.eltalia.rfidapi2.rfidclass.AllRFLink;
import com.eltalia.rfidapi2.rfidclass.AlternateTimeOut;
import com.eltalia.rfidapi2.rfidclass.AuthenticateIncRepLen;
import com.eltalia.rfidapi2.rfidclass.AuthenticateSenRep;
import com.eltalia.rfidapi2.rfidclass.AutoQ;
import com.eltalia.rfidapi2.rfidclass.ClResult;
import com.eltalia.rfidapi2.rfidclass.ContinuousInventoryTime;
import com.eltalia.rfidapi2.rfidclass.DeviceInfo;
import com.eltalia.rfidapi2.rfidclass.DeviceResponse;
import com.eltalia.rfidapi2.rfidclass.DeviceVoltageInfo;
import com.eltalia.rfidapi2.rfidclass.EPCEncodingScheme;
import com.eltalia.rfidapi2.rfidclass.Gen2Settings;
import com.eltalia.rfidapi2.rfidclass.InventoryType;
import com.eltalia.rfidapi2.rfidclass.JapanChannel;
import com.eltalia.rfid.LockTarget;
import com.eltalia.rfid.ModuleTemperature;
import com.eltalia.rfid.NotificationParams;
import com.eltalia.rfid.PowerMode;
import com.eltalia.rfid.PowerStatus;
import com.eltalia.rfid.QValue;
import com.eltalia.rfid.RFIDMemoryBank;
import com.eltalia.rfid.RFIDMode;
import com.eltalia.rfid.RFIDReaderType;
import com.eltalia.rfid.RFLink;
import com.eltalia.rfid.RfidEpcFilter;
import com.eltalia.rfid.RfidOutputConfiguration;
import com.eltalia.rfid.ScanMode;
import com.eltalia.rfidapi2.rfidclass.SwitchMode;
import com.eltalia.rfidapi2.rfidclass.TriggerSwitchMode;
import com.eltalia.rfidapi2.rfidclass.UntraceableRange;
import com.eltalia.rfidapi2.rfidclass.UntraceableTID;
import com.eltalia.rfidapi2.rfidclass.UntraceableU;
import com.eltalia.rfidapi2.rfidclass.UntraceableUser;
import com.eltalia.rfidapi2.rfidclass.WorkMode;
import com.eltalia.rfidapi2.rfidclass.callback.FWUpdateErrorMessageCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.FWUpdateFinishCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.FWUpdatePercentCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.GunAttachedCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.GunPowerCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.GunUnattachedCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.TagDataCallBack;
import com.eltalia.rfidapi2.rfidclass.callback.TagSummaryListener;
import com.eltalia.rfidapi2.rfidclass.callbackdispatcher.CallBackDispatcherManager;
import com.eltalia.rfidapi2.rfidclass.callbackdispatcher.RfidServiceConnectedCallBackDispatcher;
import com.eltalia.rfidapi2.rfidclass.listener.FWUpdateErrorMessageListener;
import com.eltalia.rfidapi2.rfidclass.listener.FWUpdateFinishListener;
import com.eltalia.rfidapi2.rfidclass.listener.FWUpdatePercentListener;
import com.eltalia.rfidapi2.rfidclass.listener.GunAttachedListener;
import com.eltalia.rfidapi2.rfidclass.listener.GunPowerListener;
import com.eltalia.rfidapi2.rfidclass.listener.GunUnattachedListener;
import com.eltalia.rfidapi2.rfidclass.listener.RfidServiceConnectedListener;
import com.eltalia.rfidapi2.rfidclass.listener.TagDataListener;
import com.eltalia.rfidapi2.rfidclass.rfidinterface.OnRFIDEvent;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Facade over the RFID service binder, used through getInstance. Int results use 1 for failure
 * when the service is missing or the call throws RemoteException. Value getters use -1, an Err
 * constant or a new default object in the same cases.
 */
public class RfidManagerAPI2  extends Application implements Serializable{
    private static final String TAG = "RfidNewManagerAPI";
    private static final String RFID_SERVICE_NAME = "com.eltalia.rfidservice.MainService";
    protected static final String APIVersion = "1.4.20";
    protected boolean bindServiceFlag = false;
    private static RfidManagerAPI2 _instance = null;
    private static Context context;
    private static Handler handler;
    private static HandlerThread handlerThread;
    private static Looper looper;
    private IRfidNewServiceInterface mService = null;
    private Thread mMyThread = null;
    private final Object mRfidReadySemaphore = new Object();
    private RfidReadyRunnable mMyRfidReadyRunnable = null;
    private final CallBackDispatcherManager mCallBackDispatcherManager = CallBackDispatcherManager.getInstance();
    private OnRFIDEvent mOnRFIDEvent = null;
    private final Object mEventLock = new Object();


    /**
     * Forwards gun attach events to the single OnRFIDEvent under mEventLock. It becomes a no-op
     * once removeOnRFIDEvent has cleared mOnRFIDEvent.
     */
    private final GunAttachedListener mGunAttachedListener = () -> {
        synchronized (mEventLock) {
            if (mOnRFIDEvent != null) {
                mOnRFIDEvent.onGunConnected();
            }
        }
    };



    private final GunUnattachedListener mGunUnattachedListener = () -> {
        synchronized (mEventLock) {
            if (mOnRFIDEvent != null) {
                mOnRFIDEvent.onGunDisconnected();
            }
        }
    };

    /**
     * Passes both power fields from the gun power data straight through to onGunPower.
     */
    private final GunPowerListener mGunPowerListener = data -> {
        synchronized (mEventLock) {
            if (mOnRFIDEvent != null) {
                mOnRFIDEvent.onGunPower(data.dataGUNACPower, data.dataGUNConnect);
            }
        }
    };

    private Thread lowBatteryThread = null;
    private Thread overTemperatureThread = null;
    private Thread overTemperatureValueThread = null;
    /**
     * Threshold for onOverTemperatureValue, compared with >= against GunModuleTemperature. For
     * example, a reading of 75 counts as over.
     */
    private int overTemperatureValueThreshold = 75;
    /**
     * Null until the first successful temperature reading is reported. After that it holds the
     * last state sent to the listener.
     */
    private Boolean lastOverTemperatureValueState = null;

    private class RfidReadyRunnable implements Runnable {
        private boolean isRunning = true;
        private final WeakReference<RfidManagerAPI2> mRfidNewManagerAPI;

        /*
         * Constructor
         */
        protected RfidReadyRunnable(RfidManagerAPI2 rfidNewManagerAPI) {
            mRfidNewManagerAPI = new WeakReference<>(rfidNewManagerAPI);
        }

        /*
         * This method is run in the thread
         */
        public void run() {
            // The runnable handles one service connection per pass. It waits for a notify,
            // confirms the service is ready, and then announces it.
            while (isRunning) {
                synchronized (mRfidReadySemaphore) {
                    boolean status = false;
                    int trycount = 0;

                    try {
                        // Wait until the service connection notifies this thread
                        mRfidReadySemaphore.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt comes from deinit, not from a service connection
                        continue;
                    }

                    if (mService != null) {
                        // The readiness probe depends on the service version. Versions numerically
                        // before "1.0.10" are treated as ready at once,
                        // without calling DetectRfidReady.
                        String version = getServiceVersion();

                        // A RemoteException leaves status false, so it counts as a failed probe.
                        while (!status) {
                            if (compareVersion(version, "1.0.10") < 0) {
                                status = true;
                            } else {
                                try {
                                    status = mService.DetectRfidReady();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            // On success the broadcast and the callback registration happen once,
                            // and the loop ends because status is true.
                            if (status) {
                                // The broadcast names this app's package so that receivers can
                                // tell which client's service connection became ready.
                                Log.i("RFID_Service", "Broadcast Intent_RFIDSERVICE_CONNECTED to package " + context.getPackageName());

                                Intent intent = new Intent("com.eltalia.rfidservice.SERVICE_CONNECTED");
                                intent.setFlags(4);
                                intent.putExtra("PackageName", context.getPackageName());
                                context.sendBroadcast(intent);

                                // The manager is reached through the weak reference. If it has
                                // been collected, the broadcast has still gone out but no
                                // callbacks are registered.
                                RfidManagerAPI2 rfidNewManagerAPI = mRfidNewManagerAPI.get();
                                if (rfidNewManagerAPI != null) {
                                    // The service callbacks are registered before the connected
                                    // listeners are told. A listener that starts work on connect
                                    // then already has its dispatchers wired to the service.
                                    rfidNewManagerAPI.initCallBackDispatcherManager();
                                    rfidNewManagerAPI.useRfidServiceConnectedCallBack(context.getPackageName());
                                }
                                else {
                                    Log.e("RFID_Service", "RfidNewManagerAPI is null");
                                }
                            } else {
                                // Each failed probe waits 500 ms. Ten failures therefore take
                                // about 10 × 500 = 5000 ms of sleep before the runnable gives up.
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            ++trycount;

                            // Give up after 10 attempts
                            if (trycount == 10) {
                                status = true;
                            }
                        }
                    }
                }
            }
        }

        /*
         * Break the while loop
         */
        protected void stopThread() {
            // Clears the loop flag. The runnable leaves only after the pass in progress finishes,
            // so deinit also interrupts the thread.
            isRunning = false;
        }
    }

    /**
  	 * This method is used to register a listener for the tag data.
  	 * @param tagDataCallBack The TagDataCallBack instance need to register
  	 * @return void
  	 */
    private void registerTagDataCallBack(TagDataCallBack tagDataCallBack) {
        if (mService == null) {
            Log.e(TAG, "[registerTagDataCallBack] mService is null");
            return;
        }

        try {
            mService.registerTagDataCallBack(tagDataCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[registerTagDataCallBack] error: " + e.getMessage());
        }
    }

     /**
   	 * This method is used to unregister a listener for the tag data.
   	 * @param tagDataCallBack The TagDataCallBack instance need to unregister
   	 * @return void
   	 */
    private void unregisterTagDataCallBack(TagDataCallBack tagDataCallBack) {
        if (mService == null) {
            Log.e(TAG, "[unregisterTagDataCallBack] mService is null");
            return;
        }

        try {
            mService.unregisterTagDataCallBack(tagDataCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[unregisterTagDataCallBack] error: " + e.getMessage());
        }
    }

    /**
  	 * This method is used to register a listener for the gun attached notification.
  	 * @param gunAttachedCallBack The GunAttachedCallBack instance need to register
  	 * @return void
  	 */
    private void registerGunAttachedCallBack(GunAttachedCallBack gunAttachedCallBack) {
        if (mService == null) {
            Log.e(TAG, "[registerGunAttachedCallBack] mService is null");
            return;
        }

        try {
            mService.registerGunAttachedCallBack(gunAttachedCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[registerGunAttachedCallBack] error: " + e.getMessage());
        }
    }


    /**
   	 * This method is used to unregister a listener for the gun attached notification.
   	 * @param gunAttachedCallBack The GunAttachedCallBack instance need to unregister
   	 * @return void
   	 */
    private void unregisterGunAttachedCallBack(GunAttachedCallBack gunAttachedCallBack) {
        if (mService == null) {
            Log.e(TAG, "[unregisterGunAttachedCallBack] mService is null");
            return;
        }

        try {
            mService.unregisterGunAttachedCallBack(gunAttachedCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[unregisterGunAttachedCallBack] error: " + e.getMessage());
        }
    }


    /**
   	 * This method is used to register a listener for the gun unattached notification.
   	 * @param gunUnattachedCallBack The GunUnattachedCallBack instance need to register
   	 * @return void
   	 */
    private void registerGunUnattachedCallBack(GunUnattachedCallBack gunUnattachedCallBack) {
        if (mService == null) {
            Log.e(TAG, "[registerGunUnattachedCallBack] mService is null");
            return;
        }

        try {
            mService.registerGunUnattachedCallBack(gunUnattachedCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[registerGunUnattachedCallBack] error: " + e.getMessage());
        }
    }

     /**
   	 * This method is used to unregister a listener for the gun unattached notification.
   	 * @param gunUnattachedCallBack The GunUnattachedCallBack instance need to unregister
   	 * @return void
   	 */
    private void unregisterGunUnattachedCallBack(GunUnattachedCallBack gunUnattachedCallBack) {
        if (mService == null) {
            Log.e(TAG, "[unregisterGunUnattachedCallBack] mService is null");
            return;
        }

        try {
            mService.unregisterGunUnattachedCallBack(gunUnattachedCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[unregisterGunUnattachedCallBack] error: " + e.getMessage());
        }
    }


    /**
  	 * This method is used to register a listener for the update firmware percentage.
  	 * @param fWUpdatePercentCallBack The FWUpdatePercentCallBack instance need to register
  	 * @return void
  	 */
    private void registerFWUpdatePercentCallBack(FWUpdatePercentCallBack fWUpdatePercentCallBack) {
        if (mService == null) {
            Log.e(TAG, "[registerFWUpdatePercentCallBack] mService is null");
            return;
        }

        try {
            mService.registerFWUpdatePercentCallBack(fWUpdatePercentCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[registerFWUpdatePercentCallBack] error: " + e.getMessage());
        }
    }

     /**
   	 * This method is used to unregister a listener for the update firmware percentage.
   	 * @param fWUpdatePercentCallBack The FWUpdatePercentCallBack instance need to unregister
   	 * @return void
   	 */
   private void unregisterFWUpdatePercentCallBack(FWUpdatePercentCallBack fWUpdatePercentCallBack) {
       if (mService == null) {
           Log.e(TAG, "[unregisterFWUpdatePercentCallBack] mService is null");
           return;
       }

       try {
           mService.unregisterFWUpdatePercentCallBack(fWUpdatePercentCallBack);
       } catch (RemoteException e) {
           Log.e(TAG, "[unregisterFWUpdatePercentCallBack] error: " + e.getMessage());
       }
   }

    /**
  	 * This method is used to register a listener for the update firmware finish.
  	 * @param fWUpdateFinishCallBack The FWUpdateFinishCallBack instance need to register
  	 * @return void
  	 */
    private void registerFWUpdateFinishCallBack(FWUpdateFinishCallBack fWUpdateFinishCallBack) {
        if (mService == null) {
            Log.e(TAG, "[registerFWUpdateFinishCallBack] mService is null");
            return;
        }

        try {
            mService.registerFWUpdateFinishCallBack(fWUpdateFinishCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[registerFWUpdateFinishCallBack] error: " + e.getMessage());
        }
    }

     /**
   	 * This method is used to unregister a listener for the update firmware finish.
   	 * @param fWUpdateFinishCallBack The FWUpdateFinishCallBack instance need to unregister
   	 * @return void
   	 */
    private void unregisterFWUpdateFinishCallBack(FWUpdateFinishCallBack fWUpdateFinishCallBack) {
        if (mService == null) {
            Log.e(TAG, "[unregisterFWUpdateFinishCallBack] mService is null");
            return;
        }

        try {
            mService.unregisterFWUpdateFinishCallBack(fWUpdateFinishCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[unregisterFWUpdateFinishCallBack] error: " + e.getMessage());
        }
    }

    /**
  	 * This method is used to register a listener for the firmware update error message.
  	 * @param fWUpdateErrorMessageCallBack The FWUpdateErrorMessageCallBack instance need to register
  	 * @return void
  	 */
    private void registerFWUpdateErrorMessageCallBack(FWUpdateErrorMessageCallBack fWUpdateErrorMessageCallBack) {
        if (mService == null) {
            Log.e(TAG, "[registerFWUpdateErrorMessageCallBack] mService is null");
            return;
        }

        try {
            mService.registerFWUpdateErrorMessageCallBack(fWUpdateErrorMessageCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[registerFWUpdateErrorMessageCallBack] error: " + e.getMessage());
        }
    }

     /**
   	 * This method is used to unregister a listener for the error message.
   	 * @param fWUpdateErrorMessageCallBack The FWUpdateErrorMessageCallBack instance need to unregister
   	 * @return void
   	 */
    private void unregisterFWUpdateErrorMessageCallBack(FWUpdateErrorMessageCallBack fWUpdateErrorMessageCallBack) {
        if (mService == null) {
            Log.e(TAG, "[unregisterFWUpdateErrorMessageCallBack] mService is null");
            return;
        }

        try {
            mService.unregisterFWUpdateErrorMessageCallBack(fWUpdateErrorMessageCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[unregisterFWUpdateErrorMessageCallBack] error: " + e.getMessage());
        }
    }
    
        /**
  	 * This method is used to register a listener for the gun power.
  	 * @param gunPowerCallBack The GunPowerCallBack instance need to register
  	 * @return void
  	 */
    private void registerGunPowerCallBack(GunPowerCallBack gunPowerCallBack) {
        if (mService == null) {
            Log.e(TAG, "[registerGunPowerCallBack] mService is null");
            return;
        }

        try {
            mService.registerGunPowerCallBack(gunPowerCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[registerGunPowerCallBack] error: " + e.getMessage());
        }
    }

     /**
   	 * This method is used to unregister a listener for the gun power.
   	 * @param gunPowerCallBack The GunPowerCallBack instance need to unregister
   	 * @return void
   	 */
    private void unregisterGunPowerCallBack(GunPowerCallBack gunPowerCallBack) {
        if (mService == null) {
            Log.e(TAG, "[unregisterGunPowerCallBack] mService is null");
            return;
        }

        try {
            mService.unregisterGunPowerCallBack(gunPowerCallBack);
        } catch (RemoteException e) {
            Log.e(TAG, "[unregisterGunPowerCallBack] error: " + e.getMessage());
        }
    }


    /**
     * The ready thread starts together with the instance. It does nothing until a service
     * connection wakes it.
     */
    protected RfidManagerAPI2() {
        if (mMyRfidReadyRunnable == null) {
            mMyRfidReadyRunnable = new RfidReadyRunnable(this);
            mMyThread = new Thread(mMyRfidReadyRunnable);
            mMyThread.start();
        }
    }

    /**
     * Keeps one instance in _instance. The static context is replaced on every call, even when the
     * instance already exists, and later binds and broadcasts use the latest Context.
     */
    protected static RfidManagerAPI2 getInstance(Context c) {
        context = c;

        if (_instance == null) {
            _instance = new RfidManagerAPI2();
        }

        Log.i("RFID_Service", "API Version : " + APIVersion);

        // The handler thread is created once and shared until deinit clears handler.
        if(handler == null)
        {
            handlerThread = new HandlerThread("MyNewThread");
            handlerThread.start();
            looper = handlerThread.getLooper();
            handler = new Handler(looper);
        }

        return _instance;
    }

    /**
     * Threads are torn down only when both context and handler are set. _instance is cleared in
     * every case, so the next getInstance builds a new object with its own ready thread.
     */
    protected void deinit() throws SecurityException, IOException, InvalidParameterException {
        if(context != null && handler != null) {
            // quitSafely lets messages already due run before the looper stops. Messages scheduled
            // for later are dropped.
            looper.quitSafely();
            handlerThread.quitSafely();
            looper = null;
            handlerThread = null;
            handler = null;

            if (mMyRfidReadyRunnable != null) {
                mMyRfidReadyRunnable.stopThread();
            }

            if(mMyThread != null) {
                // The interrupt wakes the runnable from its wait so it can notice the cleared
                // isRunning flag.
                mMyThread.interrupt();
                mMyThread = null;
            }
        }
        _instance = null;
    }

    /**
     * Binds to an explicit component in the service package. BIND_AUTO_CREATE, inherited from
     * Context, starts the service if it is not running.
     */
    protected void bindBRfidService() {
        Intent intent = new Intent("com.eltalia.rfidservice.SERVICE_NEW_SDK");
        ComponentName cn = new ComponentName("com.eltalia.rfidservice", RFID_SERVICE_NAME);
        intent.setComponent(cn);
        context.bindService(intent, conn, BIND_AUTO_CREATE);
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D.*", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D.*", "") : "";
            int c = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    protected static boolean isRfidServiceAvailable(Context activity) {
        return SystemUtils2.isPackageExisted(activity, "com.eltalia.rfidservice");
    }

    protected ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mService is set before the ready thread is notified. The thread reads it right after
            // waking.
            mService = IRfidNewServiceInterface.Stub.asInterface(service);
            bindServiceFlag = true;
            intentRFIDServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    protected void unbindBRfidService() {
        // unbindService is called only after a connection was made. Android throws
        // IllegalArgumentException when unbinding a connection that is not bound.
        if (bindServiceFlag == true) {
            context.unbindService(conn);
            bindServiceFlag = false;
        }
    }

    /**
	 * This method is used to get RFID service version.
	 * @return the information of service version.
	 */
    protected String getServiceVersion(){
        if (mService == null) {
            Log.e(TAG, "[GetServiceVersion] mService is null");
            // Also used by the ready runnable to choose how readiness is probed. Failure yields an
            // empty string here as well.
            return "";
        }

        try {
            return mService.GetServiceVersion();
        } catch (RemoteException e) {
            Log.e(TAG, "[GetServiceVersion] error: " + e.getMessage());
        }
        return "";
    }

    /**
  	 * This method is used to get latest error message.
  	 * @return the latest error message.
  	 */
    protected String getLastError()
    {
        if (mService == null) {
            Log.e(TAG, "[GetLastError] mService is null");
            return "";
        }

        try {
            return mService.GetLastError();
        } catch (RemoteException e) {
            Log.e(TAG, "[GetLastError] error: " + e.getMessage());
        }

        return "";
    }

    /**
  	 * This method is used to get RFID reader device information.
  	 * @return The DeviceInfo structure.
  	 */
    protected DeviceInfo getDeviceInfo()
    {
        if (mService == null) {
            Log.e(TAG, "[GetDeviceInfo] mService is null");
            // On failure a newly constructed DeviceInfo is returned instead of null, so callers
            // never get null from this path.
            return new DeviceInfo();
        }

        try {
            return mService.GetDeviceInfo();
        } catch (RemoteException e) {
            Log.e(TAG, "[GetDeviceInfo] error: " + e.getMessage());
        }
        return new DeviceInfo();
    }

    /**
  	 * This method is used to get the power saving setting.
  	 * @return the power saving setting, or -1 if it cannot be read.
  	 */
    protected int getDevicePowerSavingState()
    {
        if (mService == null) {
            Log.e(TAG, "[GetDevicePowerSavingState] mService is null");
            return -1;
        }

        try {
            return mService.GetDevicePowerSavingState();
        } catch (RemoteException e) {
            Log.e(TAG, "[GetDevicePowerSavingState] error: " + e.getMessage());
        }
        return -1;
    }


    /**
  	 * This method is used to set the power saving setting.
  	 * @param setting power saving setting.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setDevicePowerSavingState(int setting)
    {
        if (mService == null) {
            Log.e(TAG, "[SetDevicePowerSavingState] mService is null");
            return 1;
        }

        try {
            return mService.SetDevicePowerSavingState(setting);
        } catch (RemoteException e) {
            Log.e(TAG, "[SetDevicePowerSavingState] error: " + e.getMessage());
        }
        return 1;
    }

    /**
  	 * This method is used to keep the device alive.
  	 * @return void.
  	 */
    protected void keepDeviceAlive()
    {
        if (mService == null) {
            Log.e(TAG, "[KeepDeviceAlive] mService is null");
            return;
        }

      try {
            mService.KeepDeviceAlive();
      } catch (RemoteException e) {
            Log.e(TAG, "[KeepDeviceAlive] error: " + e.getMessage());
        }
    }


    /**
  	 * This method is used to get the battery life, the battery voltage and the charge status.
  	 * @param deviceVoltageInfo receives the battery life, the battery voltage and the charge status.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getBatteryLifePercent(DeviceVoltageInfo deviceVoltageInfo)
    {
        if (mService == null) {
            Log.e(TAG, "[GetBatteryLifePercent] mService is null");
            return 1;
        }

        // The service fills a new object, and only its Percentage, Voltage and ChargeStatus are
        // copied into the caller's object. The caller's object is left untouched when the service
        // is null or the call throws.
        DeviceVoltageInfo local = new DeviceVoltageInfo();

        try {
            int result = mService.GetBatteryLifePercent(local);
            deviceVoltageInfo.Percentage = local.Percentage;
            deviceVoltageInfo.Voltage = local.Voltage;
            deviceVoltageInfo.ChargeStatus = local.ChargeStatus;
            return result;
        } catch (RemoteException e) {
            Log.e(TAG, "[GetBatteryLifePercent] error: " + e.getMessage());
        }

        return 1;
    }


    /**
  	 * This method is used to load factory default settings.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    @Deprecated
    protected int loadFactoryDefaultSettings()
    {
        if (mService == null) {
            Log.e(TAG, "[LoadFactoryDefaultSettings] mService is null");
            return 1;
        }

        try {
            return mService.LoadFactoryDefaultSettings();
        } catch (RemoteException e) {
            Log.e(TAG, "[LoadFactoryDefaultSettings] error: " + e.getMessage());
        }
        return 1;
    }


    /**
  	 * This method is used to firmware update.
  	 * @param fileName firmware update file path.
  	 * @return The firmware update result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int firmwareUpdate(String fileName)
    {
        if (mService == null) {
            Log.e(TAG, "[FirmwareUpdate] mService is null");
            return 1;
        }

        try {
            return mService.FirmwareUpdate(fileName);

        } catch (RemoteException e) {
            Log.e(TAG, "[FirmwareUpdate] error: " + e.getMessage());
        }

        return 1;
    }


    /**
  	 * This method is used to load user settings.
  	 * @return The load user settings result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    @Deprecated
    protected int loadUserSettings()
    {
        if (mService == null) {
            Log.e(TAG, "[LoadUserSettings] mService is null");
            return 1;
        }

        try {
            return mService.LoadUserSettings();
        } catch (RemoteException e) {
            Log.e(TAG, "[LoadUserSettings] error: " + e.getMessage());
        }
        return 1;
    }


    /**
  	 * This method is used to save user settings
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    @Deprecated
    protected int saveUserSettings()
    {
        if (mService == null) {
            Log.e(TAG, "[SaveUserSettings] mService is null");
            return 1;
        }

        try {
            return mService.SaveUserSettings();
        } catch (RemoteException e) {
            Log.e(TAG, "[SaveUserSettings] error: " + e.getMessage());
        }
        return 1;
    }

    /**
  	 * This method is used to force shutdown device.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int shutdownDevice()
    {
        if (mService == null) {
            Log.e(TAG, "[ShutdownDevice] mService is null");
            return 1;
        }
        try {
            return mService.ShutdownDevice();
        }
        catch (RemoteException e) {
            Log.e(TAG, "[ShutdownDevice] error: " + e.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get RFID engine switch status.
  	 * @return the RFID engine switch status, or -1 if it cannot be read.
  	 */
    protected int getRFIDSwitchStatus()
    {
        if (mService == null) {
            Log.e(TAG, "[GetRFIDSwitchStatus] mService is null");
            return -1;
        }

        try {
            return mService.GetRFIDSwitchStatus();
        } catch (RemoteException e) {
            Log.e(TAG, "[GetRFIDSwitchStatus] error: " + e.getMessage());
        }
        return -1;
    }

    /**
  	 * This method is used to get current scan mode.
  	 * @return The scan mode, or ScanMode.Err on failure.
  	 */
    protected ScanMode getScanMode()
    {
        if (mService == null) {
          Log.e(TAG, "[GetScanMode] mService is null");
          return ScanMode.Err;
        }

        try {
            return mService.GetScanMode();
       } catch (RemoteException e) {
          Log.e(TAG, "[GetScanMode] error: " + e.getMessage());
       }
      return ScanMode.Err;
    }

    /**
  	 * This method is used to set scan mode.
  	 * @param mode scan mode.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setScanMode(ScanMode mode)
    {
        if (mService == null) {
          Log.e(TAG, "[SetScanMode] mService is null");
          return 1;
        }

        try {
            return mService.SetScanMode(mode);
       } catch (RemoteException e) {
          Log.e(TAG, "[SetScanMode] error: " + e.getMessage());
       }
      return 1;
    }

    /**
  	 * This method is used to get the RFID mode.
  	 * @return The RFID mode, or RFIDMode.Err on failure.
  	 */
    protected RFIDMode getRFIDMode()
    {
        if (mService == null) {
            Log.e(TAG, "[GetRFIDMode] mService is null");
            return RFIDMode.Err;
        }

        try {
            return mService.GetRFIDMode();
       } catch (RemoteException e) {
            Log.e(TAG, "[GetRFIDMode] error: " + e.getMessage());
       }
        return RFIDMode.Err;
    }

    /**
  	 * This method is used to set the RFID mode.
  	 * @param mode replace rfid mode.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setRFIDMode(RFIDMode mode)
    {
        if (mService == null) {
            Log.e(TAG, "[SetRFIDMode] mService is null");
            return 1;
        }

        try {
            return mService.SetRFIDMode(mode);
       } catch (RemoteException e) {
            Log.e(TAG, "[SetRFIDMode] error: " + e.getMessage());
       }
        return 1;
    }

    /**
  	 * This method is used to get selected memory bank.
  	 * @return The selected RFID Memory Bank if success, otherwise return Err.
  	 */
    protected RFIDMemoryBank getSelectedMemoryBank()
    {
        if (mService == null) {
            Log.e(TAG, "[GetSelectedMemoryBank] mService is null");
            return RFIDMemoryBank.Err;
        }
        try {
            return mService.GetSelectedMemoryBank();
        } catch (RemoteException e) {
            Log.e(TAG, "[GetSelectedMemoryBank] error: " + e.getMessage());
        }
        return RFIDMemoryBank.Err;
    }

    /**
  	 * This method no longer selects a memory bank and always reports success.
  	 * @param memoryBank Memory bank for data retrieval.
  	 * @return Always RESULT_SUCCESS.
  	 */
    @Deprecated
    protected int selectMemoryBank(RFIDMemoryBank memoryBank)
    {
        // Ignores memoryBank and never contacts the service.
        return ClResult.S_OK.ordinal();
    }

    /**
  	 * This method is used to get the Q Value.
  	 * @return The QValue structure.
  	 */
    protected QValue getQValue()
    {
        if (mService == null) {
            Log.e(TAG, "[GetQValue] mService is null");
            // On failure a newly constructed QValue is returned instead of null.
            return new QValue();
        }

        try {
            return mService.GetQValue();
        } catch (RemoteException e) {
            Log.e(TAG, "[GetQValue] error: " + e.getMessage());
        }
		return new QValue();
    }

    /**
  	 * This method is used to set the Q Value.
  	 * @param qValue The value and autoQ to set.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setQValue(QValue qValue)
    {
        if (mService == null) {
            Log.e(TAG, "[SetQValue] mService is null");
            return 1;
        }

        try {
            return mService.SetQValue(qValue);
        } catch (RemoteException e) {
            Log.e(TAG, "[SetQValue] error: " + e.getMessage());
        }
		return 1;
    }

    /**
  	 * This method is used to get the transmit power.
  	 * @return The transmit power if success, otherwise return -1.
  	 */
    protected int getTxPower()
    {
      if (mService == null) {
          Log.e(TAG, "[GetTxPower] mService is null");
          return -1;
      }

      try {
          return mService.GetTxPower();
      } catch (RemoteException e) {
          Log.e(TAG, "[GetTxPower] error: " + e.getMessage());
      }
      return -1;
    }


    /**
  	 * This method is used to set the transmit power.
  	 * @param txPowerInDBm transmit power.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setTxPower(int txPowerInDBm)
    {
        if (mService == null) {
           Log.e(TAG, "[SetTxPower] mService is null");
           return 1;
        }

        try {
           return mService.SetTxPower(txPowerInDBm);
        } catch (RemoteException e) {
           Log.e(TAG, "[SetTxPower] error: " + e.getMessage());
        }
        return 1;
    }

    /**
  	 * This method is used to start inventory rounds.
  	 * @param inventoryType The inventory type.
  	 * @param qValue Inventory Q value.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidDirectStartInventoryRound(InventoryType inventoryType, int qValue)
    {
        if (mService == null) {
           Log.e(TAG, "[RFIDDirectStartInventoryRound] mService is null");
           return 1;
        }

        try {
           return mService.RFIDDirectStartInventoryRound(inventoryType, qValue);
        } catch (RemoteException e) {
           Log.e(TAG, "[RFIDDirectStartInventoryRound] error: " + e.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to cancel inventory rounds.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidDirectCancelInventoryRound()
    {
        if (mService == null) {
           Log.e(TAG, "[RFIDDirectCancelInventoryRound] mService is null");
           return 1;
        }

        try {
           return mService.RFIDDirectCancelInventoryRound();
        } catch (RemoteException e) {
           Log.e(TAG, "[RFIDDirectCancelInventoryRound] error: " + e.getMessage());
        }
        return 1;
    }


    /**
  	 * This method is used to read tag memory bank massive.
  	 * @param epcNumber The EPC number of the specified EPC tag.
  	 * @param memBank Memory bank for data retrieval.
  	 * @param wordPtr Starting address.
  	 * @param byteCount Number of bytes.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidReadTagMassive(byte[] epcNumber, RFIDMemoryBank memBank, int wordPtr, int byteCount) {
        if (mService == null) {
           Log.e(TAG, "[RFIDReadTagMassive] mService is null");
           return 1;
        }
        try
        {
           return mService.RFIDReadTagMassive(epcNumber, memBank, wordPtr, byteCount);
        }
        catch (RemoteException e)
        {
           Log.e(TAG, "[RFIDReadTagMassive] error: " + e.getMessage());
        }
        return 1;
    }


    /**
  	 * This method is used to write tag memory bank massive.
  	 * @param epcNumber The EPC number of the specified EPC tag.
  	 * @param memBank Memory bank to write.
  	 * @param data The data waiting to be written.
  	 * @param wordPtr Starting address.
  	 * @param count Number of words.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidWriteTagMassive(byte[] epcNumber, RFIDMemoryBank memBank, byte[] data, int wordPtr, int count)
    {
        if (mService == null) {
           Log.e(TAG, "[RFIDWriteTagMassive] mService is null");
           return 1;
        }

        try {
           return mService.RFIDWriteTagMassive(epcNumber, memBank, data, wordPtr, count);
        }catch (RemoteException e) {
           Log.e(TAG, "[RFIDWriteTagMassive] error: " + e.getMessage());
        }
        return 1;
    }



    /**
  	 * This method is used to read tag memory by EPC number.
  	 * @param epcNumber The EPC number of the specified EPC tag.
  	 * @param pwd Access password.
  	 * @param memBank Memory bank for data retrieval.
  	 * @param wordPtr Starting word address.
  	 * @param count Number of words.
  	 * @param byteAddr Starting byte address.
  	 * @param byteCount Number of bytes.
  	 * @return The data read from the tag, or an empty string on failure.
  	 */
    protected String rfidDirectReadTagByEPC(byte[] epcNumber, byte[] pwd, RFIDMemoryBank memBank, int wordPtr, int count, int byteAddr, int byteCount) {
        if (mService == null) {
           Log.e(TAG, "[RFIDDirectReadTagByEPC] mService is null");
           // An empty string means the service was missing or the call threw. The same value is
           // returned in both cases.
           return "";
        }

        try {
           return mService.RFIDDirectReadTagByEPC(epcNumber, pwd, memBank, wordPtr, count, byteAddr, byteCount);
        }catch (RemoteException e) {
           Log.e(TAG, "[RFIDDirectReadTagByEPC] error: " + e.getMessage());
        }
        return "";
    }

    /**
  	 * This method is used to write tag memory by EPC number.
  	 * @param epcNumber The EPC number of the specified EPC tag.
  	 * @param pwd Access password.
  	 * @param memBank Memory bank to write.
  	 * @param wordPtr Starting word address.
  	 * @param count Number of words.
  	 * @param writeData The data to be written.
  	 * @param writeDataLength Number of valid data bytes.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidDirectWriteTagByEPC(byte[] epcNumber, byte[] pwd, RFIDMemoryBank memBank, int wordPtr, int count, byte[] writeData, int writeDataLength)
    {
        if (mService == null) {
           Log.e(TAG, "[RFIDDirectWriteTagByEPC] mService is null");
           return 1;
        }

        try {
           return mService.RFIDDirectWriteTagByEPC(epcNumber, pwd, memBank, wordPtr, count, writeData, writeDataLength);
        }catch (RemoteException e) {
           Log.e(TAG, "[RFIDDirectWriteTagByEPC] error: " + e.getMessage());
        }
        return 1;

    }

    /**
  	 * This method is used to read tag memory by TID number.
  	 * @param tidNumber The TID number of the specified tag.
  	 * @param pwd Access password.
  	 * @param memBank Memory bank for data retrieval.
  	 * @param wordPtr Starting word address.
  	 * @param count Number of words.
  	 * @param byteAddr Starting byte address.
  	 * @param byteCount Number of bytes.
  	 * @return The data read from the tag, or an empty string on failure.
  	 */
    protected String rfidDirectReadTagByTID(byte[] tidNumber, byte[] pwd, RFIDMemoryBank memBank, int wordPtr, int count, int byteAddr, int byteCount)
    {
        if (mService == null) {
           Log.e(TAG, "[RFIDDirectReadTagByTID] mService is null");
           // An empty string means the service was missing or the call threw. The same value is
           // returned in both cases.
           return  "";
        }

        try {
           return mService.RFIDDirectReadTagByTID(tidNumber, pwd, memBank, wordPtr, count, byteAddr, byteCount);
        }catch (RemoteException e) {
           Log.e(TAG, "[RFIDDirectReadTagByTID] error: " + e.getMessage());
        }
        return "";
    }

    /**
  	 * This method is used to write tag memory by TID number.
  	 * @param tidNumber The TID number of the specified tag.
  	 * @param pwd Access password.
  	 * @param memBank Memory bank to write.
  	 * @param wordPtr Starting word address.
  	 * @param count Number of words.
  	 * @param writeData The data to be written.
  	 * @param writeDataLength Number of valid data bytes.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidDirectWriteTagByTID(byte[] tidNumber, byte[] pwd, RFIDMemoryBank memBank, int wordPtr, int count, byte[] writeData, int writeDataLength) {
        if (mService == null) {
           Log.e(TAG, "[RFIDDirectWriteTagByTID] mService is null");
           return 1;
        }

        try
        {
           return mService.RFIDDirectWriteTagByTID(tidNumber, pwd, memBank, wordPtr, count, writeData, writeDataLength);
        }catch (RemoteException error){
           Log.e(TAG, "[RFIDDirectWriteTagByTID] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to permanently kill tag by EPC number.
  	 * @param epcNumber The EPC number of the specified tag.
  	 * @param pwd Kill password.
  	 * @param mode Kill recommission mode.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidDirectKillTag(byte[] epcNumber, byte[] pwd, int mode)
    {
        if (mService == null) {
           Log.e(TAG, "[RFIDDirectKillTag] mService is null");
           return 1;
        }

        try {
           return mService.RFIDDirectKillTag(epcNumber, pwd, mode);
        }catch (RemoteException e) {
           Log.e(TAG, "[RFIDDirectKillTag] error: " + e.getMessage());
        }
        return 1;
    }

    /**
  	 * This method is used to unlock tag by EPC number.
  	 * @param epcNumber The EPC number of the specified tag.
  	 * @param pwd Access password.
  	 * @param LockTarget The target to be unlocked.
  	 * @param timeout Specifies the operation timeout.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidDirectUnlockTag(byte[] epcNumber, byte[] pwd, LockTarget LockTarget, int timeout) {
        if (mService == null) {
           Log.e(TAG, "[RFIDDirectUnlockTag] mService is null");
           return 1;
        }
        try {
           return mService.RFIDDirectUnlockTag(epcNumber, pwd, LockTarget, timeout);
        }catch (RemoteException e) {
           Log.e(TAG, "[RFIDDirectUnlockTag] error: " + e.getMessage());
        }
        return 1;
    }

    /**
  	 * This method is used to lock tag by EPC number.
  	 * @param epcNumber The EPC number of the specified tag.
  	 * @param pwd Access password.
  	 * @param LockTarget The target to be locked.
  	 * @param timeout Specifies the operation timeout.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidDirectLockTag(byte[] epcNumber, byte[] pwd, LockTarget LockTarget, int timeout) {
        if (mService == null) {
           Log.e(TAG, "[RFIDDirectLockTag] mService is null");
           return 1;
        }
        try
        {
           return mService.RFIDDirectLockTag(epcNumber, pwd, LockTarget, timeout);
        }catch (RemoteException e) {
           Log.e(TAG, "[RFIDDirectLockTag] error: " + e.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to permanently lock tag by EPC number.
  	 * @param epcNumber The EPC number of the specified tag.
  	 * @param pwd Access password.
  	 * @param LockTarget The target to be locked.
  	 * @return The device response, or DeviceResponse.OperationFail on failure.
  	 */
    protected DeviceResponse rfidDirectPermanentLockTag(byte[] epcNumber, byte[] pwd, LockTarget LockTarget)
    {
        if (mService == null) {
           Log.e(TAG, "[RFIDDirectPermanentLockTag] mService is null");
           return DeviceResponse.OperationFail;
        }
        try {
           return mService.RFIDDirectPermanentLockTag(epcNumber, pwd, LockTarget);
        }catch (RemoteException e) {
           Log.e(TAG, "[RFIDDirectPermanentLockTag] error: " + e.getMessage());
        }
        return DeviceResponse.OperationFail;
    }

    /**
  	 * This method is used to get the detail parameters of included rfid filter.
  	 * @param rfidEpcFilter Contains the rfid filter's parameters.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getIncludedEPCFilter(RfidEpcFilter rfidEpcFilter)
    {
        if (mService == null) {
            Log.e(TAG, "[GetIncludedEPCFilter] mService is null");
            return 1;
        }

        try {
            // The service fills rfidEpcFilter. Its contents are meaningful only when the result
            // reports success.
            return mService.GetIncludedEPCFilter(rfidEpcFilter);
        }catch (RemoteException e) {
            Log.e(TAG, "[GetIncludedEPCFilter] error: " + e.getMessage());
        }
        return 1;
    }

    /**
  	 * This method is used to set the detail parameters of included rfid filter.
  	 * @param rfidEpcFilter RFID filter parameters.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setIncludedEPCFilter(RfidEpcFilter rfidEpcFilter)
    {
        if (mService == null) {
            Log.e(TAG, "[SetIncludedEPCFilter] mService is null");
            return 1;
        }

        try
        {
           	return mService.SetIncludedEPCFilter(rfidEpcFilter);

        }catch (RemoteException e) {
           Log.e(TAG, "[SetIncludedEPCFilter] error: " + e.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get the detail parameters of excluded rfid filter.
  	 * @param rfidEpcFilter Contains the rfid filter's parameters.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getExcludedEPCFilter(RfidEpcFilter rfidEpcFilter)
    {
        if (mService == null) {
            Log.e(TAG, "[GetExcludedEPCFilter] mService is null");
            return 1;
        }

        try {
           return mService.GetExcludedEPCFilter(rfidEpcFilter);

        }catch (RemoteException e) {
           Log.e(TAG, "[GetExcludedEPCFilter] error: " + e.getMessage());
        }
        return 1;
    }

    /**
  	 * This method is used to set the detail parameters of excluded rfid filter.
  	 * @param rfidEpcFilter RFID filter parameters.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setExcludedEPCFilter(RfidEpcFilter rfidEpcFilter)
    {
        if (mService == null) {
            Log.e(TAG, "[SetExcludedEPCFilter] mService is null");
            return 1;
        }

        try {
           return mService.SetExcludedEPCFilter(rfidEpcFilter);
        }catch (RemoteException e) {
           Log.e(TAG, "[SetExcludedEPCFilter] error: " + e.getMessage());
        }
        return 1;
    }

    /**
  	 * This method is used to set the RFID switch status.
  	 * @param status enable/disable
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setRFIDSwitchStatus(boolean status)
    {
        if (mService == null) {
            Log.e(TAG, "[SetRFIDSwitchStatus] mService is null");
            return 1;
        }

        try {
            return mService.SetRFIDSwitchStatus(status);
        } catch (RemoteException error) {
            Log.e(TAG, "[SetRFIDSwitchStatus] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get the module temperature.
  	 * @param mt ModuleTemperature structure
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getModuleTemperature(ModuleTemperature mt)
    {
        if (mService == null) {
            Log.e(TAG, "[GetModuleTemperature] mService is null");
            return 1;
        }

        try {
            // The service fills mt. The monitoring threads use the same call and trust the fields
            // only when it returns 0.
            return mService.GetModuleTemperature(mt);
        } catch (RemoteException error){
            Log.e(TAG, "[GetModuleTemperature] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get the notification parameters.
  	 * @param rn NotificationParams structure
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getNotification(NotificationParams rn)
    {
        if (mService == null) {
            Log.e(TAG, "[GetNotification] mService is null");
            return 1;
        }

        try {
            return mService.GetNotification(rn);
        } catch (RemoteException error){
            Log.e(TAG, "[GetNotification] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to set the notification parameters.
  	 * @param rn NotificationParams structure
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setNotification(NotificationParams rn)
    {
        if (mService == null) {
            Log.e(TAG, "[SetNotification] mService is null");
            return 1;
        }

        try {
            return mService.SetNotification(rn);
        } catch (RemoteException error){
            Log.e(TAG, "[SetNotification] error: " + error.getMessage());
        }

        return 1;

    }

    /**
  	 * This method is used to reset to default setting.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int resetToDefault()
    {
        if (mService == null) {
            Log.e(TAG, "[ResetToDefault] mService is null");
            return 1;
        }

        try {
            return mService.ResetToDefault();
        } catch (RemoteException error){
            Log.e(TAG, "[ResetToDefault] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to create a soft scan trigger.
  	 * @param bTest false: Read off, true: Soft trigger on
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int softScanTrigger(boolean bTest)
    {
        if (mService == null) {
            Log.e(TAG, "[SoftScanTrigger] mService is null");
            return 1;
        }

        try {
            return mService.SoftScanTrigger(bTest);
        } catch (RemoteException error){
            Log.e(TAG, "[SoftScanTrigger] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method returns the current work mode.
  	 * @return work mode.
  	 */
    protected WorkMode getWorkMode()
    {
        if (mService == null) {
            Log.e(TAG, "[GetWorkMode] mService is null");
            return WorkMode.Err;
        }

        try {
            return mService.GetWorkMode();
        } catch (RemoteException error){
            Log.e(TAG, "[GetWorkMode] error: " + error.getMessage());
        }

        return WorkMode.Err;
    }

    /**
  	 * This method is used to set work mode.
  	 * @param workMode
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setWorkMode(WorkMode workMode)
    {
        if (mService == null) {
            Log.e(TAG, "[SetWorkMode] mService is null");
            return 1;
        }

        try {
            return mService.SetWorkMode(workMode);
        } catch (RemoteException error){
            Log.e(TAG, "[SetWorkMode] error: " + error.getMessage());
        }

        return 1;
    }


    /**
  	 * This method is used to get the connection status of RFID reader.
  	 * @return The connection status of RFID reader.
  	 */
    protected boolean getConnectionStatus()
    {
        if (mService == null) {
            Log.e(TAG, "[GetConnectionStatus] mService is null");
            // False is returned both for a disconnected reader and for a missing or failing
            // service.
            return false;
        }

        try {
            return mService.GetConnectionStatus();
        } catch (RemoteException error){
            Log.e(TAG, "[GetConnectionStatus] error: " + error.getMessage());
        }

        return false;
    }

    /**
  	 * This method is used to get RFLink.
  	 * @return RFLink mode
  	 */
    protected RFLink getRFLink() {
        if (mService == null) {
            Log.e(TAG, "[GetRFLink] mService is null");
            return RFLink.Err;
        }

        try {
            return mService.GetRFLink();
        } catch (RemoteException error){
            Log.e(TAG, "[GetRFLink] error: " + error.getMessage());
        }

        return RFLink.Err;

    }

    /**
  	 * This method is used to set RFLink mode for tag operation.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setRFLink(RFLink rfLink)
    {
        if (mService == null) {
            Log.e(TAG, "[SetRFLink] mService is null");
            return 1;
        }

        try {
            return mService.SetRFLink(rfLink);
        } catch (RemoteException error){
            Log.e(TAG, "[SetRFLink] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get PRN of XPC
  	 * @return if success return PRN, otherwise return -1.
  	 */
    protected int getXPC()
    {
        if (mService == null) {
            Log.e(TAG, "[GetXPC] mService is null");
            return -1;
        }

        try {
            return mService.GetXPC();
        } catch (RemoteException error){
            Log.e(TAG, "[GetXPC] error: " + error.getMessage());
        }

        return -1;
    }

    /**
  	 * This method is used to set XPC.
  	 * @param bXpc the flag for setting XPC
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setXPC(boolean bXpc) {
        if (mService == null) {
            Log.e(TAG, "[SetXPC] mService is null");
            return 1;
        }

        try {
            return mService.SetXPC(bXpc);
        } catch (RemoteException error){
            Log.e(TAG, "[SetXPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method no longer queries AutoQ.
  	 * @return Always AutoQ.Disable.
  	 */
    @Deprecated
    protected AutoQ getAutoQ()
    {
        // Returns a constant without contacting the service, so it does not reflect the reader's
        // setting.
        return AutoQ.Disable;
    }

    /**
  	 * This method no longer sets AutoQ and always reports success.
  	 * @param autoQ AutoQ on/off
  	 * @return Always RESULT_SUCCESS.
  	 */
    @Deprecated
    protected int setAutoQ(int autoQ)
    {
        // Ignores autoQ and never contacts the service.
        return ClResult.S_OK.ordinal();
    }

    /**
  	 * This method is used to get the protect temperature set for RFID module.
  	 * @return The protect temperature, or -1 on failure.
  	 */
    protected int getProtectTemperature() {
        if (mService == null) {
            Log.e(TAG, "[GetProtectTemperature] mService is null");
            return -1;
        }

        try {
            return mService.GetProtectTemperature();
        } catch (RemoteException error){
            Log.e(TAG, "[GetProtectTemperature] error: " + error.getMessage());
        }

        return -1;
    }


    /**
  	 * This method is used to set the protect temperature for the RFID module.
  	 * @param iTemp protect temperature.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setProtectTemperature(int iTemp) {
        if (mService == null) {
            Log.e(TAG, "[SetProtectTemperature] mService is null");
            return 1;
        }

        try {
            return mService.SetProtectTemperature(iTemp);
        } catch (RemoteException error){
            Log.e(TAG, "[SetProtectTemperature] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get all q value
  	 * @param allQValue allQValue structure
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getAllQValue(AllQValue allQValue)
    {
        if (mService == null) {
            Log.e(TAG, "[GetAllQValue] mService is null");
            return 1;
        }

        try {
            return mService.GetAllQValue(allQValue);
        } catch (RemoteException error){
            Log.e(TAG, "[GetAllQValue] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to set all q value
  	 * @param allQValue allQValue structure for setting to all q value
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setAllQValue(AllQValue allQValue)
    {

        if (mService == null) {
            Log.e(TAG, "[SetAllQValue] mService is null");
            return 1;
        }

        try {
            return mService.SetAllQValue(allQValue);
        } catch (RemoteException error){
            Log.e(TAG, "[SetAllQValue] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get all rf link
  	 * @param allRFLink allRFLink structure
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getAllRFLink(AllRFLink allRFLink)
    {
        if (mService == null) {
            Log.e(TAG, "[GetAllRFLink] mService is null");
            return 1;
        }

        try {
            return mService.GetAllRFLink(allRFLink);
        } catch (RemoteException error){
            Log.e(TAG, "[GetAllRFLink] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to set all rf link
  	 * @param allRFLink allRFLink structure for setting to all rf link
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setAllRFLink(AllRFLink allRFLink)
    {
        if (mService == null) {
            Log.e(TAG, "[SetAllRFLink] mService is null");
            return 1;
        }

        try {
            return mService.SetAllRFLink(allRFLink);
        } catch (RemoteException error){
            Log.e(TAG, "[SetAllRFLink] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method no longer reads all auto q and always reports success.
  	 * @param allAutoQ allAutoQ structure
  	 * @return Always RESULT_SUCCESS.
  	 */
    @Deprecated
    protected int getAllAutoQ(AllAutoQ allAutoQ)
    {
        // Leaves allAutoQ unchanged and never contacts the service.
        return ClResult.S_OK.ordinal();
    }

    /**
  	 * This method no longer sets all auto q and always reports success.
  	 * @param allAutoQ allAutoQ structure
  	 * @return Always RESULT_SUCCESS.
  	 */
    @Deprecated
    protected int setAllAutoQ(AllAutoQ allAutoQ)
    {
        // Ignores allAutoQ and never contacts the service.
        return ClResult.S_OK.ordinal();
    }

    /**
  	 * This method is used to get gen2 setting
  	 * @param gen2Settings gen2Settings structure
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getGen2(Gen2Settings gen2Settings)
    {
        if (mService == null) {
            Log.e(TAG, "[GetGen2] mService is null");
            return 1;
        }

        try {
            return mService.GetGen2(gen2Settings);
        } catch (RemoteException error){
            Log.e(TAG, "[GetGen2] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to set gen2 setting
  	 * @param gen2Settings gen2Settings structure for setting to gen2 setting
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setGen2(Gen2Settings gen2Settings)
    {
        if (mService == null) {
            Log.e(TAG, "[SetGen2] mService is null");
            return 1;
        }

        try {
            return mService.SetGen2(gen2Settings);
        } catch (RemoteException error){
            Log.e(TAG, "[SetGen2] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get all gen2 setting
  	 * @param allGen2Settings allGen2Settings structure
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getAllGen2(AllGen2Settings allGen2Settings)
    {
        if (mService == null) {
            Log.e(TAG, "[GetAllGen2] mService is null");
            return 1;
        }

        try {
            return mService.GetAllGen2(allGen2Settings);
        } catch (RemoteException error){
            Log.e(TAG, "[GetAllGen2] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to set all gen2 setting
  	 * @param allGen2Settings allGen2Settings structure for setting to all gen2 setting
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setAllGen2(AllGen2Settings allGen2Settings)
    {
        if (mService == null) {
            Log.e(TAG, "[SetAllGen2] mService is null");
            return 1;
        }

        try {
            return mService.SetAllGen2(allGen2Settings);
        } catch (RemoteException error){
            Log.e(TAG, "[SetAllGen2] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get device trigger status
  	 * @return the trigger status, or -1 on failure
  	 */
    protected int deviceTriggerStatus()
    {
        if (mService == null) {
            Log.e(TAG, "[DeviceTriggerStatus] mService is null");
            return -1;
        }

        try {
            return mService.DeviceTriggerStatus();
        } catch (RemoteException error){
            Log.e(TAG, "[DeviceTriggerStatus] error: " + error.getMessage());
        }

        return -1;
    }

    /**
  	 * This method is used to enable or disable trigger key
  	 * @return The result reported by the service, or 1 on failure.
  	 */
    protected int enableDeviceTrigger(boolean trigger)
    {
        if (mService == null) {
            Log.e(TAG, "[EnableDeviceTrigger] mService is null");
            return 1;
        }

        try {
            return mService.EnableDeviceTrigger(trigger);
        } catch (RemoteException error){
            Log.e(TAG, "[EnableDeviceTrigger] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get the recognized EPC encodings
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getRecognizedEPCEncoding(EPCEncodingScheme epcEncodingScheme)
    {
        if (mService == null) {
            Log.e(TAG, "[GetRecognizedEPCEncoding] mService is null");
            return 1;
        }

        try {
            return mService.GetRecognizedEPCEncoding(epcEncodingScheme);
        } catch (RemoteException error){
            Log.e(TAG, "[GetRecognizedEPCEncoding] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to set the recognized EPC encodings.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setRecognizedEPCEncoding(EPCEncodingScheme epcEncodingScheme)
    {
        if (mService == null) {
            Log.e(TAG, "[SetRecognizedEPCEncoding] mService is null");
            return 1;
        }

        try {
            return mService.SetRecognizedEPCEncoding(epcEncodingScheme);
        } catch (RemoteException error){
            Log.e(TAG, "[SetRecognizedEPCEncoding] error: " + error.getMessage());
        }

        return 1;
    }


    /**
  	 * This method is used to get data output settings.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getDataOutputSettings(RfidOutputConfiguration rfidOutputConfiguration)
    {
        if (mService == null) {
            Log.e(TAG, "[GetDataOutputSettings] mService is null");
            return 1;
        }

        try {
            return mService.GetDataOutputSettings(rfidOutputConfiguration);
        } catch (RemoteException error){
            Log.e(TAG, "[GetDataOutputSettings] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to set data output settings.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setDataOutputSettings(RfidOutputConfiguration rfidOutputConfiguration)
    {
        if (mService == null) {
            Log.e(TAG, "[SetDataOutputSettings] mService is null");
            return 1;
        }

        try {
            return mService.SetDataOutputSettings(rfidOutputConfiguration);
        } catch (RemoteException error){
            Log.e(TAG, "[SetDataOutputSettings] error: " + error.getMessage());
        }

        return 1;
    }




    /**
  	 * This method is used to set Untraceable value to tag
  	 * @param epcTagID The EPC ID of the specified tag.
  	 * @param rfidMemBank RFID memory bank to be accessed
  	 * @param epcAddrByte Memory address from where to begin the write.
  	 * @param byteAccessPwd Tag access password.
  	 * @param untraceableU Value for Untraceable property U.
  	 * @param reserveForFutureUse Reserved for future use
  	 * @param untraceableTID Value for Untraceable property TID.
  	 * @param untraceableUser Value for Untraceable property User.
  	 * @param untraceableRange Value for Untraceable property Range.
  	 * @param byteCountUntraceable Length in bytes of data to write.
  	 * @param millisecondsTimeOut Operation time out.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidDirectUntraceableTag(byte[] epcTagID, RFIDMemoryBank rfidMemBank, int epcAddrByte, byte[] byteAccessPwd,
    	UntraceableU untraceableU, int reserveForFutureUse, UntraceableTID untraceableTID, UntraceableUser untraceableUser, UntraceableRange untraceableRange, int byteCountUntraceable,int millisecondsTimeOut) {

        if (mService == null) {
           Log.e(TAG, "[RFIDDirectUntraceableTag] mService is null");
           return 1;
        }

        try {
            return mService.RFIDDirectUntraceableTag(epcTagID, rfidMemBank, epcAddrByte, byteAccessPwd, untraceableU,
            	reserveForFutureUse, untraceableTID, untraceableUser, untraceableRange, byteCountUntraceable, millisecondsTimeOut);
        } catch (RemoteException error){
            Log.e(TAG, "[RFIDDirectUntraceableTag] " + error.getMessage());
        }
        return 1;
    }

    /**
  	 * This method is used to authenticate a tag
  	 * @param epcTagID The EPC ID of the specified tag.
  	 * @param rfidMemBank RFID memory bank to be accessed
  	 * @param epcAddrByte Memory address from where to begin.
  	 * @param byteAccessPwd Tag access password.
  	 * @param authenticateSenRep Value for the Send Rep field.
  	 * @param authenticateIncRep Value for the Include Rep Length field.
  	 * @param byteMessage Message.
  	 * @param reserveForFutureUse Reserved for future use.
  	 * @param millisecondsTimeOut Operation time out.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int rfidDirectAuthenticateTag(byte[] epcTagID, RFIDMemoryBank rfidMemBank, int epcAddrByte,
    	byte[] byteAccessPwd, AuthenticateSenRep authenticateSenRep, AuthenticateIncRepLen authenticateIncRep,
    	byte[] byteMessage, int reserveForFutureUse, int millisecondsTimeOut) {

        if (mService == null) {
           Log.e(TAG, "[RFIDDirectAuthenticateTag] mService is null");
           return 1;
        }

        try {
            return mService.RFIDDirectAuthenticateTag(epcTagID, rfidMemBank, epcAddrByte, byteAccessPwd, authenticateSenRep,
            	authenticateIncRep, byteMessage, reserveForFutureUse, millisecondsTimeOut);
        } catch (RemoteException error){
            Log.e(TAG, "[RFIDDirectAuthenticateTag] " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get the Japan channel settings
  	 * @param japanChannel receives the Japan channel settings
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getJapanChannel(JapanChannel japanChannel)
    {
        if (mService == null) {
            Log.e(TAG, "[GetJapanChannel] mService is null");
            return 1;
        }

        try {
            // The service fills japanChannel. Its contents are meaningful only when the result
            // reports success.
            return mService.GetJapanChannel(japanChannel);
        } catch (RemoteException error){
            Log.e(TAG, "[GetJapanChannel] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to set the Japan channel settings
  	 * @param japanChannel data that want set
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setJapanChannel(JapanChannel japanChannel)
    {
        if (mService == null) {
            Log.e(TAG, "[SetJapanChannel] mService is null");
            return 1;
        }

        try {
            return mService.SetJapanChannel(japanChannel);
        } catch (RemoteException error){
            Log.e(TAG, "[SetJapanChannel] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get continuous inventory on time.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int getContinuousInventoryTime(ContinuousInventoryTime continuousInventoryTime)
    {
        if (mService == null) {
            Log.e(TAG, "[GetContinuousInventoryTime] mService is null");
            return 1;
        }

        try {
            // The service fills continuousInventoryTime. Its contents are meaningful only when the
            // result reports success.
            return mService.GetContinuousInventoryTime(continuousInventoryTime);
        } catch (RemoteException error){
            Log.e(TAG, "[GetContinuousInventoryTime] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to set continuous inventory on time.
  	 * @param continuousInventoryTime data that want set
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setContinuousInventoryTime(ContinuousInventoryTime continuousInventoryTime)
    {
        if (mService == null) {
            Log.e(TAG, "[SetContinuousInventoryTime] mService is null");
            return 1;
        }

        try {
            return mService.SetContinuousInventoryTime(continuousInventoryTime);
        } catch (RemoteException error){
            Log.e(TAG, "[SetContinuousInventoryTime] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get power mode.
  	 * @return get power mode(PowerMode)
  	 */
    protected PowerMode getPowerMode()
    {
        if (mService == null) {
            Log.e(TAG, "[GetPowerMode] mService is null");
            return PowerMode.Err;
        }

        try {
            return mService.GetPowerMode();
        } catch (RemoteException error){
            Log.e(TAG, "[GetPowerMode] error: " + error.getMessage());
        }

        return PowerMode.Err;
    }

    /**
  	 * This method is used to set power mode.
  	 * @param mode data that want set
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setPowerMode(PowerMode mode)
    {
        if (mService == null) {
            Log.e(TAG, "[SetPowerMode] mService is null");
            return 1;
        }

        try {
            return mService.SetPowerMode(mode);
        } catch (RemoteException error){
            Log.e(TAG, "[SetPowerMode] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get trigger switch mode
  	 * @return TriggerSwitchMode
  	 */
    protected TriggerSwitchMode getTriggerSwitchMode()
    {
        if (mService == null) {
            Log.e(TAG, "[GetTriggerSwitchMode] mService is null");
            // On failure a newly constructed TriggerSwitchMode is returned instead of null.
            return new TriggerSwitchMode();
        }

        try {
            return mService.GetTriggerSwitchMode();
        } catch (RemoteException error){
            Log.e(TAG, "[GetTriggerSwitchMode] error: " + error.getMessage());
        }


        return new TriggerSwitchMode();
    }

    /**
  	 * This method is used to set trigger switch mode
  	 * @param autoStop auto stop or not
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setTriggerSwitchMode(boolean autoStop)
    {
        if (mService == null) {
            Log.e(TAG, "[SetTriggerSwitchMode] mService is null");
            return 1;
        }

        try {
            return mService.SetTriggerSwitchMode(autoStop);
        } catch (RemoteException error){
            Log.e(TAG, "[SetTriggerSwitchMode] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get the setting of trigger switch
  	 * @return Get SwitchMode
  	 */
    protected SwitchMode getSwitchMode()
    {
        if (mService == null) {
            Log.e(TAG, "[GetSwitchMode] mService is null");
            return SwitchMode.Err;
        }

        try {
            return mService.GetSwitchMode();
        } catch (RemoteException error){
            Log.e(TAG, "[GetSwitchMode] error: " + error.getMessage());
        }

        return SwitchMode.Err;
    }

    /**
  	 * This method is used to set trigger switch
  	 * @param switchMode switchMode data that want set
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setSwitchMode(SwitchMode switchMode)
    {
        if (mService == null) {
            Log.e(TAG, "[SetSwitchMode] mService is null");
            return 1;
        }

        try {
            return mService.SetSwitchMode(switchMode);
        } catch (RemoteException error){
            Log.e(TAG, "[SetSwitchMode] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to set switch mode by counts
  	 * @param switchModes support modes for switch in uhf module
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setSwitchModeByCounts(ArrayList<SwitchMode> switchModes)
    {
        if (mService == null) {
            Log.e(TAG, "[SetSwitchModeByCounts] mService is null");
            return 1;
        }

        try {
            return mService.SetSwitchModeByCounts(switchModes);
        } catch (RemoteException error){
            Log.e(TAG, "[SetSwitchModeByCounts] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get switch mode by counts
  	 * @return Support modes for the switch to be used.
  	 */
    protected ArrayList<SwitchMode> getSwitchModeByCounts()
    {
        if (mService == null) {
            Log.e(TAG, "[GetSwitchModeByCounts] mService is null");
            return new ArrayList<>();
        }

        ArrayList<SwitchMode> switchModes = new ArrayList<>();

        try {
            // On RemoteException the empty list created above is returned. A null service also
            // yields a new empty list.
            switchModes = (ArrayList<SwitchMode>) mService.GetSwitchModeByCounts();
        } catch (RemoteException error){
            Log.e(TAG, "[GetSwitchModeByCounts] error: " + error.getMessage());
        }

        return switchModes;
    }

    /**
  	 * This method is used to get the RFID Module Unique ID
  	 * @return The RFID module unique ID, or -1 on failure.
  	 */
    protected int getModuleUniqueID()
    {
        if (mService == null) {
            Log.e(TAG, "[GetModuleUniqueID] mService is null");
            return -1;
        }

        try {
            return mService.GetModuleUniqueID();
        } catch (RemoteException error){
            Log.e(TAG, "[GetModuleUniqueID] error: " + error.getMessage());
        }

        return -1;
    }

    /**
  	 * This method is used to get duplicate filter on/off
  	 * @return the duplicate filter setting, or -1 on failure
  	 */
    protected int getFilterDuplicate()
    {
        if (mService == null) {
            Log.e(TAG, "[GetFilterDuplicate] mService is null");
            return -1;
        }

        try {
            return mService.GetFilterDuplicate();
        } catch (RemoteException error){
            Log.e(TAG, "[GetFilterDuplicate] error: " + error.getMessage());
        }

        return -1;
    }

    /**
  	 * This method is used to set duplicate filter on/off
  	 * @param setValue	the duplicate filter setting
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setFilterDuplicate(int setValue)
    {
        if (mService == null) {
            Log.e(TAG, "[SetFilterDuplicate] mService is null");
            return 1;
        }

        try {
            return mService.SetFilterDuplicate(setValue);
        } catch (RemoteException error){
            Log.e(TAG, "[SetFilterDuplicate] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to clear the duplicate filter table
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int clearFilterDuplicate()
    {
        if (mService == null) {
            Log.e(TAG, "[ClearFilterDuplicate] mService is null");
            return 1;
        }

        try {
            return mService.ClearFilterDuplicate();
        } catch (RemoteException error){
            Log.e(TAG, "[ClearFilterDuplicate] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to do FM13DT160 EPC Initialization
  	 * @param initFlag	initialization flag
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160EPCInitialization(int initFlag)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160EPCInitialization] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160EPCInitialization(initFlag);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160EPCInitialization] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to read real time temperature
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160DirectReadRealTimeTemperatureByEPC(byte[] epcNumber, int pwd, int readDataCount)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160DirectReadRealTimeTemperatureByEPC] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160DirectReadRealTimeTemperatureByEPC(epcNumber, pwd, readDataCount);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160DirectReadRealTimeTemperatureByEPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to read real time voltage
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160DirectReadRealTimeVoltageByEPC(byte[] epcNumber, int pwd, int readDataCount)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160DirectReadRealTimeVoltageByEPC] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160DirectReadRealTimeVoltageByEPC(epcNumber, pwd, readDataCount);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160DirectReadRealTimeVoltageByEPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to read temperature from Memory bank
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160DirectReadTemperatureByEPC(byte[] epcNumber, int accessPwd, int startAddress, int extSize, int retrieveCount)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160DirectReadTemperatureByEPC] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160DirectReadTemperatureByEPC(epcNumber, accessPwd, startAddress, extSize, retrieveCount);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160DirectReadTemperatureByEPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to start logging with specified option
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160StartLoggingByEPC(byte[] epcNumber, int pwd, int startAddress, int dataCount, int intervalTime, int highTempThreshold, int lowTempThreshold, int logOption)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160StartLoggingByEPC] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160StartLoggingByEPC(epcNumber, pwd, startAddress, dataCount, intervalTime, highTempThreshold, lowTempThreshold, logOption);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160StartLoggingByEPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to Stop logging
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160StopLoggingByEPC(byte[] epcNumber, int pwd, int enableExtension)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160StopLoggingByEPC] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160StopLoggingByEPC(epcNumber, pwd, enableExtension);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160StopLoggingByEPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to read data
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160DirectReadDataByEPC(byte[] epcNumber, int pwd, int startAddress, int extSize, int retrieveCount)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160DirectReadDataByEPC] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160DirectReadDataByEPC(epcNumber, pwd, startAddress, extSize, retrieveCount);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160DirectReadDataByEPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to LED control by EPC
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160LEDcCtrlByEPC(byte[] epcNumber, boolean ledMode, int onSetting, int offSetting)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160LEDcCtrlByEPC] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160LEDcCtrlByEPC(epcNumber, ledMode, onSetting, offSetting);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160LEDcCtrlByEPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to write data
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160DirectWriteDataByEPC(byte[] epcNumber, int pwd, int startAddress, int writeSize, byte[] byteData)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160DirectWriteDataByEPC] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160DirectWriteDataByEPC(epcNumber, pwd, startAddress, writeSize, byteData);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160DirectWriteDataByEPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to copy logs from IC mem to EPC mem
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160GetLogDataByEPC(byte[] epcNumber)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160GetLogDataByEPC] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160GetLogDataByEPC(epcNumber);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160GetLogDataByEPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to read real time logger status
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int FM13DT160DirectReadRealTimeLoggerStatusByEPC(byte[] epcNumber, int pwd, int size)
    {
        if (mService == null) {
            Log.e(TAG, "[FM13DT160DirectReadRealTimeLoggerStatusByEPC] mService is null");
            return 1;
        }

        try {
            return mService.FM13DT160DirectReadRealTimeLoggerStatusByEPC(epcNumber, pwd, size);
        } catch (RemoteException error){
            Log.e(TAG, "[FM13DT160DirectReadRealTimeLoggerStatusByEPC] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get the power status
  	 * @return powerStatus The power status 
  	 */
    protected PowerStatus getPowerStatus()
    {
        if (mService == null) {
            Log.e(TAG, "[GetPowerStatus] mService is null");
            // On failure a newly constructed PowerStatus is returned instead of null.
            return new PowerStatus();
        }

        try {
            return mService.GetPowerStatus();
        } catch (RemoteException error){
            Log.e(TAG, "[GetPowerStatus] error: " + error.getMessage());
        }
        return new PowerStatus();
    }

    /**
  	 * This method is used to get switch mode trigger counts
  	 * @return switchModeTriggerCounts Get switch mode trigger counts, or -1 on failure
  	 */
    protected int getSwitchModeTriggerCounts()
    {
        if (mService == null) {
            Log.e(TAG, "[GetSwitchModeTriggerCounts] mService is null");
            return -1;
        }

        try {
            return mService.GetSwitchModeTriggerCounts();
        } catch (RemoteException error){
            Log.e(TAG, "[GetSwitchModeTriggerCounts] error: " + error.getMessage());
        }

        return -1;
    }

    /**
  	 * This method is used to set switch mode trigger counts
  	 * @param switchModeTriggerCounts set switch mode trigger counts value
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int setSwitchModeTriggerCounts(int switchModeTriggerCounts)
    {
        if (mService == null) {
            Log.e(TAG, "[SetSwitchModeTriggerCounts] mService is null");
            return 1;
        }

        try {
            return mService.SetSwitchModeTriggerCounts(switchModeTriggerCounts);
        } catch (RemoteException error){
            Log.e(TAG, "[SetSwitchModeTriggerCounts] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to get reader type
  	 * @return return RFIDReaderType
  	 */
    protected RFIDReaderType getReaderType() {
        if (mService == null) {
            Log.e(TAG, "[GetReaderType] mService is null");
            return RFIDReaderType.None;
        }

        try {
            // The service returns a name that must match an RFIDReaderType constant. valueOf
            // throws IllegalArgumentException for an unknown name, and that exception is not
            // caught here.
            return RFIDReaderType.valueOf(mService.GetReaderType());
        } catch (RemoteException error){
            Log.e(TAG, "[GetReaderType] error: " + error.getMessage());
        }
        return RFIDReaderType.None;
    }

    /**
	* This method is used to get alternate time out.
	* @return AlternateTimeOut, or AlternateTimeOut.OneMin on failure.
	*/
    protected AlternateTimeOut getAlternateTimeOut()
    {
      if (mService == null) {
          Log.e(TAG, "[GetAlternateTimeOut] mService is null");
          // On failure this returns OneMin, which is also a valid setting. A caller cannot tell a
          // failure from a real OneMin value.
          return AlternateTimeOut.OneMin;
      }

      try {
          return mService.GetAlternateTimeOut();
      } catch (RemoteException error){
          Log.e(TAG, "[GetAlternateTimeOut] error: " + error.getMessage());
      }

      return AlternateTimeOut.OneMin;
    }

    /**
	* This method is used to set alternate time out.
	* @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
	*/
    protected int setAlternateTimeOut(AlternateTimeOut alternateTimeOut)
    {
        if (mService == null) {
            Log.e(TAG, "[SetAlternateTimeOut] mService is null");
            return 1;
        }

        try {
            return mService.SetAlternateTimeOut(alternateTimeOut);
        } catch (RemoteException error){
            Log.e(TAG, "[SetAlternateTimeOut] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to start inventory round
  	 * @param qValue Inventory Q value.
  	 * @param selectFlag The tag selected flag.
  	 * @param roundsOrUpdateRate The number of inventory rounds or the update rate.
  	 * @return The operation result. Return RESULT_SUCCESS if success, otherwise return RESULT_FAIL.
  	 */
    protected int startInventoryRound(int qValue, boolean selectFlag, int roundsOrUpdateRate)
    {
        if (mService == null) {
            Log.e(TAG, "[StartInventoryRound] mService is null");
            return 1;
        }

        try {
            return mService.StartInventoryRound(qValue, selectFlag, roundsOrUpdateRate);
        } catch (RemoteException error){
            Log.e(TAG, "[StartInventoryRound] error: " + error.getMessage());
        }

        return 1;
    }

    /**
  	 * This method is used to stop inventory round
  	 * @return The inventory Result Code.
  	 */
    protected int stopInventoryRound()
    {
        if (mService == null) {
            Log.e(TAG, "[StopInventoryRound] mService is null");
            return 1;
        }

        try {
            // Returns the service's inventory result code, or 1 when the service is missing or the
            // call throws.
            return mService.StopInventoryRound();
        } catch (RemoteException error){
            Log.e(TAG, "[StopInventoryRound] error: " + error.getMessage());
        }

        return 1;
    }


    /**
  	 * This method is used to register a listener for the tag summary.
  	 * @param tagSummaryListener The TagSummaryListener instance need to register.
  	 * @return void
  	 */
    protected void registerTagSummaryListener(TagSummaryListener tagSummaryListener)
    {
        if (mService == null) {
            Log.e(TAG, "[registerTagSummaryCallBack] mService is null");
            return;
        }

        try {
            // This goes straight to the service, unlike the add*Listener methods, so it works only
            // after mService has been set.
            mService.registerTagSummaryListener(tagSummaryListener);
        } catch (RemoteException error){
            Log.e(TAG, "[registerTagSummaryCallBack] error: " + error.getMessage());
        }
    }


      /**
     	 * This method is used to  unregister a listener for the tag summary.
     	 * @param tagSummaryListener The TagSummaryListener instance need to unregister.
     	 * @return void
     	 */
    protected void unregisterTagSummaryListener(TagSummaryListener tagSummaryListener)
    {
        if (mService == null) {
            Log.e(TAG, "[unregisterTagSummaryCallBack] mService is null");
            return;
        }

        try {
            mService.unregisterTagSummaryListener(tagSummaryListener);
        } catch (RemoteException error){
            Log.e(TAG, "[unregisterTagSummaryCallBack] error: " + error.getMessage());
        }
    }



    /**
     * Wakes the ready runnable. notify wakes a single waiter, and here only that runnable waits on
     * the monitor.
     */
    protected void intentRFIDServiceConnected() {
        synchronized (mRfidReadySemaphore) {
           // Wake the waiting ready runnable
            mRfidReadySemaphore.notify();
       }
    }

    /**
     * Registers every local dispatcher with the service in one place. Each register method logs
     * and returns when mService is null, so a missing service skips registration instead of
     * throwing.
     */
    private void initCallBackDispatcherManager() {
        try {
            registerTagDataCallBack(mCallBackDispatcherManager.getTagDataCallBackDispatcher());
            registerGunAttachedCallBack(mCallBackDispatcherManager.getGunAttachedCallBackDispatcher());
            registerGunUnattachedCallBack(mCallBackDispatcherManager.getGunUnattachedCallBackDispatcher());
            registerFWUpdatePercentCallBack(mCallBackDispatcherManager.getFWUpdatePercentCallBackDispatcher());
            registerFWUpdateFinishCallBack(mCallBackDispatcherManager.getFWUpdateFinishCallBackDispatcher());
            registerFWUpdateErrorMessageCallBack(mCallBackDispatcherManager.getFWUpdateErrorMessageCallBackDispatcher());
            registerGunPowerCallBack(mCallBackDispatcherManager.getGunPowerCallBackDispatcher());
        }
       catch (Exception e) {
            Log.e(TAG, "[initCallBackDispatcherManager] error: " + e.getMessage());
       }


    }

    /**
     * This method is used to register a listener for the tag data.
     *
     * @param tagDataListener The TagDataListener instance need to register
     * @return void
     */
    protected void addTagDataListener(TagDataListener tagDataListener) {
        // The add and remove listener methods only change the local dispatchers and never call the
        // service. They can be used before the service connects, and listeners begin receiving
        // events once the dispatchers are registered.
        mCallBackDispatcherManager.getTagDataCallBackDispatcher().addListener(tagDataListener);
    }

    /**
     * This method is used to unregister a listener for the tag data.
     *
     * @param tagDataListener The TagDataListener instance need to unregister
     * @return void
     */
    protected void removeTagDataListener(TagDataListener tagDataListener) {
        mCallBackDispatcherManager.getTagDataCallBackDispatcher().removeListener(tagDataListener);
    }

    /**
     * This method is used to register a listener for the gun attached notification.
     *
     * @param gunAttachedListener The GunAttachedListener instance need to register
     * @return void
     */
    protected void addGunAttachedListener(GunAttachedListener gunAttachedListener) {
        mCallBackDispatcherManager.getGunAttachedCallBackDispatcher().addListener(gunAttachedListener);
    }

    /**
     * This method is used to unregister a listener for the gun attached notification.
     *
     * @param gunAttachedListener The GunAttachedListener instance need to unregister
     * @return void
     */
    protected void removeGunAttachedListener(GunAttachedListener gunAttachedListener) {
        mCallBackDispatcherManager.getGunAttachedCallBackDispatcher().removeListener(gunAttachedListener);
    }

    /**
     * This method is used to register a listener for the gun unattached notification.
     *
     * @param gunUnattachedListener The GunUnattachedListener instance need to register
     * @return void
     */
    protected void addGunUnattachedListener(GunUnattachedListener gunUnattachedListener) {
        mCallBackDispatcherManager.getGunUnattachedCallBackDispatcher().addListener(gunUnattachedListener);
    }

    /**
     * This method is used to unregister a listener for the gun unattached notification.
     *
     * @param gunUnattachedListener The GunUnattachedListener instance need to unregister
     * @return void
     */
    protected void removeGunUnattachedListener(GunUnattachedListener gunUnattachedListener) {
        mCallBackDispatcherManager.getGunUnattachedCallBackDispatcher().removeListener(gunUnattachedListener);
    }

    /**
     * This method is used to register a listener for the update firmware percentage.
     *
     * @param fWUpdatePercentListener The FWUpdatePercentListener instance need to register
     * @return void
     */
    protected void addFWUpdatePercentListener(FWUpdatePercentListener fWUpdatePercentListener) {
        mCallBackDispatcherManager.getFWUpdatePercentCallBackDispatcher().addListener(fWUpdatePercentListener);
    }

    /**
     * This method is used to unregister a listener for the update firmware percentage.
     *
     * @param fWUpdatePercentListener The FWUpdatePercentListener instance need to unregister
     * @return void
     */
    protected void removeFWUpdatePercentListener(FWUpdatePercentListener fWUpdatePercentListener) {
        mCallBackDispatcherManager.getFWUpdatePercentCallBackDispatcher().removeListener(fWUpdatePercentListener);
    }

    /**
     * This method is used to register a listener for the update firmware finish.
     *
     * @param fWUpdateFinishListener The FWUpdateFinishListener instance need to register
     * @return void
     */
    protected void addFWUpdateFinishListener(FWUpdateFinishListener fWUpdateFinishListener) {
        mCallBackDispatcherManager.getFWUpdateFinishCallBackDispatcher().addListener(fWUpdateFinishListener);
    }

    /**
     * This method is used to unregister a listener for the update firmware finish.
     *
     * @param fWUpdateFinishListener The FWUpdateFinishListener instance need to unregister
     * @return void
     */
    protected void removeFWUpdateFinishListener(FWUpdateFinishListener fWUpdateFinishListener) {
        mCallBackDispatcherManager.getFWUpdateFinishCallBackDispatcher().removeListener(fWUpdateFinishListener);
    }

    /**
     * This method is used to register a listener for the firmware update error message.
     *
     * @param fWUpdateErrorMessageListener The FWUpdateErrorMessageListener instance need to register
     * @return void
     */
    protected void addFWUpdateErrorMessageListener(FWUpdateErrorMessageListener fWUpdateErrorMessageListener) {
        mCallBackDispatcherManager.getFWUpdateErrorMessageCallBackDispatcher().addListener(fWUpdateErrorMessageListener);
    }

    /**
     * This method is used to unregister a listener for the firmware update error message.
     *
     * @param fWUpdateErrorMessageListener The FWUpdateErrorMessageListener instance need to unregister
     * @return void
     */
    protected void removeFWUpdateErrorMessageListener(FWUpdateErrorMessageListener fWUpdateErrorMessageListener) {
        mCallBackDispatcherManager.getFWUpdateErrorMessageCallBackDispatcher().removeListener(fWUpdateErrorMessageListener);
    }

    /**
     * This method is used to register a listener for the RfidService connected.
     *
     * @param listener The RfidServiceConnectedListener instance need to register
     * @return void
     */
    protected void addRfidServiceConnectedListener(RfidServiceConnectedListener listener) {
        mCallBackDispatcherManager.getRfidServiceConnectedCallBackDispatcher().addListener(listener);
    }

    /**
     * This method is used to unregister a listener for the RfidService connected.
     *
     * @param listener The RfidServiceConnectedListener instance need to unregister
     * @return void
     */
    protected void removeRfidServiceConnectedListener(RfidServiceConnectedListener listener) {
        mCallBackDispatcherManager.getRfidServiceConnectedCallBackDispatcher().removeListener(listener);
    }

    /**
     * This method is used to register a listener for the Gun power.
     *
     * @param gunPowerListener The GunPowerListener instance need to register
     * @return void
     */
    protected void addGunPowerListener(GunPowerListener gunPowerListener) {
        mCallBackDispatcherManager.getGunPowerCallBackDispatcher().addListener(gunPowerListener);
    }

    /**
     * This method is used to unregister a listener for the Gun power.
     *
     * @param gunPowerListener The GunPowerListener instance need to unregister
     * @return void
     */
    protected void removeGunPowerListener(GunPowerListener gunPowerListener) {
        mCallBackDispatcherManager.getGunPowerCallBackDispatcher().removeListener(gunPowerListener);
    }

    
    /**
     * This method is used to register the OnRFIDEvent interface for gun attach/detach, gun power,
     * low battery and over temperature events.
     *
     * @param listener The OnRFIDEvent listener
     * @return 0 - success, 1 - fail
     */
    protected int addOnRFIDEvent(OnRFIDEvent listener) {
        synchronized (mEventLock) {
            if (mService == null) {
                Log.e(TAG, "[addOnRFIDEvent] mService is null");
                return 1;
            }
            
            // Only one OnRFIDEvent may be registered at a time. A different listener is refused
            // with 1 and nothing changes. The same listener again returns 0 without starting a
            // second set of monitoring threads.
            if (mOnRFIDEvent != null && mOnRFIDEvent != listener) {
                Log.e(TAG, "[addOnRFIDEvent] mOnRFIDEvent is not null and different from passed listener");
                return 1;
            }
            
            if (mOnRFIDEvent == listener) {
                Log.w(TAG, "[addOnRFIDEvent] Same listener already registered");
                // Returning 0 here keeps the existing threads and forwarders. A repeated add is
                // therefore harmless.
                return 0; // Event is already registered with the same listener, no need to re-register.
            }
            
            mOnRFIDEvent = listener;
            
            // The three gun listeners are added to the local dispatchers only once a listener is
            // stored. They forward to mOnRFIDEvent, and removeOnRFIDEvent takes them away again.
            addGunAttachedListener(mGunAttachedListener);
            addGunUnattachedListener(mGunUnattachedListener);
            addGunPowerListener(mGunPowerListener);

            // Polls every 15000 ms, sleeping outside mEventLock and reading under it. While the
            // reported Percentage stays at 0, onLowBattery fires again on every poll, so about
            // four times a minute.
            lowBatteryThread = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(15000);
                        // Listener methods run while mEventLock is held. This is the same lock
                        // addOnRFIDEvent and removeOnRFIDEvent take.
                        synchronized (mEventLock) {
                            // The loop ends once the service or the listener is gone. This lets a
                            // thread stop even if it missed its interrupt.
                            if (mService == null || mOnRFIDEvent == null) {
                                break;
                            }

                            DeviceVoltageInfo deviceVoltageInfo = new DeviceVoltageInfo();
                            // The event is judged only when the service returns 0. Any other
                            // result skips this poll without calling the listener.
                            if (mService.GetBatteryLifePercent(deviceVoltageInfo) == 0) {
                                boolean isBatteryLow = deviceVoltageInfo.Percentage == 0;
                                if (isBatteryLow) {
                                    mOnRFIDEvent.onLowBattery();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        Log.e(TAG, "[lowBatteryThread] Error: " + e.getMessage());
                    }
                }
            });

            // Polls the module temperature every 5000 ms. onOverTemperature fires on every poll
            // while the condition holds, not just when it starts.
            overTemperatureThread = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(5000);
                        synchronized (mEventLock) {
                            if (mService == null || mOnRFIDEvent == null) {
                                break;
                            }

                            ModuleTemperature moduleTemperature = new ModuleTemperature();
                            if (mService.GetModuleTemperature(moduleTemperature) == 0) {
                                // A GunProtectTemperature of 0 turns this check off. Otherwise it
                                // fires at or above the limit. For example, module 75 with protect
                                // 75 fires, and module 74 does not.
                                boolean isOverTemperature = moduleTemperature.GunProtectTemperature != 0 &&
                                                           moduleTemperature.GunModuleTemperature >= moduleTemperature.GunProtectTemperature;
                                if (isOverTemperature) {
                                    mOnRFIDEvent.onOverTemperature();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        Log.e(TAG, "[overTemperatureThread] Error: " + e.getMessage());
                    }
                }
            });

            // Polls every 5000 ms against overTemperatureValueThreshold and reports only changes.
            // With readings 70, 76, 80, 74 and a threshold of 75, it calls false, true, false. The
            // 80 produces no call.
            overTemperatureValueThread = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(5000);
                        synchronized (mEventLock) {
                            if (mService == null || mOnRFIDEvent == null) {
                                break;
                            }

                            ModuleTemperature moduleTemperature = new ModuleTemperature();
                            if (mService.GetModuleTemperature(moduleTemperature) == 0) {
                                boolean isOverTemperature = moduleTemperature.GunModuleTemperature >= overTemperatureValueThreshold;

                                // Report only when the state changes
                                if (lastOverTemperatureValueState == null ||
                                    lastOverTemperatureValueState != isOverTemperature) {
                                    mOnRFIDEvent.onOverTemperatureValue(isOverTemperature);
                                    // This state is not reset by removeOnRFIDEvent. After a remove
                                    // and a new add, the first reading is reported only if it
                                    // differs from the last one reported.
                                    lastOverTemperatureValueState = isOverTemperature;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        Log.e(TAG, "[overTemperatureValueThread] Error: " + e.getMessage());
                    }
                }
            });

            // The threads start only after all three are built and the listener is stored. Their
            // first check, after the first sleep, already sees mOnRFIDEvent set.
            lowBatteryThread.start();
            overTemperatureThread.start();
            overTemperatureValueThread.start();
        }
        
        // Reached only after a new listener has been stored and its threads started.
        return 0;
    }

    /**
     * This method is used to unregister the OnRFIDEvent interface and stop its monitoring threads.
     *
     * @param listener The OnRFIDEvent listener
     * @return 0 - success, 1 - fail
     */
    protected int removeOnRFIDEvent(OnRFIDEvent listener) {
        // The checks and the clearing run under mEventLock. The joins run outside it, so a polling
        // thread waiting for the lock can finish its pass and leave.
        synchronized (mEventLock) {
        if (mService == null) {
            Log.e(TAG, "[removeOnRFIDEvent] mService is null");
            return 1;
        }

        // The caller must pass the listener that is currently registered. Any other listener
        // returns 1 and leaves the threads running.
        if (mOnRFIDEvent != listener) {
            Log.e(TAG, "[removeOnRFIDEvent] mOnRFIDEvent is not equal to onRFIDEvent");
            return 1;
        }

        // All three threads are interrupted before any join, so they wind down in parallel rather
        // than one after another.
        if (overTemperatureThread != null) {
            overTemperatureThread.interrupt();
        }
        if (lowBatteryThread != null) {
            lowBatteryThread.interrupt();
        }
        if (overTemperatureValueThread != null) {
            overTemperatureValueThread.interrupt();
        }
        }

        // Each join waits for its thread to leave its loop. If the waiting thread is itself
        // interrupted, its flag is restored and the remaining joins still run.
        try {
            if (overTemperatureThread != null && overTemperatureThread.isAlive()) {
                overTemperatureThread.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        
        try {
            if (lowBatteryThread != null && lowBatteryThread.isAlive()) {
                lowBatteryThread.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        try {
            if (overTemperatureValueThread != null && overTemperatureValueThread.isAlive()) {
                overTemperatureValueThread.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
            
        // The forwarders are removed only after the threads have stopped. The fields are cleared
        // last, so a later addOnRFIDEvent starts from an empty state.
        synchronized (mEventLock) {
        removeGunPowerListener(mGunPowerListener);
        removeGunAttachedListener(mGunAttachedListener);
        removeGunUnattachedListener(mGunUnattachedListener);

        mOnRFIDEvent = null;
        lowBatteryThread = null;
        overTemperatureThread = null;
        overTemperatureValueThread = null;

        // The listener, the forwarders and all thread references are cleared before 0 is returned.
        return 0;
    }
    }

    /**
     * Tells RfidServiceConnectedListener listeners that the service is ready for pkgName. The
     * dispatcher is locked during the call, and any exception from a listener is logged and not
     * rethrown.
     */
    private void useRfidServiceConnectedCallBack(final String pkgName) {
        try {
            final RfidServiceConnectedCallBackDispatcher cb = CallBackDispatcherManager.getInstance().getRfidServiceConnectedCallBackDispatcher();
            synchronized(cb) {
                try {
                    // Exceptions from listeners are caught inside the lock. The outer catch covers
                    // getting the dispatcher itself.
                    cb.connected(pkgName);
                } catch (Exception e) {
                    Log.e("", "[useRfidServiceConnectedCallBack]" + e);
                }
            }
        } catch (Exception e) {
            Log.e("", "[useRfidServiceConnectedCallBack]" + e);
        }
    }
}

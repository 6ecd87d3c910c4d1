/*
 * Receives GunPowerData as a binder stub and passes that same object to every registered listener
 * on the main thread.
 */
package com.eltalia.rfidapi2.rfidclass.callbackdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.GunPowerData;
import com.eltalia.rfidapi2.rfidclass.callback.GunPowerCallBack;
import com.eltalia.rfidapi2.rfidclass.listener.GunPowerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GunPowerCallBackDispatcher extends GunPowerCallBack.Stub {

    private final List<GunPowerListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(GunPowerListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(GunPowerListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void powerData(GunPowerData data) throws RemoteException {
        // Every listener receives the identical data reference, so a change one listener makes to
        // it is visible to the listeners that run after it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for (GunPowerListener listener : mListeners) {
                listener.powerData(data);
            }
        });
    }

}

/*
 * Receives firmware update progress values as a binder stub and forwards each one unchanged to
 * every registered listener on the main thread.
 */
package com.eltalia.rfidapi2.rfidclass.callbackdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.callback.FWUpdatePercentCallBack;
import com.eltalia.rfidapi2.rfidclass.listener.FWUpdatePercentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FWUpdatePercentCallBackDispatcher extends FWUpdatePercentCallBack.Stub {

    private final List<FWUpdatePercentListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(FWUpdatePercentListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(FWUpdatePercentListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void percent(int present) throws RemoteException {
        // Each call posts its own task to the main looper. Values therefore reach listeners in
        // arrival order, after percent has returned, and with an empty list the task does nothing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for (FWUpdatePercentListener listener : mListeners) {
                listener.percent(present);
            }
        });
    }

}

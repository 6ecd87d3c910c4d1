/*
 * Receives firmware update error messages as a binder stub and hands each message to every
 * registered listener on the main thread.
 */
package com.eltalia.rfidapi2.rfidclass.callbackdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.callback.FWUpdateErrorMessageCallBack;
import com.eltalia.rfidapi2.rfidclass.listener.FWUpdateErrorMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FWUpdateErrorMessageCallBackDispatcher extends FWUpdateErrorMessageCallBack.Stub {

    /**
     * A copy-on-write list lets listeners be added or removed while a delivery loop runs; the loop
     * iterates over the snapshot taken when it started.
     */
    private final List<FWUpdateErrorMessageListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(FWUpdateErrorMessageListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(FWUpdateErrorMessageListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void error(String message) throws RemoteException {
        // Binder calls arrive on a binder thread, so delivery is posted to the main looper. error
        // returns before any listener runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for (FWUpdateErrorMessageListener listener : mListeners) {
                listener.error(message);
            }
        });
    }

}

/*
 * Receives firmware update completion signals as a binder stub and relays each one to all
 * registered listeners on the main thread.
 */
package com.eltalia.rfidapi2.rfidclass.callbackdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.callback.FWUpdateFinishCallBack;
import com.eltalia.rfidapi2.rfidclass.listener.FWUpdateFinishListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FWUpdateFinishCallBackDispatcher extends FWUpdateFinishCallBack.Stub {

    private final List<FWUpdateFinishListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * The list allows duplicates, so a listener added twice is called twice; removeListener drops
     * only one occurrence.
     */
    public void addListener(FWUpdateFinishListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(FWUpdateFinishListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void finish() throws RemoteException {
        // The listener list is read when the posted task runs, not when finish arrives, so a
        // listener removed in between is not called.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for (FWUpdateFinishListener listener : mListeners) {
                listener.finish();
            }
        });
    }

}

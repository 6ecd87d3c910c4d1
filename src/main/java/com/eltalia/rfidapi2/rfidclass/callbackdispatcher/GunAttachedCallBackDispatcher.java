/*
 * Receives attach notifications as a binder stub and relays each one, without data, to all
 * registered listeners on the main thread.
 */
package com.eltalia.rfidapi2.rfidclass.callbackdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.callback.GunAttachedCallBack;
import com.eltalia.rfidapi2.rfidclass.listener.GunAttachedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GunAttachedCallBackDispatcher extends GunAttachedCallBack.Stub {

    private final List<GunAttachedListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(GunAttachedListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(GunAttachedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void attached() throws RemoteException {
        // A new Handler is made per call, but all of them post to the same main looper, so
        // successive notifications run in the order they arrived.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for (GunAttachedListener listener : mListeners) {
                listener.attached();
            }
        });
    }

}

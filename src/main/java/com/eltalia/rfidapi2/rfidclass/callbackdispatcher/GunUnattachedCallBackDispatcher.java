/*
 * Receives detach notifications as a binder stub and relays each one to all registered listeners
 * on the main thread.
 */
package com.eltalia.rfidapi2.rfidclass.callbackdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.callback.GunUnattachedCallBack;
import com.eltalia.rfidapi2.rfidclass.listener.GunUnattachedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GunUnattachedCallBackDispatcher extends GunUnattachedCallBack.Stub {

    private final List<GunUnattachedListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(GunUnattachedListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(GunUnattachedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void unAttached() throws RemoteException {
        // Posting moves delivery off the binder thread. A listener that throws stops the loop, and
        // the listeners after it miss that notification.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for (GunUnattachedListener listener : mListeners) {
                listener.unAttached();
            }
        });
    }

}

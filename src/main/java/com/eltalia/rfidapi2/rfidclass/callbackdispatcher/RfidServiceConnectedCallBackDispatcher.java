/*
 * Receives the service-connected notice with its description string as a binder stub and passes it
 * to every registered listener on the main thread.
 */
package com.eltalia.rfidapi2.rfidclass.callbackdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.callback.RfidServiceConnectedCallBack;
import com.eltalia.rfidapi2.rfidclass.listener.RfidServiceConnectedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RfidServiceConnectedCallBackDispatcher extends RfidServiceConnectedCallBack.Stub {

    private final List<RfidServiceConnectedListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(RfidServiceConnectedListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(RfidServiceConnectedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void connected(String description) throws RemoteException {
        // Listeners run later on the main looper, not inside this binder call. Those added after
        // the posted task starts iterating miss this notice because the loop works on a snapshot.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for (RfidServiceConnectedListener listener : mListeners) {
                listener.connected(description);
            }
        });
    }

}

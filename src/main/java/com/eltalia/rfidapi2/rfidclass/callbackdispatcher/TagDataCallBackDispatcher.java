/*
 * Receives tag results as an option string plus TagData through a binder stub and delivers both,
 * unchanged, to every registered listener on the main thread.
 */
package com.eltalia.rfidapi2.rfidclass.callbackdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.eltalia.rfidapi2.rfidclass.TagData;
import com.eltalia.rfidapi2.rfidclass.callback.TagDataCallBack;
import com.eltalia.rfidapi2.rfidclass.listener.TagDataListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TagDataCallBackDispatcher extends TagDataCallBack.Stub {

    private final List<TagDataListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(TagDataListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(TagDataListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void result(String option, TagData data) throws RemoteException {
        // Each result is posted as its own main-thread task. Listeners therefore see results in
        // arrival order, and a slow listener delays every later result and other main-thread work.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            for (TagDataListener listener : mListeners) {
                listener.result(option, data);
            }
        });
    }

}

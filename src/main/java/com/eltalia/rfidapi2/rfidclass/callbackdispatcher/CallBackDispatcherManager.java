/*
 * Process-wide holder that lazily creates one instance of each of eight callback dispatchers and
 * returns that same instance on every later call. getInstance builds the singleton with
 * double-checked locking on the class, and each getter repeats the pattern with a lock on the
 * manager. As a result, listeners added through one getter land on the same object that every
 * other caller of that getter receives. Nothing clears a field, so once created, a dispatcher
 * lives as long as the manager.
 */
package com.eltalia.rfidapi2.rfidclass.callbackdispatcher;

public class CallBackDispatcherManager {

    /**
     * Every field is volatile so the unlocked null check in its getter cannot see a reference
     * before the constructor has finished. Each field stays null until its getter is first called.
     */
    private volatile FWUpdateErrorMessageCallBackDispatcher mFWUpdateErrorMessageCallBackDispatcher;
    private volatile FWUpdateFinishCallBackDispatcher mFWUpdateFinishCallBackDispatcher;
    private volatile FWUpdatePercentCallBackDispatcher mFWUpdatePercentCallBackDispatcher;
    private volatile GunAttachedCallBackDispatcher mGunAttachedCallBackDispatcher;
    private volatile GunPowerCallBackDispatcher mGunPowerCallBackDispatcher;
    private volatile GunUnattachedCallBackDispatcher mGunUnattachedCallBackDispatcher;
    private volatile TagDataCallBackDispatcher mTagDataCallBackDispatcher;
    private volatile RfidServiceConnectedCallBackDispatcher mRfidServiceConnectedCallBackDispatcher;

    /**
     * Volatile for the same reason: getInstance reads it without holding the lock.
     */
    private static volatile CallBackDispatcherManager mInstance;

    public static CallBackDispatcherManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from building two managers.
        if (mInstance == null) {
            synchronized (CallBackDispatcherManager.class) {
                if (mInstance == null) {
                    mInstance = new CallBackDispatcherManager();
                }
            }
        }
        return mInstance;
    }

    public FWUpdateErrorMessageCallBackDispatcher getFWUpdateErrorMessageCallBackDispatcher() {
        if (mFWUpdateErrorMessageCallBackDispatcher == null) {
            // All eight getters share this one lock on the manager, separate from the class lock
            // used by getInstance. Creating one dispatcher briefly blocks the creation of the
            // others, but reads of existing dispatchers never lock.
            synchronized (this) {
                if (mFWUpdateErrorMessageCallBackDispatcher == null) {
                    mFWUpdateErrorMessageCallBackDispatcher = new FWUpdateErrorMessageCallBackDispatcher();
                }
            }
        }
        return mFWUpdateErrorMessageCallBackDispatcher;
    }

    public FWUpdateFinishCallBackDispatcher getFWUpdateFinishCallBackDispatcher() {
        if (mFWUpdateFinishCallBackDispatcher == null) {
            synchronized (this) {
                if (mFWUpdateFinishCallBackDispatcher == null) {
                    mFWUpdateFinishCallBackDispatcher = new FWUpdateFinishCallBackDispatcher();
                }
            }
        }
        return mFWUpdateFinishCallBackDispatcher;
    }

    public FWUpdatePercentCallBackDispatcher getFWUpdatePercentCallBackDispatcher() {
        if (mFWUpdatePercentCallBackDispatcher == null) {
            synchronized (this) {
                if (mFWUpdatePercentCallBackDispatcher == null) {
                    mFWUpdatePercentCallBackDispatcher = new FWUpdatePercentCallBackDispatcher();
                }
            }
        }
        return mFWUpdatePercentCallBackDispatcher;
    }

    public GunAttachedCallBackDispatcher getGunAttachedCallBackDispatcher() {
        if (mGunAttachedCallBackDispatcher == null) {
            synchronized (this) {
                if (mGunAttachedCallBackDispatcher == null) {
                    mGunAttachedCallBackDispatcher = new GunAttachedCallBackDispatcher();
                }
            }
        }
        return mGunAttachedCallBackDispatcher;
    }

    public GunPowerCallBackDispatcher getGunPowerCallBackDispatcher() {
        if (mGunPowerCallBackDispatcher == null) {
            synchronized (this) {
                if (mGunPowerCallBackDispatcher == null) {
                    mGunPowerCallBackDispatcher = new GunPowerCallBackDispatcher();
                }
            }
        }
        return mGunPowerCallBackDispatcher;
    }

    public GunUnattachedCallBackDispatcher getGunUnattachedCallBackDispatcher() {
        if (mGunUnattachedCallBackDispatcher == null) {
            synchronized (this) {
                if (mGunUnattachedCallBackDispatcher == null) {
                    mGunUnattachedCallBackDispatcher = new GunUnattachedCallBackDispatcher();
                }
            }
        }
        return mGunUnattachedCallBackDispatcher;
    }

    public TagDataCallBackDispatcher getTagDataCallBackDispatcher() {
        if (mTagDataCallBackDispatcher == null) {
            synchronized (this) {
                if (mTagDataCallBackDispatcher == null) {
                    mTagDataCallBackDispatcher = new TagDataCallBackDispatcher();
                }
            }
        }
        return mTagDataCallBackDispatcher;
    }

    /**
     * Same once-only lazy creation as the getters above; every caller receives the single instance
     * held in this field.
     */
    public RfidServiceConnectedCallBackDispatcher getRfidServiceConnectedCallBackDispatcher() {
        if (mRfidServiceConnectedCallBackDispatcher == null) {
            synchronized (this) {
                if (mRfidServiceConnectedCallBackDispatcher == null) {
                    mRfidServiceConnectedCallBackDispatcher = new RfidServiceConnectedCallBackDispatcher();
                }
            }
        }
        return mRfidServiceConnectedCallBackDispatcher;
    }

}

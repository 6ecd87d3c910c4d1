/*
 * Base for actions created in the app rather than parsed from the server: each has an int id, used
 * alone for equality and hashing, and a title resource, and execute runs it against one record.
 * Actions that wait for an activity result store a GenericIntent on the ErpBaseActivity, and each
 * subclass registers a static GenericRunnable for its class in genericCallbacks. callGenericAction
 * later looks up that runnable by callbackClass and runs it with the result.
 */
package com.bririzo.merp.model.action.generic;

import android.content.Context;
import android.content.Intent;

import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.ClientActionType;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.util.Logger;

import java.io.Serializable;
import java.util.HashMap;

public abstract class GenericMerpAction extends BaseAction {

    /**
     * Shared by all subclasses and filled by their static initialisers, so a class's callback
     * exists only once that class has been loaded.
     */
    protected static HashMap<Class, GenericRunnable> genericCallbacks = new HashMap<Class, GenericRunnable>();

    private final int mId;
    private int mTitle;
    /**
     * Request code subclasses use when they start activities for result.
     */
    public static final int REQUEST_CODE = 400;

    public GenericMerpAction(int id, int title) {
        mId = id;
        mTitle = title;
    }

    public abstract void execute(Context context, String resourceModel, ErpId resourceId);

    @Override
    public String getType() {
        return ClientActionType.GENERIC_MERP_ACTION.getActionName();
    }


    public int getTitle() {
        return mTitle;
    }

    public void setTitle(int title) {
        this.mTitle = title;
    }

    public int getId() {
        return mId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Because getClass is compared, actions of different subclasses are never equal, even with
        // the same id.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        GenericMerpAction that = (GenericMerpAction) obj;
        return mId == that.mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    public static void callGenericAction(Context context, GenericIntent genericIntent) {
        GenericRunnable runnable = genericCallbacks.get(genericIntent.callbackClass);
        Logger.d("mERP", "GenericMerpAction.callGenericAction#run? " + runnable);
        // With no registered callback the result is ignored; only the log line shows it.
        if (runnable != null) {
            runnable.run(context, genericIntent);
        }
    }

    public static boolean setGenericIntent(Context context, GenericIntent genericIntent) {
        if (context instanceof ErpBaseActivity) {
            ((ErpBaseActivity) context).genericIntent = genericIntent;
            return true;
        }

        Logger.d("mERP", "Invalid context class: " + context);
        return false;
    }

    // Carries the result intent and extras back to the callback registered for callbackClass.
    public static class GenericIntent implements Serializable {
        public Intent intent;
        public HashMap<String, Object> extras = new HashMap<String, Object>();
        public Class callbackClass;

        public GenericIntent() {
        }

        public GenericIntent(Class clazz) {
            callbackClass = clazz;
        }
    }

    public interface GenericRunnable {
        void run(Context context, GenericIntent intent);
    }
}

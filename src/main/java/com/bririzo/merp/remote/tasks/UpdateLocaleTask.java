/*
 * Refreshes the session, the translations and, on older servers, the menu while a progress dialog
 * is shown. doInBackground runs a chain in which each response handler's onSuccess starts the next
 * request: session info, then the module list, then translations for the user's locale, then a
 * menu import when isV15AndHigher is false. One AtomicBoolean is shared along the chain and
 * becomes true only once translations arrive, so a failed step leaves it false. onPostExecute
 * closes the dialog and reports the outcome to the LoadListener.
 */
package com.bririzo.merp.remote.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bririzo.merp.R;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.ErpStringListResponse;
import com.bririzo.merp.remote.dto.response.model.Translation;
import com.bririzo.merp.ui.home.MenuUtil;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateLocaleTask extends AsyncTask<Void, String, Boolean> {
    private final Context mContext;
    private final LoadHelper.LoadListener mListener;
    private ProgressDialog mDialog;

    public UpdateLocaleTask(Context context, LoadHelper.LoadListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog = DialogUtil.showProgress(R.string.progress_loading, mContext);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return loadSession(ErpService.getInstance());
    }

    private Boolean loadSession(final ErpService service) {
        final AtomicBoolean loadResult = new AtomicBoolean(false);
        publishProgress(R.string.progress_load_init_session);

        service.getAuthService().getSessionInfo(new JsonResponseHandler<ErpSessionInfoResponse>() {

            @Override
            public void publishProgress(float percent) {
                // Qualified with UpdateLocaleTask.this because inside the handler the name
                // publishProgress resolves to the handler's own methods, hiding the task's.
                UpdateLocaleTask.this.publishProgress(mContext.getString(R.string.progress_load_init_session_format, percent));
            }

            @Override
            public void onSuccess(ErpSessionInfoResponse response) {
                String sessionId = response.getResult().getSessionId();
                Map<String, Object> userContext = response.getResult().getUserContext();

                ErpSession session = service.getSession();
                session.setSessionId(sessionId);
                session.setDb(response.getResult().getDB());
                session.setUserContext(userContext);
                // The same session object is updated in place and handed back to the singleton, so
                // it holds the new session id, database and user context.
                ErpService.getInstance().setSession(session);

                loadModules(service, loadResult);
            }
        }, false);

        // The flag is read straight after getSessionInfo returns, so it reflects the chain only if
        // the handlers have run by then; if session info never succeeds it stays false.
        return loadResult.get();
    }

    /**
     * Resolves a string resource id and passes the text to AsyncTask's publishProgress(String...),
     * which delivers it to onProgressUpdate on the UI thread.
     */
    private void publishProgress(int resId) {
        publishProgress(mContext.getString(resId));
    }

    private void loadModules(final ErpService service, final AtomicBoolean loadResult) {
        publishProgress(R.string.progress_load_modules);

        service.getMenuService().loadModules(new JsonResponseHandler<ErpStringListResponse>() {
            @Override
            public void publishProgress(float percent) {
                UpdateLocaleTask.this.publishProgress(mContext.getString(R.string.progress_load_modules_format, percent));
            }

            @Override
            public void onSuccess(ErpStringListResponse response) {
                loadTranslations(service, response.getResult(), loadResult);
            }
        }, false);
    }

    private void loadTranslations(ErpService service, List<String> requiredModulesList, final AtomicBoolean loadResult) {
        publishProgress(R.string.progress_load_translations);
        final String userLocale = service.getSession().getUserLocale();

        service.getAuthService().loadTranslations(userLocale, requiredModulesList,
                new JsonResponseHandler<ErpGenericResponse<Translation>>() {
                    @Override
                    public void publishProgress(float percent) {
                        UpdateLocaleTask.this.publishProgress(mContext.getString(R.string.progress_load_translations_format, percent));
                    }

                    @Override
                    public void onSuccess(ErpGenericResponse<Translation> result) {
                        // A null translation payload is not stored, but the step still counts as a
                        // success.
                        if (result.result != null) {
                            UserService.storeTranslation(mContext, result.result);
                        }
                        loadResult.set(true);
                    }
                }, false);

        // Runs only after translations succeeded; from version 15 on the menu is not imported and
        // the flag stays true, otherwise it takes importMenu's result.
        if (loadResult.get() && !ErpService.getInstance().isV15AndHigher()) {
            publishProgress(R.string.progress_load_menu);
            loadResult.set(MenuUtil.importMenu());
        }
    }


    @Override
    protected void onProgressUpdate(String... messages) {
        super.onProgressUpdate(messages);
        // Only the first message is shown; an empty array leaves the dialog text unchanged.
        if (!ValueHelper.isEmpty(messages)) {
            DialogUtil.setMessage(mDialog, messages[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        DialogUtil.hideDialog(mDialog);
        // Checks for null before unboxing, so a null result counts as failure.
        if (aBoolean != null && aBoolean) {
            mListener.onSuccess();
        } else {
            mListener.onFail();
        }
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        // Cancellation also closes the dialog and reports failure, since onPostExecute is not
        // called then.
        super.onCancelled(aBoolean);
        DialogUtil.hideDialog(mDialog);
        mListener.onFail();
    }
}

/*
 * Builds and shows the app's dialogs, progress spinners and toasts from static helpers and three
 * fluent builders. Methods that take no context use the Activity stored by setWindowToken, so that
 * call must come first or those methods do nothing (showProgress then returns null).
 * showErrorMessage sorts a server error into a forced logout, an alert, or a toast, and routes
 * alerts through showDialog and the confirm-style DialogBuilder. Each builder collects buttons and
 * texts on an AlertDialog.Builder and only creates the AlertDialog in show(). Every actual show
 * and dismiss goes through guarded helpers that log failures to analytics instead of throwing.
 */
package com.bririzo.merp.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.ErpError;
import com.bririzo.merp.remote.dto.response.ErrorData;
import com.bririzo.merp.remote.dto.response.model.ErpWarning;
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.ValueHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

public class DialogUtil {

    /**
     * Activity that every context-free helper draws on; it stays null until setWindowToken is
     * called and keeps whichever Activity was set last.
     */
    private static Activity WINDOW_TOKEN;
    /**
     * Bound to the main looper so progress-message updates can be requested from any thread and
     * still run on the UI thread.
     */
    private static Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Marker at the start of a fault code that makes showErrorMessage show an alert built from the
     * code instead of a toast.
     */
    private static final String WARNING_PREFIX = "warning -- ";

    /**
     * Builds a non-cancelable spinner dialog with the app's colour cycle, but shows it only when
     * the context is an Activity that is not finishing. The dialog is returned either way, so
     * callers can always pass it to hideDialog or setMessage.
     */
    public static ProgressDialog showProgress(int message, Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(message));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        int[] colors = context.getResources().getIntArray(R.array.colors_for_progress_bar);
        dialog.setIndeterminateDrawable(new CircularProgressDrawable.Builder(context).colors(colors).sweepSpeed(1.f).build());

        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                dialog.show();
            } catch (Throwable e) {
                // A failed show is logged and swallowed, so the caller still gets a usable, merely
                // hidden dialog.
                AnalyticsUtil.shared().logError("showProgress", e);
            }
        }

        return dialog;
    }

    public static void setWindowToken(Activity token) {
        WINDOW_TOKEN = token;
    }

    /**
     * Falls back to the stored Activity; returns null when none has been set, which hideDialog and
     * setMessage accept.
     */
    public static ProgressDialog showProgress(int message) {
        return WINDOW_TOKEN == null ? null : showProgress(message, WINDOW_TOKEN);
    }

    /**
     * Null-tolerant dismiss that logs instead of throwing, so it can be called on the null result
     * of showProgress or on a dialog whose window is gone.
     */
    public static void hideDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                AnalyticsUtil.shared().logError("hideDialog", e);
            }
        }
    }

    public static void setMessage(Context context, ProgressDialog dialog, int message) {
        setMessage(dialog, context.getString(message));
    }

    /**
     * Only acts if the dialog is showing at call time; the update itself is posted to the main
     * thread, so it lands slightly later.
     */
    public static void setMessage(final ProgressDialog dialog, final String message) {
        if (dialog != null && dialog.isShowing()) {
            HANDLER.post(() -> dialog.setMessage(message));
        }
    }

    /**
     * Same as the string variant, but formats the message resource with the float argument inside
     * the posted task, using the dialog's own context.
     */
    public static void setMessage(final ProgressDialog dialog, int message, float arg) {
        if (dialog != null && dialog.isShowing()) {
            HANDLER.post(() -> dialog.setMessage(dialog.getContext().getString(message, arg)));
        }
    }

    /**
     * Picks one reaction per error, checked in this order: expired session logs out,
     * server-supplied arguments become an alert (first is the title, optional second the message),
     * a warning-prefixed fault code becomes an alert, any other fault code becomes a toast, and an
     * error with none of these logs the error JSON and also logs out.
     */
    public static void showErrorMessage(final ErpError e) {
        if (WINDOW_TOKEN == null) return;

        ErrorData errData = e.getData();
        String faultCode = errData != null ? errData.getFaultCode() : null;
        List<String> arguments = errData != null ? errData.getArguments() : null;

        // The toast and logout run together on the UI thread, so the toast uses the Activity
        // before the logout helper acts on it.
        if (e.isSessionExpired()) {
            AnalyticsUtil.shared().logEvent("BEHAVIOR", "Logout", "SessionExpire/Logout");
            WINDOW_TOKEN.runOnUiThread(() -> {
                Toast.makeText(WINDOW_TOKEN, WINDOW_TOKEN.getString(R.string.toast_session_expired), Toast.LENGTH_SHORT).show();
                LoadHelper.cleanSessionAndLogout(WINDOW_TOKEN);
            });
        } else if (!ValueHelper.isEmpty(arguments)) {
            showDialog(arguments.get(0), arguments.size() > 1 ?  arguments.get(1): null);
        } else if (!ValueHelper.isEmpty(faultCode) && faultCode.startsWith(WARNING_PREFIX)) {
            // First line holds the warning title, the rest is the message
            int index = faultCode.indexOf("\n");
            // Example: "warning -- Stock low\n\nNot enough units" gives the title "Stock low". The
            // remainder after the first line break is "\nNot enough units", and the replaceFirst
            // below strips its leading break to give "Not enough units". A code with no break
            // becomes a title-only alert.
            String title = (index < 0 ? faultCode : faultCode.substring(0, index)).replaceAll(WARNING_PREFIX, "");
            String message = index < 0 ? null : faultCode.substring(index + 1).replaceFirst("\\n", "");
            showDialog(title, message);
        } else if (!ValueHelper.isEmpty(faultCode)) {
            Toast.makeText(WINDOW_TOKEN, faultCode, Toast.LENGTH_SHORT).show();
        } else {
            WINDOW_TOKEN.runOnUiThread(() -> {
                LoadHelper.cleanSessionAndLogout(WINDOW_TOKEN);
                AnalyticsUtil.shared().logEvent("API_ERROR", "Unknown error", GsonHelper.getGson().toJson(e));
                Toast.makeText(WINDOW_TOKEN, WINDOW_TOKEN.getString(R.string.toast_unknown_error, e.getMessage()), Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Starts the edit-text dialog with an empty initial name, which show() writes into the field.
     */
    public static DialogBuilder showEditTextDialog(Context context) {
        return new DialogBuilder(context, "");
    }

    public static DialogBuilder showCreateNewItemDialog(Context context, String initialName) {
        return new DialogBuilder(context, initialName);
    }

    /**
     * Shows a single-button alert on the stored Activity; the only button dismisses it. Does
     * nothing when no Activity is set.
     */
    public static void showDialog(String title, String message) {
        if (WINDOW_TOKEN == null) return;
        DialogBuilder dialogBuilder = DialogUtil.confirmDialog(WINDOW_TOKEN).setNegativeAction(R.string.ok, () -> {});
        // The appended HTML anchor makes such a title at least 50 characters long, so it always
        // takes the else branch below and is shown inside the message, where HTML is rendered and
        // the confirm layout makes links clickable.
        if (title != null && title.startsWith("Invalid field")) {
            title += "<br><br><a href=\"https://app-docs.example/blog/faq/#l38\">Read more about this issue</a>";
        }

        // Titles under 50 characters stay as the title. Longer ones fall back to the generic
        // server-error title and move into the message body, joined to any message by a blank
        // line.
        if (title != null && title.length() < 50) {
            dialogBuilder.setTitle(title);
            if (message != null) {
                dialogBuilder.setMessage(message);
            }
        } else {
            dialogBuilder.setTitle(R.string.server_error);
            if (message != null) {
                dialogBuilder.setMessage(title + "\n\n" + message);
            } else {
                dialogBuilder.setMessage(title);
            }
        }
        dialogBuilder.show();
    }

    /**
     * Central guarded show used by all builders; a failure from show() is logged rather than
     * propagated.
     */
    public static void showDialog(Dialog dialog) {
        try {
            dialog.show();
        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("showDialog", e);
        }
    }

    public static void showWarning(ErpWarning warning) {
        showDialog(warning.getTitle(), warning.getMessage());
    }

    public static DialogBuilder confirmDialog(Context context) {
        return new DialogBuilder(context);
    }

    public static DialogUpdateBuilder updateDialog(Context context, String url) {
        return new DialogUpdateBuilder(context, url);
    }

    /**
     * Convenience for choosing among found records with a fixed title resource.
     */
    public static void showChooseRecordDialog(Context context, List<String> names,
                                              Consumer<Integer> action,
                                              Runnable onCancel) {
        showChooseOneDialog(
                context,
                context.getString(R.string.found_records),
                names,
                action,
                onCancel
        );
    }

    public static void showChooseOneDialog(Context context, String title, List<String> names,
                                           Consumer<Integer> action,
                                           Runnable onCancel) {

        showChooseOneDialog(context, title, names, action, onCancel, 0, null);
    }

    /**
     * An empty list returns at once: nothing is shown and neither the action nor onCancel runs.
     * Tapping an item passes its index to the action. The neutral button is added only when both
     * its label resource and its action are given.
     */
    public static void showChooseOneDialog(Context context, String title, List<String> names,
                                           Consumer<Integer> action, Runnable onCancel,
                                           int btnTextResId, Runnable neutralAction) {

        if (names.isEmpty()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.dialog_list_item_pick, names);
        builder.setAdapter(adapter, (dialog, which) -> action.accept(which));

        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
            if (onCancel != null) {
                onCancel.run();
            }
        });

        if (neutralAction != null && btnTextResId != 0) {
            builder.setNeutralButton(btnTextResId, (dialogInterface, i) -> neutralAction.run());
        }

        // Back and outside taps are blocked, so the dialog closes only through an item or a
        // button.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // A custom title view replaces the builder title so it uses the app's text style; setTitle
        // above still supplies the text to the builder.
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.text_view_style, null);
        tv.setText(title);
        dialog.setCustomTitle(tv);
        showDialog(dialog);
    }


    /**
     * Shows a warning whose layout contains a "don't show again" checkbox. Each button runs its
     * own callback, and the dismiss listener then reports the checkbox state whichever button
     * closed the dialog, so callers can store the choice in one place.
     */
    public static void showWarningDialogWithHideOptions(Context context, String title,
                                                 String message, String positiveBtnText,
                                                 String negativeBtnText,
                                                 Runnable positiveCallBack,
                                                 Runnable negativeCallBack,
                                                 Consumer<Boolean> dismissCallback) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.alertDialogTheme);
        dialog.setTitle(title);
        dialog.setMessage(message);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.warning_dialog_custom_layout,
                null);
        CheckBox checkBox = dialogView.findViewById(R.id.checkbox_dont_show);
        dialog.setView(dialogView);

        dialog.setPositiveButton(positiveBtnText, (dialogInterface, i) ->
                positiveCallBack.run()
        );
        dialog.setNegativeButton(negativeBtnText, (dialogInterface, i) ->
                negativeCallBack.run()
        );

        // Non-cancelable on both back and outside taps, so the dismiss callback always follows one
        // of the two buttons.
        dialog.setCancelable(false);
        AlertDialog dialogBox = dialog.create();
        dialogBox.setCanceledOnTouchOutside(false);
        dialogBox.setOnDismissListener((dialog1) -> {
            dismissCallback.accept(checkBox.isChecked());
        });
        DialogUtil.showDialog(dialogBox);
    }

    /**
     * Builder-based record chooser: the list lives inside the custom layout, and tapping a row
     * reports its position and dismisses.
     */
    public static DialogBuilder showChooseRecordDialog(Context context, List<String> names, Consumer<Integer> action) {
        return new DialogBuilder(context, names, action);
    }

    /**
     * Read-only list with a single OK button. Each string is wrapped in a one-key map because
     * SimpleAdapter binds the "text1" key to the row's text1 view.
     */
    public static void showListDialog(Context context, List<String> names) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        List<Map<String, String>> data = new ArrayList<>();
        for (String s : names) {
            Map<String, String> tmp = new HashMap<>();
            tmp.put("text1", s);
            data.add(tmp);
        }
        ListAdapter adapter = new SimpleAdapter(
                context,
                data,
                R.layout.list_item,
                new String[]{ "text1" },
                new int[]{ R.id.text1 });
        builder.setAdapter(adapter, null);
        builder.setPositiveButton(R.string.ok, null);

        showDialog(builder.create());
    }

    /**
     * Retry prompt on the stored Activity whose cancel button does nothing.
     */
    public static void showRetry(int message, final Runnable onPositive) {
        showRetry(message, onPositive, () -> {});
    }

    public static void showRetry(int message, final Runnable onPositive, final Runnable onNegative) {
        showRetry(WINDOW_TOKEN, message, onPositive, onNegative);
    }

    /**
     * Error-titled confirm dialog whose positive button reads "retry" and whose negative button
     * keeps the default cancel label but runs onNegative.
     */
    public static void showRetry(Context ctx, int message, final Runnable onPositive, final Runnable onNegative) {
        confirmDialog(ctx)
                .setTitle(R.string.msg_error)
                .setMessage(message)
                .setOkAction(R.string.retry, onPositive)
                .setNegativeAction(onNegative)
                .show();
    }

    public static void showWrongToast(Context context, int message) {
        showWrongToast(context, context.getString(message));
    }

    public static void showWrongToast(Context context, String message) {
        showWrongToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * A null context is ignored so callers need no lifecycle check; the length is passed straight
     * to Toast.
     */
    public static void showWrongToast(Context context, String message, int length) {
        if (context == null) return;
        Toast toast = Toast.makeText(context, message, length);
        toast.show();
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Same toast path as showWrongToast, kept as a separate entry point.
     */
    public static void showToast(Context context, String message, int length) {
        if (context == null) return;
        Toast toast = Toast.makeText(context, message, length);
        toast.show();
    }

    /**
     * Entry point for the integer picker dialog; its range must be configured before show().
     */
    public static DialogNumberBuilder numberDialog(Context context) {
        return new DialogNumberBuilder(context);
    }

    /**
     * Dialog that displays a web page from the given URL in a WebView, with an optional title and
     * up to three buttons. Unless setNegativeAction replaces it, the cancel button just closes the
     * dialog.
     */
    public static class DialogUpdateBuilder {
        private AlertDialog.Builder builder;
        private TextView titleView;
        private AlertDialog dialog;
        private final WebView webView;

        /**
         * The inflated layout must contain a web_view; it is made visible and starts loading the
         * URL while the builder is still being set up.
         */
        private DialogUpdateBuilder(Context context, int resource, String url) {
            builder = new AlertDialog.Builder(context, R.style.alertDialogTheme);
            builder.setCancelable(false);

            builder.setNegativeButton(R.string.cancel, (dialog, which) -> { });

            View dialogView = LayoutInflater.from(context).inflate(resource, null);
            titleView = dialogView.findViewById(R.id.title);
            webView = dialogView.findViewById(R.id.web_view);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
            builder.setView(dialogView);
        }

        private DialogUpdateBuilder(Context context, String url) {
            this(context, R.layout.dialog_update_layout, url);
        }

        public DialogUpdateBuilder setOkAction(int text, final Runnable onClick) {
            builder.setPositiveButton(text, (dialog, which) -> onClick.run());
            return this;
        }

        public DialogUpdateBuilder setNegativeAction(final Runnable onClick) {
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> onClick.run());
            return this;
        }

        public DialogUpdateBuilder setNeutralAction(int text, final Runnable onClick) {
            builder.setNeutralButton(text, (dialog, which) -> onClick.run());
            return this;
        }

        public DialogUpdateBuilder setTitle(String title) {
            titleView.setText(title);
            return this;
        }

        /**
         * An empty title view is hidden so no blank header shows. The dialog is created here, so
         * calls on the builder made after show() do not change the visible dialog.
         */
        public void show() {
            if (nonNull(titleView) &&  ValueHelper.isEmpty(titleView.getText())) {
                titleView.setVisibility(View.GONE);
            }
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            showDialog(dialog);
        }

    }

    /**
     * Fluent wrapper over one custom layout, shared by confirm, edit-text and list dialogs. Any of
     * the looked-up views may be null when the chosen layout lacks them, and only some setters
     * check for that. The dialog field stays null until show(), so every watcher and click
     * listener that touches it assumes show() ran first.
     */
    public static class DialogBuilder {
        private AlertDialog.Builder builder;
        private TextView titleView;
        private EditText nameView;
        private TextInputLayout nameTextInputLayout;
        private TextInputLayout expirationDateLayout;
        private EditText expirationDateView;
        private AlertDialog dialog;
        private ListView listView;
        /**
         * When set, show() makes the default cancel button invisible; it still takes up space and
         * stays in the dialog.
         */
        private boolean isNegativeBtnHidden;
        /**
         * Defaults to false, so unless this is set an outside tap does not close the dialog.
         */
        private boolean cancelableOnTouchOutside;
        /**
         * Written into the edit field by show() after the dialog exists; null leaves the field
         * empty.
         */
        private String initialName;
        private TextView messageView;

        /**
         * Back is disabled by default, and a do-nothing cancel button is always added; a later
         * setNegativeAction replaces it.
         */
        private DialogBuilder(Context context, int resource) {
            builder = new AlertDialog.Builder(context, R.style.alertDialogTheme);
            builder.setCancelable(false);

            builder.setNegativeButton(R.string.cancel, (dialog, which) -> { });

            View dialogView = LayoutInflater.from(context).inflate(resource, null);
            titleView = dialogView.findViewById(R.id.title);
            messageView = dialogView.findViewById(R.id.message);
            listView = dialogView.findViewById(R.id.list);
            nameTextInputLayout = dialogView.findViewById(R.id.name_text_input_layout);
            expirationDateLayout = dialogView.findViewById(R.id.lot_expiration_date_view);
            expirationDateView = dialogView.findViewById(R.id.lot_expiration_date_field);
            nameView = dialogView.findViewById(R.id.name_edit_text);
            // Link clicks in the message are enabled only for layouts without an edit field, such
            // as the confirm layout that shows server-error links.
            if (nonNull(messageView) && isNull(nameView)) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            if (nonNull(nameView)) {
                nameView.setHint(R.string.name);
            }
            builder.setView(dialogView);
        }

        private DialogBuilder(Context context) {
            this(context, R.layout.confirm_dialog_custom_layout);
        }

        /**
         * The row click reports the position and then dismisses through the dialog field, so
         * show() must have run before any row can be tapped.
         */
        private DialogBuilder(Context context, List<String> names, Consumer<Integer> action) {
            this(context, R.layout.choose_one_dialog_custom_layout);

            ListAdapter adapter = new SimpleAdapter(
                    context,
                    getMap(names),
                    R.layout.dialog_list_item,
                    new String[]{ "text1", "text2" },
                    new int[]{ R.id.text1, R.id.text2 });
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                action.accept(position);
                dialog.dismiss();
            });
        }

        // Splits each entry at the first line break into a primary and a secondary line
        @NonNull
        private List<Map<String, String>> getMap(List<String> names) {
            // Example: "Pallet 7\nRow 3\nShelf B" gives text1 "Pallet 7" and text2 "Row 3\nShelf
            // B", since the limit of 2 splits only at the first break. An entry with no break has
            // no text2 key, and SimpleAdapter binds the missing value as empty text.
            List<Map<String, String>> data = new ArrayList<>();
            for (String s : names) {
                Map<String, String> tmp = new HashMap<>();

                if (s.contains("\n")) {
                    String[] chanData = s.split("\n", 2);
                    tmp.put("text1", chanData[0]);
                    tmp.put("text2", chanData[1]);
                } else {
                    tmp.put("text1", s);
                }
                data.add(tmp);
            }
            return data;
        }

        private DialogBuilder(Context context, String initialName) {
            this(context, R.layout.edit_text_custom_dialog);

            this.initialName = initialName;
        }

        /**
         * Shows or hides the expiration-date row. Tapping the field hands its current text to the
         * action; the field's text itself is changed only through setExpirationDate.
         */
        public DialogBuilder setExpirationDateView(boolean visibility, final Consumer<String> action) {
            expirationDateLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
            expirationDateView.setOnClickListener((v) -> action.accept(expirationDateView.getText().toString()));
            return this;
        }

        /**
         * Unlike the other setters this returns nothing and only takes effect if called before
         * show().
         */
        public void setInitialName(String initialName) {
            this.initialName = initialName;
        }

        public void setExpirationDate(String expirationDate) {
            expirationDateView.setText(expirationDate);
        }

        /**
         * Shows the text as the input layout's error; does nothing for layouts without the name
         * input.
         */
        public void setErrorText(String errorText) {
            if (nonNull(nameTextInputLayout)) {
                nameTextInputLayout.setError(errorText);
            }
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public DialogBuilder setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
            this.cancelableOnTouchOutside = cancelableOnTouchOutside;
            return this;
        }

        public DialogBuilder setEditTextHint(int hint) {
            if (nonNull(nameView)) {
                nameView.setHint(hint);
            }
            return this;
        }

        public DialogBuilder setEditTextHint(String hint) {
            if (nonNull(nameView) && !ValueHelper.isEmpty(hint)) {
                nameView.setHint(hint);
            }
            return this;
        }

        public DialogBuilder setEditTextHintEmpty() {
            if (nonNull(nameView)) {
                nameView.setHint("");
            }
            return this;
        }

        /**
         * Null or empty text is ignored, and show() later overwrites the field with initialName
         * anyway, so this only has a lasting effect on text set after show().
         */
        public DialogBuilder setEditText(String text) {
            if (nonNull(nameView) && !ValueHelper.isEmpty(text)) {
                nameView.setText(text);
            }
            return this;
        }

        public DialogBuilder setInputType(int type) {
            if (isNull(nameView)) return this;

            nameView.setInputType(type);
            return this;
        }

        public DialogBuilder setSelectAllOnFocus() {
            if (nonNull(nameView)) {
                nameView.setSelectAllOnFocus(true);
            }
            return this;
        }

        public DialogBuilder setOkAction(final Runnable onClick) {
            builder.setPositiveButton(R.string.ok, (dialog, which) -> onClick.run());
            return this;
        }

        /**
         * Passes the raw, untrimmed field text; it requires a layout with the edit field.
         */
        public DialogBuilder setOkAction(final Consumer<String> onClick) {
            builder.setPositiveButton(R.string.ok, (dialog, which) -> onClick.accept(nameView.getText().toString()));
            return this;
        }

        /**
         * While the trimmed text is empty, shows the empty-lot error and disables OK; otherwise
         * clears both. The button is looked up on the dialog field, so edits before show() would
         * fail. OK passes the trimmed text.
         */
        public DialogBuilder setOkActionWithErrorMessage(final Context context, final Consumer<String> onClick) {
            nameView.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if(nameView.getText().toString().trim().isEmpty()) {
                        nameTextInputLayout.setError(context.getString(R.string.lot_empty));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        nameTextInputLayout.setError("");
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }

                }
            });
            builder.setPositiveButton(R.string.ok, (dialog, which) -> onClick.accept(nameView.getText().toString().trim()));
            return this;
        }

        /**
         * Disables OK while the text is blank. The error message appears only when characters were
         * removed (before > 0), so an empty start leaves the button disabled without an error;
         * deleting the last character of "A7" shows it. OK passes the trimmed name and the
         * expiration field's current text.
         */
        public DialogBuilder setOkActionWithErrorMessage(final Context context, int buttonTextRes, final BiConsumer<String, Object> onClick) {
            nameView.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (isNull(s) || s.toString().trim().isEmpty()) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        if (before > 0) {
                            nameTextInputLayout.setError(context.getString(R.string.lot_empty));
                        }
                    } else {
                        nameTextInputLayout.setError(null);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }

                }
            });
            builder.setPositiveButton(buttonTextRes, (dialog, which) ->
                onClick.accept(nameView.getText().toString().trim(), expirationDateView.getText()));
            return this;
        }

        public DialogBuilder setOkAction(int text, final Consumer<String> onClick) {
            builder.setPositiveButton(text, (dialog, which) -> onClick.accept(nameView.getText().toString()));
            return this;
        }

        public DialogBuilder setOkAction(int text, final Runnable onClick) {
            builder.setPositiveButton(text, (dialog, which) -> onClick.run());
            return this;
        }

        /**
         * The label is parsed as HTML, so tags in it are rendered rather than shown.
         */
        public DialogBuilder setOkAction(String text, final Runnable onClick) {
            builder.setPositiveButton(Html.fromHtml(text), (dialog, which) -> onClick.run());
            return this;
        }

        /**
         * Runs only on a cancel through back or an outside tap, which the builder disables by
         * default; a button click does not trigger it.
         */
        public DialogBuilder setOnCancelListener(final Runnable onClick) {
            builder.setOnCancelListener(dialog -> onClick.run());
            return this;
        }

        /**
         * Runs on every way the dialog closes, button clicks included.
         */
        public DialogBuilder setOnDismissListener(final Runnable onClick) {
            builder.setOnDismissListener(dialog -> onClick.run());
            return this;
        }

        public DialogBuilder setNeutralAction(String text, final Runnable onClick) {
            builder.setNeutralButton(text, (dialog, which) -> onClick.run());
            return this;
        }

        public DialogBuilder setNeutralAction(int text, final Runnable onClick) {
            builder.setNeutralButton(text, (dialog, which) -> onClick.run());
            return this;
        }

        /**
         * Replaces the default do-nothing cancel button, keeping its label.
         */
        public DialogBuilder setNegativeAction(final Runnable onClick) {
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> onClick.run());
            return this;
        }

        public DialogBuilder setNegativeAction(int text, final Runnable onClick) {
            builder.setNegativeButton(text, (dialog, which) -> onClick.run());
            return this;
        }

        public DialogBuilder setNegativeAction(String text, final Runnable onClick) {
            builder.setNegativeButton(Html.fromHtml(text), (dialog, which) -> onClick.run());
            return this;
        }

        /**
         * Gives scanner code a callback that fills the edit field with each non-empty scanned
         * code; empty codes and layouts without the field are ignored.
         */
        public Consumer<String> getScanListener() {
            return code -> {
                if (nonNull(nameView) && !ValueHelper.isEmpty(code)) {
                    nameView.setText(code);
                }
            };
        }

        /**
         * Switches the positive label between the apply-default text when the field is empty and
         * the create-new text otherwise. It reacts to the text set by show(), because show() sets
         * initialName after the dialog and its buttons exist.
         */
        public DialogBuilder useTextWatcher() {
            if (isNull(nameView))
                return this;

            nameView.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s.toString().equals("")) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.apply_default_label);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.create_new_label);
                    }
                }
            });
            return this;
        }

        /**
         * The handler decides from the current text whether OK is enabled; the null check skips
         * dialogs without a positive button.
         */
        public DialogBuilder useTextWatcher(final Function<CharSequence, Boolean> handler) {
            if (isNull(nameView))
                return this;

            nameView.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setEnabled(handler.apply(s));
                    }
                }
            });
            return this;
        }

        public DialogBuilder addTextWatcher(SimpleTextWatcher textWatcher) {
            if (nonNull(nameView)) {
                nameView.addTextChangedListener(textWatcher);
            }
            return this;
        }

        public EditText getEditText() {
            return nameView;
        }

        public DialogBuilder setTitle(int title) {
            titleView.setText(title);
            return this;
        }

        /**
         * These two setters write straight into messageView without HTML handling or the
         * visibility change, and do not check for a missing view.
         */
        public DialogBuilder setMessage(SpannableString message) {
            messageView.setText(message);
            return this;
        }

        public DialogBuilder setMessage(Spanned message) {
            messageView.setText(message);
            return this;
        }

        /**
         * Resolves the resource through the builder's themed context, then renders it as HTML.
         */
        public DialogBuilder setMessage(int message) {
            return setMessage(builder.getContext().getString(message));
        }

        public DialogBuilder setMessage(String message) {
            return setMessage(message, true);
        }

        /**
         * Null messages and layouts without a message view are skipped. Otherwise the message is
         * rendered as HTML when useHtml is set and the view is made visible.
         */
        public DialogBuilder setMessage(String message, boolean useHtml) {
            if (message != null && messageView != null) {
                // Puts a trailing question on its own line in bold
                if (message.endsWith("?") && message.contains(". ")) {
                    StringBuilder s = new StringBuilder(message);
                    // Example: "Stock is low. Continue anyway?" has its last ". " at index 12.
                    // Inserting at 13 gives "Stock is low.<br><b> Continue anyway?</b>". With
                    // useHtml false the tags would show as plain text.
                    int index = s.lastIndexOf(". ");
                    if (index >= 0) {
                        message = s.insert(index + 1, "<br><b>").append("</b>").toString();
                    }
                }
                messageView.setText(useHtml ? Html.fromHtml(message) : message);
                messageView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public DialogBuilder setTitle(String title) {
            titleView.setText(title);
            return this;
        }

        public DialogBuilder hideNegativeBtn() {
            isNegativeBtnHidden = true;
            return this;
        }

        public DialogBuilder disableClickInListView() {
            listView.setOnItemClickListener(null);
            return this;
        }

        public AlertDialog getDialog() {
            return dialog;
        }

        public DialogBuilder show() {
            return show(null);
        }

        /**
         * Order matters: the dialog is created, its keyboard mode set, then shown, and only after
         * that are the buttons and edit text touched, because getButton needs a shown dialog and
         * text watchers need the dialog field set.
         */
        public DialogBuilder show(Integer softInputMode) {
            if (nonNull(titleView) &&  ValueHelper.isEmpty(titleView.getText())) {
                titleView.setVisibility(View.GONE);
            }
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            // Only dialogs with an edit field get a keyboard mode; without an explicit mode the
            // keyboard opens on show.
            if (nonNull(nameView) && nonNull(dialog.getWindow())) {
                dialog.getWindow().setSoftInputMode(
                        softInputMode == null
                                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                                : softInputMode
                );
            }
            showDialog(dialog);
            // INVISIBLE rather than GONE, so the other buttons keep their places.
            if (isNegativeBtnHidden) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
            }
            // Setting the text here fires any watchers once with the initial name, which sets the
            // positive button's starting label or enabled state.
            if (nonNull(nameView)) {
                nameView.setText(initialName);
                nameView.requestFocus();
            }
            return this;
        }
    }

    /**
     * Integer picker dialog with a do-nothing cancel button; OK reports the picked value.
     */
    public static class DialogNumberBuilder {
        private AlertDialog.Builder builder;
        private NumberPicker numberPicker;
        private AlertDialog dialog;

        /**
         * The minimum starts at 0 and wheel wrapping is on. The maximum has to be set through
         * setMaxValue before the picker offers a real range.
         */
        private DialogNumberBuilder(Context context) {
            builder = new AlertDialog.Builder(context, R.style.alertDialogTheme);
            builder.setCancelable(false);

            builder.setNegativeButton(R.string.cancel, (dialog, which) -> { });

            View view = LayoutInflater.from(context).inflate(R.layout.qty_input, null);
            builder.setView(view);
            numberPicker = view.findViewById(R.id.numberPicker);
            numberPicker.setMinValue(0);
            numberPicker.setWrapSelectorWheel(true);
            builder.setView(view);
        }

        /**
         * Reads the picker's value at click time, not when this is called.
         */
        public DialogNumberBuilder setOkAction(final Consumer<Integer> action) {
            builder.setPositiveButton(R.string.ok, (dialog, which) -> action.accept(numberPicker.getValue()));
            return this;
        }

        public DialogNumberBuilder setMaxValue(int value) {
            numberPicker.setMaxValue(value);
            return this;
        }

        /**
         * NumberPicker adjusts values outside its current range, so set the minimum and maximum
         * before the value.
         */
        public DialogNumberBuilder setValue(int value) {
            numberPicker.setValue(value);
            return this;
        }

        public DialogNumberBuilder setMinValue(int value) {
            numberPicker.setMinValue(value);
            return this;
        }

        /**
         * Outside taps are disabled here; unlike DialogBuilder, this has no option to allow them.
         */
        public void show() {
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            showDialog(dialog);
        }

    }

}

/*
 * Full-screen dialog that lists records of a given model filtered to the passed product_id and
 * searched by name using the filter text. Opening the dialog posts a refresh at once, and each
 * filter edit posts one 800 ms later; any pending refresh is replaced. Handling a refresh builds a
 * new endless adapter whose loader calls the ERP nameSearch service and fills the list. Tapping a
 * loaded row dismisses the dialog and reports the pair to the ModelPickerListener. The optional
 * create button dismisses the dialog and asks the listener to create a record named after the
 * filter text.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.commonsware.cwac.adapter.BaseEndlessAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.action.adapters.ModelPickerAdapter;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LotPickerDialogFragment extends DialogFragment {

    private static final String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";
    private static final String EXTRA_MULTI_SELECTION = "EXTRA_MULTI_SELECTION";
    private static final String EXTRA_OPTIONS = "EXTRA_OPTIONS";
    private static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";
    /**
     * With an empty filter, 1 to 14 results hide the filter field; 0 or 15 and more keep it shown.
     */
    private static final int MIN_RECORDS_TO_SHOW_FILTER = 15;
    /**
     * Message code for a scheduled reload; refreshData and handleMessage both match on it.
     */
    protected static final int MESSAGE_REFRESH = 1;
    protected ListView mList;
    protected boolean isBothOptions;
    protected View createContent;
    protected EditText mFilter;
    private TextInputLayout mInputLayout;
    private BaseEndlessAdapter mItemsAdapter;
    protected boolean mIsMultipleSelection;
    protected ModelPickerListener mListener;
    private String mResourceModel;
    private Serializable mProductId;
    /**
     * Size of the last successful search result, read by refreshFilterView.
     */
    protected int totalRecords = 0;

    protected TextWatcher getFilterChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit pushes the search 800 ms out, so a search runs only once typing
                // pauses.
                refreshData(800);
            }
        };
    }

    /**
     * This factory always stores multi-selection as false, so item clicks take the single-pick
     * path. productId becomes the product_id value in the search domain.
     */
    public static LotPickerDialogFragment newInstance(String resourceModel, boolean twoOptionEnabled, ErpId productId) {
        LotPickerDialogFragment fragment = new LotPickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, resourceModel);
        args.putBoolean(EXTRA_OPTIONS, twoOptionEnabled);
        args.putBoolean(EXTRA_MULTI_SELECTION, false);
        args.putSerializable(EXTRA_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener lives only in this field, not in the arguments. A recreated fragment has it
     * null until it is set again, and clicks then do nothing because of the null checks.
     */
    public void setModelPickerListener(ModelPickerListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be built with arguments as
        // newInstance does.
        mResourceModel = getArguments().getString(EXTRA_RESOURCE_MODEL);
        mIsMultipleSelection = getArguments().getBoolean(EXTRA_MULTI_SELECTION, false);
        isBothOptions = getArguments().getBoolean(EXTRA_OPTIONS, false);
        mProductId = getArguments().getSerializable(EXTRA_PRODUCT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_model_tree_view, container, false);
        mList = view.findViewById(R.id.list);
        mInputLayout = view.findViewById(R.id.input_layout);
        createContent = view.findViewById(R.id.create_content);
        View createButton = view.findViewById(R.id.btn_create);
        // The create section appears only when twoOptionEnabled was passed as true.
        createContent.setVisibility(isBothOptions ? View.VISIBLE : View.GONE);
        // The dialog is dismissed first; createAction still reads the filter text from the
        // existing mFilter view.
        createButton.setOnClickListener((v) -> {
            dismiss();
            createAction();
        });
        mFilter = view.findViewById(R.id.filter);
        mFilter.addTextChangedListener(getFilterChangedListener());
        // Hides the soft keyboard when the filter loses focus.
        mFilter.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mFilter.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, once the activity exists and the views from onCreateView are
        // bound.
        loadTemplate();
    }

    protected void loadTemplate() {
        // Clears the error and the old adapter, then posts a refresh with zero delay, so loading
        // runs on a later main-looper pass.
        mInputLayout.setError("");
        mList.setAdapter(null);
        mList.setVisibility(View.VISIBLE);
        refreshData(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog has just been created, so the no-title feature is requested before any
        // content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // -1 is MATCH_PARENT, so the window fills the screen in both directions. The copied
        // attributes are applied in the show listener.
        layoutParams.width = -1;
        layoutParams.height = -1;
        dialog.setOnShowListener((dialogInterface) -> {
            ((Dialog) dialogInterface).getWindow().setAttributes(layoutParams);
        });
        return dialog;
    }

    protected void refreshData(long delay) {
        // Only the latest request survives: an earlier pending refresh is cancelled before the new
        // one is queued.
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delay);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LotPickerDialogFragment.MESSAGE_REFRESH:
                    loadData();
                    return;
            }
        }
    };

    protected synchronized void loadData() {
        FragmentActivity activity = getActivity();
        // A refresh that fires after the fragment has detached does nothing.
        if (activity == null) {
            return;
        }

        // The filter is captured when the adapter is built, so a changed filter only takes effect
        // through a new refresh and a new adapter.
        String filter = mFilter.getText().toString();

        List<Object[]> domain = new ArrayList<>();
        // The search is limited to records whose product_id equals mProductId.
        domain.add(OEDomain.eq("product_id", mProductId));

        mItemsAdapter = new BaseEndlessAdapter(new ModelPickerAdapter(activity)) {
            @Override
            public void executeAsyncDataLoading() {
                ErpService.getInstance().getDataService().nameSearch(filter, mResourceModel, domain, null, new JsonResponseHandler<ErpGenericResponse<ArrayList<ErpIdPair>>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ArrayList<ErpIdPair>> response) {
                        ArrayList<ErpIdPair> pairs = response.result;
                        ((ModelPickerAdapter) getWrapped()).setPortion(pairs);
                        appendCachedData();
                        // Appending continues only while the wrapped adapter holds fewer items
                        // than this response returned. For example, 20 returned and 20 held stops
                        // it.
                        setKeepOnAppending(getWrapped().getCount() < pairs.size());
                        setPendingView(null);
                        notifyDataSetChanged();
                        // totalRecords is updated before refreshFilterView, which reads it.
                        totalRecords = pairs.size();
                        refreshFilterView();
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        // A server error is routed to onFailure with its debug text, so both
                        // failure paths end in showReloadView.
                        onFailure(new Exception(), errorResponse.getError().getData().getDebug());
                    }

                    @Override
                    public void onFailure(Throwable error, String errorDetails) {
                        super.onFailure(error, errorDetails);
                        showReloadView(error);
                    }
                }, true);
            }
        };

        mList.setAdapter(mItemsAdapter);
        // The click listener is set again on every load; in multi-selection mode clicks are
        // ignored.
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (!mIsMultipleSelection) {
                singleItemClicked(position);
            }
        });
        mItemsAdapter.notifyDataSetChanged();
    }

    protected void refreshFilterView() {
        boolean isFilterEmpty = ValueHelper.isEmpty(mFilter.getText().toString());
        // With an empty filter, 1 to 14 results hide the field; anything else shows it. For
        // example, empty filter with 7 results gives GONE, empty filter with 0 gives VISIBLE, and
        // filter "ab" with 3 gives VISIBLE.
        mFilter.setVisibility(isFilterEmpty ? totalRecords > 0 && totalRecords < MIN_RECORDS_TO_SHOW_FILTER ? View.GONE : View.VISIBLE : View.VISIBLE);
        // An empty result shows the no-results error; otherwise the error is cleared.
        if(totalRecords == 0) {
            mInputLayout.setError(mInputLayout.getContext().getString(R.string.no_results_found));
        } else {
            mInputLayout.setError("");
        }
    }

    protected void createAction() {
        if (mListener != null) {
            // The current filter text is passed as the proposed name of the new record.
            mListener.createNewRecord(mFilter.getText().toString());
        }
    }

    protected void singleItemClicked(int position) {
        if (mListener == null) {
            return;
        }
        ModelPickerAdapter wrappedAdapter = (ModelPickerAdapter) mItemsAdapter.getWrapped();
        // Positions at or past the wrapped count belong to the endless adapter's extra row, so
        // those clicks only log.
        if (position < wrappedAdapter.getCount()) {
            ErpIdPair selected = wrappedAdapter.getItem(position);
            // The dialog closes before the listener is told about the selection.
            dismiss();
            mListener.pickedSingleModel(selected);
            return;
        }
        Logger.d("mERP", "Loading view clicked");
    }

    /**
     * Callbacks for the create button and for a single picked row.
     */
    public interface ModelPickerListener {
        void createNewRecord(String name);

        void pickedSingleModel(ErpIdPair erpIdPair);

    }
}

/*
 * Lets the user pick a lot for a pack operation's product at its location. It fetches the matching
 * stock quant records, keeps the distinct non-null lots, and shows them in an endless list. Typing
 * in the filter box queues a filter pass 600 ms later on the main-thread handler. That pass
 * replaces the list's adapter with a plain adapter over the lots whose value contains the typed
 * text. A tap is resolved against whichever adapter the list holds at that moment; the dialog then
 * closes and the chosen pair goes to the listener.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.commonsware.cwac.adapter.BaseEndlessAdapter;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.action.adapters.ModelPickerAdapter;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LotQuantPickerDialogFragment extends LotPickerDialogFragment {

    private static final String EXTRA_RESOURCE_MODEL = "EXTRA_RESOURCE_MODEL";
    private static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";
    private static final String EXTRA_LOCATION_ID = "EXTRA_LOCATION_ID";
    private static final int MESSAGE_SEARCH = 4;

    /**
     * Kept as the Serializable values read from the arguments and passed unchanged into the query
     * domain; each stays null when the pack operation had no product or location.
     */
    private Serializable mProductId;
    private Serializable mLocationId;
    private BaseEndlessAdapter mItemsAdapter;
    private LoadingView mLoadingView;
    /**
     * Distinct lots from the last successful load; null until the first response arrives.
     */
    private ArrayList<ErpIdPair> recordsLots;
    /**
     * Lots shown after the latest filter pass; when the filter text is empty this is the same list
     * object as recordsLots, not a copy.
     */
    private ArrayList<ErpIdPair> recordsLotsFilter;


    /**
     * Runs on the main looper, so loads and filter passes happen on the UI thread. What 1 does
     * only runs once the list view is set; MESSAGE_SEARCH re-filters the list.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mList != null) {
                        loadData();
                    }
                    break;
                case MESSAGE_SEARCH:
                    filterList();
                    break;
            }
        }
    };

    /**
     * Stores the model name, and the product and location keys only when present, so a missing one
     * reads back as null in onCreate.
     */
    public static LotQuantPickerDialogFragment newInstance(String pickModel, PackOperation packOperation) {
        LotQuantPickerDialogFragment fragment = new LotQuantPickerDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_RESOURCE_MODEL, pickModel);
        if (packOperation.getProduct() != null) {
            args.putSerializable(EXTRA_PRODUCT_ID, packOperation.getProduct().getKey());
        }
        if (packOperation.getLocation() != null) {
            args.putSerializable(EXTRA_LOCATION_ID, packOperation.getLocation().getKey());
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the arguments written by newInstance.
        mProductId = getArguments().getSerializable(EXTRA_PRODUCT_ID);
        mLocationId = getArguments().getSerializable(EXTRA_LOCATION_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the view and sets its own input layout, which loadTemplate and
        // refreshFilterView show errors on.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mList = root.findViewById(R.id.list);
        mLoadingView = root.findViewById(R.id.loading_view);
        // After a failed load the reload view is shown, and its button restarts loading through
        // loadTemplate.
        mLoadingView.setOnReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTemplate();
            }
        });

        createContent = root.findViewById(R.id.create_content);
        View doneButton = root.findViewById(R.id.btn_create);
        // The create section is visible only when isBothOptions is set; its button closes the
        // dialog before calling createAction.
        createContent.setVisibility(isBothOptions ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                createAction();
            }
        });

        mFilter = root.findViewById(R.id.filter);
        mFilter.addTextChangedListener(getFilterChangedListener());
        // Hides the soft keyboard whenever the filter box loses focus, using the box's own window
        // token.
        mFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (!hasFocus) {
                    final InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(mFilter.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        return root;
    }

    @Override
    protected TextWatcher getFilterChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each edit queues another message without removing earlier ones, so typing three
                // characters runs filterList three times, each 600 ms after its own keystroke.
                mHandler.sendEmptyMessageDelayed(MESSAGE_SEARCH, 600);
            }
        };
    }

    /**
     * Rebuilds the filtered list and swaps in a LotsAdapter, so the endless adapter stays off the
     * list until loadData runs again. Matching is a case-sensitive substring test, so "A1" keeps
     * "LA12" but not "la12". Null entries are skipped, and a null recordsLots gives an empty list.
     */
    private synchronized void filterList() {
        String filterText = mFilter.getText().toString();
        recordsLotsFilter = new ArrayList<>();

        if(filterText.isEmpty()){
            recordsLotsFilter = recordsLots;
        }else {
            if(recordsLots != null){
                for(ErpIdPair lot: recordsLots) {
                    if (lot != null && lot.getValue().contains(filterText)) {
                        recordsLotsFilter.add(lot);
                    }
                }
            }
        }

        LotsAdapter adapter = new LotsAdapter(getContext(), recordsLotsFilter);
        mList.setAdapter(adapter);
    }

    @Override
    protected synchronized void loadData() {
        final FragmentActivity context = getActivity();
        if (context == null) { return; }

        // Both terms must match, so only quants of this product held at this location are
        // returned.
        Object[] domain = {
                OEDomain.eq("product_id", mProductId),
                OEDomain.eq("location_id", mLocationId)
        };

        Set<String> fields = new HashSet<>(Arrays.asList(StockQuantity.getFields()));
        mItemsAdapter = new BaseEndlessAdapter(new ModelPickerAdapter(context)) {
            @Override
            public void executeAsyncDataLoading() {
                // Requests every matching stock.quant row in one unpaged, unsorted call, limited
                // to the StockQuantity fields.
                ErpService.getInstance().getDataService()
                        .loadData("stock.quant", fields, null, domain, ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>(){
                            @Override
                            public void onSuccess(ErpDataResponse response) {

                                List<StockQuantity> stockQuantityRecord = ValueHelper.convertRecords(response.getResult().getRecords(), StockQuantity.converter());
                                recordsLots = new ArrayList<>();

                                // Several quants can carry the same lot; contains relies on
                                // ErpIdPair equality to drop repeats, so lots A, A, null, B become
                                // [A, B].
                                for (StockQuantity quantity: stockQuantityRecord){
                                    if(quantity.getLot() != null && !recordsLots.contains(quantity.getLot())){
                                        recordsLots.add(quantity.getLot());
                                    }
                                }

                                ((ModelPickerAdapter) getWrapped()).setPortion(recordsLots);
                                appendCachedData();
                                // Appending continues only while the wrapped adapter shows fewer
                                // rows than were loaded; once all lots are shown, the pending row
                                // is no longer needed.
                                setKeepOnAppending(getWrapped().getCount() < recordsLots.size());
                                setPendingView(null);
                                notifyDataSetChanged();
                                // detect total record available
                                totalRecords = recordsLots.size();
                                refreshFilterView();
                            }

                            @Override
                            public void onFail(ErpBaseResponse response) {
                                // Sends a server-side error into the same failure path, using the
                                // error's debug text as the message.
                                onFailure(new Exception(), response.getError().getData().getDebug());
                            }

                            @Override
                            public void onFailure(Throwable throwable, String errorResponse) {
                                // Keeps the superclass handling, then offers the reload view.
                                super.onFailure(throwable, errorResponse);
                                showReloadView(throwable);
                            }
                        }, true);
            }
        };
        mList.setAdapter(mItemsAdapter);
        // Clicks go to singleItemClicked, which also covers the filtered adapter that filterList
        // may install later.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                singleItemClicked(position);
            }
        });

        mItemsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void singleItemClicked(final int position) {
        if (mListener == null) { return; }

        // After a filter pass, positions index the filtered list rather than the picker adapter,
        // so the pair must be read from the adapter now on the list.
        if (mList.getAdapter() instanceof LotsAdapter) {
            final ErpIdPair filteredModel = ((LotsAdapter) mList.getAdapter()).getItem(position);
            dismiss();
            mListener.pickedSingleModel(filteredModel);
            return;
        }

        ModelPickerAdapter adapter = (ModelPickerAdapter) mItemsAdapter.getWrapped();
        // positions past the loaded items belong to the loading view
        if (position < adapter.getCount()) {
            final ErpIdPair pickedModel = adapter.getItem(position);
            dismiss();
            // call interaction listener
            mListener.pickedSingleModel(pickedModel);
        } else {
            Log.d("mERP", "Loading view clicked");
        }
    }


    /**
     * Plain adapter over the filtered lots; it keeps the given list reference, and each item id is
     * its position.
     */
    private class LotsAdapter extends BaseAdapter {
        private final Context mContext;

        private final ArrayList<ErpIdPair> erpIdPairs;

        private LotsAdapter(Context context, ArrayList<ErpIdPair> erpIdPairs) {
            mContext = context;
            this.erpIdPairs = erpIdPairs;
        }

        @Override
        public int getCount() {
            return erpIdPairs == null ? 0 : erpIdPairs.size();
        }

        @Override
        public ErpIdPair getItem(int i) {
            return erpIdPairs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            if(view == null){
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_model_picker, viewGroup, false);
            }

            ErpIdPair erpIdPair = getItem(i);

            TextView itemText = view.findViewById(R.id.item_name);
            itemText.setText(erpIdPair.getValue());

            return view;
        }
    }
}

/*
 * Shows the log notes and attachments of one record (model name and id from LogNoteData) on two
 * tabs, and lets the user add attachments from the camera, the gallery or a file picker. Loading
 * is chained: loadLogNotes fetches mail.message records, then hands its progress dialog to a
 * consumer, usually loadAttachments, which fetches ir.attachment records and hides that dialog.
 * Each picker result pushes a FileToSend or ImageToSend onto the front of pickedPhotos and calls
 * uploadPhotos, which uploads every queued entry and then, on the UI thread, reports the outcome,
 * deletes temporary camera files, reloads and switches to the attachments tab. mNotes and mPhotos
 * are the very lists the adapters display, so they are cleared and refilled in place, never
 * replaced.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.odoo.Attachment;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.AttachmentUploadOutcome;
import com.bririzo.merp.ui.util.BaseFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.FileUtils;
import com.bririzo.merp.ui.util.components.m2m.DownloadAttachmentTask;
import com.bririzo.merp.ui.warehouse.AttachmentsActivity;
import com.bririzo.merp.ui.warehouse.adapters.AttachmentsPageAdapter;
import com.bririzo.merp.ui.warehouse.adapters.LogNoteAdapter;
import com.bririzo.merp.ui.warehouse.adapters.PhotoGridRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.model.LogNoteData;
import com.bririzo.merp.ui.warehouse.model.MailMessage;
import com.bririzo.merp.ui.warehouse.util.ImageUtil;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.IntentExtKt;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.VolleyHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class AttachPhotoDialogFragment extends BaseFragment {
    public static final String TAG = AttachPhotoDialogFragment.class.getName();
    /**
     * Argument key under which newInstance stores the LogNoteData and onCreate reads it back.
     */
    private static final String LOG_NOTE_DATA = "AttachPhotoDialogFragment.LOG_NOTE_DATA";

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Record whose notes and attachments are shown; its model name and id feed every search query
     * and every upload.
     */
    private LogNoteData logNoteData;
    /**
     * Same list instance is handed to LogNoteAdapter, so loadLogNotes refills it in place.
     */
    private List<MailMessage> mNotes;
    /**
     * Backing list of the attachment grid; grid positions are indexes into this list, which
     * deleteImage(Attachment, int) relies on when removing an entry.
     */
    private List<Object> mPhotos;
    /**
     * Items waiting to upload, newest at index 0; deleteImage() empties it after every upload
     * round.
     */
    private List<Object> pickedPhotos;

    private PhotoGridRecyclerAdapter photoGridRecyclerAdapter;
    private AttachmentsPageAdapter attachmentsPageAdapter;
    private LogNoteAdapter logNoteAdapter;
    private ViewPager2 pager;

    /**
     * File picker result: the returned content URI is kept in currentPhotoUri and queued as a
     * FileToSend whose path is the URI string and whose name comes from FileUtils, then the upload
     * starts at once. A cancelled pick or a result without data leaves the queue untouched.
     */
    private final ActivityResultLauncher<Intent> takeFile = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (pickedPhotos == null) {
                pickedPhotos = new ArrayList<>();
            }
            if (result.getData() != null) {
                Uri uri = result.getData().getData();
                currentPhotoUri = uri;
                if (uri != null) {
                    pickedPhotos.add(0, new FileToSend(this.currentPhotoUri.toString(),
                            FileUtils.getFileName(mActivity, uri)));
                    uploadPhotos(DialogUtil.showProgress(R.string.progress_loading));
                }
            }
        }
    });

    /**
     * Either the last picked file URI or the FileProvider URI the camera writes into; takePhoto
     * must set it before launching, because mTakePhoto reads it instead of the result intent.
     */
    private Uri currentPhotoUri;

    /**
     * Absolute path of the newest temporary camera file; mTakePhoto queues it as the upload path.
     */
    String currentPhotoPath;

    /**
     * Camera result: the photo was written to the file behind currentPhotoUri, so the result
     * intent is not read. The decoded 800x800 bitmap is stored in the ImageToSend, but
     * uploadPhotos passes only its path and name to uploadAttachment. Uses the two-argument
     * constructor, so the queued item has a null name.
     */
    private final ActivityResultLauncher<Intent> mTakePhoto = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && currentPhotoUri != null) {
            if (pickedPhotos == null) {
                pickedPhotos = new ArrayList<>();
            }
            pickedPhotos.add(0, new ImageToSend(bitmapFromUri(currentPhotoUri), currentPhotoPath));
            uploadPhotos(DialogUtil.showProgress(R.string.progress_loading));
        }
    });
    /**
     * Paths of temporary files made by createImageFile; deleteImage() removes those still on disk.
     */
    List<String> photoPaths;

    /**
     * Puts the LogNoteData into the fragment arguments so it is restored when the system recreates
     * the fragment; it must be Serializable for putSerializable.
     */
    public static AttachPhotoDialogFragment newInstance(LogNoteData logNoteData) {
        AttachPhotoDialogFragment fragment = new AttachPhotoDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(LOG_NOTE_DATA, logNoteData);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            logNoteData = (LogNoteData) getArguments().getSerializable(LOG_NOTE_DATA);
        }
    }

    /**
     * Pull-to-refresh and the first load both run loadLogNotes followed by loadAttachments.
     * initTabLayout runs before the load because it creates the adapters that the load callbacks
     * update.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attach_photo_dialog_new_2, container, false);

        swipeRefreshLayout = view.findViewById(R.id.sw_refresh_container);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        swipeRefreshLayout.setOnRefreshListener(() -> loadLogNotes(this::loadAttachments));

        view.findViewById(R.id.btn_add).setOnClickListener(v -> showOnAddClickDialog());
        view.findViewById(R.id.btn_note).setOnClickListener(v -> onAddLogNoteClick());

        initTabLayout(view);

        loadLogNotes(this::loadAttachments);

        return view;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.log_note_and_attachments);
    }

    /**
     * Subtitle comes from a hosting AttachmentsActivity; any other host gets an empty string.
     */
    private String getActionBarSubtitle(){
        if (getActivity() instanceof AttachmentsActivity){
            return ((AttachmentsActivity) getActivity()).getSubtitle();
        }
        return "";
    }

    /**
     * Shows AddLogNoteDialogFragment in R.id.id_content over this fragment, which is hidden and
     * restored by the back stack. After a saved note only the notes are reloaded (the consumer
     * just hides the dialog instead of chaining loadAttachments) and the notes tab is selected;
     * both callbacks reset the shared activity's action bar title and subtitle.
     */
    private void onAddLogNoteClick() {
        AddLogNoteDialogFragment fragment = AddLogNoteDialogFragment.newInstance(logNoteData);
        fragment.setFragmentResultListener(new AddLogNoteDialogFragment.LogNoteFragmentResultListener() {
            @Override
            public void onUpdate() {
                loadLogNotes(DialogUtil::hideDialog);
                pager.setCurrentItem(0 , true);
                mActivity.setActionBarTitle(getString(R.string.log_note_and_attachments));
                mActivity.setActionBarSubTitle(getActionBarSubtitle());
            }

            @Override
            public void onBack() {
                mActivity.setActionBarTitle(getString(R.string.log_note_and_attachments));
                mActivity.setActionBarSubTitle(getActionBarSubtitle());
            }
        });

        // commitAllowingStateLoss lets the transaction commit even after the activity saved its
        // state, at the cost of losing it if the activity is then recreated.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .hide(this).addToBackStack(null).commitAllowingStateLoss();
    }

    private void reloadData() {
        loadLogNotes(this::loadAttachments);
    }

    /**
     * Tab 0 is log notes and tab 1 attachments; onAddLogNoteClick and finishUploadImage select
     * pages by these positions, so the order of tabTitles must stay in step with them.
     */
    private void initTabLayout(View parentView) {
        TabLayout tabLayout = parentView.findViewById(R.id.tab_layout);
        pager = parentView.findViewById(R.id.pager);

        attachmentsPageAdapter = new AttachmentsPageAdapter(getPhotoGridRecyclerAdapter(), getLogNoteAdapter());
        pager.setAdapter(attachmentsPageAdapter);

        List<Integer> tabTitles = Arrays.asList(R.string.log_notes, R.string.attachments_title);
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, pager,
                (tab, position) -> tab.setText(tabTitles.get(position)));

        mediator.attach();
    }

    /**
     * Builds a new adapter on each call and stores it in logNoteAdapter, but reuses mNotes so
     * already loaded notes are kept.
     */
    private LogNoteAdapter getLogNoteAdapter() {
        if (mNotes == null) {
            mNotes = new ArrayList<>();
        }
        logNoteAdapter = new LogNoteAdapter(mNotes);
        return logNoteAdapter;
    }

    /**
     * Tapping a server Attachment previews it when its MIME type contains "image" and otherwise
     * downloads or opens it; other item types ignore taps. Removing a server Attachment asks for
     * confirmation and deletes it on the server, while any other entry is only dropped from the
     * adapter.
     */
    private PhotoGridRecyclerAdapter getPhotoGridRecyclerAdapter() {
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        photoGridRecyclerAdapter = new PhotoGridRecyclerAdapter(mPhotos, new PhotoGridRecyclerAdapter.ClickListener() {
            @Override
            public void onShowAttachment(Object item, int pos) {
                if (item instanceof Attachment) {
                    Attachment attachment = (Attachment) item;
                    // Items put in mPhotos by loadAttachments always have a non-null file type,
                    // since it filters out null ones.
                    boolean isImage = attachment.getFileType().contains("image");

                    if (isImage) {
                        openImage(attachment, pos);
                    } else {
                        openFile(attachment);
                    }
                }
            }

            @Override
            public void onItemRemove(Object item, int position) {
                if (item instanceof Attachment) {
                    deleteImageDialog((Attachment) item, position);
                } else {
                    photoGridRecyclerAdapter.removeItem(position);
                }

            }
        });
        return photoGridRecyclerAdapter;
    }

    /**
     * The chosen index follows the order of actions: 0 camera, 1 gallery, 2 file picker. The title
     * is empty and dismissing the dialog does nothing.
     */
    private void showOnAddClickDialog() {
        List<String> actions = Arrays.asList(getString(R.string.via_built_in_camera),
                getString(R.string.image_picker_dialog_gallery_button),
                getString(R.string.file_picker_dialog_button));
        DialogUtil.showChooseOneDialog(
                requireContext(),
                "",
                actions,
                which -> {
                    switch (which) {
                        case 0:
                            takePhoto();
                            break;
                        case 1:
                            getImageFromGallery();
                            break;
                        case 2:
                            dispatchFileIntent();
                            break;
                    }
                },
                () -> {
                });

    }

    private void openFile(Attachment attachment) {
        attachmentSelected(requireContext(), attachment);
    }

    /**
     * URL attachments are opened with ACTION_VIEW; if that throws, the error is only logged, with
     * no message to the user. Binary attachments are downloaded by DownloadAttachmentTask: on
     * Android 11 and later without any permission check, earlier only when WRITE_EXTERNAL_STORAGE
     * is granted. Without it, an ErpBaseActivity host is asked to check storage and any other
     * context gets a toast; nothing is downloaded and the user must tap again.
     */
    private void attachmentSelected(Context context, Attachment attachment) {
        if (attachment.getAttachmentType() == Attachment.AttachmentType.URL) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(attachment.getUrl()));
                context.startActivity(intent);
            } catch (Throwable t) {
                AnalyticsUtil.shared().logError("Unable to open attached url (" + attachment.getUrl() + ")", t);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AnalyticsUtil.shared().logEvent("BEHAVIOR", "View Record", "Download attachment");
            new DownloadAttachmentTask(context, attachment.getName(), attachment.getId()).execute();
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            AnalyticsUtil.shared().logEvent("BEHAVIOR", "View Record", "Download attachment");
            new DownloadAttachmentTask(context, attachment.getName(), attachment.getId()).execute();
        } else {
            if (context instanceof ErpBaseActivity) {
                ((ErpBaseActivity) context).checkStorage();
            } else {
                Toast.makeText(context, R.string.storage_permission_toast_text, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Preview dialog with delete, close and download buttons; does nothing when the fragment is
     * detached.
     */
    private void openImage(Attachment attachment, int position) {
        if (getContext() == null) return;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.alertDialogTheme);
        dialog.setCancelable(true);
        dialog.setNegativeButton(R.string.delete,
                (dialog1, which) -> deleteImageDialog(attachment, position));
        dialog.setPositiveButton(R.string.close, null);
        dialog.setNeutralButton(R.string.title_download,
                (dialog12, which) -> attachmentSelected(mActivity, attachment));
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.image_dialog, null);
        ImageView showImageView = layout.findViewById(R.id.product_image);
        // For attachment id 42 the URL is the configured server URL followed by
        // "/web/image/42/800x800".
        String imageUrl = ErpPreference.getServerUrl(getContext()) + "/web/image/" + attachment.getId().longValue() + "/800x800";
        Logger.d("Tag", "url = " + imageUrl);
        ImageLoader imageLoader = VolleyHelper.getImageLoader();
        // Volley loads the image at most 800 by 1000 pixels; resource 0 means no placeholder or
        // error image.
        imageLoader.get(imageUrl, ImageLoader.getImageListener(showImageView, 0, 0), 800, 1000);
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * Asks for confirmation with the attachment name in the message; only the yes action deletes,
     * no just closes.
     */
    private void deleteImageDialog(Attachment attachment, int position) {
        DialogUtil.confirmDialog(getActivity())
                .setTitle(R.string.warning)
                .setMessage(getString(R.string.want_to_delete, attachment.getName()))
                .setOkAction(R.string.toggle_yes, () -> deleteImage(attachment, position))
                .setNegativeAction(R.string.toggle_no, () -> {
                }).show();
    }

    /**
     * Unlinks the ir.attachment by id on the server. Only success is handled here: the entry at
     * the position captured when the user tapped is removed from mPhotos and both adapters are
     * notified.
     */
    private void deleteImage(Attachment attachment, int position) {
        ErpService.getInstance().getDataService()
                .unlinkModel(attachment.getId(), "ir.attachment", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        mPhotos.remove(position);
                        photoGridRecyclerAdapter.notifyItemRemoved(position);
                        attachmentsPageAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Gallery result: a multi-selection arrives as ClipData with one URI per image, a single pick
     * as getData. Each image is queued as an ImageToSend holding the Uri itself, its string form
     * as path and its display name. Any exception is logged and no upload starts.
     */
    ActivityResultLauncher<Intent> mGetPhotoResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                        Intent data = activityResult.getData();
                        if (data != null) {
                            Uri mPhotoUri = data.getData();

                            try {
                                if (pickedPhotos == null) {
                                    pickedPhotos = new ArrayList<>();
                                }
                                if (data.getClipData() != null && getActivity() != null) {
                                    ClipData clipData = data.getClipData();
                                    for (int i = 0; i < clipData.getItemCount(); i++) {
                                        Uri photoUri = clipData.getItemAt(i).getUri();

                                        if (photoUri != null) {
                                            // Every clip item is inserted at index 0, so the queue
                                            // ends up in reverse: picking A, B, C gives C, B, A,
                                            // and C is uploaded first.
                                            pickedPhotos.add(0,
                                                    new ImageToSend(photoUri, photoUri.toString(),
                                                            FileUtils.getFileName(mActivity, photoUri)));
                                        }
                                    }
                                } else if (getActivity() != null && getActivity().getContentResolver() != null && mPhotoUri != null) {
                                    pickedPhotos.add(0, new ImageToSend(mPhotoUri, mPhotoUri.toString(),
                                            FileUtils.getFileName(mActivity, mPhotoUri)));
                                } else {
                                    Logger.i("TAG", "Some exception when loading photo ");
                                }

                                // The upload starts even if nothing was queued; uploadPhotos then
                                // just hides the dialog and clears up.
                                ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading);
                                uploadPhotos(progressDialog);
                                return;
                            } catch (Exception e) {
                                Logger.i("TAG", "Some exception " + e);
                                return;
                            }
                        }
                    }
                }
            });

    /**
     * Permission request is delegated to an ErpBaseActivity host; any other host does nothing.
     */
    private void checkCamera() {
        if (getActivity() instanceof ErpBaseActivity) {
            ((ErpBaseActivity) getActivity()).checkCamera(R.string.camera_permission_allow_toast_text);
        }
    }

    private void getImageFromGallery() {
        mGetPhotoResult.launch(getPickImageIntent());
    }

    /**
     * Removes each listed temporary camera file that still exists and empties the upload queue.
     * photoPaths itself is kept, so later calls recheck those paths and skip them because they no
     * longer exist.
     */
    private void deleteImage() {
        if (!ValueHelper.isEmpty(photoPaths)) {
            for (String path : photoPaths) {
                File file = new File(path);
                if (file.exists()) {
                    if (file.delete()) {
                        System.out.println("file Deleted :" + path);
                    } else {
                        System.out.println("file not Deleted :" + path);
                    }
                }
            }
        }
        if (pickedPhotos != null) {
            pickedPhotos.clear();
        }
    }

    /**
     * Uploads one file path under the given name to the record in logNoteData and reports to the
     * shared outcome. A success with a non-null result counts as uploaded; a null result, a
     * transport failure or a server error counts as failed, and onFail also hands the server
     * response to the outcome for its message. The progress text shows index, the queue size and a
     * percentage, set to 100 on success.
     */
    private void uploadAttachment(ProgressDialog dialog, String photoPath, String name, int index, AttachmentUploadOutcome outcome) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        dataService.uploadFile(logNoteData.getModelName(),
                logNoteData.getModelId().stringValue(),
                name,
                photoPath, false, new JsonResponseHandler<ErpGenericResponse<com.bririzo.merp.remote.dto.response.model.Attachment>>(true) {
                    @Override
                    public void onSuccess(ErpGenericResponse<com.bririzo.merp.remote.dto.response.model.Attachment> response) {
                        if (response.result != null) {
                            outcome.succeeded();
                            DialogUtil.setMessage(dialog, getString(R.string.upload_progress_format, index, pickedPhotos.size(), 100));
                            Logger.d("ATTACHMENT_TAG", "info " + response.result.getFileName());
                        } else {
                            outcome.failed();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String errorMessageBody) {
                        super.onFailure(error, errorMessageBody);
                        outcome.failed();
                    }

                    @Override
                    public void onFail(ErpBaseResponse errorResponse) {
                        super.onFail(errorResponse);
                        outcome.failed(errorResponse);
                    }


                    @Override
                    public void publishProgress(float result) {
                        super.publishProgress(result);
                        DialogUtil.setMessage(dialog, getString(R.string.upload_progress_format, index, pickedPhotos.size(), Math.round(result)));
                        Logger.d("ATTACHMENT_TAG", "percents " + result);
                    }

                    @Override
                    public void onProgress(int progress, int total) {
                        Logger.d("ATTACHMENT_TAG", "progress " + progress + " from " + total);
                        super.onProgress(progress, total);
                    }
                });
    }


    /**
     * Shows a progress dialog and searches mail.message for this record, with subtype id 2 and a
     * non-empty body, then refills mNotes. Every outcome passes the dialog to the consumer, which
     * must hide it; after a failure the old notes stay but the consumer still runs, so attachments
     * load anyway.
     */
    private void loadLogNotes(Consumer<ProgressDialog> progressDialogConsumer) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_fetch_attachments_and_log_notes, mActivity);
        JsonResponseHandler<ErpDataResponse> handler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<MailMessage> notes = ValueHelper.convertRecords(response.getResult().getRecords(), MailMessage::new);
                if (mNotes != null) {
                    mNotes.clear();
                    mNotes.addAll(notes);
                    logNoteAdapter.setData(mNotes);
                }
                progressDialogConsumer.accept(dialog);
            }

            @Override
            public void onFailure(Throwable error, String errorMessageBody) {
                progressDialogConsumer.accept(dialog);
            }

            @Override
            public void onFail(ErpBaseResponse errorResponse) {
                progressDialogConsumer.accept(dialog);
            }
        };
        Object[] domain = new Object[]{
                OEDomain.eq("model", logNoteData.getModelName()),
                OEDomain.eq("res_id", logNoteData.getModelId()),
                OEDomain.eq("subtype_id", 2),
                OEDomain.neq("body", "")};
        dataService.loadSearchData("mail.message", MailMessage.fields(MailMessage.getFields()), null, domain, handler, true);
    }

    /**
     * Fetches binary and URL ir.attachment records for this record and keeps only those whose MIME
     * type contains msword, image, pdf, xml, html, text or json: "image/png" is kept,
     * "application/zip" dropped, a null type dropped. onFinish hides the dialog from loadLogNotes
     * and restores the subtitle.
     */
    private void loadAttachments(ProgressDialog dialog) {
        ErpDataService dataService = ErpService.getInstance().getDataService();
        JsonResponseHandler<ErpDataResponse> handler = new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                List<Attachment> attachments =
                        ValueHelper.convertRecords(response.getResult().getRecords(), Attachment.converter());
                if (mPhotos != null) {
                    mPhotos.clear();
                    for (Attachment attachment : attachments) {
                        if (attachment.getFileType() != null && (attachment.getFileType().contains("application/msword") || attachment.getFileType().contains("image")
                                || attachment.getFileType().contains("pdf")
                                || attachment.getFileType().contains("xml") || attachment.getFileType().contains("html")
                                || attachment.getFileType().contains("text") || attachment.getFileType().contains("json"))) {
                            mPhotos.add(attachment);
                        }
                    }

                    photoGridRecyclerAdapter.notifyDataSetChanged();
                    attachmentsPageAdapter.notifyDataSetChanged();
                }

                // Stops the pull-to-refresh spinner once a load has succeeded.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
                mActivity.setActionBarSubTitle(getActionBarSubtitle());
            }
        };
        Object[] domain = new Object[]{
                OEDomain.eq("res_model", logNoteData.getModelName()),
                OEDomain.eq("res_id", logNoteData.getModelId()),
                OEDomain.in("type", new String[]{Attachment.AttachmentType.BINARY.getValue(), Attachment.AttachmentType.URL.getValue()})
        };
        dataService.loadSearchData("ir.attachment", Attachment.fields(Attachment.FIELDS), null, domain, handler, true);
    }

    //region functions for uploading photo and using intent to get or take the new one
    private void uploadPhotos(ProgressDialog dialog) {
        // With an empty queue there is no upload, toast or reload; only the dialog is hidden and
        // temporary files removed.
        if (ValueHelper.isEmpty(pickedPhotos)) {
            DialogUtil.hideDialog(dialog);
            deleteImage();
            return;
        }

        AttachmentUploadOutcome outcome = new AttachmentUploadOutcome();
        // Uploads are issued from a worker thread, one uploadAttachment call per item in
        // pickedPhotos order. index is 1-based and counts only ImageToSend and FileToSend entries,
        // so it matches the "n of total" progress text. The summary runs back on the UI thread.
        // The summary is skipped if the fragment is detached by then.
        Thread thread = new Thread(() -> {
            int index = 0;
            for (Object object : pickedPhotos) {
                if (object instanceof ImageToSend) {
                    index++;
                    ImageToSend imageToSend = (ImageToSend) object;
                    uploadAttachment(dialog, imageToSend.getPath(), imageToSend.getName(), index, outcome);
                } else if (object instanceof FileToSend) {
                    index++;
                    FileToSend fileToSend = (FileToSend) object;
                    uploadAttachment(dialog, fileToSend.getPath(), fileToSend.getName(), index, outcome);
                }
            }
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                DialogUtil.hideDialog(dialog);
                finishUploadImage(outcome);
            });
        });
        thread.start();
    }


    /**
     * Toasts the uploaded count, and when any upload failed shows the server's error message or a
     * generic network error. It then deletes temporary files and empties the queue, reloads notes
     * and attachments, and selects the attachments tab.
     */
    private void finishUploadImage(AttachmentUploadOutcome outcome) {
        Toast.makeText(getActivity(), getString(R.string.attachments_have_been_uploaded, outcome.getUploaded()), Toast.LENGTH_SHORT).show();
        if (outcome.getFailures() > 0) {
            String errorMessage = outcome.getErrorMessage();
            DialogUtil.showDialog(errorMessage == null ? getString(R.string.network_request_failed) : errorMessage, null);
        }
        deleteImage();
        reloadData();
        pager.setCurrentItem(1, true);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = "picking_photo_" + (!ValueHelper.isEmpty(mPhotos) ? mPhotos.size() : 0);
        // App-specific external Pictures directory, so no storage permission is needed to write
        // there.
        File storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                timeStamp, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */);

        // Remember the path so the temporary file can be deleted after upload
        if (photoPaths == null) {
            photoPaths = new ArrayList<>();
        }
        currentPhotoPath = image.getAbsolutePath();
        photoPaths.add(image.getAbsolutePath());
        return image;
    }

    /**
     * Nothing happens, without any message, when no camera app can handle ACTION_IMAGE_CAPTURE or
     * the temporary file cannot be created.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(requireContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Logger.d("mERP", "Error creating temp file", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must equal the authority the app declares for its FileProvider, or
                // getUriForFile throws; the content URI lets the camera app write into the private
                // file.
                currentPhotoUri = FileProvider.getUriForFile(requireContext(),
                        requireContext().getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                IntentExtKt.putCaptureOutput(takePictureIntent, currentPhotoUri);
                int hasPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA);
                // The permission is requested and the camera is not launched, though the temp file is
                // already created and recorded.
                if (hasPermission == PackageManager.PERMISSION_DENIED) {
                    checkCamera();
                } else {
                    mTakePhoto.launch(takePictureIntent);
                }
            }
        }
    }

    private void dispatchFileIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        String[] extra = new String[]{"application/pdf", "application/xml",
                "text/html", "text/plain", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/json", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};

        intent.putExtra(Intent.EXTRA_MIME_TYPES, extra);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        takeFile.launch(intent);
    }

    /**
     * Allowing multiple selection is what makes gallery results arrive as ClipData.
     */
    private Intent getPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        return intent;
    }

    /**
     * Decodes the full image and scales it to exactly 800x800, ignoring the aspect ratio; returns
     * null if decoding throws IOException.
     */
    private Bitmap bitmapFromUri(Uri uri) {
        try {
            Bitmap mPhotoBitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(),
                    uri);
            return Bitmap.createScaledBitmap(mPhotoBitmap, 800, 800, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Upload entry for a picked document: path holds the content URI string, name its display
     * name. getFileName decodes the path and takes its last segment; getFileType returns the text
     * after the last dot, so a path ending in "report.pdf" gives "pdf" and a name without a dot is
     * returned whole.
     */
    public static class FileToSend {
        private final String path;
        private final String name;

        public FileToSend(String path, String name) {
            this.path = path;
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }

        public String getFileName() {
            return Uri.parse(Uri.decode(getPath())).getLastPathSegment();
        }

        public String getFileType() {
            return getFileName().substring(getFileName().lastIndexOf(".") + 1);
        }
    }

    /**
     * Upload entry for an image: image holds a Uri for gallery picks or a Bitmap for camera shots,
     * and path is the URI string or the temporary file path. The two-argument constructor leaves
     * name null.
     */
    public static class ImageToSend {
        private Object image;
        private String path;
        private String name;

        public ImageToSend(Object image, String path) {
            this.image = image;
            this.path = path;
        }

        public ImageToSend(Object image, String path, String name) {
            this.image = image;
            this.path = path;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public String getImageName() {
            return Uri.parse(Uri.decode(getPath())).getLastPathSegment();
        }

        /**
         * A Uri image is decoded through the content resolver and its rotation read from the same
         * Uri; a Bitmap image takes its rotation from path parsed as a Uri. A non-zero angle
         * returns a rotated bitmap, otherwise the decoded one; it stays null after an IOException
         * or when image is neither type.
         */
        public Bitmap getBitmap(Context context) {
            Bitmap bitmap = null;
            int rotateAngle = 0;
            if (image instanceof Uri) {
                try {
                    rotateAngle = ImageUtil.getRotateBitmapAngle((Uri) image);
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), (Uri) image);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (image instanceof Bitmap) {
                bitmap = (Bitmap) image;
                rotateAngle = ImageUtil.getRotateBitmapAngle(Uri.parse(path));
            }
            if (rotateAngle != 0) {
                return ImageUtil.rotateBitmap(bitmap, rotateAngle);
            }
            return bitmap;
        }
    }
//endregion

}

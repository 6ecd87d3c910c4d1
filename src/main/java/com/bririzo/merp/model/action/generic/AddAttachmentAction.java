/*
 * Lets the user attach a picked file or a camera photo to a record. execute stores the record
 * model and id in a GenericIntent on the hosting ErpBaseActivity, then either launches the camera
 * directly or shows a picker dialog; each launch starts an activity for result with REQUEST_CODE.
 * The static block registers processPickedAttachmentResult as this class's callback, so when
 * GenericMerpAction.callGenericAction runs it with the result, it resolves the picked or captured
 * file and uploads it behind a progress dialog. The photo path written by createImageFile travels
 * in the same extras map, which is how a capture result without a data Uri is found.
 */
package com.bririzo.merp.model.action.generic;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.Attachment;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.mail.views.FileProviderPickerDialog;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.IntentExtKt;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AddAttachmentAction extends GenericMerpAction {

    /**
     * Keys into GenericIntent.extras, shared by execute and the static result callback, which
     * receives only the extras map and no action instance.
     */
    private static final String EXTRA_RESOURCE_MODEL = "res_model";
    private static final String EXTRA_RESOURCE_ID = "res_id";
    private static final String EXTRA_CAPTURE_URI = "EXTRA_CAPTURE_URI";

    /**
     * Optional photo name prefix from setFileName; when empty, createImageFile uses a timestamp
     * instead.
     */
    String filename;
    boolean isOnlyCamera = false;

    static {
        // Registered once when the class is initialised; the callback is static, so all state it
        // needs must be in the GenericIntent.
        genericCallbacks.put(AddAttachmentAction.class, (context, genericIntent) ->
                processPickedAttachmentResult(context, genericIntent.intent, genericIntent.extras));
    }

    public AddAttachmentAction() {
        super(R.id.toolbar_id_add_attachment, R.string.title_add_attachment);
    }

    public AddAttachmentAction setOnlyCamera() {
        isOnlyCamera = true;
        return this;
    }

    public AddAttachmentAction setFileName(String name) {
        // Slashes become underscores so the name stays a single path segment; e.g. "a/b" becomes
        // "a_b". A null name throws NullPointerException.
        filename = name.replaceAll("/", "_");
        return this;
    }

    @Override
    public void execute(Context context, String resourceModel, ErpId resourceId) {
        GenericIntent genericIntent = new GenericIntent(AddAttachmentAction.class);
        genericIntent.extras.put(EXTRA_RESOURCE_MODEL, resourceModel);
        genericIntent.extras.put(EXTRA_RESOURCE_ID, resourceId);

        Events.eventPickingDetails("add_attachment_action");

        // Stores the intent on the ErpBaseActivity; if the context is not one, setGenericIntent
        // returns false and nothing is launched.
        if (!GenericMerpAction.setGenericIntent(context, genericIntent)) {
            return;
        }
        if (isOnlyCamera) {
            startCamera(context, genericIntent);
        } else {
            initPicker(context, genericIntent);
        }

    }

    private void startCamera(Context context, GenericIntent genericIntent) {
        // Without permission this falls back to the picker dialog, after checkPermission has
        // already triggered the activity's permission request.
        if (checkPermission(context)) {
            dispatchTakePictureIntent(context, genericIntent);
        } else {
            initPicker(context, genericIntent);
        }
    }

    /**
     * Returns true only when both camera and storage permission are granted. The variables named
     * ...Denied actually hold true when the permission is granted. Camera is checked first, so
     * when both are missing only checkCamera is called in this pass.
     */
    private boolean checkPermission(Context context) {
        int hasCameraPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        boolean cameraPermissionDenied = hasCameraPermission
                == PackageManager.PERMISSION_GRANTED;
        int hasStoragePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean storagePermissionDenied = hasStoragePermission
                == PackageManager.PERMISSION_GRANTED;
        if (!cameraPermissionDenied) {
            ((ErpBaseActivity) context).checkCamera();
            return false;
        }
        if (!storagePermissionDenied) {
            ((ErpBaseActivity) context).checkStorage();
            return false;
        }
        return true;
    }

    private void initPicker(Context context, GenericIntent genericIntent) {
        FileProviderPickerDialog dialog = new FileProviderPickerDialog(context) {
            @Override
            public void onClick(View view) {
                // Unlike checkPermission, both checks run here, so both permission requests can
                // fire from one click; the camera launches and the dialog closes only when both
                // are granted, otherwise the dialog stays open.
                if (view.getId() == R.id.imagePickerCameraButton) {

                    int hasCameraPermission = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CAMERA);
                    boolean cameraPermissionDenied = hasCameraPermission
                            == PackageManager.PERMISSION_GRANTED;
                    int hasStoragePermission = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean storagePermissionDenied = hasStoragePermission
                            == PackageManager.PERMISSION_GRANTED;
                    if (!cameraPermissionDenied) {
                        ((ErpBaseActivity) context).checkCamera();
                    }
                    if (!storagePermissionDenied) {
                        ((ErpBaseActivity) context).checkStorage();
                    }
                    if (cameraPermissionDenied && storagePermissionDenied) {
                        dispatchTakePictureIntent(context, genericIntent);
                        dismiss();
                        return;
                    }


                } else if (view.getId() == R.id.filePickerButton) {
                    // The file branch starts the document picker without any permission check.
                    pickFile(context);
                    dismiss();
                    return;

                } else if (view.getId() == R.id.imagePickerCancelButton) {
                    // Cancelling still sends a refresh broadcast before closing.
                    BroadcastUtil.sendRefreshBroadcast(context);
                    dismiss();
                    return;
                }

            }
        };
        dialog.show();
    }

    private void dispatchTakePictureIntent(Context context, GenericIntent genericIntent) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles image capture, nothing happens and no result will arrive.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createImageFile also records the photo path in the extras, which the result
                // callback needs later.
                photoFile = createImageFile(genericIntent);

            } catch (IOException ex) {
                Logger.e("mERP", "Unable to create photoFile", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoUri = Uri.fromFile(photoFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".provider",
                            photoFile);

                }

                IntentExtKt.putCaptureOutput(intent, photoUri);

                Activity activity = (Activity) context;
                // The result comes back to the activity with REQUEST_CODE 400.
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    private File createImageFile(GenericIntent genericIntent) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // With no filename the prefix is "JPEG_" plus the timestamp plus "_"; with filename "box1"
        // it is "box1_". createTempFile appends a random number and ".jpg", and requires a prefix
        // of at least three characters, so a one-character filename throws
        // IllegalArgumentException.
        String name = ValueHelper.isEmpty(filename) ? "JPEG_" + timeStamp : filename;
        String imageFileName = name + "_";

        // Photos are written to the shared public Pictures directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        // Remember the path so the captured photo can be uploaded later
        genericIntent.extras.put(EXTRA_CAPTURE_URI, image.getAbsolutePath());
        return image;
    }

    private void pickFile(Context context) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("*/*");

        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static void processPickedAttachmentResult(Context context, Intent intent, HashMap<String, Object> genericExtras) {
        Uri resultUri = null;
        // The intent may be null or carry no data Uri, as after a capture written to a given
        // output file; the stored capture path is used then.
        if (intent != null) {
            resultUri = intent.getData();
            Logger.d("mERP", "Use picked file: " + resultUri);
        }

        if (resultUri == null) {
            Object uriString = genericExtras.get(EXTRA_CAPTURE_URI);
            try {
                resultUri = Uri.parse("file://" + uriString);
                Logger.d("mERP", "Use captured file: " + resultUri);

            } catch (Throwable e) {
                AnalyticsUtil.shared().logError("Unable to parse uri for captured attachment (" + uriString + ")", e);
                return;
            }
        }

        String scheme = resultUri.getScheme();
        // A plain file is uploaded by its path, and uploadAttachment takes the name from the File.
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = resultUri.getPath();

            uploadAttachment(context, path, null, genericExtras);

        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the read and write grant bits from the result intent are kept, since
            // takePersistableUriPermission accepts no other flags; with no intent both are
            // requested.
            int takeFlags = 0;
            if (intent != null) {
                takeFlags = intent.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            }

            try {
                // A failure here is logged and the upload still goes ahead.
                context.getContentResolver().takePersistableUriPermission(resultUri, takeFlags);
            } catch (Exception e) {
                AnalyticsUtil.shared().logError("Unable to get file permission in KitKat", e);
            }

            String filename = null;
            // Asks the provider for the display name; with no row or no DISPLAY_NAME column,
            // filename stays null and uploadAttachment uses the text after the last "/" of the Uri
            // string.
            Cursor returnCursor =
                    context.getContentResolver().query(resultUri, null, null, null, null);
            try {
                if (returnCursor.moveToNext()) {
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0) {
                        filename = returnCursor.getString(nameIndex);
                    }
                }
                uploadAttachment(context, resultUri.toString(), filename, genericExtras);
            } finally {
                // Closed in finally so the cursor is released even if starting the upload throws.
                returnCursor.close();
            }
        }
    }

    /**
     * uri is a filesystem path for file results and a full content Uri string otherwise; both go
     * to uploadFile unchanged. The model and id come from the extras stored by execute.
     */
    private static void uploadAttachment(Context context, String uri, String filename, HashMap<String, Object> genericExtras) {
        String resourceModel = (String) genericExtras.get(EXTRA_RESOURCE_MODEL);
        ErpId resourceId = (ErpId) genericExtras.get(EXTRA_RESOURCE_ID);
        File file = new File(uri);
        if (filename == null) {
            filename = file.getName();
        }

        // The dialog is shown before the request starts and hidden in each completion callback
        // below.
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, context);

        ErpService.getInstance().getDataService().uploadFile(
                resourceModel,
                resourceId.stringValue(),
                filename,
                uri,
                true,
                new JsonResponseHandler<ErpGenericResponse<Attachment>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<Attachment> response) {
                        // The result may be null; it is only used for logging.
                        if(response.result != null) {
                            Logger.d("ATTACHMENT_TAG", "info " + response.result.getFileName());
                        }
                        Toast.makeText(context, R.string.file_uploaded_successfully, Toast.LENGTH_SHORT).show();
                        DialogUtil.hideDialog(progressDialog);
                        // A refresh broadcast is sent only on success.
                        BroadcastUtil.sendRefreshBroadcast(context);
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        // On either failure callback the base handler runs first, then the dialog
                        // is hidden; no refresh is sent.
                        super.onFailure(error, message);
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        super.onFail(response);
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void publishProgress(float percents) {
                        super.publishProgress(percents);

                        Logger.d("ATTACHMENT_TAG","percents " + percents);
                        // Shows the percentage through the upload_progress string as data arrives.
                        DialogUtil.setMessage(progressDialog, R.string.upload_progress, percents);
                    }

                    @Override
                    public void onProgress(int progress, int max) {
                        Logger.d("ATTACHMENT_TAG", "progress " + progress + " from " + max);
                        super.onProgress(progress, max);
                    }
                }
        );
    }

}

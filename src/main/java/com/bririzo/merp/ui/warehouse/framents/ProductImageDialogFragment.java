/*
 * Lets the user view, replace or remove one product's image inside a dialog and upload the result
 * to the ERP backend. On creation it loads the existing image from the URL argument, or shows a
 * placeholder when there is none. A new image comes from the camera or the gallery through two
 * activity-result launchers, and each is shrunk to at most 1920 pixels on its longer side before
 * it is shown and held in currentBitmap. Save uploads that bitmap on a background thread, then
 * posts a fragment result carrying the product id and closes the dialog. Camera capture files are
 * tracked and deleted when the dialog is dismissed.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.util.ImageUtil;
import com.bririzo.merp.util.IntentExtKt;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;
import com.bririzo.merp.util.VolleyHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProductImageDialogFragment extends DialogFragment {

    /**
     * Request key under which saveImage posts its result to the parent fragment manager, so
     * listeners registered there learn which product changed.
     */
    public static final String KEY_REQUEST_UPDATE_PRODUCT = "request_product_update_key";
    public static final String PRODUCT_ID = "product_id";
    private static final String IMAGE_URL = "image_url";

    /**
     * Absolute paths of the capture files made by createTempFile, one per camera launch that got a
     * file; deleteTempFiles removes them and empties the list on dismiss.
     */
    private final List<String> tempPhotoPaths = new ArrayList<>();

    private ImageButton buttonDelete;
    private Button buttonSave;
    private ImageView productImage;
    /**
     * Image that Save will upload; null means the image was removed, and uploadImage then sends
     * false for the image field.
     */
    private Bitmap currentBitmap;
    /**
     * Set in onViewCreated and read later from button handlers and the upload thread, so it is
     * only valid once the view exists.
     */
    private FragmentActivity activity;
    /**
     * Content URI of the capture file, set in takePhoto before the camera starts and read back in
     * takePhotoResult, because the camera writes to this file rather than returning the image.
     */
    private Uri currentPhotoUri;
    private ErpId productId;

    /**
     * Launchers are registered as field initialisers because registerForActivityResult must be
     * called before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> pickPhotoResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            final Intent data = result.getData();
            if (data != null) {
                final Uri pickedImageUri = data.getData();
                // getData() is the URI of the chosen item; without it, or without an activity to
                // resolve it, nothing changes.
                if (getActivity() == null || getActivity().getContentResolver() == null || pickedImageUri == null) return;
                Events.evenInfoMenu("product_image_dialog_gallery_ok");
                currentBitmap = bitmapFromUri(pickedImageUri);

                // bitmapFromUri returns null when the image can't be read, and in that case the
                // buttons are left as they are.
                if (currentBitmap != null) {
                    productImage.setImageBitmap(currentBitmap);
                    buttonDelete.setVisibility(View.VISIBLE);
                    buttonSave.setVisibility(View.VISIBLE);
                }
            }
        }
    });

    private final ActivityResultLauncher<Intent> takePhotoResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK && currentPhotoUri != null) {
            Events.evenInfoMenu("product_image_dialog_camera_ok");
            // The capture file may carry a rotation tag, so the bitmap is turned by that angle to
            // appear upright before it is shown or uploaded.
            final int angle = ImageUtil.getRotateBitmapAngle(requireContext(), currentPhotoUri);
            if (angle != 0) {
                currentBitmap = ImageUtil.rotateBitmap(bitmapFromUri(currentPhotoUri), angle);
            } else {
                currentBitmap = bitmapFromUri(currentPhotoUri);
            }

            // Save becomes visible only once a new bitmap exists; a picture loaded from the URL
            // shows Delete alone.
            if (currentBitmap != null) {
                productImage.setImageBitmap(currentBitmap);
                buttonDelete.setVisibility(View.VISIBLE);
                buttonSave.setVisibility(View.VISIBLE);
            }
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.product_image_dialog, container, false);

        final Button buttonCancel = view.findViewById(R.id.btn_cancel);
        final Button buttonEdit = view.findViewById(R.id.btn_edit);
        buttonSave = view.findViewById(R.id.btn_save);
        buttonDelete = view.findViewById(R.id.btn_delete);
        productImage = view.findViewById(R.id.product_image);

        buttonCancel.setOnClickListener(v -> {
            Events.evenInfoMenu("product_image_dialog_cancel");
            dismiss();
        });
        buttonDelete.setOnClickListener(v -> {
            Events.evenInfoMenu("product_image_dialog_delete");
            deleteImage();
        });
        buttonEdit.setOnClickListener(v -> new AlertDialog.Builder(requireContext())
                .setItems(new CharSequence[]{getString(R.string.image_picker_dialog_camera_button),
                getString(R.string.image_picker_dialog_gallery_button)},
                (dialog, which) -> {
                    // The index follows the order of the items array above: 0 is the camera entry
                    // and 1 is the gallery entry.
                    switch (which) {
                        case 0:
                            Events.evenInfoMenu("product_image_dialog_camera");
                            takePhoto();
                            break;
                        case 1:
                            Events.evenInfoMenu("product_image_dialog_gallery");
                            pickImageFromGallery();
                            break;
                    }
                }).show());
        buttonSave.setOnClickListener(v -> {
            Events.evenInfoMenu("product_image_dialog_save");
            saveImage();
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = requireActivity();

        final Bundle args = getArguments();
        if (args != null) {
            // The id is stored in the arguments and read back here, so saveImage can send it both
            // to the server and in the fragment result.
            productId = (ErpId) args.getSerializable(PRODUCT_ID);
            final String imageUrl = args.getString(IMAGE_URL);

            // newInstance without a URL stores no IMAGE_URL, so getString gives null and the
            // placeholder branch runs.
            if (!ValueHelper.isEmpty(imageUrl)) {
                // The cached copy is dropped first, so the loader fetches the image again instead
                // of showing a bitmap cached before an earlier upload.
                VolleyHelper.removeFromCache(imageUrl);
                VolleyHelper.getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            currentBitmap = response.getBitmap();
                            productImage.setImageBitmap(currentBitmap);
                            buttonDelete.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.d("mERP", "error loading image", error.getCause());
                    }
                }, 500, 800);
            } else {
                productImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_image_add, null));
            }
        }
    }

    /**
     * Temp files are removed before the dialog closes, so capture files do not remain once it has
     * been dismissed.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        deleteTempFiles();
        super.onDismiss(dialog);
    }

    private void deleteTempFiles() {
        if (!ValueHelper.isEmpty(tempPhotoPaths)) {
            for (final String tempFilePath : tempPhotoPaths) {
                final File tempPhotoFile = new File(tempFilePath);
                if (tempPhotoFile.exists()) {
                    final boolean deleted = tempPhotoFile.delete();
                    if (deleted) {
                        Logger.d("mERP", "file deleted: " + tempFilePath);
                    } else {
                        Logger.d("mERP", "file not deleted: " + tempFilePath);
                    }
                }
            }
            tempPhotoPaths.clear();
        }
    }

    /**
     * Clears the image without contacting the server; the removal takes effect only when Save
     * uploads the null bitmap.
     */
    private void deleteImage() {
        productImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_image_add, null));
        currentBitmap = null;
        buttonDelete.setVisibility(View.GONE);
        buttonSave.setVisibility(View.VISIBLE);
    }

    private void saveImage() {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.upload_progress);

        // uploadImage waits for the server's answer. The fragment result and dismiss follow only
        // an upload it took; after a failure the dialog stays open, so the save can be tried again.
        new Thread(() -> {
            // Runs off the main thread because uploadImage blocks until the server answers, and a
            // blocking call there would freeze the UI.
            final boolean uploaded = uploadImage(currentBitmap);

            // The progress dialog is hidden and the fragment result is posted on the UI thread,
            // since views and the fragment manager are touched there.
            activity.runOnUiThread(() -> {
                DialogUtil.hideDialog(progressDialog);
                if (!uploaded) return;
                final Bundle result = new Bundle();
                result.putSerializable(PRODUCT_ID, productId);
                getParentFragmentManager().setFragmentResult(KEY_REQUEST_UPDATE_PRODUCT, result);
                dismiss();
            });
        }).start();
    }

    private boolean uploadImage(Bitmap image) {
        // A one-element array, because the anonymous handler can't assign a local variable but can
        // change an array element.
        final boolean[] uploaded = {false};
        final ErpRecord record = new ErpRecord();
        // Encoded image data when a bitmap exists; otherwise false, which is what a deleted image
        // sends.
        final Object imageValue = image != null ? getBase64FromBitmap(image) : Boolean.FALSE;
        record.put(ProductVariant.getFieldImageForUpload(), imageValue);
        // The trailing false is passed to updateModel with the record and the product id for the
        // "product.product" model.
        ErpService.getInstance().getDataService().updateModel(record, productId, "product.product", new JsonResponseHandler<ErpBooleanResponse>() {
            @Override
            public void onSuccess(ErpBooleanResponse response) {
                Logger.d("mERP", "product image upload success");
                uploaded[0] = true;
            }

            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                Logger.d("mERP", "product image upload failed", throwable);
                super.onFailure(throwable, errorResponse);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                Logger.d("mERP", "product image upload failed");
            }
        }, false);
        // Stays false unless onSuccess ran before updateModel returned; both failure callbacks
        // leave it false.
        return uploaded[0];
    }

    private void pickImageFromGallery() {
        final Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        pickPhotoResult.launch(pickPhoto);
    }

    private void takePhoto() {
        final int permissionState = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);
        // Without camera permission, the request is handed to the activity and nothing is
        // launched; the user has to choose the camera again after granting it.
        if (permissionState == PackageManager.PERMISSION_DENIED) {
            checkCamera();
            return;
        }

        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no app can handle image capture, and then nothing
        // happens.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createTempFile();
            } catch (IOException ex) {
                Logger.d("mERP", "Error creating temp file", ex);
            }

            if (photoFile != null) {
                // The authority is the app's package name plus ".provider", and the camera app
                // writes the photo through this URI.
                currentPhotoUri = FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName() + ".provider", photoFile);
                IntentExtKt.putCaptureOutput(takePictureIntent, currentPhotoUri);
                takePhotoResult.launch(takePictureIntent);
            }
        }
    }

    private void checkCamera() {
        if (activity instanceof ErpBaseActivity) {
            ((ErpBaseActivity) activity).checkCamera(R.string.camera_permission_allow_toast_text);
        }
    }

    private Bitmap bitmapFromUri(Uri imageUri) {
        final ContentResolver contentResolver = requireContext().getContentResolver();
        try {
            // Images of 1920 pixels or more on either side are scaled down by compressBitmap;
            // smaller ones are returned unchanged.
            Bitmap bmp = MediaStore.Images.Media.getBitmap(contentResolver, imageUri);
            if (bmp != null) {
                bmp = compressBitmap(bmp, 1920);
            }
            return bmp;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap compressBitmap(Bitmap realImage, int maxSize) {
        final int bitmapWidth = realImage.getWidth();
        final int bitmapHeight = realImage.getHeight();

        // Scaling is skipped only when both sides are below maxSize; a side exactly equal to
        // maxSize still goes through createScaledBitmap.
        if (bitmapWidth < maxSize && bitmapHeight < maxSize) return realImage;

        int finalBitmapWidth = maxSize;
        int finalBitmapHeight = maxSize;

        // The longer side becomes maxSize and the shorter one keeps the aspect ratio, using
        // integer division. Example: 4000x3000 with maxSize 1920 gives 1920 x (1920*3000/4000) =
        // 1920x1440. Square images become maxSize by maxSize.
        if (bitmapHeight < bitmapWidth) {
            finalBitmapHeight = (maxSize * bitmapHeight) / bitmapWidth;
        } else if (bitmapHeight > bitmapWidth) {
            finalBitmapWidth = (maxSize * bitmapWidth) / bitmapHeight;
        }

        return Bitmap.createScaledBitmap(realImage, finalBitmapWidth, finalBitmapHeight, true);
    }

    private String getBase64FromBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the whole bitmap is encoded
        // into memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Flag 0 is Base64.DEFAULT.
        return Base64.encodeToString(byteArray, 0);
    }

    private File createTempFile() throws IOException {
        final String imageFileName = "product_photo_" + System.currentTimeMillis();
        final File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a unique string between the prefix and the ".jpg" suffix in the
        // app's external pictures folder, and the path is recorded so that deleteTempFiles can
        // remove the file on dismiss.
        final File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        tempPhotoPaths.add(image.getAbsolutePath());
        return image;
    }

    public static ProductImageDialogFragment newInstance(@NonNull ErpId productId, @Nullable String url) {
        final ProductImageDialogFragment fragment = new ProductImageDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(PRODUCT_ID, productId);
        args.putString(IMAGE_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when the product has no image yet; no URL is stored, so the dialog opens on the
     * placeholder.
     */
    public static ProductImageDialogFragment newInstance(@NonNull ErpId productId) {
        final ProductImageDialogFragment fragment = new ProductImageDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }
}

/*
 * Runs one quality-check step as a full-width dialog over the picking ids passed to newInstance.
 * The arguments bundle is read back lazily to build QualityCheckViewModel through its factory.
 * Button taps pass the note text to the view model, and several coroutines started in
 * onViewCreated keep the views in step with it for as long as the view exists. Photos come from
 * the camera, after a permission request and a FileProvider URI, or from the gallery, and their
 * results go to handleTakenPhoto or handlePickedPhoto. Create instances through newInstance,
 * because the view model reads its arguments from the bundle that newInstance sets.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentQualityCheckBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.viewmodels.QualityCheckViewModel
import com.bririzo.merp.util.putCaptureOutput
import java.io.File
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class QualityCheckDialog : DialogFragment() {

    companion object {
        private const val ARG_PICKING_IDS = "QualityCheckDialog.ARG_PICKING_IDS"
        private const val ARG_PRODUCT_IDS = "QualityCheckDialog.ARG_PRODUCT_IDS"
        private const val ARG_BATCH_ID = "QualityCheckDialog.ARG_BATCH_ID"
        private const val ARG_ALLOW_CHECKS_WITHOUT_PRODUCTS =
            "QualityCheckDialog.ARG_ALLOW_CHECKS_WITHOUT_PRODUCTS"

        @JvmOverloads
        @JvmStatic
        fun newInstance(
            pickingIds: List<ErpId>,
            productIds: List<ErpId>? = null,
            batchId: ErpId? = null,
            allowChecksWithoutProducts: Boolean = false,
            listener: Listener? = null,
        ): QualityCheckDialog {
            // The id lists are copied into ArrayList so the bundle can store them as Serializable
            // values. A null productIds stays null rather than becoming an empty list.
            return QualityCheckDialog().also {
                it.arguments = bundleOf(
                    ARG_PICKING_IDS to ArrayList(pickingIds),
                    ARG_PRODUCT_IDS to productIds?.let { ArrayList(it) },
                    ARG_BATCH_ID to batchId,
                    ARG_ALLOW_CHECKS_WITHOUT_PRODUCTS to allowChecksWithoutProducts,
                )
                // The listener is a plain field, not part of the bundle. If the system recreates
                // the fragment, listener is null until it is set again.
                it.listener = listener
            }
        }
    }

    // getSerializable(String, Class) is only available from API 33
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    internal val viewModel by viewModels<QualityCheckViewModel> {
        // Picking ids are required, and the !! throws if the argument is missing. Product ids and
        // the batch id may be absent and are then passed on as null.
        val pickingIds = requireArguments().run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializable(ARG_PICKING_IDS, ArrayList::class.java)
            else getSerializable(ARG_PICKING_IDS) as? ArrayList<*>
        }!! as List<ErpId>
        val productIds = requireArguments().run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializable(ARG_PRODUCT_IDS, ArrayList::class.java)
            else getSerializable(ARG_PRODUCT_IDS) as? ArrayList<*>
        } as List<ErpId>?
        val batchId = requireArguments().run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializable(ARG_BATCH_ID, ErpId::class.java)
            else getSerializable(ARG_BATCH_ID) as? ErpId
        }
        // If the flag was never stored, checks without products are not allowed.
        val allowChecksWithoutProducts = requireArguments()
            .getBoolean(ARG_ALLOW_CHECKS_WITHOUT_PRODUCTS, false)

        QualityCheckViewModel.getFactory(
            pickingIds,
            productIds,
            batchId,
            allowChecksWithoutProducts
        )
    }

    var listener: Listener? = null
    var progressDialog: ProgressDialog? = null

    private var _binding: FragmentQualityCheckBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws.
     */
    internal val binding get() = _binding!!

    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * cares about.
     */
    interface Listener {
        fun onFail() {}
        fun onCancel() {}
        fun onFinish() {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentQualityCheckBinding.inflate(inflater, container, false)
        binding.apply {
            // Notifies the listener directly because dismiss() does not go through onCancel. Each
            // tap therefore reports cancel once.
            btnCancel.setOnClickListener {
                listener?.onCancel()
                dismiss()
            }
            btnPass.setOnClickListener {
                viewModel.pass(binding.additionalNote.text?.toString())
            }
            btnFail.setOnClickListener {
                viewModel.fail(binding.additionalNote.text?.toString())
            }
            btnAddPicture.setOnClickListener {
                AlertDialog.Builder(requireContext()).setItems(
                    arrayOf(
                        getString(R.string.image_picker_dialog_camera_button),
                        getString(R.string.image_picker_dialog_gallery_button)
                    )
                ) { _, i ->
                    when (i) {
                        0 -> takePhoto()
                        1 -> pickPhotoFromGallery()
                    }
                }.show()
            }
            btnDeletePicture.setOnClickListener {
                viewModel.clearPicture()
            }

            btnValidate.setOnClickListener {
                val notes = binding.additionalNote.text?.toString()

                // The first visible input decides the validation, with the picture taking priority
                // over the measurement. If neither is visible, the instructions check is
                // validated.
                when {
                    binding.picture.isVisible -> {
                        viewModel.validatePictureQualityCheck(notes)
                    }

                    binding.measurement.isVisible -> {
                        // Only text that Kotlin parses as a float is sent on. For example, "12.5"
                        // validates with 12.5f, while "abc" or "1,5" gives null, and the tap then
                        // does nothing.
                        binding.measurement.text?.toString()?.toFloatOrNull()?.let {
                            viewModel.validateMeasureQualityCheck(it, notes)
                        }
                    }

                    else -> viewModel.validateInstructionsQualityCheck(notes)
                }
            }
        }
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Copies the window's current attributes and changes only the size. They are applied when
        // the dialog is shown, which makes it full width and as tall as its content.
        val defaultLayoutParams = WindowManager.LayoutParams().apply {
            copyFrom(dialog.window?.attributes)
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        dialog.setOnShowListener {
            dialog.window?.attributes = defaultLayoutParams
            // Outside taps never dismiss the dialog, so onCancel is reached only through the
            // Cancel button or the back button.
            dialog.setCanceledOnTouchOutside(false)
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each collector runs in its own launch. A collection suspends while its lifecycle state
        // holds, so a collector placed after another in the same block would not start.
        lifecycleScope.launch {
            // Screen actions are handled only while the view is at least STARTED, so dismiss runs
            // only on a visible dialog. The state flows below use CREATED so views keep updating
            // while stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectScreenAction()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Gets the repeatOnLifecycle block's scope, so any work it launches there is
                // cancelled when the view lifecycle drops below CREATED.
                QualityCheckDataLoader(this@QualityCheckDialog).load(this)
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                QualityCheckSupportLoader(this@QualityCheckDialog).load()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectLoadingState()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectCurrentWithAll()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectQualityCheckPicture()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references once the view is destroyed, while the fragment itself may
        // live on.
        _binding = null
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }


    // PHOTO PART /////////////////////////////////////////////////////////////////////////////////
    private var currentPhotoUri: Uri? = null

    /**
     * When permission is granted, the photo flow restarts from takePhoto. When it is refused,
     * nothing further happens.
     */
    private val requestPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) takePhoto()
        }

    /**
     * Only a successful capture is handled, using the URI stored before the camera was launched.
     * If no URI was stored, the result is ignored.
     */
    private val takePhotoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            currentPhotoUri?.let {
                lifecycleScope.launch {
                    handleTakenPhoto(it)
                }
            }
        }
    }

    /**
     * createTempFile inserts a generated part between the prefix and the ".jpg" suffix, so
     * repeated calls get distinct names in the app's external pictures folder.
     */
    private fun createImageFile(): File =
        File.createTempFile(
            "qc_photo_${System.currentTimeMillis()}",
            ".jpg",
            requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )

    /**
     * Requests the camera permission first and returns; the permission callback calls back into
     * this method. If no app handles the capture intent, or the file cannot be created, no camera
     * is launched.
     */
    private fun takePhoto() {
        if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_DENIED
        ) {
            requestPermissionsLauncher.launch(Manifest.permission.CAMERA)
            return
        }
        val takeIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takeIntent.resolveActivity(requireContext().packageManager)?.also {
            runCatching { createImageFile() }.onSuccess {
                // The authority is the application package name plus ".provider", which must match
                // the FileProvider authority declared for the app.
                val uri = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().applicationContext.packageName + ".provider",
                    it
                )
                // Stored before launch because the result callback carries no URI of its own for
                // the written photo.
                currentPhotoUri = uri

                takeIntent.putCaptureOutput(uri)
                takePhotoLauncher.launch(takeIntent)
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. The whole ActivityResult is passed on, since the chosen
     * image arrives in its data intent.
     */
    private val pickPhotoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch {
                handlePickedPhoto(result)
            }
        }
    }

    private fun pickPhotoFromGallery() {
        val pickIntent = Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
        }
        pickPhotoLauncher.launch(pickIntent)
    }
}

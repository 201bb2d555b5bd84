/*
 * Profile editing screen. The presenter fills the name, email and photo fields through setUser,
 * and the save button sends the edited values and any picked image path back to it; the presenter
 * answers through updateFinished. To pick a photo, chooseGalleryOrCamera builds a camera intent,
 * which also sets outputImageUri and outputImageFile. onActivityResult then uses that same file
 * for both sources: the camera writes into it, and a gallery image is decoded and saved into it.
 * selectedImagePath records that file until it is deleted, either after a successful save or when
 * the fragment is destroyed.
 */
package com.renbevia.renbevia.account

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.SimpleTextWatcher
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.canOpenIntent
import com.renbevia.renbevia.core.isExternalStorageAvailable
import com.renbevia.renbevia.core.extensions.hideSoftKeyboard
import com.renbevia.renbevia.core.extensions.saveAsPng
import com.renbevia.renbevia.core.extensions.progressDialog
import com.renbevia.renbevia.core.extensions.textValue
import com.renbevia.renbevia.core.extensions.loadUri
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.uibases.BaseUserFragment
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.unwrap

import java.io.File

class ProfileFragment : BaseUserFragment<ProfilePresenter>(R.layout.account_profile_fragment), ProfileInteractor {

    private companion object {
        /**
         * These request codes tell onActivityResult which source the returned image came from.
         */
        const val REQUEST_CODE_CAMERA = 6

        const val REQUEST_CODE_GALLERY = 7
    }

    private val buttonSave by bindView<Button>(R.id.account_profile_fragment_button_save)
    private val buttonAddPhoto by bindView<FloatingActionButton>(R.id.account_profile_fragment_floatingactionbutton)
    val editTextName by bindView<EditText>(R.id.account_profile_fragment_edittext_name)
    val editTextEmail by bindView<EditText>(R.id.account_profile_fragment_edittext_email)
    private val imageViewProfile by bindView<ImageView>(R.id.account_profile_fragment_imageview)

    protected override val presenter = ProfilePresenter(this)

    /**
     * Local file to upload with the next save. It is null until a photo is picked and is reset
     * after the file is deleted.
     */
    private var selectedImagePath: String? = null
    /**
     * Both values are set again each time getPhotoFileUri runs. The camera writes to the uri, and
     * gallery images are copied into the file.
     */
    private var outputImageUri: Uri? = null
    private var outputImageFile: File? = null

    /**
     * Only RESULT_OK is handled. Cancelled or failed picks change nothing before the call is
     * passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CAMERA -> {
                    imageViewProfile.setImageURI(outputImageUri)
                    // By this point the camera has already written the photo to outputImageUri, so
                    // only its file path needs to be recorded.
                    selectedImagePath = outputImageFile!!.path
                }
                REQUEST_CODE_GALLERY -> {
                    val contentUri = data?.data
                    if (contentUri != null) {
                        try {
                            val inputStream = requireContext().contentResolver.openInputStream(contentUri)
                            // decodeStream returns null for content it cannot decode. The !! turns
                            // that into an exception, which the catch below reports with a
                            // snackbar.
                            val bmp = inputStream.use { BitmapFactory.decodeStream(it) }!!
                            // The picked content is copied into a local file so that saveUser
                            // receives a file path rather than a content uri. The bitmap is
                            // recycled once it has been written.
                            bmp.saveAsPng(outputImageFile!!.path)
                            bmp.recycle()
                            selectedImagePath = outputImageFile!!.path
                            imageViewProfile.loadUri(contentUri)
                        } catch (e: Exception) {
                            view?.snack("Error loading image from gallery.")
                            RenbeviaLog.reportException(e)
                        }
                    } else {
                        // This branch runs when the picker reported success but returned no data
                        // uri.
                        view?.snack("Failed to load that image from the gallery. Try again.")
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Removes the local image copy when the fragment goes away, whether or not it was ever
        // saved.
        deleteProfileImage()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle("Your Profile")

        buttonSave.setOnClickListener {
            // The dialog is passed through the presenter and comes back in updateFinished, which
            // dismisses it.
            val dialog = requireContext().progressDialog("Saving…")
            dialog.show()
            activity?.hideSoftKeyboard()
            presenter.saveUser(
                name = editTextName.textValue,
                email = editTextEmail.textValue,
                imagePath = selectedImagePath,
                dialog = dialog
            )
        }

        buttonAddPhoto.setOnClickListener {
            chooseGalleryOrCamera()
        }

        // Save stays enabled only while both fields are non-empty. For example, clearing the email
        // disables it until text is typed again.
        val textWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                buttonSave.isEnabled = editTextEmail.textValue.isNotEmpty() && editTextName.textValue.isNotEmpty()
            }
        }

        editTextEmail.addTextChangedListener(textWatcher)
        editTextName.addTextChangedListener(textWatcher)
    }

    override fun setUser(user: UserDisplay) {
        // Runs for each user update the presenter receives, so each update overwrites the text in
        // these fields.
        imageViewProfile.loadUrl(user.imageUrl)
        editTextEmail.setText(user.email)
        editTextName.setText(user.fullName)
    }

    /**
     * The dialog is dismissed in both cases. The local image is deleted only on success, so after
     * a failure the same picked image is still sent on the next save.
     */
    override fun updateFinished(success: Boolean, dialog: AlertDialog) {
        if (success) {
            dialog.dismiss()
            view?.snack("Profile updated.")
            deleteProfileImage()
        } else {
            dialog.dismiss()
            view?.snack("Failed to update your profile.")
        }
    }

    private fun chooseGalleryOrCamera() {
        // getCameraIntent is called first, even when only the gallery is used, because it sets
        // outputImageFile, which the gallery branch of onActivityResult writes into.
        val cameraIntent = getCameraIntent()
        val canOpenCamera = canOpenIntent(cameraIntent)
        val galleryIntent = getGalleryIntent()
        val canOpenGallery = canOpenIntent(galleryIntent)

        // The chooser dialog appears only when both intents can be opened. Otherwise whichever
        // source is available starts straight away.
        if (canOpenCamera && canOpenGallery) {

            // Two options, ask for preference
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage("Select Source")
            builder.setPositiveButton("Camera") { _, _ ->
                startActivityForResult(
                    cameraIntent,
                    REQUEST_CODE_CAMERA
                )
            }
            builder.setNegativeButton("Gallery") { _, _ ->
                startActivityForResult(
                    galleryIntent,
                    REQUEST_CODE_GALLERY
                )
            }
            // A null listener means Cancel only closes the dialog.
            builder.setNeutralButton("Cancel", null)
            builder.show()
        } else if (canOpenCamera) {

            // Can only open camera
            startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA)
        } else if (canOpenGallery) {

            // Can only open gallery
            startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY)
        } else {
            // No possible options
            view?.snack("Couldn't find a source for images on your phone.")
        }
    }

    /**
     * Called after a successful save and from onDestroy.
     */
    private fun deleteProfileImage() {
        val link = unwrap(selectedImagePath)
        // Returns without doing anything when the unwrapped value is null.
        val unwrapped = link.unwrapped ?: return
        try {
            // File.delete returns false instead of throwing when it fails. That result is ignored,
            // and the path is cleared either way.
            File(unwrapped).delete()
            selectedImagePath = null
            RenbeviaLog.v("Deleted user photo after successful upload")
        } catch (e: Exception) {
            RenbeviaLog.reportException(e)
        }
    }

    private fun getCameraIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera writes the photo to this uri
        outputImageUri = getPhotoFileUri("profile.jpg")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputImageUri)
        return intent
    }

    private fun getGalleryIntent(): Intent {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        return intent
    }

    private fun getPhotoFileUri(fileName: String): Uri? {
        if (isExternalStorageAvailable()) {
            val mediaStorageDir = File(
                requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "Renbevia"
            )

            // A failure to create the directory is only logged, and building the uri is still
            // attempted.
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                RenbeviaLog.w("Failed to create directory")
            }

            // The file name is fixed, so each new pick overwrites the previous file.
            val photoFile = File(mediaStorageDir.path + File.separator + fileName)
            outputImageFile = photoFile
            // The authority must match a FileProvider declared as the package name plus
            // ".provider", or getUriForFile throws.
            return FileProvider.getUriForFile(
                requireContext(),
                requireContext().applicationContext.packageName + ".provider",
                photoFile
            )
        }
        // In this case outputImageFile keeps whatever value it had before.
        return null
    }
}

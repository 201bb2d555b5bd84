/*
 * Robolectric tests for the profile screen, run against a local stub API server. Each test starts
 * the server with two users and gives user 1 a 3-by-2 PNG that the stub serves. It then signs user
 * 1 in through the real user service, opens the screen and waits until the screen has fetched and
 * shown the name. The helpers drive picture sources through shadow package and activity results:
 * app registers a fake handler for an intent, fab taps the photo button and returns the started
 * intent, and gallery feeds image bytes back as a picked content URI.
 */
package com.renbevia.renbevia.account

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.renbevia.renbevia.R
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.stubs.api.ApiServer
import com.renbevia.stubs.host.shownTexts
import com.renbevia.stubs.host.startApiServer
import com.renbevia.stubs.host.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private lateinit var server: ApiServer
    private lateinit var a: Activity
    /**
     * Where the screen keeps a picked or captured picture before upload; the tests check that it
     * is written as PNG and removed after a save.
     */
    private val photo get() = File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Renbevia/profile.jpg")
    private val name get() = a.findViewById<EditText>(R.id.account_profile_fragment_edittext_name)
    private val email get() = a.findViewById<EditText>(R.id.account_profile_fragment_edittext_email)
    private val save get() = a.findViewById<View>(R.id.account_profile_fragment_button_save)
    /**
     * The stub server's live record for user 1, read to see what a save actually stored.
     */
    private val user get() = server.users[1]!!

    @Before
    fun start() {
        server = startApiServer("""{"users":[{"id":1,"username":"ann@example.com","password":"secret","fullName":"Ann Lee"},
            {"id":2,"username":"bob@example.com","fullName":"Bob Roe"}]}""")
        server.pictures["a.png"] = image(3, 2, "png")
        // Points the stored imageUrl at the stub server, so the screen loads the picture that is 3
        // pixels wide.
        user.imageUrl = "http://localhost:${server.port}/pictures/a.png"
        // FileProvider caches its roots statically, but each Robolectric test has another files dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val auth = ServiceLocator.userService.login("ann@example.com", "secret").toBlocking().single()
        a = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.defaultIntent(org.robolectric.RuntimeEnvironment.getApplication(), auth)).setup().get()
        waitUntil { name.text.isNotEmpty() } // the screen fetches the user itself
    }

    @After
    fun stop() = server.stop()

    /**
     * Encodes a blank w-by-h image in the given format; type 1 is BufferedImage's RGB type.
     */
    private fun image(w: Int, h: Int, type: String) = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(w, h, 1), type, it) }.toByteArray()
    // Picasso batches its results with a delay on the fake clock
    private fun shows(w: Int) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        (a.findViewById<ImageView>(R.id.account_profile_fragment_imageview).drawable as? BitmapDrawable)?.bitmap?.width == w }
    /**
     * Waits until the text appears anywhere in the window, which is how snackbar messages are
     * checked.
     */
    private fun snack(t: String) = waitUntil { t in a.window.decorView.shownTexts() }
    /**
     * Registers a fake app for intent i so that the package manager resolves it, which makes that
     * photo source available.
     */
    private fun app(i: Intent, p: String) = shadowOf(a.packageManager).addResolveInfoForIntent(i, ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = p; name = "$p.Main"; applicationInfo = ApplicationInfo().apply { packageName = p } } })
    /**
     * Returns the next activity that the tap started, or null when the screen showed a dialog or a
     * message instead.
     */
    private fun fab(): Intent? { a.findViewById<View>(R.id.account_profile_fragment_floatingactionbutton).performClick(); waitUntil { true }; return shadowOf(a).nextStartedActivity }
    private fun gallery(data: ByteArray) {
        app(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "gal")
        val started = fab()!!
        // Checks that the screen asked for any image type through GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", started.action to started.type)
        // nanoTime gives each picked image its own content URI.
        val uri = Uri.parse("content://gal/${System.nanoTime()}")
        shadowOf(a.contentResolver).registerInputStreamSupplier(uri) { data.inputStream() }
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, Intent().setData(uri))
        waitUntil { true }
    }

    @Test
    fun showsAndSavesTheProfile() {
        // The last three shown texts are the name, the email and the save button, filled from
        // server user 1.
        assertEquals(listOf("Ann Lee", "ann@example.com", "Save"), a.window.decorView.shownTexts().takeLast(3))
        shows(3)
        name.setText("Ann Smith"); email.setText("annie@example.com")
        save.performClick()
        // A progress dialog shows while the save is in flight and is gone once the snackbar
        // appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        snack("Profile updated.")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Ann Smith" to "annie@example.com", user.fullName to user.username)
        // The service cache already holds the saved user, so monitoring returns the new name
        // without another fetch.
        assertEquals("Ann Smith", ServiceLocator.userService.monitorUserAsync(1).toBlocking().first()!!.fullName)
    }

    @Test
    fun saveNeedsBothFieldsAndReportsFailures() {
        assertTrue(save.isEnabled)
        name.setText(""); assertFalse(save.isEnabled)
        name.setText("Ann"); email.setText(""); assertFalse(save.isEnabled)
        // With both fields filled, save is enabled. Using user 2's email as the username then
        // fails, so the stored username stays.
        email.setText("bob@example.com"); assertTrue(save.isEnabled)
        save.performClick()
        snack("Failed to update your profile.")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("ann@example.com", user.username)
        name.setText(" "); email.setText("ann2@example.com")
        save.performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // blank name fails at once, the server is not asked
        assertEquals("Ann Lee" to "ann@example.com", user.fullName to user.username)
    }

    @Test
    fun galleryPhotoIsStoredAsPngAndUploadedOnSave() {
        gallery(image(5, 4, "jpg"))
        val png = photo.readBytes()
        // Bytes 1 to 3 of a PNG file spell PNG, which shows that the JPEG pick was stored
        // re-encoded.
        assertEquals("PNG", String(png, 1, 3))
        shows(5)
        save.performClick()
        snack("Profile updated.")
        // The last picture stored on the stub is taken as the upload, and its bytes must equal the
        // local PNG.
        val (key, bytes) = server.pictures.entries.last()
        assertArrayEquals(png, bytes)
        assertEquals("http://localhost:${server.port}/pictures/$key", user.imageUrl)
        assertEquals(user.imageUrl, ServiceLocator.userService.monitorUserAsync(1).toBlocking().first()!!.imageUrl)
        // A successful save deletes the local photo, so the next save sends only text.
        assertFalse(photo.exists())
        name.setText("Ann B"); save.performClick() // the photo went with the first save
        waitUntil { user.fullName == "Ann B" }
    }

    @Test
    fun undecodableGalleryImage() {
        // Makes Robolectric reject bytes that are not an image, so decoding fails as it would on a
        // device.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        gallery("not an image".toByteArray())
        snack("Error loading image from gallery.")
        assertFalse(photo.exists())
    }

    @Test
    fun photoSources() {
        // With no gallery or camera app registered, the tap starts nothing and shows a message
        // instead.
        assertNull(fab())
        snack("Couldn't find a source for images on your phone.")
        app(Intent(MediaStore.ACTION_IMAGE_CAPTURE), "cam")
        val cam = fab()!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.action)
        val shot = image(2, 2, "jpg")
        // The camera is told to write into the screen's photo file through the FileProvider
        // authority.
        assertEquals(FileProvider.getUriForFile(a, "com.renbevia.pro.provider", photo), cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null)
        // the camera's file is written after the result: ImageView can't read it through FileProvider here (JDK 17 modules)
        photo.writeBytes(shot)
        save.performClick()
        snack("Profile updated.")
        assertArrayEquals(shot, server.pictures.values.last())
        app(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "gal")
        // With two sources available, the tap shows a chooser dialog instead of starting an
        // activity.
        assertNull(fab())
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Select Source", "Cancel", "Gallery", "Camera"), d.window!!.decorView.shownTexts())
        // The negative button starts the gallery pick.
        d.getButton(BUTTON_NEGATIVE).performClick(); waitUntil { true }
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).nextStartedActivity.action)
    }
}

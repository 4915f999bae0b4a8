/*
 * Drives the profile screen on Robolectric. Each test signs in, opens the profile from the home
 * tile and waits for the server's stored name to load, then fills the address fields and submits.
 * The picture test answers the chooser dialog and the photo picker by hand, serving a small PNG
 * through the shadow content resolver, and waits for the upload before it submits. Results are
 * checked on screen and in the server's KYC record, which is read back through call.
 */
package com.application.koinbazar

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import com.application.koinbazar.ui.ProfileActivity
import com.application.koinbazar.ui.SettingsActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.util.Base64

/** View and complete the profile, with a picture, from the home screen. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {

    /**
     * Image bytes that the shadow content resolver returns for the picked URI, so the upload has a
     * real PNG to send.
     */
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAAAAAA6mKC9AAAAD0lEQVR4nGM4gwYYRrYAAGdkzAE4JuGYAAAAAElFTkSuQmCC")

    /**
     * Waiting for the first name to fill in means the form holds the server's profile before a
     * test types into it.
     */
    private fun openProfile(): ProfileActivity {
        val home = signedIn()
        click(home, R.id.home_profile_lay)
        val profile = next(home, ProfileActivity::class.java)
        waitFor { profile.findViewById<EditText>(R.id.firstname_edt).text.toString() == "Ravi" }
        return profile
    }

    private fun fill(profile: Activity, address: String, pincode: String, city: String, state: String) {
        type(profile, R.id.address_edt, address)
        type(profile, R.id.pincode_edt, pincode)
        type(profile, R.id.city_edt, city)
        type(profile, R.id.state_edt, state)
    }

    private fun kyc(): JSONObject = JSONObject(call("GET", "__kyc/ravi@example.com", null))

    @Test
    fun aCompletedProfileWithAPictureIsSavedAndLeadsToSettings() {
        val profile = openProfile()
        // the picture: Gallery in the chooser, then the photo picker hands back the picked image
        tapAsUser(profile.findViewById(R.id.uploadImg))
        shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(0)
        // The picker was started for a result, so the test takes that request here and later
        // answers it with the same intent.
        val picker = shadowOf(profile).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.action)
        val picked = Uri.parse("content://media/picker/0/1/media/1000")
        // Registering the stream lets the app open the picked URI and read the PNG bytes from it.
        shadowOf(profile.contentResolver).registerInputStream(picked, ByteArrayInputStream(png))
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Submitting waits for profile_hash, because the final assertion expects the server to
        // have saved that value as the picture.
        waitFor { profile.profile_hash != null }

        fill(profile, "12 MG Road, Indiranagar", "560038", "Bengaluru", "Karnataka")
        tapAsUser(profile.findViewById(R.id.tvSubmit))
        waitForNext(profile, SettingsActivity::class.java)
        assertTrue(profile.isFinishing)

        val saved = kyc().getJSONObject("profile")
        assertEquals("560038", saved.getString("zipcode"))
        assertEquals("Bengaluru", saved.getString("city"))
        // The saved picture field must equal the hash the screen kept after the upload.
        assertEquals(profile.profile_hash, saved.getString("profile"))
        assertEquals("1", prefs.getString("u_profileStatus", null))
    }

    @Test
    fun aPinCodeTheServerRefusesKeepsTheUserOnTheForm() {
        val profile = openProfile()
        // A five-digit PIN code passes the form and reaches the server, which answers with the
        // message checked below.
        fill(profile, "12 MG Road, Indiranagar", "56003", "Bengaluru", "Karnataka")
        tapAsUser(profile.findViewById(R.id.tvSubmit))
        waitFor { snackbar(profile) != null }
        assertEquals("Please enter a valid 6 digit PIN code", snackbar(profile))
        assertNull(shadowOf(profile).peekNextStartedActivity())
        // The refused submit leaves the stored zipcode empty.
        assertEquals("", kyc().getJSONObject("profile").getString("zipcode"))
    }

    @Test
    fun anEmptyAddressIsCaughtByTheForm() {
        val profile = openProfile()
        fill(profile, "", "560038", "Bengaluru", "Karnataka")
        // There is no waitFor here, because the empty address is reported before any request and
        // the snackbar is there right after the tap.
        tapAsUser(profile.findViewById(R.id.tvSubmit))
        assertEquals(profile.getString(R.string.address_need), snackbar(profile))
    }
}

package com.application.koinbazar

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.IndianKYC
import com.application.koinbazar.ui.ProfileActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

/** J10: KYC by the routes the home screen's KYC tile takes. */
@RunWith(RobolectricTestRunner::class)
class KycTest : AppTest() {

    private val email = "ravi@example.com"
    private val aadhaar = "234567890124" // its last digit is the Verhoeff check digit
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAAAAAA6mKC9AAAAD0lEQVR4nGM4gwYYRrYAAGdkzAE4JuGYAAAAAElFTkSuQmCC")

    private fun session() = JSONObject().put("user_id", prefs.getString("loginId", null)).put("token", prefs.getString("token", null))

    /**
     * A signed-in user whose profile was completed earlier, with the stub's KYC routing [settings],
     * back on the home screen of a new start of the app (which reads both).
     */
    private fun readyForKyc(settings: JSONObject = JSONObject()): HomeActivity {
        signedIn(email)
        val profile = session().put("first_name", "Ravi").put("last_name", "Kumar").put("address", "12 MG Road, Indiranagar")
            .put("postal_code", "560038").put("city", "Bengaluru").put("state", "Karnataka")
        assertEquals("1", post("user/profileUpdate", profile).getString("status"))
        post("__kyc/$email", settings)
        prefs.edit().remove("u_profileStatus").remove("u_kycVerifiedText").commit()
        val home = launch(HomeActivity::class.java)
        waitFor { prefs.getString("u_profileStatus", null) == "1" && prefs.getString("u_kycVerifiedText", null) != null }
        return home
    }

    private fun kyc(): JSONObject = JSONObject(call("GET", "__kyc/$email", null))

    private fun toast(): String? = ShadowToast.getLatestToast()?.let { ShadowToast.getTextOfLatestToast() }

    @Before
    fun camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // as on a device, the public folders (where the screens have the camera write) lie in
        // external storage; and FileProvider keeps the folders of the first app it served in this JVM
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Taps [viewId], and the camera hands back a picture, written where the screen asked for it. */
    private fun photo(screen: Activity, viewId: Int, uploaded: () -> String?) {
        click(screen, viewId)
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        File(Environment.getExternalStorageDirectory(), output.path!!.removePrefix("/external/")).writeBytes(png)
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitFor { !uploaded().isNullOrEmpty() }
    }

    private fun openIndianKyc(): IndianKYC {
        val home = readyForKyc()
        click(home, R.id.home_kyc_lay)
        val kyc = next(home, IndianKYC::class.java)
        waitFor { kyc.adhaar_api_status != null }
        return kyc
    }

    private fun sendAadhaarOtp(kyc: IndianKYC, number: String) {
        type(kyc, R.id.readhaar_edit, number)
        click(kyc, R.id.send_aadhaar_otp)
    }

    @Test
    fun anAadhaarNumberWithAWrongCheckDigitIsRefused() {
        val kyc = openIndianKyc()
        sendAadhaarOtp(kyc, "234567890123")
        waitFor { toast() != null }
        assertEquals("Please enter a valid 12 digit Aadhaar number", toast())
        assertEquals(0, outbox().length())
        assertEquals(View.GONE, kyc.findViewById<View>(R.id.aadhaar_otp_lay).visibility)
    }

    @Test
    fun aWrongAadhaarOtpIsRefusedAndTheNumberStaysUnverified() {
        val kyc = openIndianKyc()
        sendAadhaarOtp(kyc, aadhaar)
        waitFor { kyc.findViewById<View>(R.id.aadhaar_otp_lay).visibility == View.VISIBLE }
        val wrong = ((lastCode(aadhaar).toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        type(kyc, R.id.adhaar_otp_edit, wrong)
        click(kyc, R.id.otp_submit)
        waitFor { toast() != null && toast() != "OTP sent to the mobile number linked with your Aadhaar" }
        assertEquals("Invalid OTP", toast())
        assertEquals("0", kyc().getJSONObject("aadhaar").getString("api_status"))
        assertEquals(View.VISIBLE, kyc.findViewById<View>(R.id.aadhaar_otp_lay).visibility)
    }

    @Test
    fun anEmptyOtpIsCaughtByTheForm() {
        val kyc = openIndianKyc()
        sendAadhaarOtp(kyc, aadhaar)
        waitFor { kyc.findViewById<View>(R.id.aadhaar_otp_lay).visibility == View.VISIBLE }
        click(kyc, R.id.otp_submit)
        assertEquals("Enter your OTP", snackbar(kyc))
    }
}

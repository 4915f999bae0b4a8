/*
 * Drives each route the home screen's KYC tile can take, chosen by the stub's KYC settings and the
 * user's country, and also the corporate form reached from settings. readyForKyc signs the user
 * in, completes the profile, sets the stub's routing, and relaunches home so that it reads fresh
 * statuses. photo fakes the camera: it writes a picture to the output file the screen asked for
 * and returns OK. Results are checked on screen and in the stub's KYC record read through kyc().
 * Before each test, the camera permission is granted and FileProvider's folder cache is reset.
 */
package com.application.koinbazar

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.IndianCorporate
import com.application.koinbazar.ui.IndianKYC
import com.application.koinbazar.ui.IndianKYC_Old
import com.application.koinbazar.ui.KYC_VerificationActivity
import com.application.koinbazar.ui.ProfileActivity
import com.application.koinbazar.ui.SettingsActivity
import com.application.koinbazar.ui.Shufti_Web_Activity
import com.application.koinbazar.ui.SupportActivity
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

/** KYC by each route the home screen's KYC tile takes, and the corporate form from settings. */
@RunWith(RobolectricTestRunner::class)
class KycTest : AppTest() {

    private val email = "ravi@example.com"
    private val aadhaar = "234567890124" // its last digit is the Verhoeff check digit
    /**
     * A small PNG that is written as every camera picture. Only its upload is checked, never its
     * content.
     */
    private val png = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAAAAAA6mKC9AAAAD0lEQVR4nGM4gwYYRrYAAGdkzAE4JuGYAAAAAElFTkSuQmCC")

    /**
     * A signed-in user whose profile was completed earlier, with the stub's KYC routing [settings],
     * back on the home screen of a new start of the app (which reads both).
     */
    private fun readyForKyc(settings: JSONObject = JSONObject(), country: String = "99"): HomeActivity {
        // The country decides the tile's route: the default leads to the Indian forms below, and
        // 230 leads to the general verification screen.
        signedIn(email, country = country)
        val profile = session().put("first_name", "Ravi").put("last_name", "Kumar").put("address", "12 MG Road, Indiranagar")
            .put("postal_code", "560038").put("city", "Bengaluru").put("state", "Karnataka")
        // The test fails early if the profile update was refused, since later steps wait for
        // profile status "1".
        assertEquals("1", post("user/profileUpdate", profile).getString("status"))
        post("__kyc/$email", settings)
        // commit() removes the cached statuses at once, so the wait below can only see values
        // fetched by the new home screen, not ones left over from sign-in.
        prefs.edit().remove("u_profileStatus").remove("u_kycVerifiedText").commit()
        val home = launch(HomeActivity::class.java)
        waitFor { prefs.getString("u_profileStatus", null) == "1" && prefs.getString("u_kycVerifiedText", null) != null }
        return home
    }

    /**
     * The stub's raw KYC record for this user, which most assertions check against.
     */
    private fun kyc(): JSONObject = JSONObject(call("GET", "__kyc/$email", null))

    /**
     * The toast text is read only once a toast exists; the result is null before any toast is
     * shown.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.let { ShadowToast.getTextOfLatestToast() }

    @Before
    fun camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // as on a device, the app's own folders (where the screens have the camera write) lie in
        // external storage; and FileProvider keeps the folders of the first app it served in this JVM
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        // Clears FileProvider's private static sCache by reflection, so the next provider lookup
        // reads its folder setup against this test's application.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Taps [viewId], and the camera hands back a picture, written where the screen asked for it. */
    private fun photo(screen: Activity, viewId: Int, uploaded: () -> String?) {
        click(screen, viewId)
        // Taking the intent removes it from the queue, so each photo call uses up one started
        // activity.
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // EXTRA_OUTPUT holds the content URI where the screen wants the picture. This typed
        // getParcelableExtra overload needs API 33.
        val output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // the identity photo lies in the app's own folder, which other apps can't read, and is gone once sent
        assertTrue(output.path!!, output.path!!.startsWith("/external_files/"))
        // Maps the provider path under /external_files/ back to a real file in the app's external
        // files folder, so the bytes land where the screen will read them.
        val picture = File(screen.getExternalFilesDir(null), output.path!!.removePrefix("/external_files/"))
        picture.writeBytes(png)
        // The data intent is null, as a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // uploaded reads the hash field the screen fills in after the upload; null or empty means
        // it is not sent yet.
        waitFor { !uploaded().isNullOrEmpty() }
        assertFalse(picture.exists())
    }

    private fun openIndianKyc(): IndianKYC {
        val home = readyForKyc()
        click(home, R.id.home_kyc_lay)
        val kyc = next(home, IndianKYC::class.java)
        // adhaar_api_status stays null until the screen's status load returns, so fields can't be
        // used before then.
        waitFor { kyc.adhaar_api_status != null }
        return kyc
    }

    private fun sendAadhaarOtp(kyc: IndianKYC, number: String) {
        type(kyc, R.id.readhaar_edit, number)
        click(kyc, R.id.send_aadhaar_otp)
    }

    @Test
    fun anIndianUserSubmitsAadhaarPanSelfieAndAmlAndTheKycTurnsPending() {
        val kyc = openIndianKyc()
        // step 1: Aadhaar, checked by the OTP sent to its linked mobile
        sendAadhaarOtp(kyc, aadhaar)
        waitFor { kyc.findViewById<View>(R.id.aadhaar_otp_lay).visibility == View.VISIBLE }
        // lastCode looks up the OTP by the Aadhaar number, the key the stub sent it under.
        type(kyc, R.id.adhaar_otp_edit, lastCode(aadhaar))
        click(kyc, R.id.otp_submit)
        // Status "1" marks the Aadhaar as verified; only then are the photos taken and the step
        // submitted.
        waitFor { kyc.adhaar_api_status == "1" }
        photo(kyc, R.id.uploadadhaarimage) { kyc.adhaarfront_image_hash }
        photo(kyc, R.id.uploadadhaarbackimage) { kyc.adhaarback_image_hash }
        click(kyc, R.id.idcard_submit)
        waitFor { kyc.findViewById<View>(R.id.pan_layout).visibility == View.VISIBLE }
        // step 2: PAN, checked against the tax registry, and its picture
        type(kyc, R.id.repancard_edt, "ABCPK1234F")
        click(kyc, R.id.pan_no_verify_btn)
        // the status reload after the Aadhaar step shows pan_submit too: wait for the verify answer's name
        waitFor { kyc.findViewById<TextView>(R.id.pan_nameTxt).text.isNotEmpty() }
        assertEquals(View.VISIBLE, kyc.findViewById<View>(R.id.pan_submit).visibility)
        // The name shown comes from the stub's PAN answer, in upper case.
        assertEquals("RAVI KUMAR", kyc.findViewById<TextView>(R.id.pan_nameTxt).text.toString())
        photo(kyc, R.id.uploadpanimage) { kyc.panimage_hash }
        click(kyc, R.id.pan_submit)
        waitFor { kyc.findViewById<View>(R.id.selfie_layout).visibility == View.VISIBLE }
        // step 3: selfie
        photo(kyc, R.id.uploadselfie) { kyc.selfieimage_hash }
        click(kyc, R.id.selfie_submit)
        waitFor { kyc.findViewById<View>(R.id.aml_layout).visibility == View.VISIBLE }
        // step 4: AML declaration
        kyc.findViewById<Spinner>(R.id.occupation_spinner).setSelection(1)
        kyc.findViewById<Spinner>(R.id.source_of_fund_spinner).setSelection(1)
        kyc.findViewById<Spinner>(R.id.income_range_spinner).setSelection(2)
        click(kyc, R.id.radioButton2_)
        click(kyc, R.id.terms_cb_)
        click(kyc, R.id.aml_submit)
        // The last submit closes the KYC screen.
        waitFor { kyc.isFinishing }

        val record = kyc()
        assertEquals("Pending", record.getString("kycVerifiedText"))
        assertEquals(aadhaar, record.getJSONObject("id").getString("number"))
        assertEquals("ABCPK1234F", record.getJSONObject("pan").getString("number"))
        assertEquals("Salaried", record.getJSONObject("aml").getString("occupation"))
        // The status endpoint agrees with the stored record, so the app sees Pending on its next
        // load.
        assertEquals("Pending", post("user/userStatus_new", session()).getJSONObject("data")
            .getJSONObject("security").getString("kycVerifiedText"))
        // on the next start the app reads the pending KYC, and the profile can no longer change
        val home = launch(HomeActivity::class.java)
        waitFor { prefs.getString("u_kycVerifiedText", null) == "Pending" }
        click(home, R.id.home_profile_lay)
        val profile = next(home, ProfileActivity::class.java)
        // With the KYC pending, the profile's submit button is hidden and the address can't be
        // edited.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.tvSubmit).visibility)
        assertFalse(profile.findViewById<View>(R.id.address_edt).isEnabled)
    }

    @Test
    fun anAadhaarNumberWithAWrongCheckDigitIsRefused() {
        val kyc = openIndianKyc()
        // This number matches the valid one except for its last digit. The form refuses it before
        // any request is made, so the outbox stays empty and the OTP box stays hidden.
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
        val wrong = wrongCode(lastCode(aadhaar))
        type(kyc, R.id.adhaar_otp_edit, wrong)
        click(kyc, R.id.otp_submit)
        // The toast from sending the OTP may still be the latest, so the wait skips it and holds
        // out for the next one.
        waitFor { toast() != null && toast() != "OTP sent to the mobile number linked with your Aadhaar" }
        assertEquals("Invalid OTP", toast())
        // The stub still has api_status "0", and the OTP box stays up for another try.
        assertEquals("0", kyc().getJSONObject("aadhaar").getString("api_status"))
        assertEquals(View.VISIBLE, kyc.findViewById<View>(R.id.aadhaar_otp_lay).visibility)
    }

    @Test
    fun anEmptyOtpIsCaughtByTheForm() {
        val kyc = openIndianKyc()
        sendAadhaarOtp(kyc, aadhaar)
        waitFor { kyc.findViewById<View>(R.id.aadhaar_otp_lay).visibility == View.VISIBLE }
        click(kyc, R.id.otp_submit)
        // Read at once, with no wait: the empty field is caught on the form before any request.
        assertEquals("Enter your OTP", snackbar(kyc))
    }

    @Test
    fun automaticKycRunsTheKycSdkAndItsSubmissionForReviewTurnsTheKycPending() {
        // The indian_auto_kyc flag sends the tile to the support screen, which starts the SDK
        // instead of the form.
        val home = readyForKyc(JSONObject().put("indian_auto_kyc", "1"))
        click(home, R.id.home_kyc_lay)
        val support = next(home, SupportActivity::class.java)
        waitFor { support.kycStatus == "1" }
        click(support, R.id.start_verify_belrabex)
        // The SDK is started for a result, so the test waits until its activity appears in the
        // queue.
        waitFor { shadowOf(support).peekNextStartedActivityForResult()?.intent?.component?.className == HKWebCoreActivity::class.java.name }
        val started = shadowOf(support).nextStartedActivityForResult
        // the SDK's screen: the user sends the session for review
        val sdk = Robolectric.buildActivity(HKWebCoreActivity::class.java, started.intent).setup().visible().get()
        sdk.binding.submit.performClick()
        waitFor { sdk.isFinishing }
        // Hands the SDK's own result code and intent back to the support screen, as the system
        // would when it finishes.
        shadowOf(support).receiveResult(started.intent, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
        waitFor { support.findViewById<TextView>(R.id.belrabex_rej_reason).text.toString() == "Your KYC is under verification." }

        assertEquals("needs_review", kyc().getJSONObject("auto").getString("result"))
        assertEquals("Pending", kyc().getString("kycVerifiedText"))
        // then the AML declaration the screen asks for
        val aml = support.dialog!!
        waitFor { aml.isShowing }
        aml.findViewById<Spinner>(R.id.spinnerone).setSelection(2)
        aml.findViewById<Spinner>(R.id.spinnertwo).setSelection(1)
        aml.findViewById<Spinner>(R.id.spinnerthree).setSelection(1)
        idleFor(100) // the dialog lays its spinners out on the next frame, which tells the screen their choice
        // The second radio button, which the assertion below expects to store pep_status "No".
        tapAsUser(aml.findViewById<RadioGroup>(R.id.radioGroup1).getChildAt(1))
        tapAsUser(aml.findViewById(R.id.terms_cb))
        tapAsUser(aml.findViewById(R.id.sub_dialog))
        waitFor { support.isFinishing }
        assertEquals("Self Employed", kyc().getJSONObject("aml").getString("occupation"))
        assertEquals("No", kyc().getJSONObject("aml").getString("pep_status"))
    }

    @Test
    fun theOldFormSendsTheAadhaarWithoutAnOtpAndRefusesAMalformedPan() {
        // A kycAdhaar_status of "0" routes to the old form, which sends the Aadhaar without an
        // OTP.
        val home = readyForKyc(JSONObject().put("kycAdhaar_status", "0"))
        click(home, R.id.home_kyc_lay)
        val kyc = next(home, IndianKYC_Old::class.java)
        waitFor { kyc.adhaar_api_status != null }
        type(kyc, R.id.readhaar_edit, aadhaar)
        photo(kyc, R.id.uploadadhaarimage) { kyc.adhaarfront_image_hash }
        photo(kyc, R.id.uploadadhaarbackimage) { kyc.adhaarback_image_hash }
        click(kyc, R.id.idcard_submit)
        waitFor { kyc.findViewById<View>(R.id.pan_layout).visibility == View.VISIBLE }
        // No OTP was sent, and the ID goes straight to Pending review.
        assertEquals(0, outbox().length())
        assertEquals("Pending", kyc().getJSONObject("id").getString("status"))

        // The fifth character is a digit where the format in the toast wants a letter, so the
        // check refuses the PAN.
        type(kyc, R.id.repancard_edt, "ABCP12345F")
        click(kyc, R.id.pan_no_verify_btn)
        waitFor { toast() == "Please enter a valid PAN number (e.g. ABCPE1234F)" }
        assertEquals(View.GONE, kyc.findViewById<View>(R.id.pan_submit).visibility)
        // pan.api is still "0", so no PAN lookup was recorded.
        assertEquals("0", kyc().getJSONObject("pan").getString("api"))
    }

    @Test
    fun aUserOfAnotherCountrySendsAnIdAnAddressProofAndASelfieForReview() {
        val home = readyForKyc(country = "230")
        click(home, R.id.home_kyc_lay)
        val kyc = next(home, KYC_VerificationActivity::class.java)
        // idProofStatus stays null until the screen's status load returns.
        waitFor { kyc.idProofStatus != null }
        click(kyc, R.id.completekyc)
        idleFor(100) // the form is laid out on the next frame, which tells the screen the spinner's choice
        // Position 0 is Passport, which the assertion on id.type confirms.
        kyc.findViewById<Spinner>(R.id.doc_type_spinner).setSelection(0) // Passport
        type(kyc, R.id.readhaar_edit, "K1234567")
        photo(kyc, R.id.uploadadhaarimage) { kyc.adhaarfront_image_hash }
        photo(kyc, R.id.uploadadhaarbackimage) { kyc.adhaarback_image_hash }
        photo(kyc, R.id.addressimageview) { kyc.address_hash }
        photo(kyc, R.id.uploadselfie) { kyc.selfieimage_hash }
        click(kyc, R.id.submit)
        // A successful submit moves on to settings.
        waitForNext(kyc, SettingsActivity::class.java)

        val record = kyc()
        assertEquals("Pending", record.getString("kycVerifiedText"))
        assertEquals("Passport", record.getJSONObject("id").getString("type"))
        assertEquals("K1234567", record.getJSONObject("id").getString("number"))
        assertEquals("Pending", record.getJSONObject("address").getString("status"))
    }

    @Test
    fun withOnlineVerificationTheUserIsSentToItsPageWhoseSubmissionTurnsTheKycPending() {
        // The online-verification flag and a non-Indian country make the screen offer the web
        // verification.
        val home = readyForKyc(JSONObject().put("shufti", "1"), country = "230")
        click(home, R.id.home_kyc_lay)
        val kyc = next(home, KYC_VerificationActivity::class.java)
        waitFor { kyc.kycStatus == "1" }
        click(kyc, R.id.start_verify_shufti)
        val web = waitForNext(kyc, Shufti_Web_Activity::class.java)
        // lastLoadedUrl is the address the activity asked the WebView to load.
        val page = shadowOf(web.findViewById<WebView>(R.id.shufti_webview)).lastLoadedUrl
        assertTrue(page.startsWith(stubUrl + "kyc/shufti/"))
        // the page's own button (a WebView shows no pages here): the documents go for review
        call("POST", page.removePrefix(stubUrl), "{}")
        assertEquals("Pending", post("user/userStatus_new", session()).getJSONObject("data")
            .getJSONObject("security").getString("kycVerifiedText"))
    }

    @Test
    fun aCorporateAccountSendsItsAuthorisedPersonFromSettings() {
        val home = readyForKyc()
        click(home, R.id.home_settings_lay)
        val settings = next(home, SettingsActivity::class.java)
        click(settings, R.id.corporate_kyc_cons)
        val corporate = next(settings, IndianCorporate::class.java)
        type(corporate, R.id.firstname_edt, "Ravi Kumar")
        click(corporate, R.id.dob_edt)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so 4 is May, matching the "1990-05-15" asserted below.
        picker.updateDate(1990, 4, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { corporate.findViewById<TextView>(R.id.dob_edt).text.isNotEmpty() }
        type(corporate, R.id.address_edt, "12 MG Road, Bengaluru")
        click(corporate, R.id.personal_submit_btn)
        // submit_key becomes "personal" once the authorised person's part has been saved.
        waitFor { corporate.submit_key == "personal" }

        assertEquals("1990-05-15", kyc().getJSONObject("corporate").getJSONObject("personal").getString("dob"))
        // The status endpoint now reports corporate_type "1" for this user.
        assertEquals("1", post("user/userStatus_new", session()).getJSONObject("data")
            .getJSONObject("security").getString("corporate_type"))
    }
}

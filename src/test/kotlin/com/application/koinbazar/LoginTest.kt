/*
 * Signs in through LoginActivity with accounts created on the server in three verification modes,
 * and checks which screen each mode leads to. With setting "0" and no known devices, the app asks
 * for the mailed device code on ForgetPasswordActivity. Setting "1" goes to TFALoginActivity for
 * an authenticator code made from the returned totp_secret, and "2" goes to EmailVerifyActivity
 * for the mailed code. Success is judged by assertSignedIn, which reads the login status, email
 * and token the app stores in prefs. The failure tests check that no next activity was started and
 * that the status is not "true".
 */
package com.application.koinbazar

import android.net.ConnectivityManager
import android.widget.TextView
import com.application.koinbazar.ui.EmailVerifyActivity
import com.application.koinbazar.ui.ForgetPasswordActivity
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.TFALoginActivity
import com.chaos.view.PinView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Log in, by the account's verification setting, on a new device or a known one. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    /**
     * loginstatus is stored as the string "true", not as a boolean, and the token must be present
     * and non-empty.
     */
    private fun assertSignedIn(email: String) {
        assertEquals("true", prefs.getString("loginstatus", null))
        assertEquals(email, prefs.getString("email", null))
        assertTrue(prefs.getString("token", null)!!.isNotEmpty())
    }

    @Test
    fun aNewDeviceIsCheckedByTheMailedCodeBeforeSigningIn() {
        // An empty device list makes this login come from an unknown device.
        account("ravi@example.com", "Secret@123", "0", devices = emptyList())
        val login = logIn("ravi@example.com", "Secret@123")
        val device = waitForNext(login, ForgetPasswordActivity::class.java)
        // lastCode reads the latest code mailed to the address, which is the one the device check
        // just sent.
        type(device, R.id.dev_auth_edt_otp, lastCode("ravi@example.com"))
        click(device, R.id.dev_auth_btn)
        waitForNext(device, HomeActivity::class.java)
        assertSignedIn("ravi@example.com")
    }

    @Test
    fun theAuthenticatorCodeSignsIn() {
        val secret = account("ravi@example.com", "Secret@123", "1").getString("totp_secret")
        val login = logIn("ravi@example.com", "Secret@123")
        val tfa = waitForNext(login, TFALoginActivity::class.java)
        // No button is clicked, so the screen has to submit by itself as soon as the full code is
        // typed.
        type(tfa, R.id.edt_pin, totp(secret))
        waitForNext(tfa, HomeActivity::class.java)
        assertSignedIn("ravi@example.com")
    }

    @Test
    fun theMailedCodeSignsIn() {
        account("ravi@example.com", "Secret@123", "2")
        val login = logIn("ravi@example.com", "Secret@123")
        val mail = waitForNext(login, EmailVerifyActivity::class.java)
        // The PinView gets its text directly, before the verify button is pressed.
        mail.findViewById<PinView>(R.id.pinview).setText(lastCode("ravi@example.com"))
        click(mail, R.id.verify_btn)
        waitForNext(mail, HomeActivity::class.java)
        assertSignedIn("ravi@example.com")
    }

    @Test
    fun aWrongAuthenticatorCodeKeepsTheUserOut() {
        val secret = account("ravi@example.com", "Secret@123", "1").getString("totp_secret")
        val tfa = waitForNext(logIn("ravi@example.com", "Secret@123"), TFALoginActivity::class.java)
        val wrong = wrongCode(totp(secret))
        type(tfa, R.id.edt_pin, wrong)
        // The refusal shows as a snackbar, and only after it appears do the missing next screen
        // and the unset status mean anything.
        waitFor { snackbar(tfa) != null }
        assertNull(shadowOf(tfa).peekNextStartedActivity())
        assertFalse(prefs.getString("loginstatus", null) == "true")
    }

    @Test
    fun aWrongPasswordIsRefusedAndCleared() {
        account("ravi@example.com", "Secret@123", "0")
        val login = logIn("ravi@example.com", "Secret@124")
        waitFor { ShadowToast.getLatestToast() != null }
        // The toast uses its own layout, so its message is read from the toast_text view; the
        // password field must also be emptied after the failure.
        assertEquals("Invalid login credentials!", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text)
        assertEquals("", login.findViewById<TextView>(R.id.login_pswd_edt).text.toString())
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun leavingTheLoginAndComingBackKeepsOneNetworkWatch() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val connectivity = shadowOf(login.get().getSystemService(ConnectivityManager::class.java))
        // Counts the network callbacks registered after setup; two pause/resume cycles must leave
        // the count unchanged, so no resume may add a callback that the pause before it did not
        // remove.
        val watching = connectivity.networkCallbacks.size
        repeat(2) { login.pause().resume() }
        assertEquals(watching, connectivity.networkCallbacks.size)
    }

    @Test
    fun anEmptyEmailIsRefusedBeforeAnyRequest() {
        val login = logIn("", "Secret@123")
        // There is no waitFor: the snackbar is present as soon as logIn returns, so the empty
        // email is caught before any request.
        assertEquals(login.getString(R.string.enter_email), snackbar(login))
    }
}

/*
 * Runs each security setting through its screens and checks the effect on the test server's
 * account record or on the next sign-in. security signs in and opens the security screen from the
 * home tile, and secondFactor goes one step further to the second-factor choice, waiting until the
 * server's current setting is shown. The password, pin and deletion tests end by signing in, or
 * trying to, on a login screen. Codes come from where a user would get them: a TOTP generated from
 * the shown secret, or the last code mailed or texted, read with lastCode.
 */
package com.application.koinbazar

import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.application.koinbazar.ui.ChangePasscode
import com.application.koinbazar.ui.ChangePassword
import com.application.koinbazar.ui.CreatePinActivity
import com.application.koinbazar.ui.DeleteAccountActivity
import com.application.koinbazar.ui.EmailVerifyActivity
import com.application.koinbazar.ui.HomeActivity
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.SecurityActivity
import com.application.koinbazar.ui.SecurityTFA
import com.application.koinbazar.ui.SettingsActivity
import com.application.koinbazar.ui.TFALoginActivity
import com.application.koinbazar.ui.TFA_VerificationActivity
import com.application.koinbazar.ui.markettrades.fragments.bottomsheet.AddMobilePopup
import com.chaos.view.PinView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The security settings change the account on the server: password, pin, second factor, mobile, deletion. */
@RunWith(RobolectricTestRunner::class)
class SecurityTest : AppTest() {

    private val email = "ravi@example.com"

    /** The security screen, reached from the home screen's security tile. */
    private fun security(): SecurityActivity {
        val home = signedIn()
        // Waits until the signed-in home has stored the email in prefs before going on to the
        // security tile.
        waitFor { prefs.getString("u_email", null) != null }
        click(home, R.id.home_security_lay)
        return next(home, SecurityActivity::class.java)
    }

    /** The second-factor choice, once the server's current setting has been shown. */
    private fun secondFactor(): SecurityTFA {
        val security = security()
        click(security, R.id.referralalert_layout)
        val choice = next(security, SecurityTFA::class.java)
        // The radio buttons reflect the server only once its answer arrives, so waiting for
        // noneverify to be checked makes each test start from that state.
        waitFor { choice.findViewById<RadioButton>(R.id.noneverify_button).isChecked }
        return choice
    }

    /**
     * Returns the account record as the server holds it now, read fresh each time.
     */
    private fun stubAccount() = JSONObject(call("GET", "__accounts/$email", null))

    private fun signInAgain(password: String): LoginActivity {
        // Builds a new login screen and makes it visible so the clicks reach real views. The
        // sign-in is started but not awaited, so the caller waits for the next screen.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()
        type(login, R.id.login_mail_edt, email)
        type(login, R.id.login_pswd_edt, password)
        click(login, R.id.signin)
        return login
    }

    private fun enter(pin: android.app.Activity, digits: String) {
        val keys = listOf(R.id.txtViewNum0, R.id.txtViewNum1, R.id.txtViewNum2, R.id.txtViewNum3, R.id.txtViewNum4,
            R.id.txtViewNum5, R.id.txtViewNum6, R.id.txtViewNum7, R.id.txtViewNum8, R.id.txtViewNum9)
        // Each digit character maps to its key by subtracting '0', so "2580" taps txtViewNum2,
        // txtViewNum5, txtViewNum8 and then txtViewNum0.
        digits.forEach { click(pin, keys[it - '0']) }
    }

    private fun changePassword(old: String, new: String, confirm: String): ChangePassword {
        val security = security()
        click(security, R.id.changepassword)
        val change = next(security, ChangePassword::class.java)
        type(change, R.id.old_pswd_edt, old)
        type(change, R.id.new_pswd_edt, new)
        type(change, R.id.reset_confirm_edt, confirm)
        click(change, R.id.update_pasword)
        // Returns right after the tap without waiting, so each test waits for the outcome it
        // expects.
        return change
    }

    @Test
    fun theChangedPasswordIsTheOneThatSignsInNext() {
        val change = changePassword("Secret@123", "Fresh@4567", "Fresh@4567")
        // A successful change sends the user back to the login screen.
        val login = waitForNext(change, LoginActivity::class.java)
        type(login, R.id.login_mail_edt, email)
        type(login, R.id.login_pswd_edt, "Fresh@4567")
        click(login, R.id.signin)
        waitForNext(login, HomeActivity::class.java)
        // The old password is refused afterwards with status "0".
        assertEquals("0", post("auth/login_new", JSONObject().put("usernameOrEmail", email).put("password", "Secret@123")).getString("status"))
    }

    @Test
    fun aWrongOldPasswordIsRefusedWithTheServersMessage() {
        val change = changePassword("Secret@999", "Fresh@4567", "Fresh@4567")
        waitFor { snackbar(change) != null }
        assertEquals("Current password is incorrect", snackbar(change))
        // A refused change starts no screen.
        assertNull(shadowOf(change).peekNextStartedActivity())
    }

    @Test
    fun aConfirmationThatDiffersIsCaughtByTheForm() {
        val change = changePassword("Secret@123", "Fresh@4567", "Fresh@4568")
        // This is read right after the click, because the mismatch is reported before any request.
        assertEquals(change.getString(R.string.passnotmatch), snackbar(change))
    }

    @Test
    fun thePinSwitchSetsAPinAndChangePasscodeReplacesItOnTheServer() {
        val security = security()
        // The switch is pressed as well as clicked, as a user's touch would leave it.
        security.findViewById<Switch>(R.id.pin_switch).apply { isPressed = true; performClick() }
        val create = next(security, CreatePinActivity::class.java)
        // The pin is entered twice, once to set it and once to confirm it.
        enter(create, "2580")
        enter(create, "2580")
        waitFor { create.isFinishing }

        click(security, R.id.changepasscode_layout)
        val change = next(security, ChangePasscode::class.java)
        // The current pin comes first, then the new one twice.
        enter(change, "2580")
        enter(change, "1357")
        enter(change, "1357")
        // After the change the pin screen opens again, and the new pin unlocks the app and leads
        // home.
        val unlock = waitForNext(change, CreatePinActivity::class.java)
        enter(unlock, "1357")
        waitForNext(unlock, HomeActivity::class.java)
    }

    @Test
    fun theAuthenticatorOnceOnIsAskedForAtTheNextSignIn() {
        val choice = secondFactor()
        click(choice, R.id.authenticator_button)
        val setup = next(choice, TFA_VerificationActivity::class.java)
        val secret = setup.findViewById<TextView>(R.id.qraddress_text)
        waitFor { secret.text.isNotEmpty() }
        // The code is generated from the secret the setup screen displays, as an authenticator app
        // would do.
        type(setup, R.id.secrettext, totp(secret.text.toString()))
        tapAsUser(setup.findViewById(R.id.submit))
        waitFor { setup.isFinishing }
        // With the authenticator on, signing in again stops at the second-factor login screen.
        waitForNext(signInAgain("Secret@123"), TFALoginActivity::class.java)
    }

    @Test
    fun aWrongAuthenticatorCodeLeavesItOff() {
        val choice = secondFactor()
        click(choice, R.id.authenticator_button)
        val setup = next(choice, TFA_VerificationActivity::class.java)
        val secret = setup.findViewById<TextView>(R.id.qraddress_text)
        waitFor { secret.text.isNotEmpty() }
        // This is a code other than the valid one, which the server refuses with the message
        // checked below.
        val wrong = wrongCode(totp(secret.text.toString()))
        type(setup, R.id.secrettext, wrong)
        tapAsUser(setup.findViewById(R.id.submit))
        waitFor { snackbar(setup) != null }
        assertEquals("Invalid 2FA code", snackbar(setup))
        assertEquals("0", stubAccount().getString("main_verification"))
    }

    @Test
    fun theMailedCodeTurnsOnEmailVerification() {
        val choice = secondFactor()
        click(choice, R.id.smsverify_button)
        val mail = next(choice, EmailVerifyActivity::class.java)
        // The snackbar appears once the code has been mailed, so lastCode can then find that code.
        waitFor { snackbar(mail) != null }
        mail.findViewById<PinView>(R.id.pinview).setText(lastCode(email))
        click(mail, R.id.verify_btn)
        waitFor { mail.isFinishing }
        assertEquals("2", stubAccount().getString("main_verification"))
    }

    /** Nothing in the app opens the add-mobile sheet; the test shows it over the settings screen. */
    @Test
    fun anAddedMobileNumberIsConfirmedByTheTextedCode() {
        val home = signedIn()
        // Waits until the signed-in home has stored the country in prefs before it opens settings.
        waitFor { prefs.getString("u_country", null) != null }
        click(home, R.id.home_settings_lay)
        val settings = next(home, SettingsActivity::class.java)
        val sheet = AddMobilePopup()
        sheet.show(settings.supportFragmentManager, "mobile")
        // idleFor lets the sheet's show transaction run, so that requireView has a view.
        idleFor(10)
        val view = sheet.requireView()
        val button = view.findViewById<TextView>(R.id.submit_or_send)
        view.findViewById<EditText>(R.id.mobile_).setText("9876543210")
        button.performClick()
        // The button's text turns to "Submit" once the code has been sent, and the second click
        // then submits the code.
        waitFor { button.text == "Submit" }
        view.findViewById<EditText>(R.id.otp_).setText(lastCode("9876543210"))
        button.performClick()
        // The app stores the number in prefs after confirmation, and the server record must match
        // it.
        waitFor { prefs.getString("u_phone", null) == "9876543210" }
        assertEquals("9876543210", stubAccount().getString("mobile"))
    }

    @Test
    fun aDeletedAccountCannotSignIn() {
        val security = security()
        click(security, R.id.delete_cons)
        val delete = next(security, DeleteAccountActivity::class.java)
        type(delete, R.id.del_pswd_edt, "Secret@123")
        click(delete, R.id.del_acc_btn)
        val login = waitForNext(delete, LoginActivity::class.java)
        // Deleting the account also signs the app out locally.
        assertEquals("false", prefs.getString("loginstatus", null))
        type(login, R.id.login_mail_edt, email)
        type(login, R.id.login_pswd_edt, "Secret@123")
        click(login, R.id.signin)
        // The refusal shows as a custom toast, so the text is read from its toast_text view.
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text == "Invalid login credentials!" }
    }

    @Test
    fun anEmptyPasswordDeletesNothing() {
        val security = security()
        click(security, R.id.delete_cons)
        val delete = next(security, DeleteAccountActivity::class.java)
        click(delete, R.id.del_acc_btn)
        assertEquals(delete.getString(R.string.enter_pass), snackbar(delete))
        // The account record still exists with its email.
        assertEquals(email, stubAccount().getString("email"))
    }
}

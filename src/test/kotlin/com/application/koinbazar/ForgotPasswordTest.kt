/*
 * Exercises the forgot-password flow against the stub server: the login screen, the reset request
 * by email, the six-box code screen, the new-password screen, and back to login. askForAReset goes
 * from login to the request submit, askForTheCode then waits for the verify screen, and enterCode
 * fills in one digit per box. canLogIn skips the UI and posts credentials straight to the login
 * endpoint, so each test can check which password the server now accepts. The unknown-email test
 * creates no account, so an empty outbox shows that nothing was mailed.
 */
package com.application.koinbazar

import com.application.koinbazar.ui.ForgetPasswordActivity
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.ResetPasswordActivity
import com.application.koinbazar.ui.VerifyResetEmail
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A forgotten password is reset with the mailed code, and the new one signs in. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest : AppTest() {

    private fun askForAReset(email: String): ForgetPasswordActivity {
        val login = openLogin()
        click(login, R.id.forget_pswd_txt)
        val forgot = next(login, ForgetPasswordActivity::class.java)
        type(forgot, R.id.forget_mail_edt, email)
        click(forgot, R.id.recover_pasword)
        return forgot
    }

    private fun askForTheCode() = waitForNext(askForAReset("ravi@example.com"), VerifyResetEmail::class.java)

    private fun enterCode(verify: VerifyResetEmail, code: String) {
        listOf(R.id.edit_one, R.id.edit_two, R.id.edit_three, R.id.edit_four, R.id.edit_five, R.id.edit_six)
            .forEachIndexed { i, id -> type(verify, id, code[i].toString()) }
        click(verify, R.id.otp_verify_btn)
    }

    /**
     * Only status "1" counts as a login. getString throws if the answer has no status field at
     * all.
     */
    private fun canLogIn(password: String) = post("auth/login_new", JSONObject().put("usernameOrEmail", "ravi@example.com")
        .put("password", password).put("device_model", android.os.Build.MODEL)).getString("status") == "1"

    @Test
    fun theMailedCodeLetsANewPasswordBeSet() {
        account("ravi@example.com", "Secret@123", "0")
        val verify = askForTheCode()
        enterCode(verify, lastCode("ravi@example.com"))
        val reset = waitForNext(verify, ResetPasswordActivity::class.java)
        type(reset, R.id.new_pswd_edt, "Fresh@4567")
        type(reset, R.id.reset_confirm_edtt, "Fresh@4567")
        click(reset, R.id.update_pasword)
        waitForNext(reset, LoginActivity::class.java)
        assertEquals(true, canLogIn("Fresh@4567"))
        // The old password must also stop working, not just the new one start working.
        assertEquals(false, canLogIn("Secret@123"))
    }

    @Test
    fun aWrongCodeDoesNotOpenTheResetScreen() {
        account("ravi@example.com", "Secret@123", "0")
        val verify = askForTheCode()
        val wrong = wrongCode(lastCode("ravi@example.com"))
        enterCode(verify, wrong)
        waitFor { snackbar(verify) != null }
        // No activity was queued, so a wrong code keeps the user on the verify screen.
        assertNull(shadowOf(verify).peekNextStartedActivity())
    }

    @Test
    fun anUnknownEmailIsTold() {
        val forgot = askForAReset("nobody@example.com")
        waitFor { snackbar(forgot) != null }
        // The outbox is still empty, so no code was mailed for an address that has no account.
        assertEquals(0, outbox().length())
    }
}

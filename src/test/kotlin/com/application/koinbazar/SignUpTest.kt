/*
 * Registers a new account through the sign-up form and the mobile verification screen, then checks
 * the stored account on the test server. openSignUp waits for the country list to load, and fill
 * types the form and selects the country by name. Each test then submits, and checks either where
 * the app goes or that it stays on the form.
 */
package com.application.koinbazar

import android.widget.CheckBox
import android.widget.EditText
import com.application.koinbazar.searchablespinnerlibrary.SearchableSpinner
import com.application.koinbazar.ui.LoginActivity
import com.application.koinbazar.ui.MobileVerifyActivity
import com.application.koinbazar.ui.SignupActivity
import com.chaos.view.PinView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign up with the mobile code, then log in. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest : AppTest() {

    private fun openSignUp(): SignupActivity {
        val login = openLogin()
        click(login, R.id.registerbtn)
        val signup = waitForNext(login, SignupActivity::class.java)
        val country = signup.findViewById<SearchableSpinner>(R.id.country_edt)
        // Selecting a country needs the loaded list, so the wait is for more than one entry.
        waitFor { (country.adapter?.count ?: 0) > 1 }
        return signup
    }

    private fun fill(signup: SignupActivity, confirm: String) {
        type(signup, R.id.firstname_edt, "Asha")
        type(signup, R.id.lastname_edt, "Rao")
        type(signup, R.id.email_edt, "asha@example.com")
        type(signup, R.id.pasword_edt, "Secret@123")
        type(signup, R.id.conpasword_edt, confirm)
        val country = signup.findViewById<SearchableSpinner>(R.id.country_edt)
        // The index is found by matching item text, so it does not depend on where the server's
        // list puts India; first throws if India is missing.
        country.setSelection((0 until country.adapter.count).first { country.adapter.getItem(it) == "India" })
        // Lets the selection's callback run before the mobile number is typed.
        idleFor(10)
        type(signup, R.id.mobile_edt, "9876543210")
        signup.findViewById<CheckBox>(R.id.terms_conditions).isChecked = true
    }

    @Test
    fun signUpWithTheMobileCodeCreatesTheAccount() {
        val signup = openSignUp()
        fill(signup, "Secret@123")
        click(signup, R.id.signup)
        // A valid form starts mobile verification, and the texted code finishes it.
        val verify = waitForNext(signup, MobileVerifyActivity::class.java)
        verify.findViewById<PinView>(R.id.pinview_mobile).setText(lastCode("9876543210"))
        click(verify, R.id.verify_btn)
        waitForNext(verify, LoginActivity::class.java)

        val account = JSONObject(call("GET", "__accounts/asha@example.com", null))
        assertEquals("9876543210", account.getString("mobile"))
        // The account stores the country code picked in the form.
        assertEquals("99", account.getString("country"))
    }

    @Test
    fun aConfirmationThatDiffersIsRefusedBeforeAnyCodeIsSent() {
        val signup = openSignUp()
        fill(signup, "Secret@124")
        click(signup, R.id.signup)
        assertEquals(signup.getString(R.string.enter_validconfirmpassword), snackbar(signup))
        assertNull(shadowOf(signup).peekNextStartedActivity())
        // The empty outbox shows that no code was sent.
        assertEquals(0, outbox().length())
    }

    @Test
    fun aNamePastedWithARunOfSpacesKeepsOneSpace() {
        val first = openSignUp().findViewById<EditText>(R.id.firstname_edt)
        // Inserting at the cursor acts like a paste, and the field collapses the run of spaces
        // into one.
        first.text.insert(first.selectionStart, "Ann    Lee")
        assertEquals("Ann Lee", first.text.toString())
    }
}

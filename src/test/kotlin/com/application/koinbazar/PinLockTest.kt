/*
 * Creates a pin through CreatePinActivity opened as the security settings open it, then uses the
 * same activity as the lock screen at the next launch. signIn logs in an account with setting "0".
 * setPin enters the pin twice and waits for the screen to close with isChecked set, and enter taps
 * the keypad key for each digit. The tests check three outcomes: the right pin opens HomeActivity,
 * a wrong one shows a snackbar and starts nothing, and a forgotten pin is replaced by the code
 * mailed to the account.
 */
package com.application.koinbazar

import com.application.koinbazar.ui.CreatePinActivity
import com.application.koinbazar.ui.ForgetPasscode
import com.application.koinbazar.ui.HomeActivity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The pin lock and the forgotten pin: a signed-in user sets a pin, then unlocks the app with it. */
@RunWith(RobolectricTestRunner::class)
class PinLockTest : AppTest() {

    private fun signIn() {
        account("ravi@example.com", "Secret@123", "0")
        waitForNext(logIn("ravi@example.com", "Secret@123"), HomeActivity::class.java)
    }

    private fun enter(pin: CreatePinActivity, digits: String) {
        val keys = listOf(R.id.txtViewNum0, R.id.txtViewNum1, R.id.txtViewNum2, R.id.txtViewNum3, R.id.txtViewNum4,
            R.id.txtViewNum5, R.id.txtViewNum6, R.id.txtViewNum7, R.id.txtViewNum8, R.id.txtViewNum9)
        // Each digit character indexes the keys list by its distance from '0', so '2' taps
        // R.id.txtViewNum2; only the characters 0 to 9 fit the list.
        digits.forEach { click(pin, keys[it - '0']) }
    }

    /** The pin lock as the security settings turn it on. */
    private fun setPin(digits: String) {
        prefs.edit().putInt("pins", 0).apply()
        val intent = Intent(RuntimeEnvironment.getApplication(), CreatePinActivity::class.java)
            .putExtra("createkey", "security").putExtra("isFrom", "security")
        val create = Robolectric.buildActivity(CreatePinActivity::class.java, intent).setup().visible().get()
        enter(create, digits)
        // The same digits twice: once to set the pin and once to confirm it.
        enter(create, digits)
        waitFor { create.isFinishing }
        // The pin lock counts as on once isChecked in prefs is true.
        assertTrue(prefs.getBoolean("isChecked", false))
    }

    @Test
    fun theSetPinUnlocksTheAppAtTheNextStart() {
        signIn()
        setPin("2580")
        // launch starts the activity as at an app start, and with the lock on that is the pin
        // screen.
        val unlock = launch(CreatePinActivity::class.java)
        enter(unlock, "2580")
        waitForNext(unlock, HomeActivity::class.java)
    }

    @Test
    fun aWrongPinKeepsTheAppLocked() {
        signIn()
        setPin("2580")
        val unlock = launch(CreatePinActivity::class.java)
        enter(unlock, "1111")
        waitFor { snackbar(unlock) != null }
        assertNull(shadowOf(unlock).peekNextStartedActivity())
    }

    @Test
    fun aForgottenPinIsReplacedByTheMailedOne() {
        signIn()
        setPin("2580")
        val unlock = launch(CreatePinActivity::class.java)
        click(unlock, R.id.forgetpin)
        val forgot = next(unlock, ForgetPasscode::class.java)
        // The email is filled in from the signed-in account.
        assertEquals("ravi@example.com", forgot.findViewById<android.widget.EditText>(R.id.forget_mail_edt).text.toString())
        click(forgot, R.id.recover_pasword)
        waitFor { forgot.isFinishing }
        // The mailed code is entered on the unlock screen left open behind ForgetPasscode, and it
        // now opens the app.
        enter(unlock, lastCode("ravi@example.com"))
        waitForNext(unlock, HomeActivity::class.java)
    }
}

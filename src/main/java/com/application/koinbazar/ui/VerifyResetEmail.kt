/*
 * Verifies a six-character reset code that the user types into six one-character boxes. It sends
 * the code and the "datas" intent extra to Api.VERIFY_RESET_CODE, and on success it opens
 * ResetPasswordActivity with that same extra. onCreate reads the extra and calls getotp, which
 * wires focus to move from box to box. The verify button calls getSecret_2, which joins the boxes,
 * checks the length and calls verifyResetEmail to send the Volley request. A second entry scheme
 * (setPINListeners, onTextChanged, onFocusChange) routes all typing through pin_hidden_edittext
 * and copies each new character into the matching box.
 */
package com.application.koinbazar.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.application.koinbazar.Appclass
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import org.json.JSONObject

/**
 * The activity is its own TextWatcher and focus listener, so setPINListeners can register it on
 * the hidden field and on the six boxes.
 */
class VerifyResetEmail : AppCompatActivity(), TextWatcher, View.OnFocusChangeListener  {
    /**
     * Only onTextChanged does work; the other two TextWatcher callbacks are empty.
     */
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }


    /**
     * Created in onCreate; every later use goes through !!, so no method here may run before
     * onCreate.
     */
    var commonclass: Commonclass? = null

    /**
     * Holds the "datas" extra, which is sent as the "email" field. If the extra is absent, this
     * stays null and the !! in getSecret_2 throws once six characters are submitted.
     */
    var datass: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_verify_reset_email)

        commonclass = Commonclass()
        // The return value is discarded here; onResume calls register() on a fresh networkCheck
        // result each time the activity resumes.
        commonclass!!.networkCheck(this@VerifyResetEmail)
        datass = intent.getStringExtra("datas")


        // Has to run after setContentView, because it looks up the six boxes by id.
        getotp()

        val firtname = findViewById<Button>(R.id.otp_verify_btn)
        firtname.setOnClickListener(View.OnClickListener {


            getSecret_2()

        })

        val back = findViewById<ImageView>(R.id.otp_verifyback)
        back.setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    override fun onStop() {

        super.onStop()

    }


    /**
     * The length at which a box hands focus to the next box. Typing "4" into edit_one makes its
     * length 1, which equals size, so edit_two takes focus.
     */
    var size = 1
    override fun onResume() {
        super.onResume()

        commonclass!!.networkCheck(this@VerifyResetEmail).register()
    }

    /**
     * Chains five watchers from edit_one to edit_five; edit_six has none, so focus stays there.
     * Focus moves forward only. Clearing a box leaves its length at 0, which is not size, so focus
     * does not step back, and a paste that makes the length 2 does not advance either.
     */
    fun getotp() {

        findViewById<EditText>(R.id.edit_one).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (findViewById<EditText>(R.id.edit_one).text.toString().length == size)
                {
                    findViewById<EditText>(R.id.edit_two).requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<EditText>(R.id.edit_two).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (findViewById<EditText>(R.id.edit_two).text.toString().length == size)
                {
                    findViewById<EditText>(R.id.edit_three).requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<EditText>(R.id.edit_three).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (findViewById<EditText>(R.id.edit_three).text.toString().length == size)
                {
                    findViewById<EditText>(R.id.edit_four).requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<EditText>(R.id.edit_four).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (findViewById<EditText>(R.id.edit_four).text.toString().length == size)
                {
                    findViewById<EditText>(R.id.edit_five).requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<EditText>(R.id.edit_five).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (findViewById<EditText>(R.id.edit_five).text.toString().length == size)
                {
                    findViewById<EditText>(R.id.edit_six).requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

    }

    var secret:String?=null

    fun getSecret_2() {


        // The leading "" turns the + chain into string joining of the six Editables. For example,
        // boxes 1,2,3,4,5,6 give "123456".
        secret =
            "" + findViewById<EditText>(R.id.edit_one).text + findViewById<EditText>(R.id.edit_two).text + findViewById<EditText>(R.id.edit_three).text + findViewById<EditText>(R.id.edit_four).text + findViewById<EditText>(
                R.id.edit_five
            ).text + findViewById<EditText>(R.id.edit_six).text

        // Only the total length is checked, so any six characters pass, whatever their kind and
        // however they are spread over the boxes.
        if (secret!!.length == 6) {
            verifyResetEmail(secret!!,datass!!)
        } else {
            commonclass!!.onSNACK1(
                findViewById<EditText>(R.id.edit_one), getString(R.string.valid_six_digit_code),
                resources.getColor(R.color.rose)
            )
        }


    }


    /**
     * datas is the joined code and passparams is the intent extra. The body sent is {"email":
     * passparams, "otp": datas}.
     */
    fun verifyResetEmail(datas:String,passparams:String) {


        // The loader opens before the request, and each listener path below closes it through
        // clossDialogue.
        commonclass!!.loaderViewdd(this@VerifyResetEmail)

        val responseListener = Response.Listener<String> { response ->

            try {
                val jsonObject = JSONObject(response)
                // getString throws if either key is missing. The catch block handles that, so a
                // malformed reply shows an error instead of crashing.
                val success = jsonObject.getString("success")
                val message = jsonObject.getString("message")

                // The loader closes before the branch, so both the success and the failure
                // outcomes dismiss it.
                commonclass!!.clossDialogue(this@VerifyResetEmail)





                // success is compared as text, so only a value whose string form is exactly "true"
                // counts as verified.
                if (success == "true") {


                    var intent = Intent(this, ResetPasswordActivity::class.java)
                    // The same extra is passed on under the same key, so ResetPasswordActivity
                    // receives the value this screen was given.
                    intent.putExtra("datas",passparams)

                    startActivity(intent)
                    // Finishing removes this screen from the back stack, so Back from the reset
                    // screen does not return to code entry.
                    finish()

                } else {
                    // The server's own message is shown, anchored to edit_five in the rose colour.
                    commonclass!!.onSNACK1(
                        findViewById<EditText>(R.id.edit_five), message,
                        resources.getColor(R.color.rose)
                    )

                }


            } catch (e: Exception) {
                // Any parse failure also closes the loader and shows the exception's message.
                commonclass!!.clossDialogue(this@VerifyResetEmail)
                commonclass!!.onSNACK1(
                    findViewById<EditText>(R.id.edit_five), e.localizedMessage ?: e.toString(),
                    resources.getColor(R.color.rose)
                )
            }

        }
        // On a network or HTTP error, the loader only closes; no message is shown to the user.
        val errorListener = Response.ErrorListener {
            commonclass!!.clossDialogue(this@VerifyResetEmail)

        }


        val registerRequest = RegisterRequest(JSONObject().put("email", passparams).put("otp", datas).toString(), this@VerifyResetEmail, Api.VERIFY_RESET_CODE, responseListener, errorListener)
        // Sets a timeout of 0 ms, a maximum of one retry and a backoff multiplier of 1.0 for this
        // request.
        registerRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        // The request is queued on the shared queue from Appclass, and the listeners above run
        // when it completes.
        Appclass.queue(this@VerifyResetEmail).add(registerRequest)


    }








    /**
     * Once this runs, keystrokes go to pin_hidden_edittext, and tapping any box sends focus back
     * to that field through onFocusChange.
     */
    private fun setPINListeners() {
        findViewById<EditText>(R.id.pin_hidden_edittext).addTextChangedListener(this)
        findViewById<EditText>(R.id.edit_one).onFocusChangeListener = this
        findViewById<EditText>(R.id.edit_two).onFocusChangeListener = this
        findViewById<EditText>(R.id.edit_three).onFocusChangeListener = this
        findViewById<EditText>(R.id.edit_four).onFocusChangeListener = this
        findViewById<EditText>(R.id.edit_five).onFocusChangeListener = this
        findViewById<EditText>(R.id.edit_six).onFocusChangeListener = this
    }

    /**
     * Mirrors the hidden field into the boxes, writing only the newest character and clearing the
     * boxes after it. For example, hidden text "123" puts "3" in edit_three and clears edit_four
     * to edit_six, while edit_one and edit_two keep what earlier calls wrote. Lengths above 6
     * match no branch, so nothing changes. Each setText here also fires the getotp watchers, if
     * they are registered.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        println("falseeeee")
        setDefaultPinBackground(findViewById(R.id.edit_one))
        setDefaultPinBackground(findViewById(R.id.edit_two))
        setDefaultPinBackground(findViewById(R.id.edit_three))
        setDefaultPinBackground(findViewById(R.id.edit_four))
        setDefaultPinBackground(findViewById(R.id.edit_five))
        setDefaultPinBackground(findViewById(R.id.edit_six))
        // When the hidden field is emptied, only edit_one is cleared here; the later boxes keep
        // their text until a new character reaches them.
        if (s.isEmpty()) {
            setFocusedPinBackground(findViewById(R.id.edit_one))
            findViewById<EditText>(R.id.edit_one).setText("")
        } else if (s.length == 1) {
            setFocusedPinBackground(findViewById(R.id.edit_two))
            findViewById<EditText>(R.id.edit_one).setText("" + s[0])
            findViewById<EditText>(R.id.edit_two).setText("")
            findViewById<EditText>(R.id.edit_three).setText("")
            findViewById<EditText>(R.id.edit_four).setText("")
            findViewById<EditText>(R.id.edit_five).setText("")
            findViewById<EditText>(R.id.edit_six).setText("")
        } else if (s.length == 2) {
            setFocusedPinBackground(findViewById(R.id.edit_three))
            findViewById<EditText>(R.id.edit_two).setText("" + s[1])
            findViewById<EditText>(R.id.edit_three).setText("")
            findViewById<EditText>(R.id.edit_four).setText("")
            findViewById<EditText>(R.id.edit_five).setText("")
            findViewById<EditText>(R.id.edit_six).setText("")
        } else if (s.length == 3) {
            setFocusedPinBackground(findViewById(R.id.edit_four))
            findViewById<EditText>(R.id.edit_three).setText("" + s[2])
            findViewById<EditText>(R.id.edit_four).setText("")
            findViewById<EditText>(R.id.edit_five).setText("")
            findViewById<EditText>(R.id.edit_six).setText("")
        } else if (s.length == 4) {
            setDefaultPinBackground(findViewById(R.id.edit_five))
            findViewById<EditText>(R.id.edit_four).setText("" + s[3])
            findViewById<EditText>(R.id.edit_five).setText("")
            findViewById<EditText>(R.id.edit_six).setText("")
        } else if (s.length == 5) {
            setDefaultPinBackground(findViewById(R.id.edit_six))
            findViewById<EditText>(R.id.edit_five).setText("" + s[4])
            findViewById<EditText>(R.id.edit_six).setText("")
        } else if (s.length == 6) {
            setDefaultPinBackground(findViewById(R.id.edit_six))
            findViewById<EditText>(R.id.edit_six).setText("" + s[5])
            // Any view in the window can supply the token, so edit_five is enough to hide the
            // keyboard once all six characters are present.
            hideSoftKeyboard(findViewById(R.id.edit_five))
        }
    }

    /**
     * A box gaining focus hands it straight back to the hidden field and raises the keyboard, so
     * typed input always lands in that field. Losing focus is ignored.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (v.id) {
            R.id.edit_one -> if (hasFocus) {
                setFocus(findViewById(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById(R.id.pin_hidden_edittext))
            }
            R.id.edit_two -> if (hasFocus) {
                setFocus(findViewById(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById(R.id.pin_hidden_edittext))
            }
            R.id.edit_three -> if (hasFocus) {
                setFocus(findViewById(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById(R.id.pin_hidden_edittext))
            }
            R.id.edit_four -> if (hasFocus) {
                setFocus(findViewById(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById(R.id.pin_hidden_edittext))
            }
            R.id.edit_five -> if (hasFocus) {
                setFocus(findViewById(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById(R.id.pin_hidden_edittext))
            }
            R.id.edit_six -> if (hasFocus) {
                setFocus(findViewById(R.id.pin_hidden_edittext))
                showSoftKeyboard(findViewById(R.id.pin_hidden_edittext))
            }
        }
    }

    /**
     * Flag 0 asks for the keyboard with no extra show options; a null field makes this a no-op.
     */
    private fun showSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, 0)
    }

    /**
     * The field is made focusable in both normal and touch mode first, because requestFocus has no
     * effect on a view that cannot take focus.
     */
    private fun setFocus(editText: EditText?) {
        if (editText == null) return
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }

    /**
     * Hides the keyboard through the field's window token; a null field makes this a no-op.
     */
    private fun hideSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun setDefaultPinBackground(editText: EditText) {
    }

    private fun setFocusedPinBackground(editText: EditText) {
    }
}

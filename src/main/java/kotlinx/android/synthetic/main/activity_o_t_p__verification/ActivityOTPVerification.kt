/*
 * Extension properties on Activity that find the code-verification screen's views by id; nothing
 * is cached, so each read walks the view tree.
 */
package kotlinx.android.synthetic.main.activity_o_t_p__verification

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.application.koinbazar.R

// The views of activity_o_t_p__verification, as the retired synthetic imports gave them.
val Activity.clear: TextView get() = findViewById(R.id.clear)
/**
 * edit_one to edit_six are six separate lookups. Code that reads all six on every keystroke does
 * six searches each time, and keeping them in locals or a list avoids the repeat.
 */
val Activity.edit_one: EditText get() = findViewById(R.id.edit_one)
val Activity.edit_two: EditText get() = findViewById(R.id.edit_two)
val Activity.edit_three: EditText get() = findViewById(R.id.edit_three)
val Activity.edit_four: EditText get() = findViewById(R.id.edit_four)
val Activity.edit_five: EditText get() = findViewById(R.id.edit_five)
val Activity.edit_six: EditText get() = findViewById(R.id.edit_six)
val Activity.otp_verify_btn: TextView get() = findViewById(R.id.otp_verify_btn)
val Activity.otp_verifyback: ImageView get() = findViewById(R.id.otp_verifyback)
val Activity.pin_hidden_edittext: EditText get() = findViewById(R.id.pin_hidden_edittext)
val Activity.resend: TextView get() = findViewById(R.id.resend)
val Activity.timer: TextView get() = findViewById(R.id.timer)

/*
 * Extension properties on Activity that find the login screen's views by id, with each read doing
 * a new findViewById.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.application.koinbazar.R

// The views of activity_login, as the retired synthetic imports gave them.
val Activity.forget_pswd_txt: TextView get() = findViewById(R.id.forget_pswd_txt)
val Activity.login_back: ImageView get() = findViewById(R.id.login_back)
val Activity.login_loader: View get() = findViewById(R.id.login_loader)
val Activity.login_mail_edt: EditText get() = findViewById(R.id.login_mail_edt)
val Activity.login_pswd_edt: EditText get() = findViewById(R.id.login_pswd_edt)
val Activity.registerbtn: TextView get() = findViewById(R.id.registerbtn)
/**
 * Typed as the AppCompat SwitchCompat, unlike fio_switch in the withdraw sheet's package, which
 * uses the platform Switch.
 */
val Activity.reminder_switch: SwitchCompat get() = findViewById(R.id.reminder_switch)
/**
 * show_btn is also declared in the two-factor screen's package, so importing both needs an alias.
 */
val Activity.show_btn: ImageView get() = findViewById(R.id.show_btn)
val Activity.signin: Button get() = findViewById(R.id.signin)

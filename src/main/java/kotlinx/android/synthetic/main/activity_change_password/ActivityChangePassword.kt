/*
 * Extension properties on Activity that fetch the change-password screen's views by id. Every read
 * runs findViewById again with no caching, and a view missing from the current content makes the
 * getter throw instead of returning null.
 */
package kotlinx.android.synthetic.main.activity_change_password

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.application.koinbazar.R

// The views of activity_change_password, as the retired synthetic imports gave them.
val Activity.change_notes: TextView get() = findViewById(R.id.change_notes)
/**
 * Each declared type must match the layout's widget; a mismatch shows up as a ClassCastException
 * when the property is read, not at compile time.
 */
val Activity.change_notes_lay: LinearLayout get() = findViewById(R.id.change_notes_lay)
val Activity.confirmshow_btn: ImageView get() = findViewById(R.id.confirmshow_btn)
val Activity.new_pswd_edt: EditText get() = findViewById(R.id.new_pswd_edt)
val Activity.newshow_btn: ImageView get() = findViewById(R.id.newshow_btn)
val Activity.old_pass_txt: TextView get() = findViewById(R.id.old_pass_txt)
val Activity.old_pswd_edt: EditText get() = findViewById(R.id.old_pswd_edt)
val Activity.oldshow_btn: ImageView get() = findViewById(R.id.oldshow_btn)
val Activity.reset_back: ImageView get() = findViewById(R.id.reset_back)
val Activity.reset_confirm_edt: EditText get() = findViewById(R.id.reset_confirm_edt)
val Activity.update_pasword: TextView get() = findViewById(R.id.update_pasword)

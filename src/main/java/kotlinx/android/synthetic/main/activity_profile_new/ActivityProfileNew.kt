/*
 * Extension properties on Activity that find the profile screen's views by id. No view is stored,
 * so these properties hold no reference that could outlive the activity.
 */
package kotlinx.android.synthetic.main.activity_profile_new

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.application.koinbazar.R

// The views of activity_profile_new, as the retired synthetic imports gave them.
val Activity.address_editz: ImageView get() = findViewById(R.id.address_editz)
/**
 * Each *_edt EditText and its like-named *_edtz or *_editz ImageView have separate ids;
 * country_edt is the only EditText here with no such image.
 */
val Activity.address_edt: EditText get() = findViewById(R.id.address_edt)
val Activity.city_edt: EditText get() = findViewById(R.id.city_edt)
val Activity.city_edtz: ImageView get() = findViewById(R.id.city_edtz)
val Activity.country_edt: EditText get() = findViewById(R.id.country_edt)
val Activity.f_name_editz: ImageView get() = findViewById(R.id.f_name_editz)
val Activity.firstname_edt: EditText get() = findViewById(R.id.firstname_edt)
val Activity.l_name_editz: ImageView get() = findViewById(R.id.l_name_editz)
val Activity.lastname_edt: EditText get() = findViewById(R.id.lastname_edt)
val Activity.mProfileview: LinearLayout get() = findViewById(R.id.mProfileview)
val Activity.mUpload: TextView get() = findViewById(R.id.mUpload)
val Activity.pincode_edt: EditText get() = findViewById(R.id.pincode_edt)
val Activity.pincode_edtz: ImageView get() = findViewById(R.id.pincode_edtz)
val Activity.security_back: ImageView get() = findViewById(R.id.security_back)
val Activity.state_edt: EditText get() = findViewById(R.id.state_edt)
val Activity.state_edtz: ImageView get() = findViewById(R.id.state_edtz)
val Activity.tvSubmit: TextView get() = findViewById(R.id.tvSubmit)
/**
 * uploadImg is an ImageView and mUpload is a TextView; they are two independent lookups.
 */
val Activity.uploadImg: ImageView get() = findViewById(R.id.uploadImg)

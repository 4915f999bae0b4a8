/*
 * Extension properties on View that find each view of the home screen by id under the receiver,
 * meant to be read from the root inflated from fragment_home. Every read searches the receiver and
 * its descendants again. Code that touches the same view repeatedly, for example in a scroll
 * callback, pays for a tree walk each time unless it keeps the result in a local.
 */
package kotlinx.android.synthetic.main.fragment_home.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.application.koinbazar.R

// The views of fragment_home, as the retired synthetic imports gave them.
val View.announcez_txtz: TextView get() = findViewById(R.id.announcez_txtz)
val View.collapse_image: ImageView get() = findViewById(R.id.collapse_image)
/**
 * contest_lottie and contest_lottie_live are typed as plain View, so only View members such as
 * visibility and click listeners are reachable through them without a cast.
 */
val View.contest_lottie: View get() = findViewById(R.id.contest_lottie)
val View.contest_lottie_live: View get() = findViewById(R.id.contest_lottie_live)
val View.contest_lottie_text: TextView get() = findViewById(R.id.contest_lottie_text)
val View.dotsLayout: LinearLayout get() = findViewById(R.id.dotsLayout)
val View.expand_image: ImageView get() = findViewById(R.id.expand_image)
val View.firstlayout: RelativeLayout get() = findViewById(R.id.firstlayout)
/**
 * Most home_*_imj ImageViews have a matching home_*_lay LinearLayout, but each is still its own id
 * and lookup; home_earn_imj has no _lay counterpart among these properties.
 */
val View.home_bank_imj: ImageView get() = findViewById(R.id.home_bank_imj)
val View.home_bank_lay: LinearLayout get() = findViewById(R.id.home_bank_lay)
val View.home_blog_imj: ImageView get() = findViewById(R.id.home_blog_imj)
val View.home_blog_lay: LinearLayout get() = findViewById(R.id.home_blog_lay)
val View.home_contest_imj: ImageView get() = findViewById(R.id.home_contest_imj)
val View.home_contest_lay: LinearLayout get() = findViewById(R.id.home_contest_lay)
val View.home_deposit_imj: ImageView get() = findViewById(R.id.home_deposit_imj)
val View.home_deposit_lay: LinearLayout get() = findViewById(R.id.home_deposit_lay)
val View.home_earn_imj: ImageView get() = findViewById(R.id.home_earn_imj)
val View.home_kyc_imj: ImageView get() = findViewById(R.id.home_kyc_imj)
val View.home_kyc_lay: LinearLayout get() = findViewById(R.id.home_kyc_lay)
val View.home_learn_imj: ImageView get() = findViewById(R.id.home_learn_imj)
val View.home_learn_lay: LinearLayout get() = findViewById(R.id.home_learn_lay)
val View.home_myorder_imj: ImageView get() = findViewById(R.id.home_myorder_imj)
val View.home_myorder_lay: LinearLayout get() = findViewById(R.id.home_myorder_lay)
val View.home_non_insdian_settings_imj: ImageView get() = findViewById(R.id.home_non_insdian_settings_imj)
val View.home_non_insdian_settings_lay: LinearLayout get() = findViewById(R.id.home_non_insdian_settings_lay)
val View.home_profile_imj: ImageView get() = findViewById(R.id.home_profile_imj)
val View.home_profile_lay: LinearLayout get() = findViewById(R.id.home_profile_lay)
val View.home_referral_imj: ImageView get() = findViewById(R.id.home_referral_imj)
val View.home_referral_lay: LinearLayout get() = findViewById(R.id.home_referral_lay)
val View.home_security_imj: ImageView get() = findViewById(R.id.home_security_imj)
val View.home_security_lay: LinearLayout get() = findViewById(R.id.home_security_lay)
val View.home_settings_imj: ImageView get() = findViewById(R.id.home_settings_imj)
val View.home_settings_lay: LinearLayout get() = findViewById(R.id.home_settings_lay)
/**
 * list resolves R.id.list. Because R.id values are shared by name across all layouts, this matches
 * any view with that id under the receiver, including one in an included layout.
 */
val View.list: ViewPager get() = findViewById(R.id.list)
val View.ll_row3: LinearLayout get() = findViewById(R.id.ll_row3)
val View.secondlayout: RelativeLayout get() = findViewById(R.id.secondlayout)
/**
 * top_perform_tab and top_perform_viewpager are looked up independently; nothing here connects the
 * tabs to the pager.
 */
val View.top_perform_tab: TabLayout get() = findViewById(R.id.top_perform_tab)
val View.top_perform_viewpager: ViewPager get() = findViewById(R.id.top_perform_viewpager)
val View.trending_inr_recycle: RecyclerView get() = findViewById(R.id.trending_inr_recycle)
val View.verify_kyc_cons: ConstraintLayout get() = findViewById(R.id.verify_kyc_cons)
/**
 * The property names mirror the layout ids exactly, spelling included, so renaming an id in XML
 * means renaming the R.id reference here too or the build fails.
 */
val View.verifyour_acc_decription_lable: TextView get() = findViewById(R.id.verifyour_acc_decription_lable)
val View.verifyour_acc_lable: TextView get() = findViewById(R.id.verifyour_acc_lable)
val View.view_inr: TextView get() = findViewById(R.id.view_inr)

/*
 * Shows a bottom sheet that previews exiting an earning position and sends the exit request.
 * onCreateView reads the position's values from the fragment arguments, fills the summary rows and
 * derives the penalty and remaining earnings from the accrued earnings and the penalty percentage.
 * The exit button calls exitApi, which sends the earning and auto ids with the stored login id and
 * token. On a "true" status it passes auto_id to both EarnInterface listeners and dismisses, so
 * the caller must supply the arguments and set both listeners before showing the sheet.
 */
package com.application.koinbazar.ui.markettrades.fragments.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.EarnInterface
import com.application.koinbazar.controller.RemoteApis
import com.application.koinbazar.controller.SharedPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.math.BigDecimal
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Exit_Earning_BottomSheet : BottomSheetDialogFragment() {
    var  commonclass: Commonclass? = null
    var sharedPref: SharedPreference? = null
    lateinit var mview: View
    var total_amount_exit:String? = null
    var duration_exit:String? = null
    var accrued_earnings_exit:String? = null
    var exit_content:String? = null
    var penalty_percentage:String? = null
    var calculate_penalty_value:Double = 0.00
    var  calculate_total_earn_amount:Double = 0.00
    var earning_id:String? = null
    var auto_id:String? = null
    var coinname:String? = null
    var flexible:String? = null
    var flexible_exit_content:String? = null
    var reward_symbol:String? = null



    /**
     * Both listeners receive auto_id after a successful exit and are dereferenced with !!, so each
     * must be assigned before the exit button is used; otherwise the exception is caught and only
     * clossDialogue runs.
     */
    var active_interface : EarnInterface? = null
     var  closed_interface : EarnInterface? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the dialog has been created, so dialog is non-null here; the window takes its
        // animation from BottomSheetDialogAnimation.
        val window = dialog!!.window
        window!!.attributes.windowAnimations = R.style.BottomSheetDialogAnimation
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Runs once the dialog is shown, when its content is attached, and clears the
        // design_bottom_sheet frame's background so only the inflated layout's own background
        // appears.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet.setBackgroundResource(android.R.color.transparent)

        }
        return dialog
    }


      override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mview = inflater.inflate(R.layout.exit_bottom_layout, container, false)

        commonclass = Commonclass()
        sharedPref = SharedPreference(requireContext())

          // Every argument is read as a String, and a missing key yields null. A null or
          // non-numeric amount makes a later !! or BigDecimal call throw, and the catch below then
          // leaves the remaining views as they were inflated.
          try {
              total_amount_exit = requireArguments().getString("total_amount_exit")
              duration_exit = requireArguments().getString("duration_exit")
              accrued_earnings_exit = requireArguments().getString("accrued_earnings_exit")
              exit_content = requireArguments().getString("exit_content")
              penalty_percentage = requireArguments().getString("penalty_percentage")
              earning_id = requireArguments().getString("earning_id")
              auto_id = requireArguments().getString("auto_id")
              coinname = requireArguments().getString("coinname")
              reward_symbol = requireArguments().getString("reward_symbol")

              flexible = requireArguments().getString("flexible")
              flexible_exit_content = requireArguments().getString("flexible_exit_content")



              // When flexible is "1", the duration is shown in days along with the accrued,
              // penalty and total rows. Any other value, including null, shows "Flexible", uses
              // flexible_exit_content and hides those rows.
              if(flexible=="1") {
                  mview.findViewById<TextView>(R.id.duration_txt).text = "$duration_exit days"

                  mview.findViewById<TextView>(R.id.exit_note).text = exit_content
                  mview.findViewById<TextView>(R.id.premature_note).visibility = View.VISIBLE

                  mview.findViewById<ConstraintLayout>(R.id.accrued_cons).visibility = View.VISIBLE
                  mview.findViewById<View>(R.id.dotted_viu2).visibility = View.VISIBLE
                  mview.findViewById<ConstraintLayout>(R.id.penalty_cons).visibility = View.VISIBLE
                  mview.findViewById<View>(R.id.dotted_viu3).visibility = View.VISIBLE
                  mview.findViewById<ConstraintLayout>(R.id.total_earn_cons).visibility = View.VISIBLE
              }else{
                  mview.findViewById<TextView>(R.id.duration_txt).text = "Flexible"
                  mview.findViewById<TextView>(R.id.exit_note).text = flexible_exit_content
                  mview.findViewById<TextView>(R.id.premature_note).visibility = View.GONE

                  mview.findViewById<ConstraintLayout>(R.id.accrued_cons).visibility = View.GONE
                  mview.findViewById<View>(R.id.dotted_viu2).visibility = View.GONE
                  mview.findViewById<ConstraintLayout>(R.id.penalty_cons).visibility = View.GONE
                  mview.findViewById<View>(R.id.dotted_viu3).visibility = View.GONE
                  mview.findViewById<ConstraintLayout>(R.id.total_earn_cons).visibility = View.GONE
              }

              // toPlainString keeps very small or large amounts out of scientific notation, so
              // "1E-7" is shown as 0.0000001.
              mview.findViewById<TextView>(R.id.exit_amount).text = BigDecimal(total_amount_exit!!).toPlainString()+" "+coinname
              mview.findViewById<TextView>(R.id.accrued_amount).text =  commonclass!!.trimDecimals((BigDecimal(accrued_earnings_exit!!).toPlainString()).toDouble(), 8, Locale.ENGLISH)+" "+reward_symbol
              mview.findViewById<TextView>(R.id.penalty_lable).text = "Penalty Amount (${penalty_percentage}%)"

              // Penalty is a percentage of the accrued earnings
              calculate_penalty_value =  ((BigDecimal(accrued_earnings_exit!!).toPlainString()).toDouble()*penalty_percentage!!.toDouble())/100

              // Example: accrued "0.5" with penalty_percentage "10" gives 0.5 * 10 / 100 = 0.05,
              // which is then formatted by trimDecimals with 8 places and Locale.ENGLISH.
              mview.findViewById<TextView>(R.id.penalty_amount).text =  commonclass!!.trimDecimals((BigDecimal(calculate_penalty_value.toString()).toPlainString()).toDouble(), 8, Locale.ENGLISH)+" "+reward_symbol

              // The three branches produce the absolute difference of the accrued earnings and the
              // penalty, and equal values give 0. Continuing the example, 0.5 - 0.05 = 0.45.
              if(accrued_earnings_exit!!.toDouble()>calculate_penalty_value){
                  calculate_total_earn_amount =  accrued_earnings_exit!!.toDouble() - calculate_penalty_value
              }else if(calculate_penalty_value>accrued_earnings_exit!!.toDouble()){
                  calculate_total_earn_amount = calculate_penalty_value - accrued_earnings_exit!!.toDouble()
              }else{
                  calculate_total_earn_amount =  accrued_earnings_exit!!.toDouble() - calculate_penalty_value
              }

              mview.findViewById<TextView>(R.id.total_earn_amount).text =  commonclass!!.trimDecimals((BigDecimal(calculate_total_earn_amount.toString()).toPlainString()).toDouble(), 8, Locale.ENGLISH)+" "+reward_symbol

          }catch (e:Exception){}



          // The listener is attached outside the try, so the button still works when filling the
          // rows failed.
          mview.findViewById<Button>(R.id.exit_btn).setOnClickListener {
              exitApi()
          }

        return mview
    }


    private fun exitApi(){
        // Every callback path below calls clossDialogue, which pairs it with this loaderViewdd
        // call.
        commonclass!!.loaderViewdd(requireContext())
         try {

             val salt: Int
             // The salt passed to getJToken comes from the an_ex_t preference and falls back to
             // 50000 when that preference is null or empty. A stored value that is not a number
             // makes parseInt throw into the outer catch.
             if (sharedPref!!.getPreferenz("an_ex_t").isNullOrEmpty()) {
                 salt = 50000
             } else {
                 salt = Integer.parseInt(sharedPref!!.getPreferenz("an_ex_t")!!)
             }

             // A fresh Commonclass supplies the API client, separate from the commonclass field.
             // enqueue returns at once and the callbacks run later, possibly after the fragment
             // has been detached.
             val apis: RemoteApis = Commonclass().reactbase()!!
             apis.exitEarn(
                 commonclass!!.getJToken(salt),
                 "android", sharedPref!!.getID("loginId")!!, sharedPref!!.getToken("token")!!,
                 earning_id!!,auto_id!!
             )
                 .enqueue(object : Callback<ResponseBody> {
                     override fun onResponse(
                         call: Call<ResponseBody>,
                         response: Response<ResponseBody>
                     ) {
                         if (response.isSuccessful) {

                             try {

                                 commonclass!!.clossDialogue(requireContext())

                                 // The body is read once as a string and parsed as JSON. A null
                                 // body or invalid JSON throws into the catch below, which closes
                                 // the loader.
                                 val js = JSONObject(response.body()?.string()!!)

                                 val status = js.optString("status")
                                 val message = js.optString("message")

                                 Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

                                 // optString returns "" for a missing status, so only the exact
                                 // string "true" updates both listeners and dismisses the sheet.
                                 // Any other status leaves the sheet open after the toast.
                                 if(status=="true"){
                                     active_interface!!.updateUi(auto_id!!)
                                     closed_interface!!.updateUi(auto_id!!)
                                     dismiss()
                                 }

                                 } catch (e: Exception) {
                                 commonclass!!.clossDialogue(requireContext())
                             }
                         } else {
                             // context?.let skips closing when the fragment is no longer attached,
                             // because requireContext would throw in that case.
                             context?.let { commonclass!!.clossDialogue(it) }
                         }

                     }

                     // Network or conversion failures only close the loader, and no message is
                     // shown.
                     override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                         context?.let { commonclass!!.clossDialogue(it) }

                     }

                 })
         }catch (e:Exception){}

    }

    /**
     * Supplies AppBottomSheetDialogTheme as the theme for the sheet's dialog.
     */
    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }
}

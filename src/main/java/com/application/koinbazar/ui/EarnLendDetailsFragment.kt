/*
 * Shows one crypto's earn programs: the user picks a duration, types an amount, sees the estimated
 * interest, and then moves on to EarnStartFragment with the chosen terms. onCreateView reads the
 * arguments and cached pairs, builds a shared info dialog, starts get_details_api_retrofit and
 * wires every listener. The details response fills dateList and loads the first program into the
 * current-program fields. Tapping a LendTimeAdapter entry calls getClickedPosition, which
 * overwrites those fields. Each amount edit or selection runs amount_calculation, which writes
 * est_amount and total_amount, and then value_view, which renders them; when the stake and reward
 * currencies differ, value_view converts the estimate using prices that getStackPairPrice and
 * getRewardPairPrice fetch asynchronously.
 */
package com.application.koinbazar.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.application.koinbazar.Adapter.EarnTermsList_Adapter
import com.application.koinbazar.Adapter.Earn_Adapter
import com.application.koinbazar.Adapter.LendTimeAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.BaseFragment
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.OnFragmentCloseListener
import com.application.koinbazar.controller.RemoteApis
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.NewPairModel
import com.application.koinbazar.model.TimeDateModel
import com.application.koinbazar.model.viewbanklist
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ncorti.slidetoact.SlideToActView

import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements LendTimeAdapter.getPosition, so the duration list built in get_details_api_retrofit
 * reports taps back through getClickedPosition.
 */
class EarnLendDetailsFragment : BaseFragment() , LendTimeAdapter.getPosition{
    /**
     * Assigned in onAttach, which throws ClassCastException if the host does not implement the
     * interface; backClick calls it after popping the back stack.
     */
    private lateinit var listener: OnFragmentCloseListener
    var mView: View? = null
    var commonclass: Commonclass? = null
    /**
     * Holds the estimate multiplied by the stake pair's last price; value_view overwrites it on
     * each render where the currencies differ.
     */
    var multiply_stack_price:Double = 0.0
    /**
     * Holds the stake-priced estimate divided by the reward pair's last price, giving the estimate
     * in the reward currency.
     */
    var divide_reward_price:Double = 0.0
    /**
     * Index of the most recently tapped duration entry, written only in getClickedPosition.
     */
    var list_Position: Int? = null
    /**
     * Amount precision reported by the pair-details responses; these two fields are stored but not
     * read by any code here.
     */
    var stack_amount_length = 0
    var reward_amount_length = 0
    /**
     * True when the selected program's stake and reward crypto ids are equal. value_view then
     * shows the estimate in the stake currency with no price conversion.
     */
    var same_reward = false
    val banklist = ArrayList<viewbanklist>()
    var gson: Gson? = null
    var sharedPref: SharedPreference? = null
    var trendingPairAdapter: Earn_Adapter? = null
    /**
     * Both strings hold HTML from the details response and are rendered with Html.fromHtml in the
     * shared info dialog.
     */
    var auto_renewal_content: String? = ""
    var simple_earn: String? = ""
    var display_name: String? = ""
    var image: String? = ""
    var publicguid: String? = ""
    var min_amount: String? = "0"
    var max_amount: String? = "0"
    /**
     * Taken from the "balance_amount" argument; it caps the Max button and is the first check on
     * Continue.
     */
    var bal_amount: String? = "0"
    /**
     * Written by amount_calculation. Both are "0" when the amount field is empty, and the Continue
     * handler treats total_amount "0" as no amount entered.
     */
    var est_amount: String? = "0"
    var total_amount: String? ="0"
    /**
     * Duration in days of the selected program; amount_calculation parses it with toInt.
     */
    var per_day: String? = "0"
    var start_d: String? = ""
    var end_d: String? = ""
    var redem_d: String? = ""
    var redem_p: String? = ""
    var reward_currency_name: String? = ""
    var reward_currency_symbol: String? = ""
    var stack_pair_name: String? = ""
    var reward_pair_name: String? = ""
    /**
     * Last prices as strings, "0" until the asynchronous pair-details responses store real values.
     */
    var stack_lastPrice: String? = "0"
    var reward_lastPrice: String? = "0"
    var estimated_prize: String? = ""
    var you_will_get_reward_prize: String? = ""
    var percent: String? = "0"
    /**
     * "1" or "0" from the auto-renewal checkbox; it is forwarded to EarnStartFragment.
     */
    var auto_renewal: String? = "0"
    /**
     * Set true only when the cached pair list parsed in onCreateView has entries.
     */
    var isAdapterLoaded = false
    var trendingPairlist: ArrayList<NewPairModel> = ArrayList<NewPairModel>()
    val dateList = ArrayList<TimeDateModel>()
    var dateadapter :LendTimeAdapter?= null
    var earning_id: String? = ""
    /**
     * Crypto ids of the reward and stake currencies; equality between them decides same_reward.
     */
    var reward_id = 0
    var stack_id = 0
    var crypto_id: String? = ""
    var terms_condition_url: String? = ""
    /**
     * Number of decimals allowed in the amount field and used when trimming displayed numbers.
     */
    var price_length: String? = "8"
    /**
     * Passed into every TimeDateModel built from the details response. getClickedPosition later
     * hands it back as the flexible argument, which picks the fixed or flexible layout.
     */
    var flexible_value: String? = "1"
    var flexible_selected_value: String? = ""
    var accural_starts: String? = ""
    var first_distribution: String? = ""
    /**
     * The dialog and its three views are created once by showDialog, and both info icons reuse
     * them, changing only title, text and gravity.
     */
    var dialog : Dialog? = null
    var txt_title_dialog : TextView? = null
    var txt_desc_dialog : TextView? = null
    var btn_okay_dialog : Button? = null
    var listAdapter: EarnTermsList_Adapter? = null

    /**
     * Returns the companion's lateinit instance, which throws UninitializedPropertyAccessException
     * if read before any onCreateView has run.
     */
    fun getInstance(): EarnLendDetailsFragment {
        return instance
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView =  inflater.inflate(R.layout.fragment_earn_details, container, false)
         sharedPref = SharedPreference(activity as Context)
        // Each view creation overwrites the shared static instance with this fragment.
        instance=this
        gson = Gson()
        commonclass = Commonclass()
        // requireArguments throws IllegalStateException when no bundle was set; a missing key
        // yields null for that field.
        earning_id =requireArguments().getString("earning_id")
        crypto_id =requireArguments().getString("crypto_id")
        bal_amount =requireArguments().getString("balance_amount")
        terms_condition_url =requireArguments().getString("terms_condition_url")
        requireArguments().getString("price_length")
        // Fixed at eight decimals, whatever the arguments carry.
        price_length = "8"
        // The cached pair list is JSON stored under "new_pairs_listz", and it is parsed only when
        // present and non-empty.
        val sharedpreferences_ = sharedPref!!.getChart("new_pairs_listz")
        if(!(sharedpreferences_ == null || sharedpreferences_.length == 0)){
            val chartresponse1 = sharedPref!!.getChart("new_pairs_listz")
            if (chartresponse1 != null) {
                // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // NewPairModel objects rather than maps.
                val response: Type = object : TypeToken<ArrayList<NewPairModel>>() {}.type
                trendingPairlist.clear()
                // Assigns the list Gson created, replacing the reference to the one just cleared.
                trendingPairlist  = gson!!.fromJson(chartresponse1, response)
                if(trendingPairlist.size>0){
                    isAdapterLoaded = true
                }
            }
        }

        // Login status is stored as the string "true". Logged-in users see the Max button and
        // balance row plus a "Continue" label; others see "Login". onResume repeats this.
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            mView!!.findViewById<TextView>(R.id.max_).visibility = View.VISIBLE
            mView!!.findViewById<TextView>(R.id.bal_lable).visibility = View.VISIBLE
            mView!!.findViewById<TextView>(R.id.bal_value).visibility = View.VISIBLE
            mView!!.findViewById<Button>(R.id.btn_confirm).text = "Continue"
        }
        else {
            mView!!.findViewById<TextView>(R.id.max_).visibility = View.INVISIBLE
            mView!!.findViewById<TextView>(R.id.bal_lable).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.bal_value).visibility = View.GONE
            mView!!.findViewById<Button>(R.id.btn_confirm).text = "Login"
        }
        // Must run before the listeners below, because they dereference the dialog fields with !!.
        showDialog();
        // The request is asynchronous, so the program fields still hold their defaults when the
        // listeners are attached.
        get_details_api_retrofit()



        // Recomputes the estimate and redraws the details on every edit of the amount.
        mView!!.findViewById<EditText>(R.id.addresstext_amount).addTextChangedListener(object :TextWatcher {
            private var hasDot = false

            override fun afterTextChanged(s: Editable) {
                // Resets the input type on each change to decimal number entry.
                mView!!.findViewById<EditText>(R.id.addresstext_amount).inputType =  InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL

                try {
                    // cut off decimals beyond the allowed price length
                    if (mView!!.findViewById<EditText>(R.id.addresstext_amount).text.toString().contains(".")) {

                        // Takes the text after the first dot. For example, "1.123456789" gives
                        // nine digits, which is more than eight.
                        val index = mView!!.findViewById<EditText>(R.id.addresstext_amount).text.toString().substring(mView!!.findViewById<EditText>(R.id.addresstext_amount).text.toString().indexOf(".") + 1)
                        if (index.length > price_length!!.toDouble()) {
                            // Drops the last character, so "1.123456789" becomes "1.12345678".
                            // setText fires afterTextChanged again, which repeats the trim until
                            // the decimals fit.
                            mView!!.findViewById<EditText>(R.id.addresstext_amount).setText(BigDecimal(mView!!.findViewById<EditText>(R.id.addresstext_amount).text.toString()).toPlainString().substring(0, mView!!.findViewById<EditText>(R.id.addresstext_amount).text.toString().length - 1))
                            // setText moves the cursor to the start, so it is moved back to the
                            // end for continued typing.
                            mView!!.findViewById<EditText>(R.id.addresstext_amount).setSelection(mView!!.findViewById<EditText>(R.id.addresstext_amount).text.length);
                        }

                    }


                    amount_calculation()
                    value_view(display_name!!, image!!, min_amount!!, max_amount!!, bal_amount!!, est_amount!!, total_amount!!, per_day!!, percent!!, start_d!!, end_d!!, redem_p!!, redem_d!!)

                } catch (e: Exception) {
                }


            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        // Shows the "Simple Earn" text left-aligned in the shared dialog.
        mView!!.findViewById<ImageView>(R.id.earn_apr_info).setOnClickListener {

            txt_title_dialog!!.text = "Simple Earn"
            txt_desc_dialog!!.text = Html.fromHtml(simple_earn)
            txt_desc_dialog!!.gravity = Gravity.START
            dialog!!.show()
        }
        // The empty listener makes the page root clickable, so its taps are consumed here.
        mView!!.findViewById<ConstraintLayout>(R.id.rl_full_page_detail).setOnClickListener(View.OnClickListener {
        })


        // Fills the amount with the smaller of balance and maximum. With max 500 and balance 120
        // it enters 120; with max 100 and balance 120 it enters 100; equal values take the max
        // branch.
        mView!!.findViewById<TextView>(R.id.max_).setOnClickListener {
            try {


                if (bal_amount!!.isNotEmpty()) {

                    // Only the exact string "0" counts as no balance here, so a value such as
                    // "0.0" goes on to the comparison.
                    if (bal_amount != "0") {
                     if(max_amount!!.toDouble()>bal_amount!!.toDouble())  {
                         mView!!.findViewById<EditText>(R.id.addresstext_amount).setText(BigDecimal(bal_amount!!).toPlainString())
                         mView!!.findViewById<EditText>(R.id.addresstext_amount).setSelection(mView!!.findViewById<EditText>(R.id.addresstext_amount).text.length);
                     }
                     else{
                         mView!!.findViewById<EditText>(R.id.addresstext_amount).setText(BigDecimal(max_amount!!).toPlainString())
                         mView!!.findViewById<EditText>(R.id.addresstext_amount).setSelection(mView!!.findViewById<EditText>(R.id.addresstext_amount).text.length);
                     }
                    } else {
                        showToast("insufficient balance")
                    }
                } else
                    showToast("insufficient balance")
            } catch (e: Exception) {
                TODO("Not yet implemented")
            }

        }
        mView!!.findViewById<ImageView>(R.id.earn_auto_info).setOnClickListener {
            txt_title_dialog!!.text = "Auto Renewal"
            txt_desc_dialog!!.text = Html.fromHtml(auto_renewal_content)
            txt_desc_dialog!!.gravity = Gravity.CENTER
            dialog!!.show()
        }
        // The dialog is not cancelable, so this button is its only way to close.
        btn_okay_dialog!!.setOnClickListener(View.OnClickListener {

            dialog!!.dismiss()
        })


      // Continue checks, in order, login, a computed total, empty input, balance, min, max and
      // then KYC, stopping with a toast at the first failure. With min 10, max 1000 and balance
      // 50, an amount of 60 reports insufficient balance and 5 reports the minimum.
      mView!!.findViewById<Button>(R.id.btn_confirm).setOnClickListener (View.OnClickListener{

          try {

              if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {

                  if(total_amount != "0"){

                      if (requireView().findViewById<EditText>(R.id.addresstext_amount).text.isEmpty()) {

                          showToast("Enter the amount")
                          return@OnClickListener
                      } else {

                          val amount = requireView().findViewById<EditText>(R.id.addresstext_amount).text.toString()
                          if( requireView().findViewById<EditText>(R.id.addresstext_amount).text.toString().toDouble()>(bal_amount!!.toDouble())){
                              showToast("Insufficient balance")
                              return@OnClickListener
                          }else if (min_amount!!.toDouble() > amount.toDouble()) {
                              showToast("Subscribe amount should be greater than or equal to the minimum amount")
                              return@OnClickListener
                          } else if (max_amount!!.toDouble() < amount.toDouble()) {
                              showToast("Subscribe amount should be lesser than or equal to maximum amount")
                              return@OnClickListener
                          } else {
                              if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                                  // Only the stored user-info text "Verified" lets the flow
                                  // continue to EarnStartFragment.
                                  if (!(sharedPref!!.getuserinfo("u_kycVerifiedText").equals("Verified"))) {
                                      Toast.makeText(requireActivity(), "Please verify your KYC details", Toast.LENGTH_LONG).show()
                                  } else {

                                      // Passes the selected program and the computed amounts to
                                      // EarnStartFragment through its arguments.
                                      val bundle = Bundle()
                                      bundle.putString("earning_id", earning_id)
                                      bundle.putString("est_amount", est_amount)
                                      bundle.putString("total_amount", total_amount)
                                      bundle.putString("per_day", per_day)
                                      bundle.putString("percent", percent)
                                      bundle.putString("auto_renewal", auto_renewal)
                                      bundle.putString("amount", amount)
                                      bundle.putString("terms_condition_url", terms_condition_url)
                                      bundle.putString("publicguid", publicguid)
                                      bundle.putString("crypto_id", crypto_id)

                                      val fr: androidx.fragment.app.Fragment = EarnStartFragment()


                                      fr.setArguments(bundle)
                                      val transaction =
                                          parentFragmentManager.beginTransaction()
                                      transaction.setCustomAnimations(
                                          R.anim.enter_right_to_left,
                                          R.anim.exit_right_to_left,
                                          R.anim.enter_left_to_right,
                                          R.anim.exit_left_to_right)

                                      // Replacing the activity's root content container makes the
                                      // next screen cover the whole window. The back-stack entry
                                      // returns here on back.
                                      transaction.replace(android.R.id.content, fr).addToBackStack(null).commit()


                                  }

                              }
                              else{
                                  startActivity(Intent(context, LoginActivity::class.java))
                              }



                          }
                      }

                  }
                  else{
                      showToast("Enter the amount")
                  }

              } else {
                  startActivity(Intent(context, LoginActivity::class.java))
              }
          } catch (e: Exception) {
              TODO("Not yet implemented")
          }

      })

        // Keeps auto_renewal in step with the checkbox on every tap.
        mView!!.findViewById<CheckBox>(R.id.terms_cb_).setOnClickListener(){
            if(mView!!.findViewById<CheckBox>(R.id.terms_cb_).isChecked){
                auto_renewal = "1"
            }
            else
                auto_renewal = "0"
        }

        // The terms checkbox locks or unlocks the slide control, so it can only be slid while the
        // terms are accepted.
        mView!!.findViewById<CheckBox>(R.id.terms_conditions_cb).setOnClickListener(){
            if(mView!!.findViewById<CheckBox>(R.id.terms_conditions_cb).isChecked){
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isClickable = true
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isLocked = false
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isActivated = true
            }
            else{
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isClickable = false
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isActivated = false
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isLocked = true
            }

        }

        // The slide-complete listener is attached only when a tap arrives with the terms checked.
        // Completing the slide then only sends logged-out users to LoginActivity.
        mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setOnClickListener(View.OnClickListener{
            if(requireView().findViewById<CheckBox>(R.id.terms_conditions_cb).isChecked){
            mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                override fun onSlideComplete(view: SlideToActView) {
                    if (!sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                        startActivity(Intent(activity, LoginActivity::class.java))
                    }

                    }
            }
            }else{
                showToast("Kindly accept terms and conditions")
            }
        })

        // Header back arrow; it leaves the screen through backClick.
        mView!!.findViewById<ImageView>(R.id.earn_details_back).setOnClickListener(View.OnClickListener {

            backClick()
        })


        mView!!.findViewById<LinearLayout>(R.id.terms_scroll).setOnClickListener(View.OnClickListener {
        })

        // This arrow only hides the included confirmation panel and stays on this screen.
        mView!!.findViewById<ImageView>(R.id.earn_details_back_).setOnClickListener(View.OnClickListener {
             if(requireView().findViewById<View>(R.id.earn_confirm_include).visibility==View.VISIBLE)
                 requireView().findViewById<View>(R.id.earn_confirm_include).visibility= View.GONE
        })

        return mView!!
    }
    /**
     * Hides the keyboard for the amount field, pops the activity's support back stack and then
     * notifies the host. It needs onAttach to have set listener.
     */
    fun backClick(){
        commonclass!!.showHideKeyboard(requireContext(),mView!!.findViewById<EditText>(R.id.addresstext_amount))
        requireActivity().getSupportFragmentManager().popBackStack()
        listener.onFragmentClose()
    }
    companion object {

        /**
         * Static reference set in onCreateView and read through getInstance.
         */
        lateinit var instance: EarnLendDetailsFragment

    }
    /**
     * Runs before onCreateView, so listener is ready before any back click can happen.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnFragmentCloseListener
            ?: throw ClassCastException("$context must implement OnFragmentCloseListener")
    }

    /**
     * Short toast on the fragment's context; requireContext throws if the fragment is detached.
     */
    fun showToast(toast: String) {
        Toast.makeText(requireContext(), toast, Toast.LENGTH_SHORT).show()
    }
    fun value_view(name: String, icon: String, min: String, max: String, bal: String, est: String, total: String, day: String, per : String, start_date : String, end_date : String, redem_period : String, redem_date : String
    ){

        mView!!.findViewById<TextView>(R.id.title_earn).text = name + " Subscription"
        Glide.with(requireActivity().applicationContext).load(icon).circleCrop().into(mView!!.findViewById<ImageView>(R.id.earn_coin_img_details))
        mView!!.findViewById<TextView>(R.id.currency).text = name


        mView!!.findViewById<TextView>(R.id.min_value).text = commonclass!!.trimDecimals(min.toDouble(),price_length!!.toInt(),Locale.ENGLISH) + " " +name
        mView!!.findViewById<TextView>(R.id.max_value).text = commonclass!!.trimDecimals(max.toDouble(),price_length!!.toInt(),Locale.ENGLISH) + " " +name
        mView!!.findViewById<TextView>(R.id.bal_value).text =commonclass!!.trimDecimals(bal.toDouble(),price_length!!.toInt(),Locale.ENGLISH) + " " +name


        mView!!.findViewById<TextView>(R.id.earn_per_).text =  per + " " + "%"
        mView!!.findViewById<TextView>(R.id.txt_lend_duration).text =  day + " " + "days"
        mView!!.findViewById<TextView>(R.id.txt_startdate).text =  start_date
        mView!!.findViewById<TextView>(R.id.subscription_date_txt).text =  start_date
        mView!!.findViewById<TextView>(R.id.txt_enddate).text =  end_date

        // Only the exact string "1" gets the singular unit.
        if(redem_period=="1")
            mView!!.findViewById<TextView>(R.id.redemptionPeriod).text =  redem_period + " " + "day"
        else
            mView!!.findViewById<TextView>(R.id.redemptionPeriod).text =  redem_period + " " + "days"

        mView!!.findViewById<TextView>(R.id.txt_redemptiondate).text =  redem_date

        // With the same currency, the estimate and total are shown in the stake currency.
        // Otherwise the estimate is converted into the reward currency and shown in its own row.
        when(same_reward){
            true->{
                Log.d("samerewardclick", "name " + same_reward + " " + name)
                mView!!.findViewById<TextView>(R.id.earn_est_).text =  est + " " +name
                mView!!.findViewById<TextView>(R.id.txt_final_amount).text =  total + " " +name
                mView!!.findViewById<TextView>(R.id.txt_final_reward).text =  ""
                mView!!.findViewById<TextView>(R.id.txt_final_reward).visibility =  View.GONE
                mView!!.findViewById<TextView>(R.id.approx_lable).text = "Estimated Earnings"
            }
            false->{
                mView!!.findViewById<TextView>(R.id.approx_lable).text = "Approx Earnings"
                mView!!.findViewById<TextView>(R.id.txt_final_reward).visibility = View.VISIBLE
                Log.d("samerewardclick", "reward_currency_symbol " + same_reward + " " + reward_currency_symbol)
                    if (stack_lastPrice!!.isNotEmpty()) {
                        if (mView!!.findViewById<EditText>(R.id.addresstext_amount).text.toString().isNotEmpty()) {
                            // convert the estimate from the stake currency into the reward currency
                            multiply_stack_price = stack_lastPrice!!.toDouble() * est.toDouble()
                            divide_reward_price = multiply_stack_price / reward_lastPrice!!.toDouble()
                            // Going through the Double's string form and BigDecimal gives a plain
                            // decimal string without exponent notation.
                            estimated_prize = BigDecimal(divide_reward_price.toString()).toPlainString()


                            mView!!.findViewById<TextView>(R.id.earn_est_).text = commonclass!!.trimDecimals(estimated_prize!!.toDouble(),price_length!!.toInt(),Locale.ENGLISH)+ " " +reward_currency_symbol
                           // Adds the typed amount to the converted estimate. The result is only
                           // logged here.
                           you_will_get_reward_prize = BigDecimal(((mView!!.findViewById<EditText>(R.id.addresstext_amount).text.toString().toDouble() +estimated_prize!!.toDouble())).toString()).toPlainString()
                            Log.d("cal_valz", "you_will_get_reward_prize " + you_will_get_reward_prize)
                            // In this branch the final amount shows the typed principal in the
                            // stake currency, while the converted reward is shown separately below
                            // it.
                            mView!!.findViewById<TextView>(R.id.txt_final_amount).text = commonclass!!.trimDecimals(mView!!.findViewById<EditText>(R.id.addresstext_amount).text.toString().toDouble(),price_length!!.toInt(),Locale.ENGLISH) + " " +name
                            mView!!.findViewById<TextView>(R.id.txt_final_reward).text =  commonclass!!.trimDecimals(estimated_prize!!.toDouble(),price_length!!.toInt(),Locale.ENGLISH) +  " " +reward_currency_symbol

                        }
                        else {
                            // With an empty amount, the estimate and final amount both show zero.
                            mView!!.findViewById<TextView>(R.id.earn_est_).text = "0" +  " " +reward_currency_symbol
                            mView!!.findViewById<TextView>(R.id.txt_final_amount).text = "0" +  " " +display_name
                        }
                    }
                    else {
                        // An empty stake price, such as when the pair response has no "lastprice",
                        // also shows zeros.
                        mView!!.findViewById<TextView>(R.id.earn_est_).text = "0" +  " " +reward_currency_symbol
                        mView!!.findViewById<TextView>(R.id.txt_final_amount).text = "0" +  " " +display_name
                    }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }
    override fun onStop() {
        super.onStop()
        // Removes any KBus subscriptions held by this fragment whenever it stops.
        KBus.unsubscribe(this)
    }
    /**
     * Re-applies the login-dependent labels, so coming back from LoginActivity shows the balance
     * row and "Continue".
     */
    override fun onResume() {
        super.onResume()

        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            mView!!.findViewById<TextView>(R.id.max_).visibility = View.VISIBLE
            mView!!.findViewById<TextView>(R.id.bal_lable).visibility = View.VISIBLE
            mView!!.findViewById<TextView>(R.id.bal_value).visibility = View.VISIBLE
            mView!!.findViewById<Button>(R.id.btn_confirm).text = "Continue"
        }
        else {
            mView!!.findViewById<TextView>(R.id.max_).visibility = View.INVISIBLE
            mView!!.findViewById<TextView>(R.id.bal_lable).visibility = View.GONE
            mView!!.findViewById<TextView>(R.id.bal_value).visibility = View.GONE
            mView!!.findViewById<Button>(R.id.btn_confirm).text = "Login"
        }

}
    /**
     * Opens the URL with ACTION_VIEW, and any exception from startActivity, such as no app to
     * handle it, is swallowed. An empty URL does nothing.
     */
    private fun redirecToWeb(url: String?) {


        if (url!!.isNotEmpty()) {
            try {
                val uris =
                    url
                val i1 = Intent(Intent.ACTION_VIEW, Uri.parse(uris))
                startActivity(i1)
            } catch (u: java.lang.Exception) {

            }
        }

    }
    /**
     * Shows a loader, requests the programs for crypto_id, and fills dateList plus the
     * current-program fields from the response. Every path that ends the request closes the
     * loader.
     */
    fun get_details_api_retrofit() {
        // Captured before the call so the loader can still be closed when the fragment is no
        // longer added and requireContext would throw.
        val loaderContext = requireContext()
        commonclass!!.loaderViewdd(loaderContext)
        // Uses program "1" when no crypto_id argument was given.
        if(crypto_id == null){
            crypto_id = "1"
        }
        // loginid and tokendata are read from preferences, but this request does not send them.
        val loginid = if (sharedPref!!.getID("loginId") != null) {
            sharedPref!!.getID("loginId")!!
        } else ""
        var tokendata = ""

        if (sharedPref!!.getToken("token") != null) {

            tokendata = sharedPref!!.getToken("token")!!
        }

        // The "an_ex_t" preference is an integer passed to getJToken, defaulting to 50000. A
        // non-numeric stored value makes parseInt throw.
        val sharedpreferences_ = sharedPref!!.getPreferenz("an_ex_t")

        val exp = if (sharedpreferences_ == null || sharedpreferences_.length == 0) {
            50000
        } else {
            val chartresponse2 = sharedPref!!.getPreferenz("an_ex_t")
            Integer.parseInt(chartresponse2!!)
        }

        val apiService: RemoteApis = Commonclass().LocalEarn()!!
        apiService.getProgramDetails(commonclass!!.getJToken(exp.toInt()), "android", crypto_id!!)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        // A response that arrives after the fragment was removed only closes the
                        // loader, so no views are touched.
                        if (!isAdded) {
                            commonclass!!.clossDialogue(loaderContext)
                            return
                        }

                        if (response.isSuccessful) {
                            try {
                                // A null body makes the !! throw, and the catch below closes the
                                // loader.
                                val json = JSONObject(response.body()?.string()!!)

                                // Anything other than a "success" responseCode only closes the
                                // loader, leaving the page at its defaults.
                                if (json.optString("responseCode").equals("success")) {
                                    dateList.clear()
                                    val datvalue = json.optJSONArray("data")
                                    var length_symbol_value = datvalue.length()
                                    if (length_symbol_value > 0) {
                                        // Builds one TimeDateModel per program. A percentage that
                                        // is not a number throws out of the loop into the catch.
                                        for (i in 0..length_symbol_value.minus(1)) {
                                            val dur = json.optJSONArray("data").optJSONObject(i).optString("duration")
                                            val start_date = json.optJSONArray("data").optJSONObject(i).optString("start_date")
                                            val per = json.optJSONArray("data").optJSONObject(i).optString("percentage").toDouble()
                                            val end_date = json.optJSONArray("data").optJSONObject(i).optString("end_date")
                                            val redem_period = json.optJSONArray("data").optJSONObject(i).optString("redemption_period")
                                            val redem_date = json.optJSONArray("data").optJSONObject(i).optString("redemption_date")
                                            val minz_amount = json.optJSONArray("data").optJSONObject(i).optString("deposit_min_amount")
                                            val maxz_amount = json.optJSONArray("data").optJSONObject(i).optString("deposit_max_amount")
                                            val auto_renewal_content_ = json.optJSONArray("data").optJSONObject(i).optString("auto_renewal_content")
                                            val simple_earn_ = json.optJSONArray("data").optJSONObject(i).optString("simple_earn")
                                            val display_name_ = json.optJSONArray("data").optJSONObject(i).optString("display_name")
                                            val image_ = json.optJSONArray("data").optJSONObject(i).optString("icon")
                                            val publicguid_ = json.optJSONArray("data").optJSONObject(i).optString("publicguid")
                                            val earning_id_ = json.optJSONArray("data").optJSONObject(i).optString("earningid")

                                            accural_starts  = json.optJSONArray("data").optJSONObject(i).optString("accural_starts")
                                            first_distribution  = json.optJSONArray("data").optJSONObject(i).optString("first_distribution")

                                            // stack_id, reward_id and both pair names are reset
                                            // below to the first program's values, and the price
                                            // lookups use those names.
                                            stack_id = json.optJSONArray("data").optJSONObject(i).optInt("cryptoid")
                                            reward_id = json.optJSONArray("data").optJSONObject(i).optInt("reward_crypto_id")
                                            stack_pair_name = json.optJSONArray("data").optJSONObject(i).optString("stack_pair_name")
                                            reward_pair_name = json.optJSONArray("data").optJSONObject(i).optString("reward_pair_name")
                                            reward_currency_symbol = json.optJSONArray("data").optJSONObject(i).optString("reward_currency_symbol")
                                            // Each model carries the same flexible_value, the
                                            // accrual fields and the reward symbol last read for
                                            // this entry.
                                            dateList.add(TimeDateModel(stack_id,reward_id,stack_pair_name!!,reward_pair_name!!,per,dur, start_date,end_date,redem_period,redem_date,minz_amount,maxz_amount,display_name_,
                                                image_,auto_renewal_content_, simple_earn_,publicguid_,earning_id_,flexible_value!!,accural_starts!!,first_distribution!!,reward_currency_symbol!!))


                                            // the first program is shown by default
                                            per_day = json.optJSONArray("data").optJSONObject(0).optString("duration")
                                            // Only the displayed percent goes through
                                            // changePercentage; each TimeDateModel keeps the raw
                                            // parsed Double.
                                            percent = commonclass!!.changePercentage(json.optJSONArray("data").optJSONObject(0).optString("percentage").toDouble())
                                            start_d = json.optJSONArray("data").optJSONObject(0).optString("start_date")
                                            end_d = json.optJSONArray("data").optJSONObject(0).optString("end_date")
                                            redem_p = json.optJSONArray("data").optJSONObject(0).optString("redemption_period")
                                            redem_d = json.optJSONArray("data").optJSONObject(0).optString("redemption_date")
                                            min_amount = json.optJSONArray("data").optJSONObject(0).optString("deposit_min_amount")
                                            max_amount = json.optJSONArray("data").optJSONObject(0).optString("deposit_max_amount")
                                            auto_renewal_content = json.optJSONArray("data").optJSONObject(0).optString("auto_renewal_content")
                                            simple_earn = json.optJSONArray("data").optJSONObject(0).optString("simple_earn")
                                            display_name = json.optJSONArray("data").optJSONObject(0).optString("display_name")
                                            image = json.optJSONArray("data").optJSONObject(0).optString("icon")
                                            publicguid = json.optJSONArray("data").optJSONObject(0).optString("publicguid")
                                            earning_id = json.optJSONArray("data").optJSONObject(0).optString("earningid")

                                            reward_currency_name = json.optJSONArray("data").optJSONObject(0).optString("reward_currency_name")
                                            stack_id = json.optJSONArray("data").optJSONObject(0).optInt("cryptoid")
                                            reward_id = json.optJSONArray("data").optJSONObject(0).optInt("reward_crypto_id")
                                            stack_pair_name = json.optJSONArray("data").optJSONObject(0).optString("stack_pair_name")
                                            reward_pair_name = json.optJSONArray("data").optJSONObject(0).optString("reward_pair_name")
                                            reward_currency_symbol = json.optJSONArray("data").optJSONObject(0).optString("reward_currency_symbol")
                                        }

                                    }

                                    // Looks for any program whose stake and reward ids differ. On
                                    // the first match it requests both prices once, using the
                                    // first program's pair names set above.
                                    for (i in 0..dateList.size.minus(1)){
                                        if(dateList.get(i).stack_id != dateList.get(i).reward_id){
                                            getStackPairPrice()
                                            getRewardPairPrice()
                                            break
                                        }

                                    }



                                    // An empty data array makes get(0) throw
                                    // IndexOutOfBoundsException here, and the catch closes the
                                    // loader without building the list.
                                    if (dateList.get(0).stack_id == dateList.get(0).reward_id) {
                                        same_reward = true
                                    } else {
                                        same_reward = false
                                    }
                                    if(!same_reward){
                                        getStackPairPrice()
                                        getRewardPairPrice()
                                    }
                                    mView!!.findViewById<RecyclerView>(R.id.time_frame_recycle).setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false))
                                    // Passing this fragment as the callback routes taps on a
                                    // duration entry to getClickedPosition.
                                    dateadapter = LendTimeAdapter(dateList, requireContext(), this@EarnLendDetailsFragment)
                                    mView!!.findViewById<RecyclerView>(R.id.time_frame_recycle).setAdapter(dateadapter)

                                    // The first render uses the first program's fields. The price
                                    // requests may still be pending, so a converted estimate uses
                                    // the stored prices.
                                    amount_calculation()
                                    value_view(
                                        display_name!!,
                                        image!!,
                                        min_amount!!,
                                        max_amount!!,
                                        bal_amount!!,
                                        est_amount!!,
                                        total_amount!!,
                                        per_day!!,
                                        percent!!,
                                        start_d!!,
                                        end_d!!,
                                        redem_p!!,
                                        redem_d!!
                                    )

                                    // The loader is closed only after the list and details have
                                    // been drawn.
                                    commonclass!!.clossDialogue(requireContext())
                                }
                                else {
                                    commonclass!!.clossDialogue(requireContext())
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                commonclass!!.clossDialogue(requireContext())
                                Log.d("get_details_api_retrofit","No valid json")
                            }

                        } else {
                            commonclass!!.clossDialogue(requireContext())
                        }

                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    // Network or conversion failures only close the loader, leaving the page
                    // without program data.
                    commonclass!!.clossDialogue(requireContext())

                }


            })

    }


    /**
     * Builds the shared info dialog once. Both info icons change its text and show it, and only
     * its Okay button dismisses it.
     */
    private fun showDialog() {
        dialog = Dialog(requireContext())
        // The fade animation is set on the dialog's window attributes before the content is set.
        dialog!!.window!!.attributes.windowAnimations = R.style.fadeDialogAnimation
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps do not close the dialog.
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.custom_earn_layout)

        // Set the background and soft input mode
        dialog!!.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
        // Pan mode shifts the window rather than resizing it when a keyboard appears.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        txt_title_dialog = dialog!!.findViewById<TextView>(R.id.txt_title_dialog)
        txt_desc_dialog = dialog!!.findViewById<TextView>(R.id.txt_desc_dialog)
        btn_okay_dialog = dialog!!.findViewById<Button>(R.id.btn_okay_dialog)
    }
    /**
     * Copies the tapped program into the current-program fields, clears the amount, requests
     * prices when the currencies differ, redraws, and then switches between the fixed and flexible
     * detail layouts.
     */
    override fun getClickedPosition(position: Int, day: String, per: String, start_date: String, end_dat: String, redem_date: String, redem_period: String, min_amoun: String, max_amoun: String, display_nam: String, ico: String, auto_renewal_conten: String, simple_ear: String, publicgui: String, earningg: String, flexible: String, accru_startz: String, first_distributionz: String, stack_id_:Int, reward_id_:Int, stack_pair_name_:String,reward_pair_name_:String,reward_currency_symbol_:String) {
        commonclass!!.showHideKeyboard(requireContext(),mView!!.findViewById<EditText>(R.id.addresstext_amount))
        flexible_selected_value = flexible
        list_Position = position
        per_day = day
        percent = per
        start_d = start_date
        end_d = end_dat
        redem_d=redem_date
        redem_p=redem_period
        min_amount = min_amoun
        max_amount = max_amoun
        display_name = display_nam
        image = ico
        publicguid = publicgui
        earning_id = earningg
        stack_id = stack_id_
        reward_id = reward_id_
        stack_pair_name = stack_pair_name_
        reward_pair_name = reward_pair_name_
        reward_currency_symbol = reward_currency_symbol_

        // Clearing fires afterTextChanged, which runs amount_calculation with empty input and
        // resets both amounts to "0".
        mView!!.findViewById<EditText>(R.id.addresstext_amount).text.clear()

        if (stack_id == reward_id) {
            same_reward = true
        } else {
            same_reward = false
        }
        // The price requests are asynchronous, so the redraw below still uses the previous prices.
        // The field is empty at this point, so the conversion branch shows zeros anyway.
        if(!same_reward){
            getStackPairPrice()
            getRewardPairPrice()
        }

        if(!same_reward){
            getStackPairPrice()
            getRewardPairPrice()
        }
        amount_calculation()
        value_view(display_name!!, image!!, min_amount!!, max_amount!!, bal_amount!!, est_amount!!, total_amount!!, per_day!!, percent!!, start_d!!, end_d!!, redem_p!!, redem_d!!)

        // "1" shows the fixed-term details and the terms checkbox row.
        if (flexible == "1") {
            mView!!.findViewById<LinearLayout>(R.id.fixed_details_lay).visibility = View.VISIBLE
            mView!!.findViewById<LinearLayout>(R.id.flexible_details_lay).visibility = View.GONE
            mView!!.findViewById<LinearLayout>(R.id.check_termsss).visibility = View.VISIBLE
            mView!!.findViewById<LinearLayout>(R.id.lyt_details_dot).visibility = View.VISIBLE
            mView!!.findViewById<LinearLayout>(R.id.flexi_details_dot).visibility = View.INVISIBLE
        }
        // "0" shows the flexible details with accrual and first-distribution texts. Any other
        // value leaves the layouts as they were.
        if (flexible == "0") {
            mView!!.findViewById<LinearLayout>(R.id.fixed_details_lay).visibility = View.GONE
            mView!!.findViewById<LinearLayout>(R.id.flexible_details_lay).visibility = View.VISIBLE
            mView!!.findViewById<LinearLayout>(R.id.check_termsss).visibility = View.INVISIBLE
            mView!!.findViewById<TextView>(R.id.accrual_starts_txt).text = accru_startz
            mView!!.findViewById<TextView>(R.id.first_distribution_txt).text = first_distributionz
            mView!!.findViewById<LinearLayout>(R.id.lyt_details_dot).visibility = View.INVISIBLE
            mView!!.findViewById<LinearLayout>(R.id.flexi_details_dot).visibility = View.VISIBLE
        }
    }

    /**
     * Computes simple interest for the selected duration and stores estimate and total as strings
     * trimmed to price_length decimals. An empty field sets both to "0" and returns.
     */
    fun amount_calculation() {
        // requireView throws IllegalStateException when called while the fragment has no view.
        if (  requireView().findViewById<EditText>(R.id.addresstext_amount)!=null){
            if (requireView().findViewById<EditText>(R.id.addresstext_amount).getText().isEmpty()) {
                est_amount = "0"
                total_amount = "0"
                return
            } else {

                // simple interest over the selected duration in days
                val principal: Double =
                    requireView().findViewById<EditText>(R.id.addresstext_amount).getText().toString().toDouble()
                // percent is a string such as "12", so the rate here becomes 0.12.
                val rate: Double = percent!!.toDouble() / 100
                // Example: principal 1000 at 12 % for 30 days gives 0.12 * 1000 * 30 / 365 = about
                // 9.863, and the total is about 1009.863 before trimming. per_day must be a whole
                // number or toInt throws.
                val interest =(rate * principal * per_day!!.toInt() / 365 )
                est_amount = interest.toString()
                total_amount = (interest + principal ).toString()
                // Trimming happens after the total is summed, so the total is computed from the
                // untrimmed interest.
                est_amount = commonclass!!.trimDecimals(est_amount!!.toDouble(),price_length!!.toInt(),Locale.ENGLISH)
                total_amount = commonclass!!.trimDecimals(total_amount!!.toDouble(),price_length!!.toInt(),Locale.ENGLISH)

            }
        }
    }



    /**
     * Fetches the stake pair's details and stores its amount length and last price. Failed,
     * unsuccessful or unparsable responses leave the previous values unchanged.
     */
    private fun getStackPairPrice() {
        val sharedpreferences_ = sharedPref!!.getPreferenz("an_ex_t")

        val exp = if (sharedpreferences_ == null || sharedpreferences_.length == 0) {
            50000
        } else {
            val chartresponse2 = sharedPref!!.getPreferenz("an_ex_t")
            Integer.parseInt(chartresponse2!!)
        }
        val apiService : RemoteApis =  Commonclass().reactbase()!!
        apiService.tradepairdetails(commonclass!!.getJToken(exp.toInt()),"android","","",stack_pair_name!!).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if(response.isSuccessful) {


                        // A null body becomes the text "null", which JSONObject rejects, and the
                        // empty catch ignores it.
                        val json = JSONObject(response.body()?.string().toString())

                        // optInt gives 0 and optString gives an empty string when a key is
                        // missing; an empty stake price makes value_view show zeros.
                        stack_amount_length  = json.optInt("amount_length" )
                        stack_lastPrice  = json.optString("lastprice" )

                    }
                }catch (e:Exception){

                }

            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }


        })
    }
    /**
     * Same request as getStackPairPrice, but for the reward pair; its last price is the divisor in
     * value_view's conversion.
     */
    private fun getRewardPairPrice() {
        val sharedpreferences_ = sharedPref!!.getPreferenz("an_ex_t")

        val exp = if (sharedpreferences_ == null || sharedpreferences_.length == 0) {
            50000
        } else {
            val chartresponse2 = sharedPref!!.getPreferenz("an_ex_t")
            Integer.parseInt(chartresponse2!!)
        }
        val apiService : RemoteApis =  Commonclass().reactbase()!!
        apiService.tradepairdetails(commonclass!!.getJToken(exp.toInt()),"android","","",reward_pair_name!!).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    if(response.isSuccessful) {


                        val json = JSONObject(response.body()?.string().toString())
                        // Missing keys give 0 and an empty string here, and the value is
                        // overwritten only on a successful parse.
                        reward_amount_length  = json.optInt("amount_length" )
                        reward_lastPrice  = json.optString("lastprice" )

                    }
                }catch (e:Exception){

                }

            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }


        })
    }

}

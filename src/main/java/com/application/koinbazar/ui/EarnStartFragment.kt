/*
 * Shows a confirmation screen for starting an earning plan. It reads the plan values from the
 * fragment arguments, loads a terms page into a WebView and keeps a slide-to-confirm control
 * locked until three checkboxes are ticked. A click on the unlocked slider installs the
 * slide-complete listener. That listener checks the stored login status and KYC text before
 * calling earn_api_retrofit. earn_api_retrofit sends the stored values through a Retrofit call. On
 * a "success" response code it clears the back stack and opens Earning_History_Fragment.
 * onCreateView also publishes the fragment through the companion's instance, which getInstance
 * returns.
 */
package com.application.koinbazar.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.application.koinbazar.MainActivity
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.OnFragmentCloseListener
import com.application.koinbazar.controller.SharedPreference
import com.google.gson.Gson
import com.ncorti.slidetoact.SlideToActView

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The hosting activity must implement OnFragmentCloseListener, which onAttach enforces. The String
 * fields keep their initial values only until onCreateView overwrites them from the arguments
 * bundle.
 */
class EarnStartFragment : Fragment() {
    var gson: Gson? = null
    var mView: View? = null
    var sharedPref: SharedPreference? = null
    /**
     * Each plan field must end up non-null before earn_api_retrofit runs, because that method
     * unwraps every one with !!. Bundle.getString returns null for a key that is absent.
     */
    var earning_id: String? = ""
    var crypto_id: String? = ""
    var amount: String? = ""
    var est_amount: String? = ""
    var total_amount: String? = ""
    var per_day: String? = ""
    var percent: String? = "0"
    var auto_renewal: String? = "1"
    var web_url: String? = ""
    var public_id: String? = ""
    private lateinit var listener: OnFragmentCloseListener
    var commonclass: Commonclass? = null

    /**
     * Returns the fragment that most recently ran onCreateView, not necessarily the receiver.
     * Because instance is lateinit, calling this before any onCreateView throws
     * UninitializedPropertyAccessException.
     */
    fun getInstance(): EarnStartFragment {
        return instance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.earn_confirm_layout, container, false)
        sharedPref = SharedPreference(getActivity() as Context?)
        instance = this
        gson = Gson()
        commonclass = Commonclass()

        // requireArguments throws IllegalStateException when the fragment was created without an
        // arguments bundle.
        earning_id = requireArguments().getString("earning_id")
        crypto_id = requireArguments().getString("crypto_id")
        amount = requireArguments().getString("amount")
        est_amount = requireArguments().getString("est_amount")
        total_amount = requireArguments().getString("total_amount")
        per_day = requireArguments().getString("per_day")
        percent = requireArguments().getString("percent")
        auto_renewal = requireArguments().getString("auto_renewal")
        // Two fields read keys whose names differ from the field: web_url comes from
        // "terms_condition_url" and public_id from "publicguid".
        web_url = requireArguments().getString("terms_condition_url")
        public_id = requireArguments().getString("publicguid")


        // JavaScript and DOM storage are enabled so the terms page can run its scripts. The page
        // can also call MainActivity.WebAppInterface through the JavaScript object named
        // "Android".
        mView!!.findViewById<WebView>(R.id.web_view_start).settings.javaScriptEnabled = true
        mView!!.findViewById<WebView>(R.id.web_view_start).settings.domStorageEnabled = true
        mView!!.findViewById<WebView>(R.id.web_view_start).addJavascriptInterface(MainActivity.WebAppInterface(requireContext()), "Android")
        // web_url is unwrapped with !!, so the "terms_condition_url" argument is required.
        mView!!.findViewById<WebView>(R.id.web_view_start).loadUrl(web_url!!)


        val terms_scroll = mView!!.findViewById<LinearLayout>(R.id.terms_scroll)
        // Setting a click listener makes a view clickable. Taps on these three areas are therefore
        // consumed here and do nothing.
        terms_scroll.setOnClickListener(View.OnClickListener {  })

        val lay_bottom = mView!!.findViewById<ConstraintLayout>(R.id.lay_bottom)
        lay_bottom.setOnClickListener(View.OnClickListener {  })

        val lay_head = mView!!.findViewById<ConstraintLayout>(R.id.lay_head)
        lay_head.setOnClickListener(View.OnClickListener {   })

        mView!!.findViewById<ImageView>(R.id.earn_details_back_).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Back pops the top entry of the activity's fragment back stack.
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        })
        Terms_condition_agree()


        // This checkbox unlocks or locks the slider from its own checked state alone. The other
        // three boxes are tested only when they are tapped or when the slider is clicked.
        mView!!.findViewById<CheckBox>(R.id.terms_conditions_cb).setOnClickListener(View.OnClickListener {
            if (mView!!.findViewById<CheckBox>(R.id.terms_conditions_cb).isChecked()) {

                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setClickable(true);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isLocked = false;
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setActivated(true);


            } else {
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setClickable(false);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setActivated(false);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isLocked = true;
            }
        }
        )


        // check_1, check_2 and check_3 share one rule: the slider is unlocked, clickable and
        // activated only when all three are checked, and any unchecked box relocks it. For
        // example, with 1 and 2 checked, ticking 3 unlocks the slider; unticking 2 afterwards
        // locks it again.
        mView!!.findViewById<CheckBox>(R.id.check_1).setOnClickListener(View.OnClickListener {
            if (mView!!.findViewById<CheckBox>(R.id.check_1).isChecked() && mView!!.findViewById<CheckBox>(R.id.check_2).isChecked() && mView!!.findViewById<CheckBox>(R.id.check_3).isChecked()) {

                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setClickable(true);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isLocked = false;
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setActivated(true);

            } else {
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setClickable(false);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setActivated(false);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isLocked = true;
            }

        }
        )


        mView!!.findViewById<CheckBox>(R.id.check_2).setOnClickListener(View.OnClickListener {
            if (mView!!.findViewById<CheckBox>(R.id.check_1).isChecked() && mView!!.findViewById<CheckBox>(R.id.check_2).isChecked() && mView!!.findViewById<CheckBox>(R.id.check_3).isChecked()) {

                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setClickable(true);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isLocked = false;
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setActivated(true);

            } else {

                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setClickable(false);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setActivated(false);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isLocked = true;
            }

        }
        )


        mView!!.findViewById<CheckBox>(R.id.check_3).setOnClickListener(View.OnClickListener {
            if (mView!!.findViewById<CheckBox>(R.id.check_1).isChecked() && mView!!.findViewById<CheckBox>(R.id.check_2).isChecked() && mView!!.findViewById<CheckBox>(R.id.check_3).isChecked()) {

                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setClickable(true);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isLocked = false;
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setActivated(true);

            } else {

                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setClickable(false);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setActivated(false);
                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).isLocked = true;
            }

        }
        )

        // The slide listener is only attached once all three terms are accepted
        mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // getView() returns the same view that onCreateView stored in mView. A click with
                // any box unchecked only shows a toast. A click with all three checked replaces
                // the slide-complete listener, so nothing reacts to a slide until such a click has
                // happened.
                if (getView()!!.findViewById<CheckBox>(R.id.check_1).isChecked() && getView()!!.findViewById<CheckBox>(R.id.check_2).isChecked() && getView()!!.findViewById<CheckBox>(R.id.check_3).isChecked()) {

                    mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                        override fun onSlideComplete(view: SlideToActView) {

                            Log.d("onSlideComplete", "onSlideComplete" + SlideToActView)

                            val sharedPref = sharedPref!!
                            // Login counts only when the stored status equals the string "true".
                            // Otherwise the slider is reset and LoginActivity is started.
                            if (sharedPref.getloginstatus("loginstatus").equals("true")) {

                                // KYC must read exactly "Verified"; any other stored text,
                                // including an empty one, stops the request here.
                                if (sharedPref.getuserinfo("u_kycVerifiedText") != "Verified") {
                                    Toast.makeText(requireActivity(), "Please verify your KYC details", Toast.LENGTH_LONG).show()
                                } else {
                                    // The boxes are checked again because they can change between
                                    // the click that installed this listener and the slide
                                    // completing. The slider is reset before the call so the
                                    // control is usable again whatever the response.
                                    if (mView!!.findViewById<CheckBox>(R.id.check_1).isChecked() && mView!!.findViewById<CheckBox>(R.id.check_2).isChecked() && mView!!.findViewById<CheckBox>(R.id.check_3).isChecked()) {
                                        mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).resetSlider()
                                        earn_api_retrofit()
                                    } else {
                                        showToast("Kindly accept terms and conditions")
                                    }
                                }


                            } else {
                                mView!!.findViewById<SlideToActView>(R.id.btn_accept_continue).resetSlider()
                                val i = Intent(context, LoginActivity::class.java)
                                startActivity(i)
                            }
                        }
                    }
                }
                else
                {
                    showToast("Kindly accept all the terms and conditions")

                }


            }
        })



        return mView!!
    }



    fun Terms_condition_agree() {

            // The string resource is split into two colour ranges, characters 0–34 and 34–59 with
            // the end excluded. setSpan throws IndexOutOfBoundsException if the text is shorter
            // than 59 characters.
            var loanTxt = SpannableString(getString(R.string.accept_));
            loanTxt.setSpan(ForegroundColorSpan(resources.getColor(R.color.earn_terms_color)), 0, 34, 0)
            loanTxt.setSpan(ForegroundColorSpan(resources.getColor(R.color.black)), 34, 59, 0)

             mView!!.findViewById<TextView>(R.id.iaccept_txt).setText(loanTxt, TextView.BufferType.SPANNABLE);
            mView!!.findViewById<TextView>(R.id.iaccept_txt).setSelected(true);

    }

    fun earn_api_retrofit() {

        // g_limit comes from the "an_ex_t" preference. For example, a stored "20000" gives 20000,
        // and a null or empty value gives 50000. A non-numeric value makes toInt throw
        // NumberFormatException, which nothing here catches.
        var g_limit = 0
        var valued = sharedPref!!.getPreferenz("an_ex_t")
        // Default limit when no value is stored
        if ((valued == null) || (valued.length == 0))
            g_limit = 50000
        else {
            var preferenz = sharedPref!!.getPreferenz("an_ex_t")!!
            g_limit = preferenz.toInt()

        }
        // The service comes from a new Commonclass, while the token is built by the commonclass
        // field created in onCreateView.
        var apiService = Commonclass().LocalEarn()!!
        var j_token = commonclass!!.getJToken(g_limit)
        var userId: String = sharedPref!!.getID("loginId")!!
        var token: String = sharedPref!!.getToken("token")!!

        // Besides the argument fields, the stored login id and token must be non-null, since both
        // are unwrapped with !! above.
        var apiCall: Call<ResponseBody> = apiService.earnStart(j_token, "android", userId, token, earning_id!!, amount!!, est_amount!!, total_amount!!, per_day!!, percent!!, auto_renewal!!, public_id!!, crypto_id!!);

        // enqueue returns at once. On Android, Retrofit delivers onResponse or onFailure on the
        // main thread later, possibly after the user has left this screen.
        apiCall.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                Log.d("earn_api_retrofit", "entered")
                // Returns without touching the UI when the fragment is no longer attached, since
                // requireActivity and getParentFragmentManager would fail then.
                if (!isAdded) return

                if (response.isSuccessful) {
                    try {
                        var mesg: String
                        // The body is read once as a string. Only JSONException is caught, so a
                        // null body or another exception from string() escapes this handler.
                        val jsonObject = JSONObject(response.body()!!.string())
                        val responsecode = jsonObject.optString("responseCode")
                        val data = jsonObject.optJSONObject("data")
                        // Only the exact responseCode "success" counts as started. Any other code,
                        // including a missing one, shows the server's message instead.
                        if ((responsecode == "success")) {
                            var otp_message = jsonObject.optString("message")
                            mesg = otp_message

                            showToast(mesg)



                            // The count is read once and popBackStack is asynchronous, so this
                            // queues one pop per entry. For example, 3 entries means 3 pops,
                            // emptying the stack before the history screen is added.
                            getActivity()!!.getSupportFragmentManager().let { manager->
                                manager.getBackStackEntryCount().let { count ->
                                    for (i in 0..<count) {
                                        manager.popBackStack()
                                    }
                                }
                            }

                            val fragment = Earning_History_Fragment()

                            val transaction = getParentFragmentManager().beginTransaction()
                            transaction.setCustomAnimations(
                                R.anim.enter_right_to_left, R.anim.exit_right_to_left,
                                R.anim.enter_left_to_right, R.anim.exit_left_to_right
                            )
                            // The history screen replaces the whole content area with slide
                            // animations. It is recorded under the back-stack name "earnings", so
                            // back from it returns to the now-empty state.
                            transaction.replace(android.R.id.content, fragment).addToBackStack("earnings").commit()

                        } else {
                            mesg = jsonObject.optString("message")
                            showToast(mesg)

                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Log.d("earn_api_retrofit", "No valid json")
                        showToast("Something went wrong. Please try again")
                    }
                } else {
                    // Responses outside 2xx are only logged and show nothing to the user.
                    Log.d("earn_api_retrofit", response.toString())
                }
            }

            // Covers I/O failures and errors while building the request or reading the response,
            // which never reach onResponse.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Log.d("earn_api_retrofit", t.toString())
                showToast("Unable to start the earning. Please check your connection and try again")
            }
        })


    }

    companion object {

        /**
         * Holds the last EarnStartFragment whose onCreateView ran; it is overwritten by each new
         * one.
         */
        lateinit var instance: EarnStartFragment
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentCloseListener) {
            listener = context
        } else {
            // Attaching to a host that does not implement OnFragmentCloseListener fails
            // immediately instead of leaving listener uninitialised.
            throw ClassCastException("$context must implement OnFragmentCloseListener")
        }



    }

    fun showToast(toast:String)
    {
        // Nothing is shown if the fragment is no longer attached, for example when a network
        // callback arrives after the user has left.
        val ctx = context ?: return
        Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds a fixed 59-character sentence with bold, 1.2× text on characters 23 to 59. It
     * replaces whatever text iaccept_txt holds, and it needs mView, so it works only after
     * onCreateView.
     */
    fun setStyle() {
        val text = "I have read and agree to Nexora's Lending Service Agreement"
        val ss = SpannableString(text)
        ss.setSpan(StyleSpan(Typeface.BOLD), 23, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(RelativeSizeSpan(1.2f), 23, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tv = TextView(context)
        mView!!.findViewById<TextView>(R.id.iaccept_txt).text = ss
    }


}

/*
 * Fetches a list of earning programs from a server and shows it in a RecyclerView that the user
 * can filter by name prefix. onResume calls get_all_api_retrofit when the stored login status is
 * "true". The response is parsed into LendModel items in lendlist, cached as JSON in shared
 * preferences and shown through Earn_Adapter. Each change in the search field runs updateFilter,
 * which rebuilds templist from lendlist and attaches a new adapter, and the cancel icon clears the
 * search and shows lendlist again. The companion instance is set in onCreateView, so getInstance
 * works only after some EarnFragment has created its view.
 */
package com.application.koinbazar.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.application.koinbazar.Adapter.Earn_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.LendModel
import com.google.gson.Gson

import java.util.ArrayList
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EarnFragment : Fragment() {
    /**
     * Root of the inflated layout; every method dereferences it with !!, so calling them before
     * onCreateView throws NullPointerException.
     */
    var mView: View? = null
    var sharedPref: SharedPreference? = null
    var gson: Gson? = null
    /**
     * Full list from the last successful response; it is cleared and refilled on each success, and
     * it is the source for every filter pass.
     */
    var lendlist: ArrayList<LendModel> = ArrayList<LendModel>()
    /**
     * Filtered subset that updateFilter clears and refills in place; the adapter built there holds
     * this same list.
     */
    var templist: ArrayList<LendModel> = ArrayList<LendModel>()
    var lendPairAdapter: Earn_Adapter? = null
    var commonclass: Commonclass? = null
    /**
     * Once true, later loads go through updateFilter instead of loadAdapter, so the current search
     * text survives a refresh.
     */
    var isAdapterLoaded: Boolean = false
    /**
     * Raw text of "user_staking_count"; it stays "0" until a successful response arrives, so taps
     * on the portfolio card do nothing before then.
     */
    var earning_count: String = "0"
    /**
     * Copied into every LendModel built from the response.
     */
    var terms_condition_url: String = ""
    /**
     * Scratch value per parsed item, reset to "" before each one.
     */
    var new_balance: String = ""
    /**
     * Limits onFailure to a single automatic retry; any HTTP response clears it again.
     */
    private var retriedAfterFailure: Boolean = false

    /**
     * Returns the companion instance, which is lateinit and throws
     * UninitializedPropertyAccessException if no EarnFragment has run onCreateView yet.
     */
    fun getInstance(): EarnFragment {
        return instance
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_earn, container, false)
        sharedPref = SharedPreference(activity)
        instance = this
        gson = Gson()
        commonclass = Commonclass()

        mView!!.findViewById<ConstraintLayout>(R.id.lend_some_cons).setOnClickListener {

            // The card is disabled for 2000 ms so a quick second tap cannot push
            // Earning_History_Fragment twice.
            mView!!.findViewById<ConstraintLayout>(R.id.lend_some_cons).isEnabled = false
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                mView!!.findViewById<ConstraintLayout>(R.id.lend_some_cons).isEnabled = true
            }, 2000)

            // An earning_count of "0" means the card shows the subscribe prompt, and a tap on it
            // is ignored.
            if (earning_count != "0") {
                if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                    val bundle = Bundle()
                    val fragment: Fragment = Earning_History_Fragment()
                    fragment.setArguments(bundle)
                    val fragmentTransaction: FragmentTransaction =
                        getParentFragmentManager().beginTransaction()
                    fragmentTransaction.setCustomAnimations(
                        R.anim.enter_right_to_left,
                        R.anim.exit_right_to_left,
                        R.anim.enter_left_to_right,
                        R.anim.exit_left_to_right
                    )
                    // Replaces the whole activity content and adds the transaction to the back
                    // stack under "earnings", so Back returns here; the cast below requires the
                    // host to be HomeActivity.
                    fragmentTransaction.replace(android.R.id.content, fragment)
                        .addToBackStack("earnings").commit()
                    (requireActivity() as HomeActivity).setOnBack_(true)
                } else {
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                }
            }
        }

        // setText("") below fires the text watcher, so updateFilter("") runs first, and
        // loadAdapter then replaces that adapter with one bound directly to lendlist.
        mView!!.findViewById<ImageView>(R.id.program_cancel).setOnClickListener {
            mView!!.findViewById<ConstraintLayout>(R.id.features_card).setVisibility(View.VISIBLE)
            hideSoftKeyboard(requireActivity(), mView!!)
            commonclass!!.showHideKeyboard(requireActivity(),mView!!.findViewById(R.id.program_searchView))
            mView!!.findViewById<LinearLayout>(R.id.earn_no_data_search).setVisibility(View.GONE)
            mView!!.findViewById<EditText>(R.id.program_searchView).setText("")
            mView!!.findViewById<EditText>(R.id.program_searchView).clearFocus()
            loadAdapter(lendlist)
        }

        // Tapping the search field hides the features card; only the cancel icon shows it again.
        mView!!.findViewById<EditText>(R.id.program_searchView).setOnClickListener {
            mView!!.findViewById<ConstraintLayout>(R.id.features_card).setVisibility(View.GONE)
        }

        mView!!.findViewById<EditText>(R.id.program_searchView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Every keystroke refilters the whole list at once.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Log.d("program_searchView", "onTextChanged: "+s)
                updateFilter(s.toString())
            }

            override fun afterTextChanged(s: Editable) {
            }
        })


        // A failure to load or start the press animation is swallowed, and the login screen still
        // opens.
        mView!!.findViewById<Button>(R.id.without_login_btn_earn)
            .setOnClickListener(View.OnClickListener { view ->
                try {
                    val myAnim =
                        AnimationUtils.loadAnimation(getContext(), R.anim.scale_down)
                    mView!!.findViewById<Button>(R.id.without_login_btn_earn)
                        .startAnimation(myAnim)
                } catch (e: Exception) {
                }
                startActivity(Intent(activity, LoginActivity::class.java))
            })

        return mView
    }

    /**
     * Keeps the items whose crypto_name starts with the typed text, ignoring case in the default
     * locale; for example "bt" keeps "BTC" and "btt" but not "WBTC". Empty text copies every item.
     * Each call builds a new layout manager and adapter over templist and scrolls to the top.
     */
    fun updateFilter(content: String) {
        templist.clear()
        for (item in lendlist) {
            if (content != "") {

                if (item.crypto_name.lowercase(Locale.getDefault())
                        .startsWith(content.lowercase(Locale.getDefault())) || item.crypto_name.lowercase(
                        Locale.getDefault()
                    )
                        .startsWith(content.lowercase(Locale.getDefault()))
                ) {
                    mView!!.findViewById<LinearLayout>(R.id.earn_no_data_search).setVisibility(View.GONE)
                    templist.add(item)
                }
            } else {
                templist.add(item)
            }
        }

        // The no-data view shows only when nothing matched, which also covers an empty lendlist.
        if(templist.size > 0){
            mView!!.findViewById<LinearLayout>(R.id.earn_no_data_search).setVisibility(View.GONE)
        }else{
            mView!!.findViewById<LinearLayout>(R.id.earn_no_data_search).setVisibility(View.VISIBLE)
        }


        mView!!.findViewById<RecyclerView>(R.id.earn_recycle).setLayoutManager(
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        )
        lendPairAdapter = Earn_Adapter(templist, requireContext(), this@EarnFragment)
        mView!!.findViewById<RecyclerView>(R.id.earn_recycle).setAdapter(lendPairAdapter)
        lendPairAdapter!!.notifyDataSetChanged()
        mView!!.findViewById<RecyclerView>(R.id.earn_recycle).smoothScrollToPosition(0)
    }

    companion object {
        /**
         * Assigned in onCreateView, so it points to the fragment that most recently created a
         * view.
         */
        lateinit var instance: EarnFragment
    }

    /**
     * Shows the progress bar, reads the stored id and token, and enqueues the request; the
     * callbacks below fill lendlist and switch between the list, the message panel and the no-data
     * view.
     */
    fun get_all_api_retrofit() {
        mView!!.findViewById<ProgressBar>(R.id.earn_progress).setVisibility(View.VISIBLE)
        // A missing id or token becomes "", so the !! on the call arguments does not throw for a
        // logged-out store.
        val userId =
            if (sharedPref!!.getID("loginId") == null) "" else sharedPref!!.getID("loginId")
        val token = if (sharedPref!!.getToken("token") == null) "" else sharedPref!!.getToken("token")
        val getlend = Commonclass().LocalEarn()
        val call: Call<ResponseBody>? = getlend!!.getlend(userId!!,token!!)
        call!!.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // Any HTTP response clears the retry flag, so a later transport failure gets its
                // own retry.
                retriedAfterFailure = false
                if (response.isSuccessful()) {
                    try {
                        val myResponse: String? = (response.body())?.string()
                        val jsonObject = JSONObject(myResponse!!)
                        val response_code: String = jsonObject.optString("responseCode")
                        // Only the exact value "success" fills the list; any other code shows the
                        // server's message in the login panel.
                        if (response_code == "success") {
                            lendlist.clear()
                            earning_count = jsonObject.optString("user_staking_count")
                            terms_condition_url = jsonObject.optString("terms_condition_url")
                            // "0" turns the card into a subscribe prompt without the arrow; any
                            // other count turns it into a link to the portfolio.
                            if (earning_count == "0") {
                                mView!!.findViewById<TextView>(R.id.text_change).setText("to create your earning portfolio")
                                mView!!.findViewById<TextView>(R.id.fund_de).setText("Subscribe Program")
                                mView!!.findViewById<ImageView>(R.id.img_arrow).setVisibility(View.GONE)
                            }else{
                                mView!!.findViewById<TextView>(R.id.text_change).setText("View active transaction")
                                mView!!.findViewById<TextView>(R.id.fund_de).setText("My Earning portfolio")
                                mView!!.findViewById<ImageView>(R.id.img_arrow).setVisibility(View.VISIBLE)

                            }
                            val data_array: JSONArray = jsonObject.optJSONArray("data")
                            // An empty data array leaves lendlist empty, leaves the current
                            // adapter in place and shows the no-data view.
                            if (data_array.length() > 0) {
                                for (i in 0 until data_array.length()) {
                                    val staking_id: String = data_array.optJSONObject(i).optString("crypto_name")
                                    val icon: String = data_array.optJSONObject(i).optString("icon")
                                    val display_name: String = data_array.optJSONObject(i).optString("display_name")

                                    val per: String = data_array.optJSONObject(i).optString("percentage")
                                    // "percentage" must be numeric text; parseDouble throws
                                    // NumberFormatException for anything else, including an empty
                                    // string.
                                    val percentage = java.lang.Double.parseDouble(per)
                                    val deposit_min_amount: String =
                                        data_array.optJSONObject(i).optString("deposit_min_amount")
                                    val deposit_max_amount: String =
                                        data_array.optJSONObject(i).optString("deposit_max_amount")
                                    // The JSON "id" goes into crypto_id and the JSON "crypto_id"
                                    // into strpairid; both are passed to LendModel by position.
                                    val crypto_id: String =
                                        data_array.optJSONObject(i).optString("id")
                                    val strpairid: String =
                                        data_array.optJSONObject(i).optString("crypto_id")
                                    val crypto_price_length: String =
                                        data_array.optJSONObject(i).optString("crypto_price_length")
                                    val balance: String =
                                        data_array.optJSONObject(i).optString("balance")

                                    // Reset per item, so an empty balance gives "" and not the
                                    // previous item's value.
                                    new_balance = ""
                                    if (balance.length > 0) {
                                        new_balance = commonclass!!.trimDecimals(
                                            balance.toDouble(),
                                            8,
                                            Locale.ENGLISH
                                        )
                                    }

                                    val lendModel = LendModel(
                                        crypto_id, strpairid, icon, staking_id, display_name,
                                        percentage, deposit_min_amount, deposit_max_amount,
                                        new_balance, terms_condition_url, crypto_price_length
                                    )
                                    lendlist.add(lendModel)
                                }

                                // The whole list is written to shared preferences under
                                // "earn_inr_pairs_listz"; it is not read back here.
                                val strarray: String = gson!!.toJson(lendlist)
                                sharedPref!!.setChart("earn_inr_pairs_listz", strarray)
                                // The adapter is created only on the first successful load. Later
                                // loads reapply the current search text to the refreshed lendlist.
                                mView!!.findViewById<LinearLayout>(R.id.earn_no_data_search).setVisibility(View.GONE)
                                if (isAdapterLoaded) {
                                    // With "et" typed in the search field, a refreshed list still
                                    // shows only the names starting with "et".
                                    updateFilter(mView!!.findViewById<EditText>(R.id.program_searchView).text.toString())
                                } else {
                                    loadAdapter(lendlist)
                                    isAdapterLoaded = true
                                }

                            } else {
                                mView!!.findViewById<LinearLayout>(R.id.earn_no_data_search).setVisibility(View.VISIBLE)
                            }
                            // The login panel is hidden only on this success path, which covers a
                            // user who has just logged in.
                            mView!!.findViewById<ProgressBar>(R.id.earn_progress).setVisibility(View.GONE)
                            mView!!.findViewById<ConstraintLayout>(R.id.withoutlogin_earn)
                                .setVisibility(View.GONE)
                        }else{
                            // The login button stays hidden for a user with a "true" login status,
                            // so the panel then shows only the message.
                            val message: String = jsonObject.optString("message")
                            mView!!.findViewById<ProgressBar>(R.id.earn_progress).setVisibility(View.GONE)
                            mView!!.findViewById<ConstraintLayout>(R.id.withoutlogin_earn)
                                .setVisibility(View.VISIBLE)
                            if (sharedPref!!.getloginstatus("loginstatus")=="true"){
                                mView!!.findViewById<Button>(R.id.without_login_btn_earn).setVisibility(View.GONE)
                            }else{
                                mView!!.findViewById<Button>(R.id.without_login_btn_earn).setVisibility(View.VISIBLE)
                            }
                            mView!!.findViewById<TextView>(R.id.login).setText(message)
                        }
                    } catch (e: JSONException) {
                        // Malformed JSON only hides the progress bar and logs; the list and panels
                        // keep their previous state.
                        e.printStackTrace()
                        mView!!.findViewById<ProgressBar>(R.id.earn_progress).setVisibility(View.GONE)
                        Log.d("get_all_api_retrofit", "No valid json")
                    }
                } else {
                    // A non-2xx status hides the progress bar and keeps whatever list is already
                    // shown.
                    mView!!.findViewById<ProgressBar>(R.id.earn_progress).setVisibility(View.GONE)
                    Log.d("get_all_api_retrofit", "HTTP " + response.code())
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // A transport failure reissues the same request once, which shows the
                // progress bar again. A second failure hides the progress bar.
                if (!retriedAfterFailure) {
                    retriedAfterFailure = true
                    // The retry reads the id and token again, so it uses whatever is stored at
                    // that moment.
                    get_all_api_retrofit()
                } else {
                    // Clearing the flag here lets the next resume start again with one retry
                    // available.
                    retriedAfterFailure = false
                    mView!!.findViewById<ProgressBar>(R.id.earn_progress).setVisibility(View.GONE)
                }
            }
        })
    }

    /**
     * Binds a new adapter to the given list without notifying or scrolling; later changes to that
     * list reach the screen only through notifyAdapter or a new adapter.
     */
    fun loadAdapter(models: ArrayList<LendModel>) {
        mView!!.findViewById<RecyclerView>(R.id.earn_recycle).setLayoutManager(
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        )
        lendPairAdapter = Earn_Adapter(models, requireContext(), this@EarnFragment)
        mView!!.findViewById<RecyclerView>(R.id.earn_recycle).setAdapter(lendPairAdapter)
    }

    /**
     * Redraws every row of the current adapter; it throws NullPointerException if no adapter has
     * been created yet.
     */
    fun notifyAdapter() {
        lendPairAdapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Removes any KBus subscriptions registered for this fragment, so no bus events reach it
        // while it is stopped.
        KBus.unsubscribe(this)
    }

    /**
     * Runs on every resume, so returning from the history screen or the login screen reloads the
     * list for a logged-in user.
     */
    override fun onResume() {
        super.onResume()
        if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
            get_all_api_retrofit()
        } else {
            // A logged-out user sees the login panel with its button, and no request is sent.
            mView!!.findViewById<ConstraintLayout>(R.id.withoutlogin_earn)
                .setVisibility(View.VISIBLE)
            mView!!.findViewById<Button>(R.id.without_login_btn_earn).setVisibility(View.VISIBLE)
        }
    }

    /**
     * An empty url is ignored, and any exception from parsing or launching the view intent, such
     * as no app handling the URI, is swallowed; a null url throws through !!.
     */
    private fun redirecToWeb(url: String?) {
        if (url!!.length > 0) {
            try {
                val uri = Uri.parse(url)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception){}
        }
    }

    /**
     * Hides the keyboard through the window token of the given view, with no extra flags.
     */
    fun hideSoftKeyboard(activity: Activity, view: View) {
        val inputMethodManager = (activity.getSystemService(
            Context.INPUT_METHOD_SERVICE
        )) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)

    }
}

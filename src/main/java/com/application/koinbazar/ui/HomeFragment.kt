/*
 * Builds the home screen: a banner carousel with dot indicators, a horizontal strip of trending
 * trading pairs, a three-tab top-performers pager, and a grid of shortcut tiles that open the
 * profile, KYC, bank, deposit, orders, settings, contest and other screens. onCreateView inflates
 * the layout, starts the banner request, restores the trending list from a JSON cache kept through
 * SharedPreference, and wires every click handler. onResume then refreshes the trending list from
 * the server and subscribes to KBus for KYC updates and live ticker messages, and onStop removes
 * those subscriptions. Most routing decisions compare string flags read from SharedPreference,
 * such as login status, country, profile status and KYC text. Both network calls go through one
 * Volley RequestQueue that is created on first use and stopped in onDestroy.
 */
package com.application.koinbazar.ui

import android.animation.ValueAnimator
import android.app.ActivityOptions
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cafe.adriel.kbus.KBus

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.CustomPagerAdapter
import com.application.koinbazar.Adapter.Top_Perform_Viewpager_Adapter
import com.application.koinbazar.Adapter.Trending_INR_PairAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.KYCModel
import com.application.koinbazar.model.MarketModelItem
import com.application.koinbazar.model.NewPairModel
import com.application.koinbazar.model.TickerModel
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.HashMap

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.fragment_home.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * Home tab fragment. It publishes the most recently created instance through its companion so
 * other code can reach it, and it keeps per-instance UI state in mutable fields that the network
 * callbacks and KBus listeners update after onCreateView has returned.
 */
class HomeFragment : Fragment() {

    /**
     * Root of the inflated layout. Every handler reaches its widgets through synthetic accessors
     * on this view, so it must be set by onCreateView before any of them run; the `!!`
     * dereferences throw if it is still null.
     */
    var mView: View? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass? = null
    /**
     * Created by showReKycDialog and dismissed by hideVerifyKycUI. It holds only the latest
     * dialog, because each call to showReKycDialog replaces this reference.
     */
    var reKycDialog: Dialog? = null
    var gson: Gson? = null
    var trendingPairAdapter: Trending_INR_PairAdapter? = null
    /**
     * Switches the trending list between its first-load path and its refresh path. While false,
     * trendingPairsApi shows and closes a loader dialog and builds a new adapter. Once true,
     * responses only call notifyAdapter, and no loader is shown.
     */
    var isAdapterLoaded: Boolean = false
    /**
     * Backing list for the trending adapter. A server refresh clears and refills this same list
     * object rather than assigning a new one, and the ticker listener replaces individual elements
     * in place.
     */
    var trendingPairlist: ArrayList<NewPairModel> = ArrayList()
    /**
     * Scratch fields for trendingPairsApi, through favourite_status below. Each loop pass
     * overwrites them with one element of the response, so after a refresh they hold the values of
     * the last pair parsed.
     */
    var price_length: String? = null
    var amount_length: String? = null
    var liq: String? = null
    var liqname: String? = null
    var compress_volume: String? = null
    var pair_name: String? = null
    var fromPair: String? = null
    var toPair: String? = null
    var lastPrice: String? = null
    var percentage: String? = null
    /**
     * The "0.25" default for makerFee and takerFee lasts only until the first trending response,
     * which overwrites both with that response's maker_fee and taker_fee strings.
     */
    var makerFee: String? = "0.25"
    var takerFee: String? = "0.25"
    var coinImage: String? = null
    var high: String? = null
    var low: String? = null
    var volume: String? = null
    var pairfullname: String? = " "
    var to_light_icon: String? = null
    var to_fullname: String? = " "
    var favourite_status: String? = "none"
    var price_usd: String? = null
    var price_inr: String? = null
    /**
     * Pair name that the My Orders handlers compare against the market list. A match is only
     * written to the log and does not change where the user is sent.
     */
    var check_pair: String? = "BTC/INR"
    /**
     * Index the banner auto-scroll loop moves to next. onPageSelected sets it to the selected page
     * plus one, and each loop tick reads it and then increments it.
     */
    var scrollPosition = 0
    /**
     * Banner links collected in response order, one per banner. In this class it is only appended
     * to.
     */
    var redirection_link: ArrayList<String> = ArrayList()
    /**
     * Assigned only inside a successful banner response. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var customviewpageadapter: CustomPagerAdapter
    /**
     * Starts as a one-element placeholder list. The first banner in a response replaces it instead
     * of being appended after it.
     */
    var banners = listOf("")
    var clone_market_model_item: ArrayList<MarketModelItem>? = ArrayList<MarketModelItem>()

    /**
     * ImageViews for the banner page indicator, kept in the same order as the children added to
     * dotsLayout, so selectDot can address a dot by page index.
     */
    private val dots = mutableListOf<ImageView>()

    /**
     * Created on the first call to sharedRequestQueue, and set back to null in onDestroy after the
     * queue is stopped.
     */
    private var volleyQueue: RequestQueue? = null

    /**
     * Holds the fragment that most recently ran onCreateView. Because the property is lateinit,
     * reading it before any onCreateView has run throws.
     */
    companion object {
        lateinit var instance: HomeFragment
    }

    /**
     * Returns the companion's instance, which is the last fragment whose view was created and may
     * be a different object from the receiver.
     */
    fun getInstance(): HomeFragment = instance

    /**
     * Inflates the home layout, publishes this fragment as the companion instance, and starts the
     * banner request. It then restores cached trending pairs, builds the top-performers tabs and
     * applies country rules to the tiles. Finally it attaches a click handler to every tile. Most
     * tiles come in pairs, a layout and an image, that run the same logic.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_home, container, false)

        // Uses the hosting activity as the context. All later flag reads in this class go through
        // this one SharedPreference object.
        sharedPref = SharedPreference(activity as Context)
        // Set before anything else runs, so code that reaches the fragment through the companion
        // during the rest of setup already sees this fragment.
        instance = this
        gson = Gson()
        commonclass = Commonclass()
        // Runs asynchronously. Its response later fills mView's pager and dots, so it relies on
        // mView having been assigned just above.
        banner_Api()

        // Swaps the compact header block for the expanded one. The second layout is made visible
        // first and then grown from zero height to its measured height.
        mView!!.expand_image.setOnClickListener {
            animateWrapContentHeight(mView!!.firstlayout)
            mView!!.firstlayout.visibility = View.GONE
            mView!!.secondlayout.visibility = View.VISIBLE
            animateExpandHeight(mView!!.secondlayout)
        }

        // Mirror of the expand handler: it hides secondlayout and grows firstlayout back from zero
        // height.
        mView!!.collapse_image.setOnClickListener {
            animateWrapContentHeight(mView!!.secondlayout)
            mView!!.secondlayout.visibility = View.GONE
            mView!!.firstlayout.visibility = View.VISIBLE
            animateExpandHeight(mView!!.firstlayout)
        }


        // A TextView only scrolls as a marquee while it is selected or focused, which is why the
        // focus request and isSelected = true go with the MARQUEE ellipsize setting.
        mView?.announcez_txtz?.text = sharedPref!!.getPreferenz("main_announcement_home_a")

        mView?.announcez_txtz?.requestFocus()
        mView?.announcez_txtz?.ellipsize = TextUtils.TruncateAt.MARQUEE
        mView?.announcez_txtz?.isSelected = true

        // Contest banner state. A missing, empty or "0" live_contest flag shows the static contest
        // image. "1" shows both Lottie views, hides the image and pads the label with spaces. Any
        // other value leaves the layout's default visibility untouched.
        val contest = sharedPref!!.getPreferenz("live_contest")
        if (contest.isNullOrEmpty()){
            mView!!.contest_lottie.visibility = View.GONE
            mView!!.contest_lottie_live.visibility = View.GONE
            mView!!.home_contest_imj.visibility = View.VISIBLE
            mView!!.contest_lottie_text.text = "Contest"
        }else{
            if (sharedPref!!.getPreferenz("live_contest").equals("0")) {
                mView!!.contest_lottie.visibility = View.GONE
                mView!!.contest_lottie_live.visibility = View.GONE
                mView!!.home_contest_imj.visibility = View.VISIBLE
                mView!!.contest_lottie_text.text = "Contest"
            } else if (sharedPref!!.getPreferenz("live_contest").equals("1")) {
                mView!!.contest_lottie.visibility = View.VISIBLE
                mView!!.contest_lottie_live.visibility = View.VISIBLE
                mView!!.home_contest_imj.visibility = View.GONE
                mView!!.contest_lottie_text.text = "    Contest"
            }
        }

        // Restores the trending list that the last successful trendingPairsApi response saved.
        // This lets the strip show data before the network answers, and it sets isAdapterLoaded so
        // that later responses only refresh the adapter.
        val localTrendPairs = sharedPref!!.getChart("trend_inr_pairs_listz")
        if (!localTrendPairs.isNullOrEmpty()) {
            sharedPref!!.getChart("trend_inr_pairs_listz")!!.let {
                // The TypeToken carries the generic element type, so Gson builds NewPairModel
                // objects instead of untyped maps.
                val objectType = object :
                    TypeToken<ArrayList<NewPairModel?>?>() {}.type
                trendingPairlist.clear()
                // Replaces the list object itself. The clear() above therefore empties only the
                // old, discarded list. Any adapter created afterwards by loadAdapter receives this
                // new list.
                trendingPairlist = gson!!.fromJson(
                    it,
                    objectType
                )!!
                // An empty cached array leaves isAdapterLoaded false, so the next server response
                // will still show the loader and build the adapter.
                if (trendingPairlist.size > 0) {
                    loadAdapter()
                    isAdapterLoaded = true
                }
            }
        }


        loadTabViewpager()

        // Same country rule as setCountryFeatures. For "India" only the settings tile is hidden.
        // For any other non-empty country, the deposit, bank and settings tiles are hidden and the
        // profile and KYC tiles are forced visible. An empty or missing country leaves the layout
        // defaults.
        val country = sharedPref!!.getuserinfo("u_country")
        if (!country.isNullOrEmpty()){

            if(sharedPref!!.getuserinfo("u_country").equals("India")){
                mView!!.home_settings_lay.visibility = View.GONE
            }else{
                mView!!.home_deposit_lay.visibility = View.GONE
                mView!!.home_bank_lay.visibility = View.GONE
                mView!!.home_profile_lay.visibility = View.VISIBLE
                mView!!.home_kyc_lay.visibility = View.VISIBLE
                mView!!.home_settings_lay.visibility = View.GONE
            }
        }

        // Click debounce used by most tiles: the view is disabled at once and delayClick turns it
        // back on after 1000 ms, so repeated taps within that second are ignored.
        mView?.view_inr?.setOnClickListener {
            mView?.view_inr?.isEnabled = false
            delayClick(mView?.view_inr!!)
            (activity as HomeActivity).callMarketfragment()
        }

        // Banner tap for a logged-in user. An incomplete profile (u_profileStatus not "1") goes to
        // ProfileActivity. A KYC text other than "Verified" goes to kycRedirect. A verified user
        // with re_kyc "1" also goes to kycRedirect. A verified user without re-KYC, or any
        // logged-out user, gets no action.
        mView?.verify_kyc_cons?.setOnClickListener {
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                if (!sharedPref?.getuserinfo("u_profileStatus").equals("1")) {
                    Toast.makeText(
                        requireActivity(),
                        "Please Complete Your Profile",
                        Toast.LENGTH_LONG
                    ).show()
                    val intent = Intent(requireActivity(), ProfileActivity::class.java)
                    startActivity(intent)

                } else if (!sharedPref?.getuserinfo("u_kycVerifiedText").equals("Verified")) {
                    kycRedirect()
                } else if (sharedPref?.getuserinfo("u_kycVerifiedText").equals("Verified") && sharedPref!!.getuserinfo("re_kyc").equals("1")) {
                    kycRedirect()
                }
            }
        }

        // For a logged-in user this opens LearnFragment with the stored selectedpairs tab value as
        // its "pairname" argument. It replaces the activity's root content view and adds the
        // change to the back stack, so Back returns here. setOnBack_(true) is called on the
        // hosting HomeActivity first. A logged-out user is sent to LoginActivity.
        mView?.home_learn_lay?.setOnClickListener {
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                (activity as? HomeActivity)!!.setOnBack_(true)
                val bun = Bundle()
                bun.putString("pairname", sharedPref!!.gettabs("selectedpairs"))
                val fragment1: Fragment = LearnFragment()
                fragment1.arguments = bun
                parentFragmentManager.beginTransaction().replace(android.R.id.content, fragment1)
                    .addToBackStack(null).commit()
            } else {
                val intent = Intent(requireContext(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Image twin of home_learn_lay, with identical routing and arguments.
        mView?.home_learn_imj?.setOnClickListener {
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {

                (activity as? HomeActivity)!!.setOnBack_(true)
                val bun = Bundle()
                bun.putString("pairname", sharedPref!!.gettabs("selectedpairs"))
                val fragment1: Fragment = LearnFragment()
                fragment1.arguments = bun
                parentFragmentManager.beginTransaction().replace(android.R.id.content, fragment1)
                    .addToBackStack(null).commit()
            } else {
                val intent = Intent(requireContext(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Opens the earn section through HomeActivity. It does not check login, and the hosting
        // activity must be a HomeActivity or the cast throws.
        mView?.ll_row3?.setOnClickListener {
            mView?.ll_row3?.isEnabled = false
            delayClick(mView?.ll_row3!!)
            (activity as HomeActivity).callEarnfragment()
        }

        mView?.home_earn_imj?.setOnClickListener {
            mView?.home_earn_imj?.isEnabled = false
            delayClick(mView?.home_earn_imj!!)
            (activity as HomeActivity).callEarnfragment()
        }

        // Bank tile routing, applied only when the user is logged in and u_country is "India". For
        // other countries a logged-in tap does nothing here. The checks run in order: profile,
        // then KYC, then bank. Each failing step sends the user to the screen that completes it,
        // and only a fully verified user reaches AddBankActivity or BankListingActivity.
        mView?.home_bank_lay?.setOnClickListener {
            mView?.home_bank_lay?.isEnabled = false
            delayClick(mView?.home_bank_lay!!)

            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                if (sharedPref?.getuserinfo("u_country").equals("India")) {
                    if (!sharedPref?.getuserinfo("u_profileStatus").equals("1")) {
                        Toast.makeText(
                            requireActivity(),
                            "Please verify Your Profile",
                            Toast.LENGTH_LONG
                        ).show()
                        val stpintent = Intent(requireContext(), ProfileActivity::class.java)
                        val optionsCompat = ActivityOptions.makeCustomAnimation(
                            requireContext(),
                            R.anim.slide_in_right,
                            R.anim.slide_out_left
                        )
                        startActivity(stpintent, optionsCompat.toBundle())
                    } else if (!sharedPref?.getuserinfo("u_kycVerifiedText").equals("Verified")) {
                        Toast.makeText(
                            requireActivity(),
                            "Please verify your KYC details",
                            Toast.LENGTH_LONG
                        ).show()
                        // With indian_auto_kyc "0", these two conditions are exact complements on
                        // u_kycAdhaar_status. "1" opens IndianKYC, and any other value, including
                        // a missing one, opens IndianKYC_Old.
                        if (sharedPref!!.getuserinfo("indian_auto_kyc")
                                .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                                .equals("1") == true
                        ) {
                            val intent = Intent(requireContext(), IndianKYC::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(intent, optionsCompat.toBundle())
                        } else if (sharedPref!!.getuserinfo("indian_auto_kyc")
                                .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                                .equals("1") == false
                        ) {
                            val intent = Intent(requireContext(), IndianKYC_Old::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(intent, optionsCompat.toBundle())
                        }
                        // A separate check rather than an else branch. It cannot overlap the two
                        // above because they require "0". Any value other than "0" or "1" leaves
                        // the user with only the toast.
                        if (sharedPref!!.getuserinfo("indian_auto_kyc").equals("1")) {
                            val intent = Intent(requireContext(), SupportActivity::class.java)
                            startActivity(intent)
                        }
                    } else {
                        // Only the exact string "0" counts as having no bank. Any other value,
                        // including a missing count, opens the bank list instead of the add-bank
                        // screen.
                        if (sharedPref?.getuserinfo("u_bank_counts").equals("0")) {
                            val stpintent = Intent(requireContext(), AddBankActivity::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(stpintent, optionsCompat.toBundle())
                        } else {
                            val stpintent =
                                Intent(requireContext(), BankListingActivity::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(stpintent, optionsCompat.toBundle())
                        }
                    }
                }
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Same routing as home_bank_lay, but with its own toast wording. When the bank count is
        // "0" it also shows the pleaseaddbank message before opening AddBankActivity.
        mView?.home_bank_imj?.setOnClickListener {
            mView?.home_bank_imj?.isEnabled = false
            delayClick(mView?.home_bank_imj!!)

            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                if (sharedPref?.getuserinfo("u_country").equals("India")) {
                    if (!sharedPref?.getuserinfo("u_profileStatus").equals("1")) {
                        Toast.makeText(
                            requireActivity(),
                            "Please Complete Your Profile",
                            Toast.LENGTH_LONG
                        ).show()
                        val stpintent = Intent(requireContext(), ProfileActivity::class.java)
                        val optionsCompat = ActivityOptions.makeCustomAnimation(
                            requireContext(),
                            R.anim.slide_in_right,
                            R.anim.slide_out_left
                        )
                        startActivity(stpintent, optionsCompat.toBundle())
                    } else if (!sharedPref?.getuserinfo("u_kycVerifiedText").equals("Verified")) {
                        Toast.makeText(
                            requireActivity(),
                            "Please verify your KYC details",
                            Toast.LENGTH_LONG
                        ).show()
                        if (sharedPref!!.getuserinfo("indian_auto_kyc")
                                .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                                .equals("1") == true
                        ) {
                            val intent = Intent(requireContext(), IndianKYC::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(intent, optionsCompat.toBundle())
                        } else if (sharedPref!!.getuserinfo("indian_auto_kyc")
                                .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                                .equals("1") == false
                        ) {
                            val intent = Intent(requireContext(), IndianKYC_Old::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(intent, optionsCompat.toBundle())
                        }
                        if (sharedPref!!.getuserinfo("indian_auto_kyc").equals("1")) {
                            val intent = Intent(requireContext(), SupportActivity::class.java)
                            startActivity(intent)
                        }
                    } else {
                        if (sharedPref?.getuserinfo("u_bank_counts").equals("0")) {
                            Toast.makeText(
                                requireContext(),
                                resources.getString(R.string.pleaseaddbank),
                                Toast.LENGTH_LONG
                            ).show()
                            val stpintent = Intent(requireContext(), AddBankActivity::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(stpintent, optionsCompat.toBundle())
                        } else {
                            val intent =
                                Intent(requireContext(), BankListingActivity::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(intent, optionsCompat.toBundle())
                        }
                    }
                }
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }

        }

        // Deposit routing for a logged-in user, with no country check inside the handler
        // (non-Indian users have this tile hidden by the country rule). Profile and KYC gates
        // match the bank tile. A verified user whose u_bankStatus is not "Verified" is sent to add
        // or list banks. Only a verified bank together with u_inr_deposit_status "1" opens
        // DepositFiat_Activity; otherwise a toast reports that deposits are disabled.
        mView?.home_deposit_lay?.setOnClickListener {
            mView?.home_deposit_lay?.isEnabled = false
            delayClick(mView?.home_deposit_lay!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {

                if (!sharedPref?.getuserinfo("u_profileStatus").equals("1")) {
                    Toast.makeText(
                        requireActivity(),
                        "Please Complete Your Profile",
                        Toast.LENGTH_LONG
                    ).show()
                    val stpintent = Intent(requireContext(), ProfileActivity::class.java)
                    val optionsCompat = ActivityOptions.makeCustomAnimation(
                        requireContext(),
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                    )
                    startActivity(stpintent, optionsCompat.toBundle())
                } else if (!sharedPref?.getuserinfo("u_kycVerifiedText").equals("Verified")) {
                    Toast.makeText(
                        requireActivity(),
                        "Please verify your KYC details",
                        Toast.LENGTH_LONG
                    ).show()
                    if (sharedPref!!.getuserinfo("indian_auto_kyc")
                            .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                            .equals("1") == true
                    ) {
                        val intent = Intent(requireContext(), IndianKYC::class.java)
                        val optionsCompat = ActivityOptions.makeCustomAnimation(
                            requireContext(),
                            R.anim.slide_in_right,
                            R.anim.slide_out_left
                        )
                        startActivity(intent, optionsCompat.toBundle())
                    } else if (sharedPref!!.getuserinfo("indian_auto_kyc")
                            .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                            .equals("1") == false
                    ) {
                        val intent = Intent(requireContext(), IndianKYC_Old::class.java)
                        val optionsCompat = ActivityOptions.makeCustomAnimation(
                            requireContext(),
                            R.anim.slide_in_right,
                            R.anim.slide_out_left
                        )
                        startActivity(intent, optionsCompat.toBundle())
                    }
                    if (sharedPref!!.getuserinfo("indian_auto_kyc").equals("1")) {
                        val intent = Intent(requireContext(), SupportActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    if (!sharedPref?.getuserinfo("u_bankStatus").equals("Verified")) {
                        if (sharedPref?.getuserinfo("u_bank_counts").equals("0")) {
                            val stpintent = Intent(requireContext(), AddBankActivity::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(stpintent, optionsCompat.toBundle())
                        } else {
                            val stpintent = Intent(requireContext(), BankListingActivity::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(stpintent, optionsCompat.toBundle())
                        }
                    } else {
                        if (!sharedPref?.getuserinfo("u_inr_deposit_status").equals("1")) {
                            Toast.makeText(
                                requireActivity(),
                                "INR deposit are disabled",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            val stpintent =
                                Intent(requireContext(), DepositFiat_Activity::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(stpintent, optionsCompat.toBundle())
                        }
                    }
                }
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Image twin of home_deposit_lay. The only addition is logging the stored bank status
        // before routing.
        mView?.home_deposit_imj?.setOnClickListener {
            mView?.home_deposit_imj?.isEnabled = false
            delayClick(mView?.home_deposit_imj!!)
            Log.d("onCre_u_bankStatus", sharedPref!!.getuserinfo("u_bankStatus").toString())
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {

                if (!sharedPref?.getuserinfo("u_profileStatus").equals("1")) {
                    Toast.makeText(
                        requireActivity(),
                        "Please Complete Your Profile",
                        Toast.LENGTH_LONG
                    ).show()
                    val stpintent = Intent(requireContext(), ProfileActivity::class.java)
                    val optionsCompat = ActivityOptions.makeCustomAnimation(
                        requireContext(),
                        R.anim.slide_in_right,
                        R.anim.slide_out_left
                    )
                    startActivity(stpintent, optionsCompat.toBundle())
                } else if (!sharedPref?.getuserinfo("u_kycVerifiedText").equals("Verified")) {
                    Toast.makeText(
                        requireActivity(),
                        "Please verify your KYC details",
                        Toast.LENGTH_LONG
                    ).show()
                    if (sharedPref!!.getuserinfo("indian_auto_kyc")
                            .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                            .equals("1") == true
                    ) {
                        val intent = Intent(requireContext(), IndianKYC::class.java)
                        val optionsCompat = ActivityOptions.makeCustomAnimation(
                            requireContext(),
                            R.anim.slide_in_right,
                            R.anim.slide_out_left
                        )
                        startActivity(intent, optionsCompat.toBundle())
                    } else if (sharedPref!!.getuserinfo("indian_auto_kyc")
                            .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                            .equals("1") == false
                    ) {
                        val intent = Intent(requireContext(), IndianKYC_Old::class.java)
                        val optionsCompat = ActivityOptions.makeCustomAnimation(
                            requireContext(),
                            R.anim.slide_in_right,
                            R.anim.slide_out_left
                        )
                        startActivity(intent, optionsCompat.toBundle())
                    }
                    if (sharedPref!!.getuserinfo("indian_auto_kyc").equals("1")) {
                        val intent = Intent(requireContext(), SupportActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    if (!sharedPref?.getuserinfo("u_bankStatus").equals("Verified")) {
                        if (sharedPref?.getuserinfo("u_bank_counts").equals("0")) {
                            val stpintent = Intent(requireContext(), AddBankActivity::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(stpintent, optionsCompat.toBundle())
                        } else {
                            val stpintent = Intent(requireContext(), BankListingActivity::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(stpintent, optionsCompat.toBundle())
                        }
                    } else {
                        if (!sharedPref?.getuserinfo("u_inr_deposit_status").equals("1")) {
                            Toast.makeText(
                                requireActivity(),
                                "INR deposit are disabled",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            val stpintent =
                                Intent(requireContext(), DepositFiat_Activity::class.java)
                            val optionsCompat = ActivityOptions.makeCustomAnimation(
                                requireContext(),
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )
                            startActivity(stpintent, optionsCompat.toBundle())
                        }
                    }
                }
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Opens ProfileActivity with a right-to-left slide for logged-in users, and LoginActivity
        // otherwise.
        mView?.home_profile_lay?.setOnClickListener {
            mView?.home_profile_lay?.isEnabled = false
            delayClick(mView?.home_profile_lay!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                val stpintent = Intent(requireContext(), ProfileActivity::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                startActivity(stpintent, optionsCompat.toBundle())
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Image twin of home_profile_lay.
        mView?.home_profile_imj?.setOnClickListener {
            mView?.home_profile_imj?.isEnabled = false
            delayClick(mView?.home_profile_imj!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                val stpintent = Intent(requireContext(), ProfileActivity::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                startActivity(stpintent, optionsCompat.toBundle())
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Opens SecurityActivity when logged in, and LoginActivity otherwise. It is debounced like
        // the other tiles.
        mView?.home_security_lay?.setOnClickListener {
            mView?.home_security_lay?.isEnabled = false
            delayClick(mView?.home_security_lay!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                val stpintent = Intent(requireContext(), SecurityActivity::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                startActivity(stpintent, optionsCompat.toBundle())
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Image twin of home_security_lay.
        mView?.home_security_imj?.setOnClickListener {
            mView?.home_security_imj?.isEnabled = false
            delayClick(mView?.home_security_imj!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                val stpintent = Intent(requireContext(), SecurityActivity::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                startActivity(stpintent, optionsCompat.toBundle())
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Opens ReferralLinkActivity when logged in. Unlike the other tiles, it passes the
        // activity rather than the fragment context to the slide animation.
        mView?.home_referral_lay?.setOnClickListener {
            mView?.home_referral_lay?.isEnabled = false
            delayClick(mView?.home_referral_lay!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                val stpintent = Intent(requireContext(), ReferralLinkActivity::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireActivity(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                startActivity(stpintent, optionsCompat.toBundle())
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Image twin of home_referral_lay.
        mView?.home_referral_imj?.setOnClickListener {
            mView?.home_referral_imj?.isEnabled = false
            delayClick(mView?.home_referral_imj!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                val stpintent = Intent(requireContext(), ReferralLinkActivity::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireActivity(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                startActivity(stpintent, optionsCompat.toBundle())
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Reads the market list held by MarketFragment's published instance. The `!!` throws if
        // that list is null, and this happens before the debounce and the login check run. The
        // loop only logs entries whose pair_name equals check_pair. Navigation then goes through
        // call_orders for logged-in users, or to LoginActivity otherwise.
        mView?.home_myorder_lay?.setOnClickListener {
            clone_market_model_item =
                MarketFragment.instance.getInstance().market_model_item!!
            for (item in clone_market_model_item!!.indices) {
                for (i in clone_market_model_item!!.get(item).data.indices) {
                    if (clone_market_model_item!!.get(item)
                            .data.get(i).pair_name.equals(check_pair)
                    ) {
                        Log.d("market_model_item", clone_market_model_item!!.get(item)
                            .data.get(i).pair_name)
                    }
                }
            }
            mView?.home_myorder_lay?.isEnabled = false
            delayClick(mView?.home_myorder_lay!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                call_orders()
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Image twin of home_myorder_lay, with the same market scan and routing.
        mView?.home_myorder_imj?.setOnClickListener {
            clone_market_model_item =
                MarketFragment.instance.getInstance().market_model_item!!
            for (item in clone_market_model_item!!.indices) {
                for (i in clone_market_model_item!!.get(item).data.indices) {
                    if (clone_market_model_item!!.get(item)
                            .data.get(i).pair_name.equals(check_pair)
                    ) {
                        Log.d("market_model_item", clone_market_model_item!!.get(item)
                            .data.get(i).pair_name)
                    }
                }
            }
            mView?.home_myorder_imj?.isEnabled = false
            delayClick(mView?.home_myorder_imj!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                call_orders()
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Opens BlogActivity with no login check.
        mView?.home_blog_lay?.setOnClickListener {
            mView?.home_blog_lay?.isEnabled = false
            delayClick(mView?.home_blog_lay!!)
            val stpintent = Intent(requireContext(), BlogActivity::class.java)
            val optionsCompat = ActivityOptions.makeCustomAnimation(
                requireContext(),
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
            startActivity(stpintent, optionsCompat.toBundle())
        }

        // Image twin of home_blog_lay.
        mView?.home_blog_imj?.setOnClickListener {
            mView?.home_blog_imj?.isEnabled = false
            delayClick(mView?.home_blog_imj!!)
            val stpintent = Intent(requireContext(), BlogActivity::class.java)
            val optionsCompat = ActivityOptions.makeCustomAnimation(
                requireContext(),
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
            startActivity(stpintent, optionsCompat.toBundle())
        }

        // Login here requires the status to be non-empty and exactly "true". A logged-in user goes
        // to SettingsActivity and anyone else to WithoutLogin. In both cases the hosting activity
        // is finished, and the slide runs left-to-right, the opposite direction to the other
        // tiles.
        mView?.home_settings_lay?.setOnClickListener {

            if (!sharedPref!!.getloginstatus("loginstatus")
                    .isNullOrEmpty() && sharedPref!!.getloginstatus("loginstatus").equals("true")
            ) {
                val stpintent = Intent(requireActivity(), SettingsActivity::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireActivity(),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                startActivity(stpintent, optionsCompat.toBundle())
                requireActivity().finish()
            } else {
                val intent = Intent(requireActivity(), WithoutLogin::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireActivity(),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                startActivity(intent, optionsCompat.toBundle())
                requireActivity().finish()
            }
        }

        // Same behaviour as home_settings_lay, attached to the non-Indian settings layout.
        mView?.home_non_insdian_settings_lay?.setOnClickListener {

            if (!sharedPref!!.getloginstatus("loginstatus")
                    .isNullOrEmpty() && sharedPref!!.getloginstatus("loginstatus").equals("true")
            ) {
                val stpintent = Intent(requireActivity(), SettingsActivity::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireActivity(),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                startActivity(stpintent, optionsCompat.toBundle())
                requireActivity().finish()
            } else {
                val intent = Intent(requireActivity(), WithoutLogin::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireActivity(),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                startActivity(intent, optionsCompat.toBundle())
                requireActivity().finish()
            }
        }

        // Same behaviour as home_settings_lay, attached to the non-Indian settings image.
        mView?.home_non_insdian_settings_imj?.setOnClickListener {

            if (!sharedPref!!.getloginstatus("loginstatus")
                    .isNullOrEmpty() && sharedPref!!.getloginstatus("loginstatus").equals("true")
            ) {
                val stpintent = Intent(requireActivity(), SettingsActivity::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireActivity(),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                startActivity(stpintent, optionsCompat.toBundle())
                requireActivity().finish()
            } else {
                val intent = Intent(requireActivity(), WithoutLogin::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireActivity(),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                startActivity(intent, optionsCompat.toBundle())
                requireActivity().finish()
            }

        }


        // Opens TradeContest for logged-in users with no custom animation, and LoginActivity
        // otherwise.
        mView?.home_contest_lay?.setOnClickListener {
            mView?.home_contest_lay?.isEnabled = false
            delayClick(mView?.home_contest_lay!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                val stpintent = Intent(requireActivity(), TradeContest::class.java)
                startActivity(stpintent)
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Image twin of home_contest_lay.
        mView?.home_contest_imj?.setOnClickListener {
            mView?.home_contest_imj?.isEnabled = false
            delayClick(mView?.home_contest_imj!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                val stpintent = Intent(requireActivity(), TradeContest::class.java)
                startActivity(stpintent)
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Same routing as home_settings_lay, and like the other settings handlers it has no click
        // debounce.
        mView?.home_settings_imj?.setOnClickListener {
            if (!sharedPref!!.getloginstatus("loginstatus")
                    .isNullOrEmpty() && sharedPref!!.getloginstatus("loginstatus").equals("true")
            ) {
                val stpintent = Intent(requireActivity(), SettingsActivity::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireActivity(),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                startActivity(stpintent, optionsCompat.toBundle())
                requireActivity().finish()
            } else {
                val intent = Intent(requireActivity(), WithoutLogin::class.java)
                val optionsCompat = ActivityOptions.makeCustomAnimation(
                    requireActivity(),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                startActivity(intent, optionsCompat.toBundle())
                requireActivity().finish()
            }
        }

        // KYC tile. An incomplete profile goes to ProfileActivity. An unverified Indian user
        // follows the same IndianKYC, IndianKYC_Old or SupportActivity choice as kycRedirect. An
        // unverified user from any other country opens KYC_VerificationActivity with the stored
        // KYC text as an extra. An already verified user gets no action from this tile.
        mView?.home_kyc_lay?.setOnClickListener {
            mView?.home_kyc_lay?.isEnabled = false
            delayClick(mView?.home_kyc_lay!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                if (!sharedPref?.getuserinfo("u_profileStatus").equals("1")) {
                    Toast.makeText(
                        requireActivity(),
                        "Please Complete Your Profile",
                        Toast.LENGTH_LONG
                    ).show()
                    val intent = Intent(requireActivity(), ProfileActivity::class.java)
                    startActivity(intent)
                } else if (!sharedPref!!.getuserinfo("u_kycVerifiedText").equals("Verified")) {
                    if (sharedPref?.getuserinfo("u_country").equals("India")) {
                        if (sharedPref!!.getuserinfo("indian_auto_kyc")
                                .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                                .equals("1") == true
                        ) {
                            val intent = Intent(requireActivity(), IndianKYC::class.java)
                            startActivity(intent)
                        } else if (sharedPref!!.getuserinfo("indian_auto_kyc")
                                .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                                .equals("1") == false
                        ) {
                            val intent = Intent(requireActivity(), IndianKYC_Old::class.java)
                            startActivity(intent)
                        }
                        if (sharedPref!!.getuserinfo("indian_auto_kyc").equals("1")) {
                            val intent = Intent(requireContext(), SupportActivity::class.java)
                            startActivity(intent)
                        }
                    } else {
                            val kycintent =
                                Intent(requireActivity(), KYC_VerificationActivity::class.java)
                            kycintent.putExtra(
                                "kycVerifiedText",
                                sharedPref!!.getuserinfo("u_kycVerifiedText")
                            )
                            startActivity(kycintent)
                    }
                }
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // Same routing as home_kyc_lay. The extra check at the end shows a "KYC Verified" toast
        // when the stored text is exactly "Verified".
        mView?.home_kyc_imj?.setOnClickListener {
            mView?.home_kyc_imj?.isEnabled = false
            delayClick(mView?.home_kyc_imj!!)
            if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                if (!sharedPref!!.getuserinfo("u_profileStatus").equals("1")) {
                    Toast.makeText(
                        requireActivity(),
                        "Please Complete Your Profile",
                        Toast.LENGTH_LONG
                    ).show()
                    val intent = Intent(requireActivity(), ProfileActivity::class.java)
                    startActivity(intent)
                } else if (!sharedPref!!.getuserinfo("u_kycVerifiedText").equals("Verified")) {

                    if (sharedPref?.getuserinfo("u_country").equals("India")) {
                        if (sharedPref!!.getuserinfo("indian_auto_kyc")
                                .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                                .equals("1") == true
                        ) {
                            val intent = Intent(requireActivity(), IndianKYC::class.java)
                            startActivity(intent)
                        } else if (sharedPref!!.getuserinfo("indian_auto_kyc")
                                .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status")
                                .equals("1") == false
                        ) {
                            val intent = Intent(requireActivity(), IndianKYC_Old::class.java)
                            startActivity(intent)
                        }
                        if (sharedPref!!.getuserinfo("indian_auto_kyc").equals("1")) {
                            val intent = Intent(requireContext(), SupportActivity::class.java)
                            startActivity(intent)
                        }
                    } else {
                        val kycintent = Intent(requireActivity(), KYC_VerificationActivity::class.java)
                        kycintent.putExtra("kycVerifiedText", sharedPref!!.getuserinfo("u_kycVerifiedText"))
                        startActivity(kycintent)
                    }
                }
                // Runs after the routing chain, not as part of it. Only the verified case reaches
                // it with no screen opened, because the chain above skips verified users.
                if (sharedPref!!.getuserinfo("u_kycVerifiedText").equals("Verified")) {
                    Toast.makeText(
                        requireActivity(),
                        "KYC Verified",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                val intent = Intent(requireActivity(), LoginActivity::class.java)
                startActivity(intent)
            }
        }

        // The non-null root is returned because onCreateView here promises a non-null View.
        return mView as View
    }

    /**
     * Gate on the maintenance flag: an empty value or "0" fetches the trending pairs, and any
     * other value skips the request.
     */
    fun updateTrendingPairsApi(){
        if (sharedPref!!.getPreferenz("appmaintenance")!!.isNullOrEmpty()) {
            trendingPairsApi()
        } else {
            if (sharedPref!!.getPreferenz("appmaintenance")!!.equals("0")) {
                trendingPairsApi()
            }
        }
    }
    /**
     * Posts the user id, FCM token and device type to the new-listing endpoint. Missing ids and
     * tokens are sent as empty strings. A response whose status is "true" is parsed into a fresh
     * list, copied into trendingPairlist, cached as JSON under trend_inr_pairs_listz, and shown by
     * building or refreshing the adapter. Any exception on either side is swallowed, and the list
     * keeps its previous contents.
     */
    private fun trendingPairsApi() {
        val jsonParams2 = JSONObject()
        if (sharedPref!!.getID("loginId").isNullOrEmpty()) {
            jsonParams2.put("user_id", "")
        } else {
            jsonParams2.put("user_id", sharedPref!!.getID("loginId"))
        }
        if (sharedPref!!.getfcmToken("fcm").isNullOrEmpty()) {
            jsonParams2.put("fcm_token", "")
        } else {
            jsonParams2.put("fcm_token", sharedPref!!.getfcmToken("fcm"))
        }
        jsonParams2.put("device_type", "Android")
        Log.d("HomezApi", "TRENDING $jsonParams2")
        val body2 = jsonParams2.toString()
        try {
            // Shows the blocking loader only on first load, so later refreshes, from onResume for
            // example, update the strip silently.
            if (!isAdapterLoaded) {
                commonclass!!.loaderViewdd(requireContext())
            }
            val stringRequest: StringRequest = object : StringRequest(Method.POST,
                Api.NEW_LISTING,
                object : Response.Listener<String?> {
                    override fun onResponse(response: String?) {
                        Log.d("HomezApi", "TRENDING $response")
                        try {
                            // Mirrors the condition used when the loader was shown.
                            // isAdapterLoaded is still false until the end of this handler on
                            // first load, so the dialog opened above is the one closed here.
                            if (!isAdapterLoaded) {
                                commonclass!!.clossDialogue(requireActivity())
                            }
                            val obj = JSONObject(response)
                            if (obj.optString("status").equals("true")) {
                                // Pairs are collected here first and trendingPairlist is only
                                // touched after every element has parsed. A failure partway
                                // through therefore leaves the displayed list and the cache
                                // unchanged.
                                val freshPairs = ArrayList<NewPairModel>()
                                val tradeArray =
                                    obj.optJSONArray("trendingpairs")!!
                                for (i in 0 until tradeArray.length()) {
                                    price_length = tradeArray.optJSONObject(i)
                                        .optString("price_length")
                                    amount_length = tradeArray.optJSONObject(i)
                                        .optString("amount_length")
                                    liq = tradeArray.optJSONObject(i)
                                        .optString("liq")
                                    liqname = tradeArray.optJSONObject(i)
                                        .optString("liqname")
                                    compress_volume = tradeArray.optJSONObject(i)
                                        .optString("compress_volume")
                                    pair_name = tradeArray.optJSONObject(i)
                                        .optString("pair_name")
                                    fromPair = tradeArray.optJSONObject(i)
                                        .optString("fircurr")
                                    toPair = tradeArray.optJSONObject(i)
                                        .optString("seccurr")
                                    lastPrice = tradeArray.optJSONObject(i)
                                        .optString("price")
                                    percentage = tradeArray.optJSONObject(i)
                                        .optString("change")
                                    makerFee = tradeArray.optJSONObject(i)
                                        .optString("maker_fee")
                                    takerFee = tradeArray.optJSONObject(i)
                                        .optString("taker_fee")
                                    coinImage = tradeArray.optJSONObject(i)
                                        .optString("imgurl")
                                    high = tradeArray.optJSONObject(i)
                                        .optString("high")
                                    low = tradeArray.optJSONObject(i)
                                        .optString("low")
                                    pairfullname = tradeArray.optJSONObject(i)
                                        .optString("name")
                                    volume = tradeArray.optJSONObject(i)
                                        .optString("volume")
                                    to_light_icon = tradeArray.optJSONObject(i)
                                        .optString("from_light_icon")
                                    to_fullname = tradeArray.optJSONObject(i)
                                        .optString("to_fullname")
                                    favourite_status = tradeArray.optJSONObject(i)
                                        .optString("favourite_status")
                                    // pair_name fills two constructor slots. The ticker listener
                                    // later matches incoming pair_name values against the stored
                                    // pairname.
                                    freshPairs.add(
                                        NewPairModel(
                                            price_length!!,
                                            amount_length!!,
                                            liq!!,
                                            liqname!!,
                                            compress_volume!!,
                                            pair_name!!,
                                            fromPair!!,
                                            toPair!!,
                                            lastPrice!!,
                                            percentage!!.toDouble(),
                                            makerFee!!,
                                            takerFee!!,
                                            coinImage!!,
                                            pair_name!!,
                                            high!!,
                                            low!!,
                                            volume!!,
                                            pairfullname!!,
                                            to_light_icon!!,
                                            to_fullname!!,
                                            favourite_status!!
                                        )
                                    )
                                }
                                // The list is refilled in place rather than reassigned, so the
                                // adapter created earlier by loadAdapter still holds this same
                                // list object when notifyAdapter runs.
                                trendingPairlist.clear()
                                trendingPairlist.addAll(freshPairs)
                                // This JSON is what onCreateView parses back on the next view
                                // creation, so the cache always reflects the last successful
                                // response.
                                val homegsonda = gson!!.toJson(
                                    trendingPairlist
                                )
                                sharedPref!!.setChart(
                                    "trend_inr_pairs_listz",
                                    homegsonda
                                )
                                if (isAdapterLoaded) {
                                    notifyAdapter()
                                } else {
                                    loadAdapter()
                                    isAdapterLoaded = true
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                    }
                },
                object : Response.ErrorListener {
                    // A failed request only closes the first-load loader. The strip keeps whatever
                    // the cache had restored.
                    override fun onErrorResponse(error: VolleyError) {
                        try {
                            if (!isAdapterLoaded) {
                                commonclass!!.clossDialogue(requireContext())
                            }
                        } catch (e: java.lang.Exception) {
                        }
                    }
                }) {
                // Every request carries kb-type "android". kb-token is added only when
                // an_jt_status is "1", and it is computed by getJToken from an_ex_t parsed as an
                // Int, or from 50000 when an_ex_t is unset. A non-numeric an_ex_t throws from
                // toInt here.
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                        if (sharedPref!!.getPreferenz("an_jt_status")!!
                                .equals("1")
                        ) {
                            if (sharedPref!!.getPreferenz("an_ex_t")
                                    .isNullOrEmpty()
                            ) {
                                params["kb-token"] =
                                    commonclass!!.getJToken(50000)!!
                                params["kb-type"] = "android"
                            } else {
                                params["kb-token"] =
                                    commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!
                                        .toInt())!!
                                params["kb-type"] = "android"
                            }
                        } else {
                            params["kb-type"] = "android"
                        }
                    } else {
                        params["kb-type"] = "android"
                    }
                    return params
                }

                // Sends the prebuilt JSON string as UTF-8, matching the charset declared in
                // getBodyContentType.
                override fun getBody(): ByteArray {
                    return body2.toByteArray(Charsets.UTF_8)
                }

                override fun getBodyContentType(): String {
                    return "application/json; charset=utf-8"
                }
            }
            // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum retry
            // count and the backoff multiplier. Here that means a 0 ms initial timeout, at most
            // one retry, and Volley's default multiplier.
            stringRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            )
            // Every call reuses the fragment's shared RequestQueue. activity must
            // still be attached here.
            val requestQueue = sharedRequestQueue(
                activity!!
            )
            // Volley delivers both listeners on the main thread, which is what lets them touch
            // views and the adapter directly.
            requestQueue.add(stringRequest)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Builds the New, Gainers and Losers tabs and binds them two ways to the pager: a selected tab
     * sets the pager item, and TabLayoutOnPageChangeListener moves the tab indicator when the user
     * swipes. The tabs are added before the adapter is created, so the adapter receives a tabCount
     * of 3. Calling this again on the same view would add three more tabs and another listener.
     */
    fun loadTabViewpager() {
            mView!!.top_perform_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    mView!!.top_perform_viewpager.setCurrentItem(tab!!.position)
                }
                override fun onTabReselected(p0: TabLayout.Tab?) {
                }
                override fun onTabUnselected(p0: TabLayout.Tab?) {
                }
            })
        mView!!.top_perform_tab.addTab(mView!!.top_perform_tab.newTab().setText("New"))
        mView!!.top_perform_tab.addTab(mView!!.top_perform_tab.newTab().setText("Gainers"))
        mView!!.top_perform_tab.addTab(mView!!.top_perform_tab.newTab().setText("Losers"))
        mView!!.top_perform_tab.tabGravity = TabLayout.GRAVITY_FILL
        val adapter = Top_Perform_Viewpager_Adapter(requireActivity(), childFragmentManager, mView!!.top_perform_tab.tabCount)
        // With three pages, a limit of 3 keeps every top-performers page alive, so switching tabs
        // does not recreate the child fragments.
        mView!!.top_perform_viewpager.offscreenPageLimit=3
            mView!!.top_perform_viewpager.adapter = adapter
            mView!!.top_perform_viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mView!!.top_perform_tab))
    }

    /**
     * Re-applies the country visibility rule used in onCreateView, for use after the stored
     * u_country changes. An empty or missing country leaves the current visibility as it is.
     */
    fun setCountryFeatures(){
        if (!sharedPref!!.getuserinfo("u_country").isNullOrEmpty()){

            if(sharedPref!!.getuserinfo("u_country").equals("India")){
                mView!!.home_settings_lay.visibility = View.GONE
            }else{
                mView!!.home_deposit_lay.visibility = View.GONE
                mView!!.home_bank_lay.visibility = View.GONE
                mView!!.home_profile_lay.visibility = View.VISIBLE
                mView!!.home_kyc_lay.visibility = View.VISIBLE
                mView!!.home_settings_lay.visibility = View.GONE
            }
        }
    }


    /**
     * Lays the trending strip out horizontally and builds a new adapter over trendingPairlist,
     * passing this fragment to it. Each call replaces the previous adapter.
     */
    fun loadAdapter() {
        mView!!.trending_inr_recycle.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        trendingPairAdapter = Trending_INR_PairAdapter(
            trendingPairlist, requireContext(), this
        )
        mView!!.trending_inr_recycle.adapter = trendingPairAdapter
    }

    /**
     * Throws if loadAdapter has not yet built the adapter. The refresh paths call it only after
     * isAdapterLoaded is set or the list is non-empty.
     */
    fun notifyAdapter() {
        trendingPairAdapter!!.notifyDataSetChanged()
    }

    /**
     * Scrolls the trending strip by reposting itself every 9 ms. count starts at 1, is reset to 0
     * once it reaches itemCount, and is pre-incremented before each smoothScrollToPosition. If
     * itemCount is 0, the first run scrolls nothing and does not repost.
     */
    fun autoScroll() {
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            var count = 1
            override fun run() {
                if (count == trendingPairAdapter!!.itemCount) {
                    count = 0
                }
                if (count < trendingPairAdapter!!.itemCount) {
                    mView!!.trending_inr_recycle.smoothScrollToPosition(++count)
                    handler.postDelayed(this, 9)
                }
            }
        }, 9)
    }

    /**
     * Delegates to HomeActivity to show the market fragment. The cast throws if the host is a
     * different activity.
     */
    fun callMarketMethod() {
        (activity as HomeActivity).callMarketfragment()
    }

    /**
     * Stops the shared queue and clears the reference, so any later sharedRequestQueue call builds
     * a fresh queue instead of reusing a stopped one.
     */
    override fun onDestroy() {
        volleyQueue?.stop()
        volleyQueue = null
        super.onDestroy()
    }

    /**
     * Lazily creates the fragment's single queue. Passing the application context keeps the queue
     * from holding a reference to the activity.
     */
    private fun sharedRequestQueue(context: Context): RequestQueue {
        return volleyQueue ?: Volley.newRequestQueue(context.applicationContext).also { volleyQueue = it }
    }

    /**
     * Removes the KYC and ticker subscriptions that onResume registered under this fragment, so
     * stopped screens stop receiving bus events.
     */
    override fun onStop() {
        super.onStop()
        KBus.unsubscribe(this)
    }

    /**
     * Refreshes the trending pairs under the same maintenance gate as updateTrendingPairsApi, then
     * subscribes to two bus events. Any exception, including a null maintenance flag hitting `!!`,
     * is swallowed and skips the rest of the setup.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (sharedPref!!.getPreferenz("appmaintenance")!!.isNullOrEmpty()) {
                trendingPairsApi()
            } else {
                if (sharedPref!!.getPreferenz("appmaintenance")!!.equals("0")) {
                    trendingPairsApi()
                }
            }

                // A KYCModel event whose update is "1" hides the verify-KYC banner, but only for a
                // logged-in user. Exceptions inside the handler are ignored.
                KBus.subscribe<KYCModel>(
                    this, {
                        try {
                            val update: String = it.update
                            Log.d("HOMEFRG", "onResume: $update")
                            if (update.equals("1")) {
                                if (sharedPref!!.getloginstatus("loginstatus").equals("true")) {
                                    hideVerifyKycUI()
                                }
                            }
                        }catch (e:Exception){

                        }
                    }
                )



            // Each TickerModel event updates the matching trending pairs in place. It rebuilds
            // every element whose pairname equals the event's pair_name with the new last price,
            // percent change, high, low and volume, and keeps all other fields. The adapter is
            // refreshed once per event, even when nothing matched.
            KBus.subscribe<TickerModel>(
                this, {
                    if (!trendingPairlist.isEmpty()) {
                        for (i in trendingPairlist.indices) {
                            if (trendingPairlist[i].pairname.equals(it.pair_name)) {
                                trendingPairlist[i] = NewPairModel(
                                    trendingPairlist[i].price_length,
                                    trendingPairlist[i].amount_length,
                                    trendingPairlist[i].liq,
                                    trendingPairlist[i].liqname,
                                    trendingPairlist[i].compress_volume,
                                    trendingPairlist[i].pairname,
                                    trendingPairlist[i].fromPair,
                                    trendingPairlist[i].toPair,
                                    it.lastprice,
                                    it.perchange.toDouble(),
                                    trendingPairlist[i].makerFee,
                                    trendingPairlist[i].takerFee,
                                    trendingPairlist[i].coinImage,
                                    trendingPairlist[i].pairname,
                                    it.high,
                                    it.low,
                                    it.volume,
                                    trendingPairlist[i].pairfullname,
                                    trendingPairlist[i].to_light_icon,
                                    trendingPairlist[i].to_fullname,
                                    trendingPairlist[i].favourite_status
                                )
                            }
                        }
                        notifyAdapter()
                    }
                }
            )

        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Opens a non-empty URL with ACTION_VIEW. An empty string does nothing, and a null argument
     * throws at `!!`. If no installed app can handle the URI, startActivity throws and the
     * exception is swallowed.
     */
    fun redirecToWeb(url:String?) {
        if(url!!.length>0) {
            try {
                val uris = Uri.parse(url)
                val intents = Intent(Intent.ACTION_VIEW, uris)
                startActivity(intents)
            }catch (e : java.lang.Exception){
            }
        }
    }

    /**
     * Fetches the banners with a GET. It appends each banner's link to redirection_link and builds
     * the image list, then installs the pager adapter with a tap callback. After that it creates
     * one dot per page, starts a 4-second auto-advance, reveals the expand button and highlights
     * the first dot. A parse failure is only printed, and the carousel stays empty.
     */
    private fun banner_Api() {
        val stringRequest: StringRequest = object : StringRequest(Method.GET, Api.BANNERS,
            object : Response.Listener<String?> {
                override fun onResponse(response: String?) {
                    // A null body is ignored outright rather than passed to the JSONObject
                    // constructor.
                    if (response == null) {
                        return
                    }
                    try {
                        val data = JSONObject(response)
                        if (data.optString("status")
                                .equals("true")
                        ) {
                            val jsonObject = data.optJSONArray("banners")!!
                            for (i in 0 until jsonObject.length()) {
                                val explrOBJ: JSONObject = jsonObject.getJSONObject(i)
                                val banner_id: String = explrOBJ.optString("banner_id")
                                val banner_image: String = explrOBJ.optString("banner_image")
                                val banner_link: String = explrOBJ.optString("banner_link")
                                val status: String = explrOBJ.optString("status")
                                redirection_link.add(banner_link)
                                // Index 0 replaces the one-item placeholder list, and later
                                // indices append. For three banners a, b and c, the list goes [a],
                                // then [a, b], then [a, b, c].
                                banners = if (i == 0) {
                                    listOf(banner_image)
                                } else {
                                    banners + banner_image
                                }
                            }

                            // The adapter is given the image list, and whatever string it passes
                            // to the callback is opened through redirecToWeb. activity!! throws if
                            // the fragment has already been detached when the response arrives.
                            customviewpageadapter = CustomPagerAdapter(
                                activity!!.baseContext,
                                banners
                            ) { url->redirecToWeb(url) }

                            mView!!.list.adapter = customviewpageadapter

                            // The dot count comes from the adapter rather than from the JSON
                            // array, so the indicators always match the pages the pager can show.
                            addDots(customviewpageadapter.count)
                            // Starts the auto-advance loop on the banner pager. Each successful
                            // response that reaches this line adds another listener and another
                            // loop to the same pager.
                            mView!!.list.autoScroll(4000L)

                            mView!!.expand_image.visibility = View.VISIBLE
                            // onPageSelected fires only on a page change, so the first page's dot
                            // has to be marked active by hand.
                            selectDot(0)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }


                }
            },
            object : Response.ErrorListener {
                // Errors are only printed. The expand button stays at its layout default, and no
                // dots are created.
                override fun onErrorResponse(error: VolleyError) {
                    error.printStackTrace()
                }
            }) {
            // Same header rule as trendingPairsApi: kb-type is always set, and kb-token is added
            // only when an_jt_status is "1".
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                if (sharedPref!!.getPreferenz("an_jt_status")!!.length > 0) {
                    if (sharedPref!!.getPreferenz("an_jt_status")!!
                            .equals("1")
                    ) {
                        if (sharedPref!!.getPreferenz("an_ex_t")
                                .isNullOrEmpty()
                        ) {
                            params["kb-token"] =
                                commonclass!!.getJToken(50000)!!
                            params["kb-type"] = "android"
                        } else {
                            params["kb-token"] =
                                commonclass!!.getJToken(sharedPref!!.getPreferenz("an_ex_t")!!
                                    .toInt())!!
                            params["kb-type"] = "android"
                        }
                    } else {
                        params["kb-type"] = "android"
                    }
                } else {
                    params["kb-type"] = "android"
                }
                return params
            }

        }
        // Both requests share the fragment's queue, which is built from the application context.
        val requestQueue = sharedRequestQueue(requireContext())
        requestQueue.add(stringRequest)
    }

    /**
     * Removes any existing dots first, so a repeated call produces exactly count indicators. The
     * margins are raw pixel values, 5 on each side, not dp.
     */
    private fun addDots(count: Int) {
        mView!!.dotsLayout.removeAllViews()
        dots.clear() // Clear the dots list before adding new dots

        for (i in 0 until count) {
            val dot = ImageView(requireContext())
            dot.setImageResource(R.drawable.in_active_tabs)

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.marginStart = 5
            layoutParams.marginEnd = 5

            dot.layoutParams = layoutParams
            mView!!.dotsLayout.addView(dot)
            dots.add(dot)
        }
    }

    /**
     * Marks only the dot at position as active. A position outside the list leaves every dot
     * inactive.
     */
    private fun selectDot(position: Int) {
        for (i in dots.indices) {
            dots[i].setImageResource(
                if (i == position) R.drawable.active_tabs
                else R.drawable.in_active_tabs
            )
        }
    }

    /**
     * Opens Home_orders with an "order" argument over the activity's root content and adds it to
     * the back stack under "earnings". The four animations are applied in the order enter, exit,
     * pop-enter, pop-exit. setOnBack_(true) is then called on HomeActivity. A failed cast of
     * context, or any other exception, is swallowed.
     */
    fun call_orders() {
        try {
            val fragment: Fragment = Home_orders()
            val bundle = Bundle()
            bundle.putString("order", "order")
            fragment.arguments = bundle
            (context as FragmentActivity?)!!.supportFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.enter_right_to_left, R.anim.exit_right_to_left,
                R.anim.enter_left_to_right, R.anim.exit_left_to_right
            )
                .replace(android.R.id.content, fragment).addToBackStack("earnings")
                .commit()
            (context as HomeActivity?)!!.setOnBack_(true)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Re-enables the view after 1000 ms. The no-argument Handler uses the calling thread's looper,
     * which for click handlers is the main thread.
     */
    fun delayClick(view: View) {
        Handler().postDelayed({
            view.isEnabled = true
        }, 1000)
    }

    /**
     * Auto-advances the banner pager. It is written as an extension inside the fragment so the
     * page listener can update scrollPosition and the dots directly. The loop ticks every interval
     * and moves to scrollPosition modulo the page count.
     */
    fun ViewPager.autoScroll(interval: Long) {
        this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Aims the next tick one page past the one just shown. With 3 pages, a manual
                // swipe to page 2 sets scrollPosition to 3, and the next tick selects 3 % 3 = 0.
                scrollPosition = position + 1
                selectDot(position)
            }
        })

        // The loop runs in the fragment view's lifecycleScope, so it ends when this fragment's
        // view goes away. Every call to autoScroll adds one
        // more page listener and one more loop on the same pager.
        val viewOwner = viewLifecycleOwnerLiveData.value ?: return
        viewOwner.lifecycleScope.launch(Dispatchers.Main) {
            // advance the banner pager every interval, wrapping back to the first page
            while (isActive) {
                delay(interval)
                // Reads the adapter count on every tick. A missing or empty adapter skips the move
                // but keeps the loop waiting.
                val count = adapter?.count ?: 0
                if (count > 0) {
                    // The post-increment advances scrollPosition even when onPageSelected does not
                    // fire. The first tick with 3 pages selects 0 % 3 = 0 and leaves
                    // scrollPosition at 1.
                    setCurrentItem(scrollPosition++ % count, true)
                }
            }
        }
    }

    /**
     * Animates a view's height from 0 to its natural height, measured at full screen width with an
     * unspecified height, over duration milliseconds (300 by default). When the animation ends,
     * the height stays at that fixed pixel value rather than WRAP_CONTENT, so later content
     * changes will not resize the view.
     */
    fun animateExpandHeight(
        myview: View,
        duration: Long = 300
    ) {
        lifecycleScope.launch(Dispatchers.Main) {
            // measure the full wrap-content height, then grow the view from zero to it
            myview.measure(
                View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // Taken before the height is zeroed, because the target has to come from the
            // unconstrained measure above.
            val targetHeight = myview.measuredHeight
            // Collapsing the height first means the first animation frame starts from an empty
            // view instead of flashing at full size.
            myview.layoutParams.height = 0
            myview.requestLayout()
            ValueAnimator.ofInt(0, targetHeight).apply {
                setDuration(duration)
                addUpdateListener {
                    myview.layoutParams.height = it.animatedValue as Int
                    myview.requestLayout()
                }
                start()
            }
        }
    }

    /**
     * Animates from the view's current laid-out height to its natural height, measured at its
     * current width. Like animateExpandHeight, it leaves a fixed pixel height in layoutParams.
     */
    fun animateWrapContentHeight(myview: View, duration: Long = 300) {
        lifecycleScope.launch(Dispatchers.Main) {
            // animate from the current height to the view's wrap-content height
            val currentHeight = myview.height
            myview.measure(
                View.MeasureSpec.makeMeasureSpec(myview.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            val newHeight = myview.measuredHeight
            ValueAnimator.ofInt(currentHeight, newHeight).apply {
                setDuration(duration)
                addUpdateListener {
                    myview.layoutParams.height = it.animatedValue as Int
                    myview.requestLayout()
                }
                start()
            }
        }
    }

    /**
     * Fills the verify-account banner from the kyc_title and kyc_text server strings, falling back
     * to the bundled strings only when getserver returns null, then shows the banner.
     */
    fun showVerifyKycUI() {
        mView!!.verifyour_acc_lable.text = sharedPref!!.getserver("kyc_title") ?: getString(R.string.verifyouraccount)
        mView!!.verifyour_acc_decription_lable.text = sharedPref!!.getserver("kyc_text") ?: getString(R.string.getverified)
        mView!!.verify_kyc_cons.visibility = View.VISIBLE
    }

    /**
     * Dismisses any re-KYC dialog that is still showing before hiding the banner, so a KYC update
     * clears both.
     */
    fun hideVerifyKycUI() {
        reKycDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        mView!!.verify_kyc_cons.visibility = View.GONE
    }

    /**
     * Sends the user to the KYC flow with no profile check. The callers check the profile first.
     * Indian users follow the indian_auto_kyc and u_kycAdhaar_status choice used by the tiles. All
     * other users open KYC_VerificationActivity with the stored KYC text as an extra.
     */
    fun kycRedirect() {
        if (sharedPref!!.getuserinfo("u_country").equals("India")) {
            if (sharedPref!!.getuserinfo("indian_auto_kyc")
                    .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status").equals("1") == true
            ) {
                val intent = Intent(requireActivity(), IndianKYC::class.java)
                startActivity(intent)
            } else if (sharedPref!!.getuserinfo("indian_auto_kyc")
                    .equals("0") && sharedPref?.getuserinfo("u_kycAdhaar_status").equals("1") == false
            ) {
                val intent = Intent(requireActivity(), IndianKYC_Old::class.java)
                startActivity(intent)
            }
            if (sharedPref!!.getuserinfo("indian_auto_kyc").equals("1")) {
                val intent = Intent(requireContext(), SupportActivity::class.java)
                startActivity(intent)
            }
        } else {
            val kycintent = Intent(requireActivity(), KYC_VerificationActivity::class.java)
            kycintent.putExtra("kycVerifiedText", sharedPref!!.getuserinfo("u_kycVerifiedText"))
            startActivity(kycintent)
        }
    }

    /**
     * Builds and shows a new full-width re-KYC dialog on each call. When skip_reKyc is "true", the
     * user may cancel, tap Remind Later or close it, and each of those stores re_kyc_dialog "1"
     * through setserver. Otherwise those controls are hidden and the dialog cannot be cancelled,
     * leaving Continue as the only control.
     */
    fun showReKycDialog() {
        reKycDialog = Dialog(requireActivity())
        reKycDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        reKycDialog!!.setContentView(R.layout.rekyc_dialog)

        reKycDialog!!.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val btnRemindLater: Button = reKycDialog!!.findViewById(R.id.btnRemindLater)
        val btnContinueReKyc: Button = reKycDialog!!.findViewById(R.id.btnContinueReKyc)
        val close_reKyc: ImageView = reKycDialog!!.findViewById(R.id.close_reKyc)

        // Only the exact string "true" makes the dialog skippable. Any other value, including a
        // missing one, locks it open.
        if (sharedPref!!.getuserinfo("skip_reKyc").equals("true")) {
            btnRemindLater.visibility = View.VISIBLE
            close_reKyc.visibility = View.VISIBLE
            reKycDialog!!.setCancelable(true)
        } else {
            btnRemindLater.visibility = View.GONE
            close_reKyc.visibility = View.GONE
            reKycDialog!!.setCancelable(false)
        }

        btnRemindLater.setOnClickListener {
            reKycDialog!!.dismiss()
            sharedPref!!.setserver("re_kyc_dialog","1")
        }

        close_reKyc.setOnClickListener {
            reKycDialog!!.dismiss()
            sharedPref!!.setserver("re_kyc_dialog","1")
        }

        // Continue dismisses the dialog and records re_kyc_dialog only in the skippable case. For
        // Indian users, indian_auto_kyc "1" opens SupportActivity and "0" opens IndianKYC, without
        // checking the Aadhaar status. A non-Indian user opens no screen, and a locked dialog
        // stays on screen.
        btnContinueReKyc.setOnClickListener {

            if(sharedPref!!.getuserinfo("skip_reKyc").equals("true")) {
                sharedPref!!.setserver("re_kyc_dialog", "1")
                reKycDialog!!.dismiss()
            }
            if(sharedPref!!.getuserinfo("u_country").equals("India")) {
                if (sharedPref!!.getuserinfo("indian_auto_kyc").equals("1")) {
                    val intent = Intent(requireActivity(), SupportActivity::class.java)
                    startActivity(intent)
                }
                if (sharedPref!!.getuserinfo("indian_auto_kyc").equals("0")) {
                    val intent = Intent(requireActivity(), IndianKYC::class.java)
                    startActivity(intent)
                }
            }
        }

        // Shows the dialog only if it is not already showing.
        if (!reKycDialog!!.isShowing) {
            reKycDialog!!.show()
        }
    }
}

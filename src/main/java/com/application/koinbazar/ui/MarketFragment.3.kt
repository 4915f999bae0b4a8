package com.application.koinbazar.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cafe.adriel.kbus.KBus
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.application.koinbazar.Adapter.HomepagerAdapter
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.Adapter.MarketcoinAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Api
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.MarketModelItem
import com.application.koinbazar.model.TabModel
import com.google.android.material.tabs.TabLayout

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class MarketFragment : Fragment(), MarketcoinAdapter.getPosition,
        MarketPairsAdapter.OnDialogCloseListener {

    var mview: View? = null

    private var coinlist: ArrayList<String>? = null
    private var homePager_Adapter: HomepagerAdapter? = null
    var sharedPref: SharedPreference? = null
    private var commonclass: Commonclass? = null

    var market_model_item: ArrayList<MarketModelItem>? = arrayListOf<MarketModelItem>()
    private var fav_pairs = arrayListOf<Data>()


    private var mfrom_symbol_id: String? = null
    private var mto_symbol_id: String? = null
    private var mto_fullname: String? = null
    private var mpair_name: String? = null
    private var mpairfullname: String? = null
    private var mtaker_fee: String? = null
    private var mmaker_fee: String? = null
    private var mamount_type: String? = null
    private var mprice_type: String? = null
    private var mlow: String? = null
    private var mhigh: String? = null
    private var mcompress_volume: String? = null
    private var mmin_amount: String? = null
    private var mmin_trade_amount: String? = null
    private var mliq: String? = null
    private var mliqname: String? = null
    private var mlastprice: String? = null
    private var mperchange: String? = null
    private var mamount_length: String? = null
    private var mprice_length: String? = null
    private var mdark_icon: String? = null

    private var mlight_icon: String? = null
    private var mto_light_icon: String? = null
    private var mto_darkt_icon: String? = null

    private var to_symbol: String? = null
    private var from_symbol: String? = null


    private var mprice_inr: String? = null
    private var mprice_usd: String? = null
    private var mfavourite_status: String? = null
    private var mvolume: String? = null
    private var mcurrency: String? = null

    /**
     * Relies on mview already holding the inflated layout; the view parameter is not used, so a
     * null mview throws here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tab_list = mview!!.findViewById<TabLayout>(R.id.tabz)
        tab_list!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                mview!!.findViewById<ViewPager>(R.id.markettt_viewpager)!!.currentItem = tab.position
                // The tab text must be a non-null String, or this cast throws before the position
                // is saved.
                KBus.post(TabModel(tab.position, tab.text as String))
                // The selected tab index is stored as a string, for example "2", under the
                // "tabselectedposition" key.
                sharedPref!!.setChart("tabselectedposition", (tab.position).toString())
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }


        })

        mview!!.findViewById<ViewPager>(R.id.markettt_viewpager)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }


    // Loads the pairs from the API when the local table is empty, otherwise uses the stored pairs.
    fun chechDB() {
        // Database reads run off the main thread; only the API call is posted back to the UI
        // thread.
        GlobalScope.launch {

            val user = getDatabase().userDao().all
            if (user.isEmpty()) {
                adapter_type = "0";

                // The coroutine can outlive the fragment, so requireActivity is reached only while
                // an activity is attached.
                if (activity != null) {
                    requireActivity().runOnUiThread(Runnable {
                        marketzApi()
                        Log.d("onResumeMarket", "chechDB")
                    })

                }

            } else {
                adapter_type = "1";
                global()

            }
        }
    }


    fun call_adapter() {
        // Needs loadPager to have created homePager_Adapter first, and coinlist and
        // market_model_item to be non-null.
        homePager_Adapter!!.notify_adapter(coinlist!!, market_model_item!!)
    }


    fun loadPager(tabTittleList: ArrayList<String>, data: ArrayList<MarketModelItem>) {
        try {


            for (i in 0 until tabTittleList.size) {

                // Tabs are appended, not replaced, so every call adds one tab per title to those
                // already present.
                mview!!.findViewById<TabLayout>(R.id.tabz).addTab(mview!!.findViewById<TabLayout>(R.id.tabz).newTab().setText(tabTittleList[i]))

            }

            // Only the first tab gets the star icon, and this throws if no titles were passed.
            mview!!.findViewById<TabLayout>(R.id.tabz).getTabAt(0)!!.setIcon(resources.getDrawable(R.drawable.ic_active_star))
            homePager_Adapter = HomepagerAdapter(childFragmentManager, mview!!.findViewById<TabLayout>(R.id.tabz).tabCount, tabTittleList, data)
            // Keeps every page but the visible one alive offscreen. For example, 5 tabs give a
            // limit of 4 and 1 tab gives 1, so pages are not rebuilt when switching tabs.
            var count_page: Int = if (homePager_Adapter!!.count > 1) homePager_Adapter!!.count - 1 else 1
            mview!!.findViewById<ViewPager>(R.id.markettt_viewpager).offscreenPageLimit = count_page
            mview!!.findViewById<ViewPager>(R.id.markettt_viewpager).adapter = homePager_Adapter!!
            // Swiping the pager now selects the matching tab. That fires onTabSelected, which sets
            // the same currentItem again, posts the event and saves the position.
            mview!!.findViewById<ViewPager>(R.id.markettt_viewpager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mview!!.findViewById<TabLayout>(R.id.tabz)))
        } catch (e: Exception) {
        }
    }


    fun deletePairs() {
        GlobalScope.launch {
            getDatabase().userDao().delAll()
            // insertPairs runs only after delAll returns in this coroutine, so the stored pairs
            // are cleared before the new ones are written.
            insertPairs()

        }
    }


    fun insertPairs() {
        GlobalScope.launch {
            try {
                // Writes the current market_model_item list, which must be non-null. Insert
                // failures are dropped.
                getDatabase().userDao().insertAll(market_model_item!!)

            } catch (e: Exception) {
            }

        }
    }

    fun listFavourites() {
        var object_request = JSONObject()
        // IsUserId is true only when a non-empty login id is stored. A missing id or token is sent
        // as an empty string.
        object_request.put("IsUserId", (!sharedPref!!.getID("loginId").isNullOrEmpty()))
        object_request.put("UserId", sharedPref!!.getID("loginId") ?: "")
        object_request.put("FcmToken", sharedPref!!.getfcmToken("fcm") ?: "")
        val jsonBody = object_request.toString()

        commonclass!!.loaderViewdd(requireContext())
        // Posts the JSON body and rebuilds the favourite pairs from the response.
        val stringRequest: StringRequest =
                object : StringRequest(Request.Method.POST, Api.LISTFAV, Response.Listener { response ->
                    if (response != null) {
                        try {
                            commonclass!!.clossDialogue(requireContext())
                            var objResponse = JSONObject(response)
                            // When status is false or missing, fav_pairs keeps its previous
                            // contents.
                            if (objResponse.optBoolean("status")) {
                                var responseArray = objResponse.optJSONArray("favorites")
                                // The list is rebuilt from each successful response rather than
                                // appended to.
                                fav_pairs.clear()
                                for (i in 0 until responseArray.length()) {

                                    // optString returns "" for a missing key, never null, so the
                                    // !! checks in the Data constructor below do not throw on
                                    // absent fields.
                                    mcurrency = responseArray.optJSONObject(i).optString("currency")
                                    mpair_name = responseArray.optJSONObject(i).optString("pair_name")

                                    // The favourites response does not carry these fields, so they
                                    // are set to "" before each entry is built.
                                    mto_symbol_id = ""
                                    mfrom_symbol_id = ""
                                    mtaker_fee = ""
                                    mmaker_fee = ""
                                    mmin_trade_amount = ""
                                    mmin_amount = ""
                                    mamount_type = ""
                                    mprice_type = ""

                                    mamount_length = responseArray.optJSONObject(i).optString("amount_length")
                                    mprice_length = responseArray.optJSONObject(i).optString("price_length")


                                    mliq = responseArray.optJSONObject(i).optString("liq")
                                    mliqname = responseArray.optJSONObject(i).optString("liqname")
                                    mpairfullname = responseArray.optJSONObject(i).optString("name")


                                    mvolume = responseArray.optJSONObject(i).optString("volume")
                                    mhigh = responseArray.optJSONObject(i).optString("high")
                                    mlow = responseArray.optJSONObject(i).optString("low")
                                    mperchange = responseArray.optJSONObject(i).optString("change")
                                    mlastprice = responseArray.optJSONObject(i).optString("price")

                                    // The same image URL fills both the dark and light icon slots.
                                    mdark_icon = responseArray.optJSONObject(i).optString("imgurl")
                                    mlight_icon = responseArray.optJSONObject(i).optString("imgurl")
                                    mto_light_icon = ""
                                    mto_darkt_icon = ""


                                    mprice_inr = responseArray.optJSONObject(i).optString("price_inr")
                                    mprice_usd = responseArray.optJSONObject(i).optString("price_usd")
                                    mcompress_volume = responseArray.optJSONObject(i).optString("compress_volume")


                                    // from_symbol is read from "seccurr" and to_symbol from
                                    // "fircurr".
                                    from_symbol = responseArray.optJSONObject(i).optString("seccurr")
                                    to_symbol = responseArray.optJSONObject(i).optString("fircurr")



                                    mto_fullname = ""
                                    // Every pair from this list is marked "like".
                                    mfavourite_status = "like"



                                    fav_pairs.add(Data(mamount_length!!, mamount_type!!, mcurrency!!, mfrom_symbol_id!!, mhigh!!,
                                            mlastprice!!, mliq!!, mliqname!!, mlow!!, mmaker_fee!!, mmin_amount!!, mmin_trade_amount!!, mpair_name!!, mpairfullname!!, mperchange!!,
                                            mprice_length!!, mprice_type!!, mtaker_fee!!, mto_symbol_id!!, mvolume!!, mdark_icon!!, mlight_icon!!, from_symbol!!, to_symbol!!, "", mprice_inr!!, mprice_usd!!
                                            , mcompress_volume!!, mto_light_icon!!, mto_darkt_icon!!, mto_fullname!!, mfavourite_status!!))


                                }

                            }
                        } catch (e: Exception) {

                        }
                    }

                }, Response.ErrorListener {

                    commonclass!!.clossDialogue(requireContext())
                    Toast.makeText(requireContext(), "Connection in progress", Toast.LENGTH_SHORT).show()

                }) {
                    // Overrides StringRequest's form encoding so the server receives the JSON body
                    // as UTF-8.
                    override fun getBodyContentType(): String {
                        return "application/json; charset=utf-8"
                    }

                    override fun getBody(): ByteArray {
                        return jsonBody.toByteArray(Charsets.UTF_8)
                    }
                }
        // Uses a 0 ms initial timeout with Volley's default retry count, so the POST can be sent
        // again after a timeout.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        var requestQueue = Volley.newRequestQueue(requireContext())
        requestQueue.add(stringRequest)

    }
}

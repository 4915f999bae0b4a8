/*
 * Shows a searchable list of market pairs and keeps the visible matches updated from live ticker
 * events. onCreateView builds the view and loads the cached pair list through viewFullVAlue, which
 * also attaches a text watcher that sends each edit to updateFilter. updateFilter rebuilds the
 * adapter from HomeActivity.allpairs and replaces the KBus ticker subscription so that it patches
 * prices in the current match list. onStop drops that subscription, and the back button clears the
 * query and pops the fragment off the back stack.
 */
package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cafe.adriel.kbus.KBus

import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.TickerModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

class SearchCoinFragment: Fragment() {
    var mView: View? = null
    var sharedPref: SharedPreference? = null
    var commonclass: Commonclass?=null
    var gson: Gson? = null
    var search_Adapter: MarketPairsAdapter? = null

    companion object {
        /**
         * Set in onCreateView; because it is lateinit, reading it through getInstance before any
         * view has been created throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: SearchCoinFragment
        /**
         * Passed into viewFullVAlue, which appends the cached pairs to it in place, so this list
         * also backs the first adapter.
         */
        var allpairs: ArrayList<Data> = ArrayList()
    }

    fun getInstance(): SearchCoinFragment {
        return instance
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        mView = inflater.inflate(R.layout.search_layout, container, false)
        sharedPref= SharedPreference(activity)
        instance=this
        gson= Gson()
        commonclass=Commonclass()
        mView!!.findViewById<EditText>(R.id.searchView).requestFocus()
        commonclass!!.showSoftKeyboard(requireActivity(),mView!!.findViewById(R.id.searchView))
        // Must follow the sharedPref and gson assignments above, since viewFullVAlue dereferences
        // both with !!.
        viewFullVAlue(allpairs)
        // If clearing the field fires the watcher added in viewFullVAlue, updateFilter runs with
        // an empty query and lists every pair.
        mView!!.findViewById<EditText>(R.id.searchView).text.clear()
        mView!!.findViewById<EditText>(R.id.searchView).setText("")
        try {
            // Pushes HomeActivity.allpairs into the fresh adapter; any failure here is ignored, so
            // view creation still finishes.
            if (search_Adapter != null && HomeActivity.allpairs.size >0) {
                search_Adapter!!.notify(HomeActivity.allpairs)
            }
        } catch (e: Exception) {

        }

        mView!!.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            clearSearchMethod()
        }
        mView!!.findViewById<LinearLayout>(R.id.ll_layout).setOnClickListener{
            Log.d("ll_layout", "viewFullVAlue: 123 ")

        }


        return mView!!
    }
    @SuppressLint("SetTextI18n")
    fun viewFullVAlue(list: ArrayList<Data>) {
        var allpairs: ArrayList<Data>
        // Only a non-empty cached string under allpairs_listz is parsed; otherwise the given list
        // is shown unchanged and HomeActivity.allpairs keeps its current value.
        if(sharedPref!!.getChart("allpairs_listz").isNullOrEmpty() == false){
            val serializedObject = sharedPref!!.getChart("allpairs_listz")!!
            if(serializedObject != null) {

                val type = object : TypeToken<List<Data>>() {}.type
                // The TypeToken keeps the element type Data, so Gson builds Data objects rather
                // than generic maps.
                allpairs = gson!!.fromJson<ArrayList<Data>>(
                    serializedObject,
                    type
                ) as ArrayList<Data>
                // The parsed list becomes the shared source that updateFilter and notifyAdapter
                // read.
                HomeActivity.allpairs = allpairs
                if (HomeActivity.allpairs.size > 0) {
                    list.addAll(HomeActivity.allpairs)
                }
            }
        }


        mView!!.findViewById<RecyclerView>(R.id.rv_search).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        search_Adapter=
            MarketPairsAdapter(list, null, requireContext(),"HomeActivity")
        mView!!.findViewById<RecyclerView>(R.id.rv_search).adapter =
            search_Adapter

        // Each text change re-filters from the full list rather than narrowing the previous
        // result.
        mView!!.findViewById<EditText>(R.id.searchView).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateFilter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun afterTextChanged(s: Editable) {
            }
        })

    }

    /**
     * Keeps items whose pair_name or pairfullname starts with the query, ignoring case; for
     * example, the query bt keeps a pair named BTC_INR, and an empty query keeps every pair.
     */
    fun updateFilter(content: String) {
        val filterList=ArrayList<Data>()

        for (item in HomeActivity.allpairs) {
            if(content !=""){

                if (item.pair_name.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault())) ||
                    (item.pairfullname.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault())))) {

                    filterList.add(item)
                }
            }else{
                filterList.add(item)
            }

        }

        // Toggles the empty-state layout; the ticker handler below reads this visibility to decide
        // whether to redraw.
        if(filterList.size>0) mView!!.findViewById<LinearLayout>(R.id.ll_nodata_found).visibility=View.GONE
        else mView!!.findViewById<LinearLayout>(R.id.ll_nodata_found).visibility=View.VISIBLE

        // Refresh matching pairs with live ticker updates
        KBus.unsubscribe(this)
        // Unsubscribing first leaves only one ticker handler for this fragment, and it is bound to
        // the newest filterList. Because sortList is the same object as filterList, updates edit
        // the matches in place and carry over between ticks until the next filter.
        KBus.subscribe<TickerModel>(this) {
            val sortList=filterList
            if (sortList.isNotEmpty()) {
                for (i in sortList.indices) {
                    if (sortList[i].pair_name == it.pair_name) {
                        // Rebuilds the matching entry with high, lastprice, low, perchange and
                        // volume taken from the ticker, and copies every other field from the old
                        // entry.
                        sortList[i] = Data(
                            sortList[i].amount_length,
                            sortList[i].amount_type,
                            sortList[i].currency,
                            sortList[i].from_symbol_id,
                            it.high,
                            it.lastprice,
                            sortList[i].liq,
                            sortList[i].liqname,
                            it.low,
                            sortList[i].maker_fee,
                            sortList[i].min_amount,
                            sortList[i].min_trade_amount,
                            sortList[i].pair_name,
                            sortList[i].pairfullname,
                            it.perchange,
                            sortList[i].price_length,
                            sortList[i].price_type,
                            sortList[i].taker_fee,
                            sortList[i].to_symbol_id,
                            it.volume,
                            sortList[i].light_icon,
                            sortList[i].dark_icon,
                            sortList[i].from_symbol,
                            sortList[i].to_symbol,
                            sortList[i].type,
                            sortList[i].price_inr,
                            sortList[i].price_usd,
                            sortList[i].compress_volume,
                            sortList[i].to_light_icon,
                            sortList[i].to_darkt_icon,
                            sortList[i].to_fullname,
                            sortList[i].favourite_status

                        )
                    }
                }
                // While the empty-state layout is showing, updates still change the list, but the
                // adapter is not rebuilt.
                if(mView!!.findViewById<LinearLayout>(R.id.ll_nodata_found).visibility  != View.VISIBLE) {
                    mView!!.findViewById<RecyclerView>(R.id.rv_search).layoutManager =
                        LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
                    search_Adapter = MarketPairsAdapter(sortList, null, requireActivity(),"HomeActivity")
                    mView!!.findViewById<RecyclerView>(R.id.rv_search).adapter = search_Adapter

                }
            }
        }

        // Shows the matches at once; the subscription above redraws only when a ticker event
        // arrives.
        mView!!.findViewById<RecyclerView>(R.id.rv_search).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        search_Adapter=
            MarketPairsAdapter(filterList, null, requireContext(),"HomeActivity")
        mView!!.findViewById<RecyclerView>(R.id.rv_search).adapter = search_Adapter
    }

    override fun onStop() {
        super.onStop()
        try {
            // Stops ticker redraws once the fragment is stopped; updateFilter subscribes again on
            // the next edit.
            KBus.unsubscribe(this)
        } catch (e: Exception) {
        }
    }
    /**
     * Empties the query, calls showHideKeyboard on the field, then pops the back stack to leave
     * the search screen.
     */
    fun clearSearchMethod(){
        mView!!.findViewById<EditText>(R.id.searchView).text.clear()
        mView!!.findViewById<EditText>(R.id.searchView).setText("")
        commonclass!!.showHideKeyboard(requireContext(),mView!!.findViewById(R.id.searchView))
        requireActivity().supportFragmentManager.popBackStack()
    }

    fun notifyAdapter() {
        try {
            // Refreshes from HomeActivity.allpairs only while the search field lacks focus, so a
            // filtered view is not replaced during typing; errors such as a missing view or
            // adapter are ignored.
            if (!mView!!.findViewById<EditText>(R.id.searchView).hasFocus()) {
                search_Adapter!!.notify(HomeActivity.allpairs)
            }
        } catch (e: Exception) {

        }
    }
}

package com.application.koinbazar.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.Adapter.MarketPairsAdapter
import com.application.koinbazar.Adapter.MarketcoinAdapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.Data
import com.application.koinbazar.model.MarketModelItem
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.socket.client.Socket
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

class MarketFragment : Fragment(), MarketcoinAdapter.getPosition,
    MarketPairsAdapter.OnDialogCloseListener {

    private var arrayPosition: Int? = null
    var coinlist: ArrayList<String>? = null
    var dialog: Dialog? = null
    private var gson: Gson? = null
    private var isFav: Boolean = false
    private var mview: View? = null
    private var runnable: Runnable? = null
    var sharedPref: SharedPreference? = null
    private var handler = Handler()
    var market_model_item: ArrayList<MarketModelItem>? = ArrayList()
    private var pSocket: Socket? = null

    companion object {
        var price_length: String? = ""
        var amount_length: String? = ""

        @SuppressLint("StaticFieldLeak")
        lateinit var instance: MarketFragment
    }


    override fun onDialogClose() {
        // This expects dialog to be set.
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun getClickPosition(position: Int, view: View) {
        // Picking a coin clears the favourite flag and remembers its row.
        isFav = false
        arrayPosition = position
    }



    fun global() {

        GlobalScope.launch {
            try {
                market_model_item!!.addAll(database.userDao().all)
                // An empty entry is put at slot 0, ahead of every currency tab.
                coinlist!!.add(0, "")
                val count = sharedPref!!.getChart("market_Tabz_count")
                // Index 0 of the stored rows is skipped, and count is the stored tab count. A null
                // or non-numeric count throws and ends in the outer catch.
                for (x in 1 until Integer.parseInt(count!!)) {
                    // Only the first data entry's currency of each row is used. The contains check
                    // keeps each currency once in the tab list.
                    if (!coinlist!!.contains(database.userDao().all.get(x).data.get(0).currency)) {
                        coinlist!!.add(database.userDao().all.get(x).data.get(0).currency)
                    }
                }
                try {
                    // requireActivity throws when the fragment is detached. The lists and stored
                    // rows are then wiped, but marketzApi still runs.
                    requireActivity().runOnUiThread {
                        loadPager(coinlist!!, market_model_item!!)
                    }

                } catch (e: Exception) {
                    coinlist!!.clear()
                    market_model_item!!.clear()
                    database.userDao().delAll()
                }
                marketzApi()
                Log.d("onResumeMarket", "global")
            } catch (e: Exception) {
                coinlist!!.clear()
                market_model_item!!.clear()
                database.userDao().delAll()
            }
        }

    }


    fun removeHandler() {
        try {
            // Nothing is removed when no runnable was ever set.
            runnable?.let { handler.removeCallbacks(it) }
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            if (market_model_item!!.isEmpty()) {
            }
        } catch (e: java.lang.Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            pSocket?.disconnect()
        } catch (e: Exception) {

        }
    }




    override fun onDestroy() {
        System.gc()
        super.onDestroy()
        try {
            mview!!.findViewById<TabLayout>(R.id.tabz).removeAllTabs()
            context?.let { Glide.get(it).clearDiskCache() }
        } catch (e: java.lang.Exception) {
        }

    }

    override fun onStart() {
        super.onStart()

        try {
            pSocket!!.connected()
        } catch (e: java.lang.Exception) {
        }
    }

    fun viewFullVAlue(list: ArrayList<Data>) {

        if (!sharedPref!!.getChart("allpairs_listz").isNullOrEmpty()) {
            val type = object : TypeToken<ArrayList<Data>>() {}.type
            // The stored JSON replaces the shared allpairs list. Its items are appended after
            // anything already in list.
            HomeActivity.allpairs = gson!!.fromJson(sharedPref!!.getChart("allpairs_listz")!!, type)
            if (HomeActivity.allpairs.size > 0) {
                list.addAll(HomeActivity.allpairs)
            }
        }

        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            view!!.findViewById<View>(R.id.search_include).visibility = View.GONE
        }

        view!!.findViewById<RecyclerView>(R.id.rv_search).layoutManager = layoutManager

        val adapter = MarketPairsAdapter(list, this, requireContext(), "MarketFragment")
        view!!.findViewById<RecyclerView>(R.id.rv_search).adapter = adapter
        view!!.findViewById<EditText>(R.id.searchView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // The dialog must be set before the first keystroke.
                updateFilter(charSequence.toString(), dialog!!)
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }

    fun updateFilter(content: String, dialog: Dialog) {

        val item_list = ArrayList<Data>()
        // This always filters HomeActivity.allpairs, not the list shown first.
        for (list in HomeActivity.allpairs) {
            if (content != "") {
                // This is a case-insensitive prefix match on the from symbol, pair name or to
                // symbol, so "eth" keeps a pair whose from_symbol_id is "ETH".
                if (list.from_symbol_id.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault())) || list.pair_name.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault())) || list.to_symbol_id.lowercase(Locale.getDefault()).startsWith(content.lowercase(Locale.getDefault()))) {
                    item_list.add(list)
                }
            } else {
                item_list.add(list)
            }
        }
        dialog.findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val adapter = MarketPairsAdapter(item_list, this, requireContext(), "MarketFragment")
        Log.d("123viewFullVAluez", "MarketFragment")
        dialog.findViewById<RecyclerView>(R.id.rv_search).adapter = adapter
    }

}

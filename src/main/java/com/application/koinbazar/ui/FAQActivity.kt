/*
 * Shows a fixed FAQ list in a vertical RecyclerView and closes when the back arrow is tapped.
 * onCreate sets the layout, creates the helpers and an empty faqlist, then calls faQuestions,
 * which needs both the layout and the list to exist. The network check is set up in onCreate and
 * registered again on every resume.
 */
package com.application.koinbazar.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.application.koinbazar.Adapter.Faq_Adapter
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.controller.SharedPreference
import com.application.koinbazar.model.FaqModel

class FAQActivity : AppCompatActivity() {
    private var commonclass: Commonclass? = null
    private var sharedPref: SharedPreference? = null
    private var faqlist: ArrayList<FaqModel>? = null

    /**
     * Accessors for the private fields. onCreate replaces all three, so any values set before it
     * are lost.
     */
    fun getCommonclass(): Commonclass? {
        return commonclass
    }

    fun setCommonclass(commonclass: Commonclass?) {
        this.commonclass = commonclass
    }

    fun getSharedPref(): SharedPreference? {
        return sharedPref
    }

    fun setSharedPref(sharedPref: SharedPreference?) {
        this.sharedPref = sharedPref
    }

    fun getFaqlist(): ArrayList<FaqModel>? {
        return faqlist
    }

    fun setFaqlist(faqlist: ArrayList<FaqModel>?) {
        this.faqlist = faqlist
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // UNSPECIFIED lets the system choose the orientation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_f_a_q)

        sharedPref = SharedPreference(this)
        commonclass = Commonclass()
        faqlist = ArrayList()

        faQuestions()

        commonclass!!.networkCheck(this)

        findViewById<ImageView>(R.id.verifyback).setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so it repeats each time the user returns to
        // this screen.
        commonclass!!.networkCheck(this).register()
    }

    /**
     * Appends six identical entries and binds a fresh Faq_Adapter. Calling it again adds six more,
     * because faqlist is never cleared.
     */
    public fun faQuestions() {

        faqlist!!.add(FaqModel("question", "answer", 1))
        faqlist!!.add(FaqModel("question", "answer", 1))
        faqlist!!.add(FaqModel("question", "answer", 1))
        faqlist!!.add(FaqModel("question", "answer", 1))
        faqlist!!.add(FaqModel("question", "answer", 1))
        faqlist!!.add(FaqModel("question", "answer", 1))

        findViewById<RecyclerView>(R.id.faq_recyclerview).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.faq_recyclerview).adapter = Faq_Adapter(faqlist!!, this)

    }
}

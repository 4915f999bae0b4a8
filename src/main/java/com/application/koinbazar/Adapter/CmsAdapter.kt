/*
 * Shows each cmslistModel as a row labelled with its name, with hyphens turned into spaces and
 * every word capitalized. Tapping the row header opens Terms_ConditionActivity with the unchanged
 * name.
 */
package com.application.koinbazar.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.application.koinbazar.R
import com.application.koinbazar.controller.Commonclass
import com.application.koinbazar.model.cmslistModel
import com.application.koinbazar.ui.Terms_ConditionActivity
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * chatlist is read by position on every bind, and its size is the row count.
 */
class CmsAdapter(val chatlist: List<cmslistModel>, var context: Context) :

    RecyclerView.Adapter<CmsAdapter.ViewHolder>() {
    var commonclass: Commonclass? = null
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mMainHeader: ConstraintLayout = itemView.findViewById(R.id.mMainHeader)
        var name: TextView = itemView.findViewById(R.id.mName)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Each row inflates activity_aboutus, which must contain mMainHeader and mName because the
        // ViewHolder looks both up when it is built.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_aboutus, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cmodel = chatlist[position]
        commonclass = Commonclass()

        println("xxx==="+cmodel.name);


        // Only the shown text is reworded: "terms-and-conditions" becomes "terms and conditions",
        // then "Terms And Conditions".
        var id = cmodel.name.replace("-", " " )


        holder.name.text = capitalize(id)

        holder.mMainHeader.setOnClickListener {
            var ii= Intent(context, Terms_ConditionActivity::class.java)
            // The raw hyphenated name is passed as "ntype", not the display label.
            ii.putExtra("ntype", cmodel.name)
            context.startActivity(ii)
        }
    }


    override fun getItemCount(): Int {
        return chatlist.size

    }

    // Upper-cases the first letter of every word and lower-cases the rest
    private fun capitalize(capString: String): String {
        val capBuffer = StringBuffer()
        // Only runs of letters are matched, so digits and symbols split words and are copied
        // through unchanged: "abc1def" gives "Abc1Def".
        val capMatcher: Matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(capString)
        while (capMatcher.find()) {
            capMatcher.appendReplacement(capBuffer, capMatcher.group(1).uppercase(Locale.getDefault()) + capMatcher.group(2).lowercase(Locale.getDefault()))
        }

        return capMatcher.appendTail(capBuffer).toString()
    }


}

/*
 * Supplies an ExpandableListView with group titles from titleList and, for each title, child
 * strings looked up in dataList by that title. Groups and children both inflate faq_list and write
 * into tv_listname, with group text set in bold. Ids are plain positions, which matches
 * hasStableIds returning false. Every title needs an entry in dataList, because getChild and
 * getChildrenCount dereference the lookup with !! and throw NullPointerException otherwise.
 */
package com.application.koinbazar.ui

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.application.koinbazar.R

import java.util.HashMap

class sampleList(
    private val context: Context, private val titleList: List<String>,
    private val dataList: HashMap<String, List<String>>
) : BaseExpandableListAdapter() {
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        // A two-step lookup: for group 1 and child 2, titleList[1] gives the title, and element 2
        // of that title's list is returned.
        return dataList[titleList[listPosition]]!![expandedListPosition]
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int, expandedListPosition: Int,
        isLastChild: Boolean, convertView: View?, parent: ViewGroup
    ): View {
        var convertView = convertView
        val expandedListText: String =
            getChild(listPosition, expandedListPosition) as String
        // A recycled convertView is reused as it is; only a null one is inflated, with no parent
        // attached.
        if (convertView == null) {
            val layoutInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.faq_list, null)
        }
        val expandedListTextView: TextView = convertView!!.findViewById(R.id.tv_listname)
        expandedListTextView.text = expandedListText
        return convertView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        return dataList[titleList[listPosition]]!!.size
    }

    override fun getGroup(listPosition: Int): Any {
        return titleList[listPosition]
    }

    override fun getGroupCount(): Int {
        return titleList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(
        listPosition: Int, isExpanded: Boolean,
        convertView: View?, parent: ViewGroup
    ): View {
        var convertView = convertView
        val listTitle: String = getGroup(listPosition) as String
        if (convertView == null) {
            val layoutInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.faq_list, null)
        }
        val listTitleTextView = convertView!!.findViewById<TextView>(R.id.tv_listname)
        listTitleTextView.setTypeface(null, Typeface.BOLD)
        listTitleTextView.text = listTitle
        return convertView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child reports itself as selectable, so child click listeners set on the list receive
     * events.
     */
    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}

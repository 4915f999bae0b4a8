/*
 * Replaces the spinner's own dropdown with a dialog. A tap copies the adapter's items as strings
 * and lists them under an EditText whose text narrows the list. The tapped row is then mapped back
 * to its position in the full list and selected.
 */
package com.application.koinbazar.searchablespinnerlibrary

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner whose tap opens a dialog listing its items under a search box; picking one selects
 * it in the spinner.
 */
class SearchableSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {

    private var title: String = ""

    fun setTitle(title: String) {
        this.title = title
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) performClick()
        // Every touch is consumed, so the built-in popup never opens. Only the release opens the
        // dialog.
        return true
    }

    override fun performClick(): Boolean {
        val source = adapter ?: return false
        val items = (0 until source.count).map { source.getItem(it).toString() }
        // A separate mutable copy, so clearing it while filtering leaves items whole.
        val shown = ArrayAdapter(context, android.R.layout.simple_list_item_1, items.toMutableList())
        val search = EditText(context).apply { hint = "Search" }
        val list = ListView(context).apply { adapter = shown }
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(search)
            addView(list)
        }
        val dialog = AlertDialog.Builder(context).setTitle(title).setView(box).setNegativeButton("Close", null).show()
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                shown.clear()
                // Case-insensitive substring match; an empty box matches every item.
                shown.addAll(items.filter { it.contains(s.toString(), ignoreCase = true) })
            }
        })
        // Filtered row positions differ from adapter positions, so the row's text is looked up in
        // items. With items Axis, HDFC and ICICI and the search "ic", the lone row 0 selects
        // position 2. Duplicate texts select the first match.
        list.setOnItemClickListener { _, _, position, _ ->
            setSelection(items.indexOf(shown.getItem(position)))
            dialog.dismiss()
        }
        return true
    }
}

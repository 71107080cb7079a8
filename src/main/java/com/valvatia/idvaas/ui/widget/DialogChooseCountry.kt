/*
 * A dialog for searching and picking a country. Typing in the filter field shows or hides a clear
 * button and feeds the text to the adapter's filter. Tapping a row dismisses the dialog and then
 * passes the country to OnChooseCountryListener. All setup happens in init; onStop detaches the
 * text watcher, and show records an analytics event each time the dialog opens.
 */
package com.valvatia.idvaas.ui.widget

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvatia.Country
import com.valvatia.identity.R
import com.valvatia.idvaas.shared.util.Analytics

class DialogChooseCountry(context: Context, private val listener: OnChooseCountryListener, data: List<Country>,
                          hideCountryCodes: Boolean) : Dialog(context) {

    /**
     * The watcher is attached in init before the adapter is built, so it reaches the adapter
     * through a safe call.
     */
    private var adapter: CountryListAdapter? = null

    private val filterTextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Looked up on every change, and the button is visible only while the field has text.
            val clearButton = findViewById<Button>(R.id.btnClear)
            clearButton?.apply {
                visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            adapter?.filter?.filter(s)
        }

        // Don't care
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
        override fun afterTextChanged(s: Editable) { }
    }

    init {
        setContentView(R.layout.dialog_country_code)
        setTitle(R.string.country_code_dialog_title)
        setCanceledOnTouchOutside(true)

        val filter = findViewById<EditText>(R.id.etCountryFilter)
        filter?.apply {
            this.addTextChangedListener(filterTextWatcher)
            this.setHint(if (hideCountryCodes) R.string.country_code_dialog_search_prompt else R.string.country_code_dialog_search_prompt_with_code)
        }

        // Clearing the text fires the watcher with an empty string, which hides the button and
        // restores the full list.
        findViewById<Button>(R.id.btnClear)?.setOnClickListener { filter?.setText("") }

        val recyclerView = findViewById<RecyclerView>(R.id.rvCountries)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager

        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = AppCompatResources.getDrawable(context, R.drawable.row_divider)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        if (drawable != null) {
            divider.setDrawable(drawable)
        }
        recyclerView.addItemDecoration(divider)

        adapter = CountryListAdapter(data, {
            // The dialog is dismissed before the listener receives the chosen country.
            dismiss()
            listener.setCountry(it)
        }, hideCountryCodes)
        recyclerView.adapter = adapter

        // Keeps the soft keyboard open so the user can type a search right away.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    public override fun onStop() {
        // Removes the watcher added in init, so text changes after the dialog stops no longer
        // reach the filter.
        findViewById<EditText>(R.id.etCountryFilter)?.removeTextChangedListener(filterTextWatcher)
    }

    interface OnChooseCountryListener {
        /**
         * Called once per tap, with the country from the tapped row.
         */
        fun setCountry(country: Country)
    }

    override fun show() {
        super.show()
        // Sent after super.show on every show, not once per dialog instance.
        Analytics.sendEvent(context.getString(R.string.tracking_choose_country))
    }
}

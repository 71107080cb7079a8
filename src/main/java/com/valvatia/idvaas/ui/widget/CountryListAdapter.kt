/*
 * Shows a list of countries in a RecyclerView and reports the tapped country to a callback. data
 * is the list currently on screen, while dataOriginal keeps the constructor list so every filter
 * pass starts from the full set. The Filter builds matches in performFiltering, and publishResults
 * swaps data and redraws the whole list. hideCountryCodes chooses whether each row shows only the
 * name or the name with its code.
 */
package com.valvatia.idvaas.ui.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvatia.Country
import com.valvatia.identity.R
import java.util.Locale

class CountryListAdapter(private var data: List<Country>,
                         private val listener: (Country) -> Unit,
                         private val hideCountryCodes: Boolean)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    class CountryCodeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.textCountry)

        fun bind(item: Country, listener: (Country) -> Unit, hideCodes: Boolean) {
            title.text = if (hideCodes) item.name else item.displayNameWithCode
            // The listener is set on every bind, so a recycled row reports the country it
            // currently shows.
            itemView.setOnClickListener { listener(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_country_code, parent, false)
        return CountryCodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates CountryCodeViewHolder.
        val viewHolder = holder as CountryCodeViewHolder
        viewHolder.bind(data[position], listener, hideCountryCodes)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Initialized from the constructor argument before any filtering, so it stays the full list
     * while data changes.
     */
    private val dataOriginal: List<Country> = data

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // A result with no matches leaves the previous data in place, but the list is
                // still refreshed.
                if (results.count != 0)
                    data = results.values as List<Country>
                notifyDataSetChanged()
            }

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val newResults = dataOriginal.filter {
                    // A null or empty constraint keeps every country, which restores the full
                    // list.
                    if (constraint == null || constraint.isEmpty()) true
                    else {
                        val constrained = constraint.toString()
                        // Matches a case-insensitive prefix of the name, or the dial code with a
                        // plus prepended. For example, typing 44 matches a displayDialCode
                        // starting with +44.
                        it.name.uppercase(Locale.getDefault()).startsWith(constrained.uppercase(Locale.getDefault()))
                                || it.displayDialCode.startsWith("+$constraint")
                    }
                }
                val result = FilterResults()
                result.values = newResults
                result.count = newResults.size
                return result
            }

        }
    }

}

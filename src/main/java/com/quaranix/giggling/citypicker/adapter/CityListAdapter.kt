/*
 * Flattens the picker's data into one list of Row values, which drives the item count, the view
 * types and the binding. showAll and showResults each rebuild the rows from scratch and notify the
 * whole list. showAll also records sectionPositions for the index bar, and a search clears them.
 * While browsing, the located row is always at position 0, which is why updateLocation refreshes
 * only that row. Hot cities are shown by a nested three-column grid whose adapter is made anew on
 * each bind.
 */
package com.quaranix.giggling.citypicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.citypicker.model.City
import com.quaranix.giggling.citypicker.model.HotCity
import com.quaranix.giggling.citypicker.model.LocateState
import com.quaranix.giggling.citypicker.model.LocatedCity

/**
 * The picker's list. Browsing: the "当前定位" block, the "热门城市" block (when there are hot
 * cities), then every city under its letter header. Searching: only the matching cities.
 */
class CityListAdapter(
    private val callback: Callback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Callback {
        /** [position]: 0 for the located city, the index among hot cities, or the index in the list shown. */
        fun onCityClick(position: Int, city: City)

        /** The located block was tapped while there is no located city (locating or failed). */
        fun onLocateClick()
    }

    /**
     * One row per adapter position; the located and hot blocks each take a single row.
     */
    private sealed class Row {
        object Located : Row()
        object Hot : Row()
        class Section(val letter: String) : Row()
        /**
         * index is the city's position in allCities while browsing, or in the results while
         * searching; header rows are not counted.
         */
        class Item(val city: City, val index: Int) : Row()
    }

    private var rows: List<Row> = emptyList()
    private var allCities: List<City> = emptyList()
    private var hotCities: List<HotCity> = emptyList()
    /**
     * True while results are shown, when position 0 is a city and not the located row.
     */
    private var searching = false

    var locatedCity: LocatedCity? = null
        private set
    var locateState: Int = LocateState.LOCATING
        private set

    /** Letter header → adapter position, plus the located and hot blocks, in list order. */
    val sectionPositions = LinkedHashMap<String, Int>()

    fun setData(all: List<City>, hot: List<HotCity>) {
        allCities = all
        hotCities = hot
        showAll()
    }

    fun updateLocation(city: LocatedCity?, state: Int) {
        locatedCity = city
        locateState = state
        // Skipped while searching, because row 0 is a result then; the next showAll rebinds the
        // located row from these fields.
        if (!searching) notifyItemChanged(0)
    }

    /** Back to the full list. */
    fun showAll() {
        searching = false
        val list = ArrayList<Row>()
        sectionPositions.clear()
        // Insertion order is kept, so the index bar lists the located key, the hot key, then the
        // letters as they appear.
        sectionPositions[INDEX_LOCATED] = list.size
        list.add(Row.Located)
        if (hotCities.isNotEmpty()) {
            sectionPositions[INDEX_HOT] = list.size
            list.add(Row.Hot)
        }
        var last: String? = null
        allCities.forEachIndexed { i, city ->
            val s = city.section
            // A header is added whenever the section differs from the previous city's, e.g.
            // sections A, A, B give header A, item 0, item 1, header B, item 2. A letter that
            // comes back later gets another header, and the map keeps the later position.
            if (s != last) {
                sectionPositions[s] = list.size
                list.add(Row.Section(s))
                last = s
            }
            list.add(Row.Item(city, i))
        }
        rows = list
        notifyDataSetChanged()
    }

    fun showResults(results: List<City>) {
        searching = true
        sectionPositions.clear()
        // Result indexes start at 0 for the first match; no headers are added.
        rows = results.mapIndexed { i, c -> Row.Item(c, i) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        Row.Located -> TYPE_LOCATED
        Row.Hot -> TYPE_HOT
        is Row.Section -> TYPE_SECTION
        is Row.Item -> TYPE_CITY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_LOCATED -> Holder(inflater.inflate(R.layout.cp_view_locate_city, parent, false))
            TYPE_HOT -> {
                val v = inflater.inflate(R.layout.cp_view_hot_city, parent, false)
                val grid = v.findViewById<RecyclerView>(R.id.cp_hot_list)
                // Three hot cities per row.
                grid.layoutManager = GridLayoutManager(parent.context, 3)
                // The grid sits inside the outer list and does not scroll on its own; the outer
                // list does the scrolling.
                grid.isNestedScrollingEnabled = false
                Holder(v)
            }
            TYPE_SECTION -> Holder(inflater.inflate(R.layout.cp_list_item_section, parent, false))
            else -> Holder(inflater.inflate(R.layout.cp_list_item_city, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val v = holder.itemView
        when (val row = rows[position]) {
            Row.Located -> bindLocated(v)
            Row.Hot -> {
                val grid = v.findViewById<RecyclerView>(R.id.cp_hot_list)
                // A new HotAdapter on each bind picks up the current hotCities.
                grid.adapter = HotAdapter(hotCities)
            }
            is Row.Section -> v.findViewById<TextView>(R.id.cp_section_letter).text = row.letter
            is Row.Item -> {
                v.findViewById<TextView>(R.id.cp_list_item_name).text = row.city.name
                v.setOnClickListener { callback.onCityClick(row.index, row.city) }
            }
        }
    }

    private fun bindLocated(v: View) {
        val tv = v.findViewById<TextView>(R.id.cp_locate_city)
        val city = locatedCity
        when {
            // The city name is shown only for SUCCESS with a city; FAILURE and every other state
            // route the tap to onLocateClick.
            locateState == LocateState.SUCCESS && city != null -> {
                tv.text = city.name
                tv.setOnClickListener { callback.onCityClick(0, city) }
            }
            locateState == LocateState.FAILURE -> {
                tv.setText(R.string.cp_locate_failed)
                tv.setOnClickListener { callback.onLocateClick() }
            }
            else -> {
                tv.setText(R.string.cp_locating)
                tv.setOnClickListener { callback.onLocateClick() }
            }
        }
    }

    private inner class HotAdapter(val cities: List<HotCity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = cities.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.cp_grid_item_city, parent, false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val city = cities[position]
            holder.itemView.findViewById<TextView>(R.id.cp_grid_item_name).text = city.name
            // The reported position counts only the hot cities, so it can equal indexes from the
            // other blocks; the city object tells them apart.
            holder.itemView.setOnClickListener { callback.onCityClick(position, city) }
        }
    }

    private class Holder(v: View) : RecyclerView.ViewHolder(v)

    companion object {
        const val TYPE_LOCATED = 10
        const val TYPE_HOT = 11
        const val TYPE_SECTION = 12
        const val TYPE_CITY = 13
        /**
         * Keys for the located and hot blocks in sectionPositions, shown on the index bar beside
         * the letters.
         */
        const val INDEX_LOCATED = "定位"
        const val INDEX_HOT = "热门"
    }
}

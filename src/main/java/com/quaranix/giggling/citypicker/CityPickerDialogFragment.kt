/*
 * Keeps the picker's data in memory fields that the setters fill before show(). onViewCreated
 * builds the list from them: a CustomDBManager (the one given, or one created with null) supplies
 * all cities, and CityListAdapter renders the rows and sends taps back to pick or locate. The
 * SideIndexBar scrolls to the adapter's sectionPositions, and search text switches the adapter
 * between the full list and the results. Location reports can arrive before or after the view
 * exists; they land in the fields and reach the adapter once it is initialized. The picked flag
 * stops a second pick and a late onLocate.
 */
package com.quaranix.giggling.citypicker

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaranix.giggling.R
import com.quaranix.giggling.citypicker.adapter.CityListAdapter
import com.quaranix.giggling.citypicker.adapter.OnPickListener
import com.quaranix.giggling.citypicker.db.CustomDBManager
import com.quaranix.giggling.citypicker.model.City
import com.quaranix.giggling.citypicker.model.HotCity
import com.quaranix.giggling.citypicker.model.LocateState
import com.quaranix.giggling.citypicker.model.LocatedCity
import com.quaranix.giggling.citypicker.view.SideIndexBar

/**
 * The city picker's screen (opened by [CityPicker]): a search box with a cancel button, the
 * located city, the hot cities and every city by letter, with a letter column to jump.
 *
 * Tapping a city reports it to the OnPickListener and closes; the located city is handed out as
 * the listed city of that name when there is one. Cancel (or Back) reports onCancel. Opened
 * without a located city, it asks the listener to locate once it is up, and tapping the located
 * block while it has none asks again.
 */
class CityPickerDialogFragment : DialogFragment() {
    private var locatedCity: LocatedCity? = null
    /**
     * Starts as LOCATING, so a picker opened without a city shows the locating text until
     * locationChanged reports.
     */
    private var locateState = LocateState.LOCATING
    private var hotCities: List<HotCity> = emptyList()
    private var dbManager: CustomDBManager? = null
    private var onPickListener: OnPickListener? = null
    /**
     * Set by the first pick; it makes repeated taps during the dismissal return at once and
     * cancels the posted onLocate request.
     */
    private var picked = false

    private lateinit var adapter: CityListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * These views stay null until onViewCreated; search() reads them with safe calls.
     */
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var indexBar: SideIndexBar? = null

    companion object {
        private const val ARG_ANIM = "cp_enable_anim"

        fun newInstance(enableAnim: Boolean): CityPickerDialogFragment {
            val f = CityPickerDialogFragment()
            f.arguments = Bundle().apply { putBoolean(ARG_ANIM, enableAnim) }
            return f
        }
    }

    fun setLocatedCity(location: LocatedCity?) {
        locatedCity = location
        // A non-null city counts as already located, so no locate request is posted in
        // onViewCreated.
        locateState = if (location == null) LocateState.LOCATING else LocateState.SUCCESS
    }

    fun setHotCities(data: List<HotCity>?) {
        hotCities = data ?: emptyList()
    }

    fun setDbManager(manager: CustomDBManager?) {
        dbManager = manager
    }

    fun setOnPickListener(listener: OnPickListener?) {
        onPickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CityPickerStyle)
        // The listener and data live only in memory; a picker brought back after the process was
        // recreated has neither, so it closes.
        if (savedInstanceState != null && onPickListener == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Missing arguments read as no animation.
        if (arguments?.getBoolean(ARG_ANIM) == true) {
            dialog.window?.setWindowAnimations(R.style.CityPickerAnimation)
        }
        // ADJUST_RESIZE resizes the window above the soft keyboard, so the list under the search
        // box stays in view.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cp_dialog_city_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The manager created here is stored, so search() and pick() use the same source as the
        // list.
        val db = dbManager ?: CustomDBManager(requireContext(), null).also { dbManager = it }

        adapter = CityListAdapter(object : CityListAdapter.Callback {
            override fun onCityClick(position: Int, city: City) = pick(position, city)
            override fun onLocateClick() = locate()
        })
        adapter.updateLocation(locatedCity, locateState)
        adapter.setData(db.getAllCities(), hotCities)

        layoutManager = LinearLayoutManager(requireContext())
        val rv = view.findViewById<RecyclerView>(R.id.cp_city_recyclerview)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        recyclerView = rv
        emptyView = view.findViewById(R.id.cp_empty_view)

        val bar = view.findViewById<SideIndexBar>(R.id.cp_side_index_bar)
        bar.setOverlayTextView(view.findViewById(R.id.cp_overlay))
        // Set after setData because showAll fills the keys; their insertion order gives the bar
        // the located and hot keys first, then the letters in list order.
        bar.setIndexes(adapter.sectionPositions.keys.toList())
        // Keys without a stored position are ignored; during a search sectionPositions is empty
        // and the bar is hidden.
        bar.setOnIndexChangedListener { index, _ ->
            adapter.sectionPositions[index]?.let { layoutManager.scrollToPositionWithOffset(it, 0) }
        }
        indexBar = bar

        val clear = view.findViewById<View>(R.id.cp_clear_all)
        val search = view.findViewById<EditText>(R.id.cp_search_box)
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Trimmed, so a box holding only spaces counts as empty and shows the full list.
                val keyword = s?.toString()?.trim().orEmpty()
                clear.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
                search(keyword)
            }
        })
        // Setting empty text fires afterTextChanged, which hides this button and restores the full
        // list.
        clear.setOnClickListener { search.setText("") }

        view.findViewById<TextView>(R.id.cp_cancel).setOnClickListener {
            onPickListener?.onCancel()
            // dismissAllowingStateLoss does not cancel the dialog, so onCancel() below is not run
            // and the listener hears onCancel only once.
            dismissAllowingStateLoss()
        }

        if (locatedCity == null && savedInstanceState == null) {
            // Posted so the request runs after the view is attached; it is skipped if the picker
            // has closed or a city was already picked. A restored instance does not ask again.
            view.post { if (isAdded && !picked) onPickListener?.onLocate() }
        }
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, when the dialog window exists, to make the picker fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** Back (or a tap outside) closes without a pick. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onPickListener?.onCancel()
    }

    private fun search(keyword: String) {
        // Before onViewCreated there is no manager, so there is nothing to filter.
        val db = dbManager ?: return
        if (keyword.isEmpty()) {
            adapter.showAll()
            emptyView?.visibility = View.GONE
            indexBar?.visibility = View.VISIBLE
        } else {
            val results = db.searchCity(keyword)
            adapter.showResults(results)
            emptyView?.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
            indexBar?.visibility = View.GONE
        }
        // Both branches replace the rows, so the list goes back to the top.
        layoutManager.scrollToPositionWithOffset(0, 0)
    }

    private fun locate() {
        // Shows the locating text at once while the host works; an earlier located city stays in
        // locatedCity but is not shown until a new SUCCESS arrives.
        locationChanged(null, LocateState.LOCATING)
        onPickListener?.onLocate()
    }

    /** Shows the located city (SUCCESS), a failure, or "locating" again. */
    fun locationChanged(location: LocatedCity?, state: Int) {
        // SUCCESS without a city, or any state other than SUCCESS and FAILURE, is treated as
        // locating; the last located city is kept in those cases.
        if (state == LocateState.SUCCESS && location != null) {
            locatedCity = location
            locateState = LocateState.SUCCESS
        } else {
            locateState = if (state == LocateState.FAILURE) LocateState.FAILURE else LocateState.LOCATING
        }
        // Reports through CityPicker.locateComplete can come before the view exists; the state is
        // then kept and passed to the adapter in onViewCreated.
        if (this::adapter.isInitialized) adapter.updateLocation(locatedCity, locateState)
    }

    private fun pick(position: Int, city: City) {
        // picked is set first, so a second tap while the dialog closes returns here and no second
        // onPick is sent.
        if (picked) return
        picked = true
        val chosen = if (city is LocatedCity) dbManager?.findCity(city.name) ?: city else city
        dismissAllowingStateLoss()
        onPickListener?.onPick(position, chosen)
    }
}

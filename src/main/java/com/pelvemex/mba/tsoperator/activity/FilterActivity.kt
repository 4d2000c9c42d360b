/*
 * Runs a filter screen for a bus search: the user picks a sort order, departure and arrival time
 * slots, bus-type toggles, and boarding and dropping points, and the screen returns these to its
 * caller as an activity result. init reads the extras, starts the boarding/dropping request and
 * builds each list, and success later fills in the point lists and marks points chosen earlier.
 * Taps change isSelected flags on list objects shared with the adapters, while Clear resets them
 * all. Apply gathers the selected entries and finishes with RESULT_OK. When the subdomain matches
 * abc_subdomain, the names shuttle and sprinter take the place of seater and sleeper everywhere,
 * so name comparisons must follow the same rule.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BpDpAdapter
import com.pelvemex.mba.tsoperator.adapter.BusTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterByAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterByDepartureAdapter
import com.pelvemex.mba.tsoperator.adapter.SortByAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.databinding.ActivityFilterBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.bpdp_filter.BpDpFilterResponse
import com.pelvemex.mba.tsoperator.pojo.bpdp_filter.BpDpListData
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.pojo.sort_by.SortBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Acts as the click listener for the toolbar, buttons and bus-type toggles, as the row listener
 * for the sort and time-slot adapters, and as the ApiListener for the boarding/dropping request.
 */
class FilterActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener {
    private lateinit var binding: ActivityFilterBinding
    private var busTypeAdapter: BusTypeAdapter? = null
    /**
     * Journey date and the two ids from the extras; they are sent as the boarding/dropping list
     * request parameters.
     */
    private var journeyDate = ""
    /**
     * Comma-separated ids of dropping points chosen on an earlier visit; success marks matching
     * points as selected. An empty string means none.
     */
    private var droppingFiltersList = ""
    private var boardingFiltersList = ""
    private var boardingId = ""
    private var droppingId = ""
    private lateinit var progressBar: ProgressBar
    /**
     * Request string of the boarding/dropping call; success handles only responses whose url
     * contains it.
     */
    private var bpdpUrl: String = ""
    private var boardingPointAdapter: BpDpAdapter? = null
    private var droppingPointAdapter: BpDpAdapter? = null
    /**
     * These stay empty until a 200 response replaces them, so Clear and the id-string builders
     * just loop over nothing before then.
     */
    private var droppingList = arrayListOf<BpDpListData>()
    private var boardingList = arrayListOf<BpDpListData>()
    private val TAG : String = "FilterActivity"
    /**
     * Holds the three fixed sort options built in setSortAdapter; row taps read titles from it by
     * position.
     */
    private var sortList: MutableList<SortBy> = ArrayList()
    private var departureList:ArrayList<FilterBy> = ArrayList()
    private var arrivalList:ArrayList<FilterBy> = ArrayList()
    private var busTypeList:ArrayList<BusType> = ArrayList()
    /**
     * Filled only on Apply with the entries whose isSelected is true, then sent back in the
     * result.
     */
    private var selectedDepartureList:ArrayList<FilterBy> = ArrayList()
    private var selectedArrivalList:ArrayList<FilterBy> = ArrayList()
    private var selectedBusTypeList:ArrayList<BusType> = ArrayList()
    private var sortType = ""
    /**
     * Index in sortList whose title equals sortType, or -1 when no option should show as checked.
     */
    private var selectedPosition = -1
    private var busTypeSingle = ""
    private var selectedPositionBusType = -1
    /**
     * Full lists from a previous Apply; if they are non-empty, they replace the default lists so
     * earlier selections reappear.
     */
    private var deptList:ArrayList<FilterBy> = ArrayList()
    private var arrList:ArrayList<FilterBy> = ArrayList()
    private var busList:ArrayList<BusType> = ArrayList()
    /**
     * Reused by each set*Adapter call, and each call gives it a fresh LinearLayoutManager before
     * assigning it to its own RecyclerView.
     */
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var filterByAdapter: FilterByAdapter
    private lateinit var filterByDepartureAdapter: FilterByDepartureAdapter
    private lateinit var sortByAdapter: SortByAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // init must run first because it reads the extras, applies saved bus-type toggle
        // visibility and starts the network call. The theme and label calls after it only restyle
        // views that already exist.
        init()
        setColorTheme()
        abcTravelsBusType()

    }

    /**
     * Recolours the toolbar, Apply button, main layout and back title from the saved app colour
     * response. If no response is stored, the layout keeps its default colours.
     */
    fun setColorTheme() {
        ModelPreferencesManager.appColorResponse?.let {
            changeColorCode(
                it.navBgColor,
                binding.toolbar.toolbar,
                3,it.textTitleColor
            )
            changeColorCode(
                it.iconsAndButtonsColor,
                binding.btnApply,
                1,it.textTitleColor
            )

            changeColorCode(it.viewBgColor, binding.mainLayout,4
                ,it.textFieldPlaceholderColor)

            changeColorCode(it.textFieldPlaceholderColor, binding.toolbar.tvBack,0
                ,it.textFieldPlaceholderColor)

        }
    }

    /**
     * Chooses toggle labels and icons by subdomain: shuttle and sprinter for abc_subdomain, seater
     * and sleeper otherwise. It then tints every selected toggle white and every unselected one
     * with the shadow colour, for both icons and text. It changes no visibility or selection
     * state.
     */
    private fun abcTravelsBusType() {
        if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
            binding.layoutFilterOptions.tvSleeperUnselected.text = getString(R.string.sprinter)
            binding.layoutFilterOptions.tvSleeperSelected.text = getString(R.string.sprinter)
            binding.layoutFilterOptions.tvSeaterUnselected.text = getString(R.string.shuttle)
            binding.layoutFilterOptions.tvSeaterSelected.text = getString(R.string.shuttle)

            binding.layoutFilterOptions.imgSleeperUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_sprinter))
            binding.layoutFilterOptions.imgSleeperSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_sprinter))
            binding.layoutFilterOptions.imgSeaterUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_shuttle))
            binding.layoutFilterOptions.imgSeaterSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_shuttle))

        } else {
            binding.layoutFilterOptions.tvSleeperUnselected.text = getString(R.string.sleeper)
            binding.layoutFilterOptions.tvSleeperSelected.text = getString(R.string.sleeper)
            binding.layoutFilterOptions.tvSeaterUnselected.text = getString(R.string.seater)
            binding.layoutFilterOptions.tvSeaterSelected.text = getString(R.string.seater)

            binding.layoutFilterOptions.imgSleeperUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_sleeper_seat))
            binding.layoutFilterOptions.imgSleeperSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_sleeper_seat))
            binding.layoutFilterOptions.imgSeaterUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_seater))
            binding.layoutFilterOptions.imgSeaterSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_seater))
        }

        // Tints are applied after the drawables are set, because the colour filter belongs to each
        // ImageView and is applied to whatever drawable it shows.
        binding.layoutFilterOptions.imgSleeperSelected.setColorFilter(
            ContextCompat.getColor(this, R.color.colorWhite)
        )
        binding.layoutFilterOptions.imgSeaterSelected.setColorFilter(
            ContextCompat.getColor(this, R.color.colorWhite)
        )
        binding.layoutFilterOptions.imgAcSelected.setColorFilter(
            ContextCompat.getColor(this, R.color.colorWhite)
        )
        binding.layoutFilterOptions.imgNonAcSelected.setColorFilter(
            ContextCompat.getColor(this, R.color.colorWhite)
        )
        binding.layoutFilterOptions.imgSleeperUnselected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorBlackShadow
            )
        )
        binding.layoutFilterOptions.imgSeaterUnselected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorBlackShadow
            )
        )
        binding.layoutFilterOptions.imgAcUnSelected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorBlackShadow
            )
        )
        binding.layoutFilterOptions.imgNonAcUnselected.setColorFilter(
            ContextCompat.getColor(this, R.color.colorBlackShadow)
        )

        binding.layoutFilterOptions.tvSleeperUnselected.setTextColor(resources.getColor(R.color.colorBlackShadow))
        binding.layoutFilterOptions.tvSeaterUnselected.setTextColor(resources.getColor(R.color.colorBlackShadow))
        binding.layoutFilterOptions.tvAcUnSelected.setTextColor(resources.getColor(R.color.colorBlackShadow))
        binding.layoutFilterOptions.tvNonAcUnselected.setTextColor(resources.getColor(R.color.colorBlackShadow))
        binding.layoutFilterOptions.tvSleeperSelected.setTextColor(resources.getColor(R.color.colorWhite))
        binding.layoutFilterOptions.tvSeaterSelected.setTextColor(resources.getColor(R.color.colorWhite))
        binding.layoutFilterOptions.tvAcSelected.setTextColor(resources.getColor(R.color.colorWhite))
        binding.layoutFilterOptions.tvNonAcSelected.setTextColor(resources.getColor(R.color.colorWhite))
    }

    /**
     * Starts the boarding/dropping point request for the stored ids and date. ApiRepo receives
     * this activity as the listener, so the outcome comes back through success, error or failure.
     */
    private fun bpdpListApi(){
        val call = APIClient.getClient()!!.create(ApiInterface::class.java).getBpDpListApi(boardingId, droppingId, journeyDate, true, true)
        // Stores the request string before the call goes out, so success can tell this response
        // apart by its url.
        bpdpUrl = call.request().toString()
        ApiRepo.callRetrofit(call, this@FilterActivity, bpdpUrl, applicationContext, progressBar, this)
    }

    /**
     * Reads every optional extra, so a missing key keeps the field's default. The order matters:
     * the bus list is renamed before setBusAdapter compares names, and the request is started
     * before the adapters are built.
     */
    private fun init() {
        progressBar = binding.progressBar.progressBar
        if (intent.hasExtra(getString(R.string.BOARDING_DESTINATION))) {
            val boardingDestination = intent.getStringExtra(getString(R.string.BOARDING_DESTINATION))
            binding.toolbar.tvBack.text = boardingDestination
        }
        if (intent.hasExtra("journey_date")) {
            journeyDate = intent.getStringExtra("journey_date") ?: ""
        }
        if (intent.hasExtra("boarding_id")) {
            boardingId = intent.getStringExtra("boarding_id") ?: ""
        }
        if (intent.hasExtra("dropping_id")) {
            droppingId = intent.getStringExtra("dropping_id") ?: ""
        }

        if (intent.hasExtra("dropping_filter_list")) {
            droppingFiltersList = intent.getStringExtra("dropping_filter_list") ?: ""
        }

        if (intent.hasExtra("boarding_filter_list")) {
            boardingFiltersList = intent.getStringExtra("boarding_filter_list") ?: ""
        }

        // These two extras are dereferenced with !!, so a key that is present must map to a
        // non-null string.
        if (intent.hasExtra(getString(R.string.SORT_TYPE))) {
            sortType = intent.getStringExtra(getString(R.string.SORT_TYPE))!!
        }
        if (intent.hasExtra(getString(R.string.BUS_TYPE_SINGLE))) {
            busTypeSingle = intent.getStringExtra(getString(R.string.BUS_TYPE_SINGLE))!!
        }
        // The serializable casts assume the caller put ArrayList instances under these keys, as
        // Apply does for its own result.
        if (intent.hasExtra(getString(R.string.DEPARTURE_LIST))) {
            deptList = intent.getSerializableExtra(getString(R.string.DEPARTURE_LIST)) as ArrayList<FilterBy>
        }
        if (intent.hasExtra(getString(R.string.ARRIVAL_LIST))) {
            arrList = intent.getSerializableExtra(getString(R.string.ARRIVAL_LIST)) as ArrayList<FilterBy>
        }
        if (intent.hasExtra(getString(R.string.BUS_TYPE_LIST))) {
            busList = intent.getSerializableExtra(getString(R.string.BUS_TYPE_LIST)) as ArrayList<BusType>
        }

        // For abc_subdomain, bus entries named with the sleeper or seater string are renamed to
        // sprinter or shuttle. This keeps them in line with the names that setBusAdapter and
        // setFilterSelection compare against. For example, an entry named with R.string.sleeper
        // becomes R.string.sprinter.
        for(bus in busList){
            Log.d(TAG, "selectedBusList ${bus.busType} ${bus.isSelected}")

            if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                if(bus.busType == getString(R.string.sleeper)) bus.busType = getString(R.string.sprinter)

                if(bus.busType == getString(R.string.seater)) bus.busType = getString(R.string.shuttle)
            }
        }

        // The response arrives later, so the boarding and dropping adapters do not exist yet while
        // the rest of init runs.
        bpdpListApi()

        selectedLayoutBackgroundColor()
        clickListener()
        setSortAdapter()
        setDepartureAdapter()
        setArrivalAdapter()
        setBusAdapter()

        // The search boxes filter the point adapters as the user types. Until success creates an
        // adapter, typing has no effect.
        binding.searchBP.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (boardingPointAdapter != null) {
                    boardingPointAdapter!!.filter.filter(s.toString())
                }
            }
        })

        binding.searchDP.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (droppingPointAdapter != null) {
                    droppingPointAdapter!!.filter.filter(s.toString())
                }
            }
        })
    }

    /**
     * Gives the four selected-state toggle layouts the button colour from the saved theme. It does
     * nothing when no colour response is stored.
     */
    private fun selectedLayoutBackgroundColor(){
        ModelPreferencesManager.appColorResponse?.let {
            changeColorCode(it.iconsAndButtonsColor, binding.layoutFilterOptions.layoutSleeperSelected, 4, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, binding.layoutFilterOptions.layoutSeaterSelected, 4, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, binding.layoutFilterOptions.layoutAcSelected, 4, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, binding.layoutFilterOptions.layoutSingleSelected, 4, it.textTitleColor)
        }
    }

    /**
     * Both the selected and unselected layout of each toggle pair go to onClick, which hides the
     * tapped one and shows its partner.
     */
    private fun clickListener() {
        binding.toolbar.btnBack.setOnClickListener(this)
        binding.btnClear.setOnClickListener(this)
        binding.btnApply.setOnClickListener(this)
        binding.layoutFilterOptions.layoutSleeperSelected.setOnClickListener(this)
        binding.layoutFilterOptions.layoutSleeperUnselected.setOnClickListener(this)
        binding.layoutFilterOptions.layoutSeaterSelected.setOnClickListener(this)
        binding.layoutFilterOptions.layoutSeaterUnselected.setOnClickListener(this)
        binding.layoutFilterOptions.layoutAcSelected.setOnClickListener(this)
        binding.layoutFilterOptions.layoutAcUnselected.setOnClickListener(this)
        binding.layoutFilterOptions.layoutSingleSelected.setOnClickListener(this)
        binding.layoutFilterOptions.layoutSingleUnselected.setOnClickListener(this)
    }



    /**
     * Rebuilds the three sort options from scratch each time, so Clear can call it again to drop
     * any checked state held in the old adapter.
     */
    private fun setSortAdapter() {
        sortList.clear()

        val byFirst = SortBy()
        byFirst.sortByTitle = getString(R.string.cheapestFirst)
        byFirst.checked = false
        sortList.add(byFirst)

        val bySecond = SortBy()
        bySecond.sortByTitle = getString(R.string.earlyDeparture)
        bySecond.checked = false
        sortList.add(bySecond)

        val byThird = SortBy()
        byThird.sortByTitle = getString(R.string.lateDeparture)
        byThird.checked = false
        sortList.add(byThird)

        // The index is found by comparing titles with sortType. For example, if sortType equals
        // the lateDeparture string, selectedPosition becomes 2. If nothing matches,
        // selectedPosition keeps its earlier value, which is why Clear sets it to -1 first.
        for(i in 0..sortList.size-1){
            if(sortList[i].sortByTitle == sortType){
                selectedPosition = i
            }
        }

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.rvSortOptions.layoutManager = layoutManager
        sortByAdapter = SortByAdapter(this, this, sortList, selectedPosition)
        binding.rvSortOptions.adapter = sortByAdapter
    }

    /**
     * Builds four six-hour departure slots with icons for display in a horizontal list.
     */
    private fun setDepartureAdapter() {
        val departureFirst = FilterBy()
        departureFirst.time = "00:00 - 06:00"
        departureFirst.icon = R.drawable.ic_early_morning
        departureList.add(departureFirst)

        val departureSecond = FilterBy()
        departureSecond.time = "06:00 - 12:00"
        departureSecond.icon = R.drawable.ic_morning
        departureList.add(departureSecond)

        val departureThird = FilterBy()
        departureThird.time = "12:00 - 18:00"
        departureThird.icon = R.drawable.ic_noon
        departureList.add(departureThird)

        val departureFourth = FilterBy()
        departureFourth.time = "18:00 - 24:00"
        departureFourth.icon = R.drawable.ic_evening
        departureList.add(departureFourth)

        // A non-empty list from the caller replaces the four defaults completely. The adapter then
        // shows the caller's objects, including their isSelected flags.
        if(!deptList.isEmpty()){
            departureList = deptList
        }

        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvDeparture.layoutManager = layoutManager
        filterByDepartureAdapter = FilterByDepartureAdapter(this, this, getString(R.string.DEPARTURE), departureList)
        binding.rvDeparture.adapter = filterByDepartureAdapter
    }

    /**
     * Same pattern as the departure slots, for arrival times shown in rvArrival.
     */
    private fun setArrivalAdapter() {
        // Arrivals
        val arrivalFirst = FilterBy()
        arrivalFirst.time = "00:00 - 06:00"
        arrivalFirst.icon = R.drawable.ic_early_morning
        arrivalList.add(arrivalFirst)

        val arrivalSecond = FilterBy()
        arrivalSecond.time = "06:00 - 12:00"
        arrivalSecond.icon = R.drawable.ic_morning
        arrivalList.add(arrivalSecond)

        val arrivalThird = FilterBy()
        arrivalThird.time = "12:00 - 18:00"
        arrivalThird.icon = R.drawable.ic_noon
        arrivalList.add(arrivalThird)

        val arrivalFourth = FilterBy()
        arrivalFourth.time = "18:00 - 24:00"
        arrivalFourth.icon = R.drawable.ic_evening
        arrivalList.add(arrivalFourth)

        // As with departures, the caller's list wins when it is not empty, so earlier arrival
        // choices carry over.
        if(!arrList.isEmpty()){
            arrivalList = arrList
        }

        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvArrival.layoutManager = layoutManager
        filterByAdapter = FilterByAdapter(this, this, getString(R.string.ARRIVAL), arrivalList)
        binding.rvArrival.adapter = filterByAdapter
    }

    /**
     * Sets up the four bus-type entries that back the toggles. The first two are named shuttle and
     * sprinter for abc_subdomain, or "Seater" and "Sleeper" otherwise. This list has no
     * RecyclerView; onClick tracks it through setFilterSelection.
     */
    private fun setBusAdapter() {
        val busTypeFirst = BusType()
        busTypeFirst.busType = if(AppData.subDomainName == getString(R.string.abc_subdomain)) getString(R.string.shuttle) else "Seater"
        busTypeFirst.icon = R.drawable.ic_seater
        busTypeList.add(busTypeFirst)

        val busTypeSecond = BusType()
        busTypeSecond.busType = if(AppData.subDomainName == getString(R.string.abc_subdomain)) getString(R.string.sprinter) else "Sleeper"
        busTypeSecond.icon = R.drawable.ic_sleeper_seat
        busTypeList.add(busTypeSecond)

        val busTypeThird = BusType()
        busTypeThird.busType = "AC"
        busTypeThird.icon = R.drawable.ic_ac
        busTypeList.add(busTypeThird)

        val busTypeFourth = BusType()
        busTypeFourth.busType = "Non-AC"
        busTypeFourth.icon = R.drawable.ic_no_ac
        busTypeList.add(busTypeFourth)

        // When the caller passed a list back, it replaces the defaults. Each selected entry's
        // toggle is switched to its selected layout. Note that "Non-AC" maps to the layoutSingle
        // pair.
        if(!busList.isEmpty()){
            busTypeList = busList

            for(bus in busTypeList) {
                // isSelected is forced non-null, so every entry in a passed-back list must carry a
                // value.
                if(bus.isSelected!!) {
                    if(bus.busType == "Sleeper" || bus.busType == getString(R.string.sprinter)){
                        binding.layoutFilterOptions.layoutSleeperUnselected.gone()
                        binding.layoutFilterOptions.layoutSleeperSelected.visible()
                    }

                    if(bus.busType == "Seater" || bus.busType == getString(R.string.shuttle)){
                        binding.layoutFilterOptions.layoutSeaterUnselected.gone()
                        binding.layoutFilterOptions.layoutSeaterSelected.visible()
                    }

                    if(bus.busType == "AC"){
                        binding.layoutFilterOptions.layoutAcUnselected.gone()
                        binding.layoutFilterOptions.layoutAcSelected.visible()
                    }

                    if(bus.busType == "Non-AC"){
                        binding.layoutFilterOptions.layoutSingleUnselected.gone()
                        binding.layoutFilterOptions.layoutSingleSelected.visible()
                    }
                }
            }
        }

    }

    /**
     * Handles the toolbar, the Clear and Apply buttons and the bus-type toggles. Sleeper/sprinter
     * and seater/shuttle exclude each other, as do AC and Non-AC: turning one on turns its partner
     * off, while turning one off leaves the partner alone.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            // Clear resets the sort, every time-slot and bus-type flag, the toggle layouts and
            // every point flag in place. The screen stays open, and nothing is returned until
            // Apply.
            R.id.btnClear -> {
                // selectedPosition is reset before setSortAdapter so the rebuilt adapter shows no
                // option checked.
                sortType = ""
                selectedPosition = -1
                setSortAdapter()

                for(item in departureList){
                    item.isSelected = false
                }

                filterByDepartureAdapter.notifyDataSetChanged()

                for(item in arrivalList){
                    item.isSelected = false
                }

                filterByAdapter.notifyDataSetChanged()

                for(item in busTypeList){
                    item.isSelected = false
                }

                binding.layoutFilterOptions.layoutSleeperUnselected.visible()
                binding.layoutFilterOptions.layoutSeaterUnselected.visible()
                binding.layoutFilterOptions.layoutAcUnselected.visible()
                binding.layoutFilterOptions.layoutSingleUnselected.visible()

                binding.layoutFilterOptions.layoutSleeperSelected.gone()
                binding.layoutFilterOptions.layoutSeaterSelected.gone()
                binding.layoutFilterOptions.layoutAcSelected.gone()
                binding.layoutFilterOptions.layoutSingleSelected.gone()
                
                // These loops change the same objects the point adapters hold, so the notify calls
                // below redraw them unticked.
                for(bpPoint in 0 until boardingList.size){
                    boardingList[bpPoint].isSelected = false
                }

                for(dpPoint in 0 until droppingList.size){
                    droppingList[dpPoint].isSelected = false
                }

                // The point adapters may still be null if the response has not arrived, so the
                // calls are null-safe.
                boardingPointAdapter?.notifyDataSetChanged()
                droppingPointAdapter?.notifyDataSetChanged()

                toast(this@FilterActivity, getString(R.string.filters_cleared))
            }
            // Turning sleeper off clears only that entry. The name passed depends on the subdomain
            // so that it matches the names set in setBusAdapter.
            R.id.layout_sleeper_selected->{
                binding.layoutFilterOptions.layoutSleeperSelected.gone()
                binding.layoutFilterOptions.layoutSleeperUnselected.visible()

                Log.d(TAG, "onClick: Sleeper Is selected")

                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.sprinter), false)
                } else {
                    setFilterSelection("Sleeper", false)
                }
            }
            // Turning sleeper on also turns seater off. For example, with seater selected, tapping
            // sleeper leaves Seater=false and Sleeper=true, and the seater toggle shows as
            // unselected.
            R.id.layout_sleeper_unselected->{
                binding.layoutFilterOptions.layoutSleeperSelected.visible()
                binding.layoutFilterOptions.layoutSleeperUnselected.gone()
                binding.layoutFilterOptions.layoutSeaterSelected.gone()
                binding.layoutFilterOptions.layoutSeaterUnselected.visible()

                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.shuttle), false)
                    setFilterSelection(getString(R.string.sprinter), true)
                } else {
                    setFilterSelection("Seater", false)
                    setFilterSelection("Sleeper", true)
                }
            }
            R.id.layout_seater_selected->{
                binding.layoutFilterOptions.layoutSeaterSelected.gone()
                binding.layoutFilterOptions.layoutSeaterUnselected.visible()

                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.shuttle), false)
                } else {
                    setFilterSelection("Seater", false)
                }
            }
            // The mirror of the sleeper case: seater on forces sleeper off, in both the layouts
            // and the list flags.
            R.id.layout_seater_unselected->{
                binding.layoutFilterOptions.layoutSeaterSelected.visible()
                binding.layoutFilterOptions.layoutSeaterUnselected.gone()
                binding.layoutFilterOptions.layoutSleeperSelected.gone()
                binding.layoutFilterOptions.layoutSleeperUnselected.visible()

                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.sprinter), false)
                    setFilterSelection(getString(R.string.shuttle), true)
                } else {
                    setFilterSelection("Sleeper", false)
                    setFilterSelection("Seater", true)
                }
            }
            // AC and Non-AC work like the seater/sleeper pair, but their names are fixed and do
            // not depend on the subdomain.
            R.id.layout_ac_selected->{
                binding.layoutFilterOptions.layoutAcSelected.gone()
                binding.layoutFilterOptions.layoutAcUnselected.visible()
                setFilterSelection("AC",false)
            }
            // Selecting AC clears Non-AC first and then sets AC, so at most one of the two is ever
            // true after a toggle tap.
            R.id.layout_ac_unselected->{
                binding.layoutFilterOptions.layoutAcSelected.visible()
                binding.layoutFilterOptions.layoutAcUnselected.gone()
                binding.layoutFilterOptions.layoutSingleSelected.gone()
                binding.layoutFilterOptions.layoutSingleUnselected.visible()
                setFilterSelection("Non-AC",false)
                setFilterSelection("AC",true)
            }
            // The "single" layouts are the Non-AC toggle. Deselecting it only clears the Non-AC
            // flag.
            R.id.layout_single_selected->{
                binding.layoutFilterOptions.layoutSingleSelected.gone()
                binding.layoutFilterOptions.layoutSingleUnselected.visible()
                setFilterSelection("Non-AC",false)
            }
            // Selecting Non-AC clears AC, so the two remain exclusive.
            R.id.layout_single_unselected->{
                binding.layoutFilterOptions.layoutSingleSelected.visible()
                binding.layoutFilterOptions.layoutSingleUnselected.gone()
                binding.layoutFilterOptions.layoutAcSelected.gone()
                binding.layoutFilterOptions.layoutAcUnselected.visible()
                setFilterSelection("AC",false)
                setFilterSelection("Non-AC",true)
            }

            R.id.btnApply -> {
                // Apply button
                for(item in departureList){
                    // Collects the entries with isSelected true. A null flag would throw here
                    // because of !!.
                    if(item.isSelected!!){
                        selectedDepartureList.add(item)
                    }
                }

                for(item in arrivalList){
                    if(item.isSelected!!){
                        selectedArrivalList.add(item)
                    }
                }

                for(item in busTypeList){
                    if(item.isSelected!!){
                        selectedBusTypeList.add(item)
                    }
                }

                // The result carries both the selected subsets and the full lists. The full lists
                // go under the same keys init reads, so passing them back on the next launch
                // restores every flag.
                val intent = Intent()
                intent.putExtra(getString(R.string.SCREEN_TAG), getString(R.string.apply))
                intent.putExtra(getString(R.string.SORT_BY), sortType)
                intent.putExtra(getString(R.string.BUS_TYPE_SINGLE), busTypeSingle)
                intent.putExtra(getString(R.string.DEPARTURE_TIME), selectedDepartureList)
                intent.putExtra(getString(R.string.DEPARTURE_LIST), departureList)
                intent.putExtra(getString(R.string.ARRIVAL_TIME), selectedArrivalList)
                intent.putExtra(getString(R.string.ARRIVAL_LIST), arrivalList)
                intent.putExtra(getString(R.string.BUS_TYPE), selectedBusTypeList)
                intent.putExtra(getString(R.string.BUS_TYPE_LIST), busTypeList)
                // Chosen boarding and dropping points are sent as comma-joined id strings rather
                // than lists.
                intent.putExtra("boarding_list",makeBoardingPointsString())
                intent.putExtra("dropping_list",makeDroppingPointsString())

                // RESULT_OK together with the SCREEN_TAG value apply tells the caller that filters
                // were applied. The back button returns without setting any result.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Joins the ids of the selected boarding points with commas. For example, if points 12 and 40
     * are ticked, it returns "12,40"; if none are ticked, it returns an empty string.
     */
    fun makeBoardingPointsString(): String {
        val boarding = ArrayList<String>()
        for (it in boardingList.indices) {
            if (boardingList[it].isSelected) {
                boarding.add(boardingList[it].id.toString())
            }
        }
        return if (boarding.size > 0)
            boarding.joinToString(prefix = "", postfix = "", separator = ",")
        else
            ""
    }

    /**
     * Does the same for dropping points, so the caller receives, for example, "7" or "7,19", or an
     * empty string when nothing is ticked.
     */
    fun makeDroppingPointsString(): String {
        val dropping = ArrayList<String>()
        for (it in droppingList.indices) {
            if (droppingList[it].isSelected) {
                dropping.add(droppingList[it].id.toString())
            }
        }
        return if (dropping.size > 0)
            dropping.joinToString(prefix = "", postfix = "", separator = ",")
        else
            ""
    }

    /**
     * Sets isSelected on every bus-type entry whose name exactly equals the given name. If no
     * entry matches, for instance "Sleeper" when the entries are named with the sprinter string,
     * nothing changes.
     */
    private fun setFilterSelection(bus: String, isSelected: Boolean) {
        for (item in busTypeList) {
            if (item.busType.equals(bus)) {
                item.isSelected = isSelected
            }
        }
    }

    /**
     * Row taps from the list adapters arrive here. The view's tag says which list the row belongs
     * to, and a view without a tag is ignored.
     */
    override fun onClick(view: View, position: Int) {
        val tag = view.tag
        if(tag != null){
            // A sort row tap only records the title. The checked state shown in the list is
            // handled by the adapter, and sortType is returned on Apply.
            if(tag == getString(R.string.SORT_BY)){
                sortType = sortList[position].sortByTitle!!
            }
            // A bus-type row tap only logs the name and changes no selection.
            if(tag == getString(R.string.BUS_TYPE)){
                val busTag = busTypeList.get(position).busType!!
                Log.d(TAG, "busTag ${busTag}")
            }
        }
    }

    /**
     * Handles the boarding/dropping response. A 200 code replaces both point lists, marks the
     * points named in the incoming id strings and builds the adapters. Any other code shows the
     * response message.
     */
    override fun success(url: String, response: Any) {
        // Responses whose url does not contain the stored request string are ignored.
        if (url.contains(bpdpUrl)) {
            response as BpDpFilterResponse
            when (response.code) {
                200 -> {
                    // The lists from the response are cast to ArrayList so the adapters and the
                    // Clear loops share these same objects.
                    boardingList = response.boardingPoints as ArrayList<BpDpListData>
                    droppingList = response.droppingPoints as ArrayList<BpDpListData>

                    // Every point id is compared as a string with every entry of the split filter
                    // string. For example, "5,9" marks the points with ids 5 and 9, and ids that
                    // are not in the response are skipped.
                    if (boardingFiltersList != "") {
                        val bp = boardingFiltersList.split(",")
                        (0 until boardingList.size).forEach { i ->
                            (bp.indices).forEach { j ->
                                if (bp[j] == boardingList[i].id.toString()) {
                                    boardingList[i].isSelected = true
                                }
                            }
                        }
                    }
                    if (droppingFiltersList != "") {
                        val bp = droppingFiltersList.split(",")
                        (0 until droppingList.size).forEach { i ->
                            (bp.indices).forEach { j ->
                                if (bp[j] == droppingList[i].id.toString()) {
                                    droppingList[i].isSelected = true
                                }
                            }
                        }
                    }

                    // An adapter is created only for a non-empty list. If a list is empty, its
                    // adapter stays null, so search and Clear leave it alone.
                    if (boardingList.isNotEmpty())
                        setBoardingAdapter()

                    if (droppingList.isNotEmpty())
                        setDroppingAdapter()

                }
                else -> {
                    // For a non-200 code, the lists and adapters keep their earlier state and only
                    // the message is shown.
                    toast(this, response.message.toString())
                }
            }
        }
    }

    /**
     * Errors and failures take no action here, so the point lists stay empty and no point adapter
     * is created.
     */
    override fun error(error: String) {

    }

    override fun failure(message: String, url: String) {

    }

    /**
     * Wraps boardingList in a new adapter, which the search box filters and Clear notifies.
     */
    private fun setBoardingAdapter() {
        boardingPointAdapter = BpDpAdapter (this@FilterActivity, boardingList)
        // The cache size equals the number of points, so the RecyclerView can keep every row view
        // off-screen instead of handing it back to the recycled pool.
        binding.boardingRB.setItemViewCacheSize(boardingList.size)
        binding.boardingRB.adapter = boardingPointAdapter
    }

    /**
     * Does the same for dropping points, and droppingPointAdapter is what the dropping search box
     * filters.
     */
    private fun setDroppingAdapter() {
        droppingPointAdapter = BpDpAdapter(this@FilterActivity, droppingList)
        binding.droppingRB.setItemViewCacheSize(droppingList.size)
        binding.droppingRB.adapter = droppingPointAdapter
    }

}

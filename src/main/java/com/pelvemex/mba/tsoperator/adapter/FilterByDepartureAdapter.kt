package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy

/** The departure slots; they behave as FilterByAdapter's, tagged with the given (DEPARTURE) tag. */
class FilterByDepartureAdapter(
    context: Context,
    listener: OnItemClickListener,
    tag: String,
    list: ArrayList<FilterBy>
) : FilterByAdapter(context, listener, tag, list)

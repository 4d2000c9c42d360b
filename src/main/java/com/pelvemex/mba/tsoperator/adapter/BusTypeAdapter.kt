/*
 * Shows bus types as icon-and-name rows that toggle on tap. It reuses FilterByAdapter's ViewHolder
 * and its showSelection helper, so both lists look and behave alike. Each tap changes the BusType
 * object itself, so the selection stays in the caller's list.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.databinding.ItemFilterByBinding
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType

/**
 * Bus types, icon and name, with the same tap contract as FilterByAdapter: a tap flips isSelected
 * and reaches the listener with the row tagged with the given tag.
 */
class BusTypeAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val tag: String,
    private val list: ArrayList<BusType>
) : RecyclerView.Adapter<FilterByAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilterByAdapter.ViewHolder(ItemFilterByBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: FilterByAdapter.ViewHolder, position: Int) {
        val item = list[position]
        holder.binding.ivIcon.setImageResource(item.icon)
        holder.binding.tvTitle.text = item.busType
        // isSelected may be null, and null is drawn as unselected.
        showSelection(context, holder.binding, item.isSelected == true)
        holder.itemView.setOnClickListener { view ->
            item.isSelected = item.isSelected != true
            showSelection(context, holder.binding, item.isSelected == true)
            // The tag is set before the callback, so a listener shared with other lists can tell
            // which list the tap came from.
            view.tag = tag
            listener.onClick(view, holder.bindingAdapterPosition)
        }
    }
}

/*
 * Shows each boarding or dropping point as a checkbox row with its time, and lets a search narrow
 * the rows. The adapter keeps two lists: the caller's full list, and shownList, which getItemCount
 * and onBindViewHolder read and which the filter replaces. Rows and the filter share the same
 * BpDpListData objects, so a point ticked while the list is filtered stays ticked once the search
 * is cleared.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.databinding.ItemBpDpBinding
import com.pelvemex.mba.tsoperator.pojo.bpdp_filter.BpDpListData

/**
 * Lists boarding or dropping points; a row tap flips the point's isSelected. The filter shows the
 * points whose name contains the search text, ignoring case; the given list itself is not changed.
 */
class BpDpAdapter(
    private val context: Context,
    private val list: ArrayList<BpDpListData>
) : RecyclerView.Adapter<BpDpAdapter.ViewHolder>(), Filterable {

    /**
     * Starts as the full list itself; publishResults later swaps it for a filtered copy, or back
     * to list.
     */
    private var shownList: List<BpDpListData> = list

    class ViewHolder(val binding: ItemBpDpBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemBpDpBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = shownList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = shownList[position]
        holder.binding.cbPoint.text = item.name
        holder.binding.cbPoint.isChecked = item.isSelected
        holder.binding.tvTime.text = item.time
        holder.itemView.setOnClickListener {
            item.isSelected = !item.isSelected
            holder.binding.cbPoint.isChecked = item.isSelected
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint?.toString().orEmpty()
            return FilterResults().apply { values = list.filter { it.name.contains(text, ignoreCase = true) } }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // With no results this falls back to the whole list. An empty search also keeps every
            // name, since contains("") is true.
            shownList = results?.values as? List<BpDpListData> ?: list
            notifyDataSetChanged()
        }
    }
}

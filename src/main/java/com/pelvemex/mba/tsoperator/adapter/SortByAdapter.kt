/*
 * Shows the sort options as a single-choice list. selectedPosition is the only state, and each
 * bind checks the button whose position equals it, so -1 leaves every button unchecked.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.databinding.ItemSortByBinding
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.sort_by.SortBy

/**
 * Sort options as radio buttons, the one at selectedPosition checked (-1: none). A tap moves the
 * check and reaches the listener with the view tagged with the SORT_BY string.
 */
class SortByAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: MutableList<SortBy>,
    private var selectedPosition: Int
) : RecyclerView.Adapter<SortByAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemSortByBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSortByBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.rbSortBy.text = list[position].sortByTitle
        holder.binding.rbSortBy.isChecked = position == selectedPosition
        holder.binding.rbSortBy.setOnClickListener { view ->
            selectedPosition = holder.bindingAdapterPosition
            notifyDataSetChanged()
            view.tag = context.getString(R.string.SORT_BY)
            listener.onClick(view, selectedPosition)
        }
    }
}

package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.databinding.ItemFilterByBinding
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy

/**
 * Time slots, icon and time. A tap flips the slot's isSelected and reaches the listener with the
 * row tagged with the given tag (the ARRIVAL string for this list).
 */
open class FilterByAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val tag: String,
    private val list: ArrayList<FilterBy>
) : RecyclerView.Adapter<FilterByAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemFilterByBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemFilterByBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.binding.ivIcon.setImageResource(item.icon)
        holder.binding.tvTitle.text = item.time
        showSelection(context, holder.binding, item.isSelected == true)
        holder.itemView.setOnClickListener { view ->
            item.isSelected = item.isSelected != true
            showSelection(context, holder.binding, item.isSelected == true)
            view.tag = tag
            listener.onClick(view, holder.bindingAdapterPosition)
        }
    }
}

/** A selected row takes the primary colour with white text, an unselected one white with grey text. */
internal fun showSelection(context: Context, binding: ItemFilterByBinding, selected: Boolean) {
    binding.root.setBackgroundColor(ContextCompat.getColor(context, if (selected) R.color.colorPrimary else R.color.colorWhite))
    binding.tvTitle.setTextColor(ContextCompat.getColor(context, if (selected) R.color.colorWhite else R.color.colorBlackShadow))
}

/*
 * Shows a ticket's figures as two-column rows, each TicketData's name beside its value, in the
 * order of the given list. The rows are display only, with no click handling or formatting.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.databinding.ItemTicketDetailBinding
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData

/** Lists the ticket's figures as name/value rows. */
class TicketDetailAdapter(
    private val context: Context,
    private val list: ArrayList<TicketData>
) : RecyclerView.Adapter<TicketDetailAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemTicketDetailBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemTicketDetailBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    /**
     * Both texts are set on every bind, so a reused row never keeps an earlier entry's value.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvName.text = list[position].name
        holder.binding.tvValue.text = list[position].value
    }
}

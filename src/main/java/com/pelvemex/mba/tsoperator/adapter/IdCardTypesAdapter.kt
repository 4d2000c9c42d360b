/*
 * Shows each ID card as a type and number pair. Only the number view is clickable, and it reports
 * just the row's position through the nested CardNumberClickListener, leaving the caller to read
 * the card from its own list.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.databinding.ItemIdCardTypeBinding
import com.pelvemex.mba.tsoperator.pojo.personal_info.IdCardTypePersonalInfo

/** Lists the customer's ID cards, type and number; a tap on a number reaches the listener. */
class IdCardTypesAdapter(
    private val context: Context,
    private val list: MutableList<IdCardTypePersonalInfo>,
    private val listener: CardNumberClickListener
) : RecyclerView.Adapter<IdCardTypesAdapter.ViewHolder>() {

    interface CardNumberClickListener {
        /**
         * Receives the adapter position at tap time, so the caller should index the same list it
         * gave the adapter.
         */
        fun onCardNumberClick(position: Int)
    }

    class ViewHolder(val binding: ItemIdCardTypeBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemIdCardTypeBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvIdCardType.text = list[position].idCardType
        holder.binding.tvIdCardNumber.text = list[position].idCardNumber
        holder.binding.tvIdCardNumber.setOnClickListener {
            listener.onCardNumberClick(holder.bindingAdapterPosition)
        }
    }
}

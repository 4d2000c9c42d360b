package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.databinding.ItemRateServiceBinding
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.listener.OnRatingBarChangeListener
import com.pelvemex.mba.tsoperator.pojo.rate_service.RateService

/**
 * Lists the feedback questions, each with a rating bar. A new rating reaches
 * onRatingBarChange(position, rating); a row tap reaches onClick(view, position).
 */
class RateServiceAdapter(
    private val context: Context,
    private val itemClickListener: OnItemClickListener,
    private val ratingBarChangeListener: OnRatingBarChangeListener,
    private val list: MutableList<RateService>
) : RecyclerView.Adapter<RateServiceAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemRateServiceBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemRateServiceBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvQuestion.text = list[position].question
        // The stored rating is shown with no listener set, so that only new ratings are reported.
        holder.binding.ratingBar.onRatingBarChangeListener = null
        holder.binding.ratingBar.rating = list[position].rating.toFloat()
        holder.binding.ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            ratingBarChangeListener.onRatingBarChange(holder.bindingAdapterPosition, rating)
        }
        holder.itemView.setOnClickListener { itemClickListener.onClick(it, holder.bindingAdapterPosition) }
    }
}

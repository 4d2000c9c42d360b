/*
 * Shows each coupon offer as one card. The code, title, description, discount and validity text
 * are copied straight from the OfferResultModel with no formatting, and the rows have no tap
 * handling.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.databinding.ItemCouponOfferBinding
import com.pelvemex.mba.tsoperator.pojo.coupons_offers.OfferResultModel

/** Lists the customer's coupon offers. */
class CouponOffersAdapter(
    private val context: Context,
    private val list: ArrayList<OfferResultModel>
) : RecyclerView.Adapter<CouponOffersAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemCouponOfferBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemCouponOfferBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    /**
     * Every field is set on each bind, so a reused holder shows nothing left over from its
     * previous offer.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val offer = list[position]
        holder.binding.tvCouponCode.text = offer.couponCode
        holder.binding.tvTitle.text = offer.title
        holder.binding.tvDescription.text = offer.description
        holder.binding.tvDiscount.text = offer.discount
        holder.binding.tvValidTill.text = offer.validTill
    }
}

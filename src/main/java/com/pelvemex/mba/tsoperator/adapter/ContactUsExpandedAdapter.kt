/*
 * Shows one row per city, and inside it a contact row for each of that city's contacts, built with
 * the shared bindContact helper. A city with no contacts shows only its header.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.databinding.ItemContactUsBinding
import com.pelvemex.mba.tsoperator.databinding.ItemContactUsCityBinding
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity

/**
 * Lists the contacts grouped by city: a header per city followed by its contact rows, whose phone
 * and e-mail views are tagged and report taps as in ContactUsAdapter.
 */
class ContactUsExpandedAdapter(
    private val context: Context,
    private val list: MutableList<ContactUsCity>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<ContactUsExpandedAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemContactUsCityBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemContactUsCityBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvCity.text = list[position].city
        // Holders are reused, so the previous city's contact rows must be cleared before new ones
        // are inflated; without this the rows would pile up.
        holder.binding.layoutContacts.removeAllViews()
        for (contact in list[position].contacts) {
            val row = ItemContactUsBinding.inflate(LayoutInflater.from(context), holder.binding.layoutContacts, true)
            // The listener gets the city row's position, not the contact's index; the tapped
            // view's tag names the phone number or e-mail.
            bindContact(context, row, contact) { listener.onClick(it, holder.bindingAdapterPosition) }
        }
    }
}

package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.databinding.ItemContactUsBinding
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs

/**
 * Lists the operator's contacts. Taps on a phone number or an e-mail address reach the listener
 * with the tapped view, whose tag holds "<number>,phone" or "<email>,email".
 */
class ContactUsAdapter(
    private val context: Context,
    private val list: MutableList<ContactUs>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<ContactUsAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemContactUsBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemContactUsBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindContact(context, holder.binding, list[position]) {
            listener.onClick(it, holder.bindingAdapterPosition)
        }
    }
}

/**
 * Fills one contact row; also used by ContactUsExpandedAdapter. The numbers in contactDetails are
 * comma separated, and the helpline entry carries its e-mail in the address as "Email : x".
 */
internal fun bindContact(context: Context, binding: ItemContactUsBinding, contact: ContactUs, onClick: (View) -> Unit) {
    val emailInAddress = contact.address.startsWith("Email :")
    val email = if (emailInAddress) contact.address.substringAfter(":").trim() else contact.email.orEmpty()
    binding.tvName.text = contact.name
    binding.tvAddress.text = contact.address
    binding.tvAddress.isVisible = !emailInAddress && contact.address.isNotEmpty()
    binding.layoutPhones.removeAllViews()
    for (phone in contact.contactDetails.split(",").map { it.trim() }.filter { it.isNotEmpty() }) {
        val tvPhone = TextView(context)
        tvPhone.text = phone
        tvPhone.setTextColor(ContextCompat.getColor(context, R.color.colorBlue))
        tvPhone.tag = "$phone,phone"
        tvPhone.setOnClickListener { onClick(it) }
        binding.layoutPhones.addView(tvPhone)
    }
    binding.tvEmail.text = email
    binding.tvEmail.tag = "$email,email"
    binding.tvEmail.isVisible = email.isNotEmpty()
    binding.tvEmail.setOnClickListener { onClick(it) }
}

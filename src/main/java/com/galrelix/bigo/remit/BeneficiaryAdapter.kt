/*
 * Shows a list of beneficiaries in a RecyclerView and lets the user pick one. Each row is inflated
 * from the bene_item layout and filled from its Beneficiary in bind. The row's select button sends
 * a local broadcast with action "beneficiary", carrying the chosen Beneficiary to any receiver
 * registered in the same app process.
 */
package com.galrelix.bigo.remit

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.res.ResourceIds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.galrelix.bigo.yp.beneficiary.Beneficiary
import com.galrelix.milopayplus.R

/**
 * Rows map one to one to positions in bene, so a change to that list shows only after the adapter
 * is notified.
 */
class BeneficiaryAdapter(private val bene: ArrayList<Beneficiary>) : RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder>() {

    class BeneficiaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(ben: Beneficiary) {
            itemView.findViewById<TextView>(ResourceIds.name).text = ben.beneName
            itemView.findViewById<TextView>(ResourceIds.account).text = ben.accountNumber
            itemView.findViewById<TextView>(ResourceIds.mobile).text = ben.beneMobile
            itemView.findViewById<TextView>(ResourceIds.bank).text = ben.bankName
            itemView.findViewById<TextView>(ResourceIds.ifsc).text = ben.ifsc
            // A new listener is set on each bind, so a recycled row replaces the listener left
            // from its previous beneficiary.
            itemView.findViewById<FloatingActionButton>(ResourceIds.bene_select).setOnClickListener(BeneficiarySelectListener(itemView, ben))
        }

        private class BeneficiarySelectListener(private val itemView: View, private val ben: Beneficiary) : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent("beneficiary")
                intent.putExtra("beneficiary", ben)
                // The broadcast is skipped when the row has no context.
                itemView.context?.run {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BeneficiaryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bene_item, parent, false))

    override fun getItemCount() = bene.size

    override fun onBindViewHolder(holder: BeneficiaryViewHolder, position: Int) {
        holder.bind(bene[position])
    }

}

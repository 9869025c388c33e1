/*
 * Binds a list of offers to rows of a RecyclerView and turns a tap on a row into a local broadcast
 * of that offer's amount, after which the owning list fragment closes the sheet it sits in.
 */
package app.offers.ui

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ResourceIds
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galrelix.milopayplus.R

class OfferAdapter(private val offer: ArrayList<Offer>, val context: Context, val frag: OfferListFragment) : RecyclerView.Adapter<OfferAdapter.OfferViewHolder>() {
    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        holder.bind(offer[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.offer_item,parent,false)
        return OfferViewHolder(itemView)
    }

    override fun getItemCount() = offer.size

    inner class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(offer:Offer){
            // Views are looked up again on every bind rather than being held in the holder.
            itemView.findViewById<TextView>(ResourceIds.desc1).text = offer.desc1
            itemView.findViewById<TextView>(ResourceIds.desc2).text = offer.desc2
            itemView.findViewById<TextView>(ResourceIds.amount).text = ""+offer.amount
            itemView.findViewById<TextView>(ResourceIds.validity).text = offer.validity
            itemView.setOnClickListener {
                
                // Action and extra key are both "amount" and the value is sent as a string, so an
                // amount of 150 reaches receivers as "150".
                Intent("amount").also { intent ->
                    intent.putExtra("amount",""+offer.amount)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    // The sheet is closed only after the broadcast call has returned.
                    frag.dismissSheet()
                }
            }
        }
    }


}

/*
 * Binds a fixed list of NavItem cards into a RecyclerView and turns taps into navigation to a
 * fragment or an activity. onCreateViewHolder inflates one card layout per holder, and
 * onBindViewHolder passes the item at each position to CardViewHolder.bind. bind fills the title,
 * icon and background and installs the click handlers. A card's position indexes the shared
 * TypedArray of colors, so list order and color order line up one to one. Fragments are shown
 * through the host activity's fragment manager, inside its container view.
 */
package app.dashboard

import android.content.res.TypedArray
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.res.ResourceIds
import app.ui.nav.NavItem
import app.fragment.FragmentNavigator
import app.fund.deposit.recharge.FundHistoryFragment
import com.galrelix.milopayplus.R

class DashAdapter(
    private val dash: ArrayList<NavItem>,
    val activity: AppCompatActivity,
    val colors: TypedArray):RecyclerView.Adapter<DashAdapter.CardViewHolder>(){
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bind(dash[position],position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dash_item2, parent, false)
        return CardViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dash.size
    }

    inner class CardViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        fun bind(card:NavItem,position: Int){
            itemView.findViewById<AppCompatTextView>(ResourceIds.card_title).text = card.title
            itemView.findViewById<AppCompatImageView>(ResourceIds.card_icon).setImageDrawable(card.icon)
            // getColor(position, 0) falls back to 0, a fully transparent color, when the array
            // entry at that position holds no value.
            itemView.findViewById<RelativeLayout>(ResourceIds.dash_root).setBackgroundColor(colors.getColor(position,0))

            itemView.setOnClickListener {
                // Fragment wins over intent: a card with both only opens the fragment, and a card
                // with neither ignores the tap.
                if (card.fragment!=null){
                    if (card.fragment is DialogFragment){
                        //if the item is aboutfragment
                        card.fragment.show(activity.supportFragmentManager,"about")
                    }else{
                        // The card keeps one fragment instance, and that same instance is reused
                        // on every tap, with the card title passed along.
                        FragmentNavigator.replaceFragment(card.fragment,activity,R.id.container,card.title)
                    }
                }else if (card.intent!=null){
                    itemView.context.startActivity(card.intent)
                }
            }

            itemView.setOnLongClickListener {
                // Only the funds card reacts to a long press. It replaces the fragment's argument
                // bundle with url "received" and transfer false, then navigates the same way a tap
                // does.
                if (card.fragment is FundHistoryFragment){
                    val fragment = card.fragment

                    val b = Bundle().apply { putString("url","received");putBoolean("transfer",false) }
                    fragment.arguments = b

                    FragmentNavigator.replaceFragment(card.fragment,activity,R.id.container,card.title)
                }
                // A long press that navigated is consumed, so its release is not a tap as well.
                return@setOnLongClickListener card.fragment is FundHistoryFragment
            }
        }
    }
}

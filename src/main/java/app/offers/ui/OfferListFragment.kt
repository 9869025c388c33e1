/*
 * Fills one page of the offers sheet. It parses the offers JSON array from its arguments, keeps
 * the entries that match either a validity period or a type, and shows them through an adapter on
 * a vertical RecyclerView. Which filter runs depends on whether the arguments hold a "TYPE" key,
 * and filtering needs the view, so it happens in onViewCreated. A row tap comes back through
 * dismissSheet, which closes the attached sheet or the parent dialog.
 */
package app.offers.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.ResourceIds
import com.galrelix.milopayplus.R
import org.json.JSONArray
import java.util.Locale

class OfferListFragment : Fragment() {
    lateinit var offers:ArrayList<Offer>
    /**
     * Lowercase periods matched as substrings of each offer's lowercased validity text; the
     * "other" page takes offers that contain none of them.
     */
    private val validityTypes = arrayOf("1 month","3 month","6 month","12 month")
    lateinit var sheet:DialogFragment
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            if (!it.containsKey("TYPE"))
                // Without "TYPE", both "offer" and "VALIDITY" must be present or the !! throws;
                // VALIDITY is lowercased, e.g. "3 MONTH" becomes "3 month".
                populateOffersByValidity(it.getString("offer")!!,it.getString("VALIDITY")!!.lowercase(Locale.getDefault()))
            else
                populateOffersByType(it.getString("offer")!!,it.getString("TYPE")!!)
        }

    }
    /**
     * If no sheet was attached, the parent must be a DialogFragment, otherwise the cast throws.
     */
    fun dismissSheet(){
        // A page restored by its pager after recreation was never handed the sheet: it is the parent.
        (if (this::sheet.isInitialized) sheet else parentFragment as DialogFragment).dismissAllowingStateLoss()
    }

    fun populateOffersByValidity(offer:String,validity:String){
        offers = ArrayList()
        val arr = JSONArray(offer)
        // An empty array gives the range 0..-1, so the loop does nothing and the list stays empty.
        for(i in 0..arr.length()-1){
            // "other" collects the offers whose validity matches none of the listed periods
            if(validity == "other"){
                // e.g. "Valid for 6 Months" lowercases to contain "6 month", so it is skipped here
                // and shows only on its own period page.
                if(arr.optJSONObject(i).optString("validity").lowercase(Locale.getDefault()).contains(validityTypes[0]) || arr.optJSONObject(i).optString("validity").lowercase(Locale.getDefault()).contains(validityTypes[1]) || arr.optJSONObject(i).optString("validity").lowercase(Locale.getDefault()).contains(validityTypes[2])|| arr.optJSONObject(i).optString("validity").lowercase(Locale.getDefault()).contains(validityTypes[3])) {
                    continue
                }else{
                    offers.add(Offer(arr.optJSONObject(i).optString("description"),arr.optJSONObject(i).optString("description_1"),arr.optJSONObject(i).optInt("amount"),arr.optJSONObject(i).optString("validity"),arr.optJSONObject(i).optInt("type")))
                }
            }else{
                if(!arr.optJSONObject(i).optString("validity").lowercase(Locale.getDefault()).contains(validity)){
                    continue
                }else{

                    offers.add(Offer(arr.optJSONObject(i).optString("description"),arr.optJSONObject(i).optString("description_1"),arr.optJSONObject(i).optInt("amount"),arr.optJSONObject(i).optString("validity"),arr.optJSONObject(i).optInt("type")))
                }
            }

        }
        // With no context the adapter is null and the list shows nothing.
        val adapter = context?.let { OfferAdapter(offers,it,this) }
        requireView().findViewById<RecyclerView>(ResourceIds.offer_rv).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(ResourceIds.offer_rv).adapter = adapter
    }
    fun populateOffersByType(offer:String,type:String){
        Log.w("ARRAY",type.toIntOrNull().toString())
        offers = ArrayList()
        val arr = JSONArray(offer)
        for(i in 0..arr.length()-1){
            // optString turns a numeric type 2 into "2", matching the string form the pager builds
            // for "TYPE".
            if(arr.optJSONObject(i).optString("type") == type){
                // The type passed on is always 0 here, and Offer does not keep it anyway.
                offers.add(Offer(arr.optJSONObject(i).optString("description"),arr.optJSONObject(i).optString("description_1"),arr.optJSONObject(i).optInt("amount"),arr.optJSONObject(i).optString("validity"),0))
            }
        }
        val adapter = context?.let { OfferAdapter(offers,it,this) }
        requireView().findViewById<RecyclerView>(ResourceIds.offer_rv).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(ResourceIds.offer_rv).adapter = adapter
    }

    /**
     * Must be called before dismissSheet for the first branch there to apply.
     */
    fun attachSheet(frag:DialogFragment){
        sheet = frag
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offer_child, container, false)
    }

}

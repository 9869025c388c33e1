/*
 * Shows the offers as a full-screen dialog with a transparent background and a ViewPager of offer
 * list pages. The "type" argument picks the pager: 1 builds one tab per entry of the "tabs" JSON
 * array and filters by type, while any other value builds five fixed validity tabs. Each page is a
 * new list fragment that gets the same "offer" JSON and a reference to this dialog, so a row tap
 * can close it.
 */
package app.offers.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galrelix.milopayplus.R
import org.json.JSONArray

class OffersDialogFragment : DialogFragment() {
    lateinit var sectionsPagerAdapter :FragmentStatePagerAdapter


    /**
     * Repeats the full-screen size each time the dialog starts, not only when its view is first
     * created.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.let {
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            it.window!!.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT))

            it.setCanceledOnTouchOutside(true);
        }



        // arguments must be set before the dialog is shown, or the !! throws.
        val args =  arguments!!
        if(args.getInt("type")==1)
             sectionsPagerAdapter = JsonTabsPagerAdapter(childFragmentManager)
        else
             sectionsPagerAdapter = ValidityPagerAdapter(childFragmentManager)

        view.findViewById<ViewPager>(R.id.pager).let {
            it.adapter = sectionsPagerAdapter
            // After layout, this moves to page 1 and back to page 0 without animation and asks for
            // a redraw, so the sheet opens on its first tab.
            it.post {
                it.setCurrentItem(1,false)
                it.setCurrentItem(0,false)
                it.postInvalidate()
            }
        }




    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offers, container)
    }


    /**
     * Tab count, titles and filter values all come from the "tabs" array, which is parsed anew on
     * each call; each entry must be an object with a "type".
     */
    inner class JsonTabsPagerAdapter(fm: FragmentManager) :

        FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return JSONArray(arguments?.getString("tabs")).length()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return JSONArray(arguments?.getString("tabs")).getJSONObject(position).getString("type")
        }

        override fun getItem(position: Int): Fragment {
            val fragment = OfferListFragment()
            fragment.attachSheet(this@OffersDialogFragment)
            val bundle = Bundle()
            bundle.putInt("type",arguments!!.getInt("type"))
            bundle.putString("offer",arguments?.getString("offer"))
            // Setting "TYPE" makes the page filter by type; opt(...).toString() gives e.g. "2" for
            // a numeric type, the same form that optString yields on the page.
            bundle.putString("TYPE",JSONArray(arguments?.getString("tabs")).getJSONObject(position).opt("type").toString())


            fragment.arguments = bundle
            return fragment
        }

    }

    inner class ValidityPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {

            val fragment = OfferListFragment()
            fragment.attachSheet(this@OffersDialogFragment)
            val bundle = Bundle()
            val obj = arguments
            bundle.putInt("type",obj!!.getInt("type"))
            bundle.putString("offer",obj.getString("offer"))
            // The page lowercases this value before matching, so "12 MONTH" finds offers whose
            // validity contains "12 month".
            val validity = when(position){
                0 -> "1 MONTH"
                1 -> "3 MONTH"
                2 -> "6 MONTH"
                3 -> "12 MONTH"
                // Position 4 selects the catch-all page for offers that match none of the four
                // periods.
                4 -> "OTHER"
                else -> "1 MONTH"
            }
            bundle.putString("VALIDITY",validity)
            fragment.arguments = bundle
            return fragment
        }

        override fun getCount(): Int {
            // The count is fixed at five pages, so the pager never asks for positions that would
            // reach the else branches in getItem and getPageTitle.
            return 5
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when(position){
                0-> "1 MONTH PACK"
                1 -> "3 MONTH PACK"
                2 -> "6 MONTH PACK"
                3 -> "12 MONTH PACK"
                4 -> "OTHER  PACKS"
                else -> "1 MONTH PACK"
            }
        }

    }

}

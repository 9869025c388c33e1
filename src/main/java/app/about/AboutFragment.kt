package app.about

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.galrelix.milopayplus.R
import kotlinx.android.synthetic.main.fragment_about.*

/**
 * Shown as a dialog from the drawer footer and from the dashboard's About card; OK dismisses it.
 */
class AboutFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()

        about_icon.setImageDrawable(ctx.packageManager.getApplicationIcon(ctx.applicationInfo))
        // The versionName as the manifest gives it; empty when it gives none.
        about_version.text = try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }

        about_ok.setOnClickListener { dismiss() }
    }
}

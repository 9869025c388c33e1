/*
 * Holds one navigation entry's title and icon, plus an optional fragment or intent to open.
 */
package app.ui.nav

import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment

class NavItem(
        val title : String,
        val icon : Drawable,
        val fragment : Fragment? = null,
        val intent : Intent? = null
)

/*
 * Hides SDK version checks behind calls for loading a drawable and setting a view background, and
 * tints the toast frame by loading it and applying a color filter.
 */
package app.util.drawable

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import app.util.R

object ViewDrawables {

    fun loadDrawable(context: Context, @DrawableRes resId: Int): Drawable? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getDrawable(resId)
        } else {
            // Before Lollipop the Resources call is used, and it does not apply the context's
            // theme.
            context.resources.getDrawable(resId)
        }
    }

    fun setBackgroundCompat(view: View, drawable: Drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.background = drawable
        } else {
            view.setBackgroundDrawable(drawable)
        }
    }

    //tints the nine-patch toast frame with the given color
    fun getTintedToastFrame(context: Context, @ColorInt color: Int): Drawable {
        // Throws a NullPointerException if the resource loads as null, and a ClassCastException if
        // it is not a nine-patch.
        return tintDrawable((loadDrawable(context, R.drawable.toast_frame) as NinePatchDrawable?)!!, color)
    }

    fun tintDrawable(drawable: Drawable, @ColorInt color: Int): Drawable {
        // SRC_IN keeps the drawable's alpha shape and paints it in the given color; the same
        // instance is changed and returned.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        return drawable
    }
}

/*
 * Spaces RecyclerView items by giving each one the same inset on all four sides, either in pixels
 * or from a dimension resource.
 */
package app.dashboard

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Custom recycler view item decoration that allows applying a space between each item
 */
class SpacingItemDecoration(private val spacing : Int) : RecyclerView.ItemDecoration()
{

    constructor(context : Context, resId : Int) : this(context.resources.getDimensionPixelSize(resId))


    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
    )
    {

        super.getItemOffsets(outRect, view, parent, state)

        // This replaces whatever the superclass set, so adjacent items end up 2 × spacing apart: 8
        // px gives a 16 px gap.
        outRect.set(spacing, spacing, spacing, spacing)

    }

}

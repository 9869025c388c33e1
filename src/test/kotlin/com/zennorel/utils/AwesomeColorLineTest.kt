/*
 * Robolectric tests of AwesomeColorLine built from layout attributes. The palette is
 * R.array.dash_colors with the third colour selected at the start. Taps are sent as DOWN and UP
 * events at a position, and the segment the position falls in becomes the selected colour. The
 * listener is told only when the colour changes. The selection must survive saving the view state,
 * parcelling it and restoring it into a new line.
 */
package com.zennorel.utils

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.util.SparseArray
import android.view.MotionEvent
import awesome.fusion.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AwesomeColorLineTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private val palette get() = context.resources.getIntArray(R.array.dash_colors)

    /** A line from layout attributes, 590 px wide (12 colours of 590 / 12 = 49 px) or 600 px tall; the third colour selected. */
    private fun line(orientation: String = "0") = AwesomeColorLine(context, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.colors, "@array/dash_colors")
            .addAttribute(R.attr.selectedColorIndex, "2")
            .addAttribute(R.attr.orientation, orientation)
            .build()).apply { id = 42; if (orientation == "0") layout(0, 0, 590, 40) else layout(0, 0, 40, 600) }

    /**
     * DOWN and UP share one timestamp, so each call is one tap at a single point.
     */
    private fun AwesomeColorLine.tap(x: Float, y: Float = 20f) {
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    @Test
    fun takesItsColoursFromAttributesAndATouchSelectsAColourAndTellsTheListener() {
        val line = line()
        assertArrayEquals(palette, line.getColors())
        assertEquals(palette[2], line.color)

        val told = ArrayList<Int>()
        line.setOnColorChangedListener(object : OnColorChangedListener {
            override fun onColorChanged(color: Int) { told += color }
        })
        // 175 / 49 gives segment 3, and 180 / 49 gives segment 3 again, so only the first tap
        // changes the colour.
        line.tap(175f)
        line.tap(180f)
        assertEquals(palette[3], line.color)
        // The second tap picked the same colour, so the listener must be told only once.
        assertEquals(listOf(palette[3]), told)

        val vertical = line("1")  // segments of 600 / 12 = 50 px down the view
        // 275 / 50 gives segment 5 down the vertical line.
        vertical.tap(20f, 275f)
        assertEquals(palette[5], vertical.color)
    }

    @Test
    fun theSelectionSurvivesSaveAndRestore() {
        val line = line()
        line.tap(175f)
        val state = SparseArray<Parcelable>()
        // The state is keyed by the view's id, which line() sets to 42 so that a new line can
        // restore it.
        line.saveHierarchyState(state)

        // The activity's state travels parcelled, as it does when the system keeps it for a later restart.
        val parcel = Parcel.obtain()
        parcel.writeBundle(Bundle().apply { putSparseParcelableArray("views", state) })
        parcel.setDataPosition(0)
        // Reads the bundle back from the start of the parcel, so the saved state is reconstructed
        // rather than passed as the same object.
        val restoredState = parcel.readBundle(javaClass.classLoader)!!.getSparseParcelableArray<Parcelable>("views")

        // A fresh line starts on index 2; only the restored state can move it to index 3.
        val restored = line()
        restored.restoreHierarchyState(restoredState)
        assertEquals(palette[3], restored.color)
    }
}

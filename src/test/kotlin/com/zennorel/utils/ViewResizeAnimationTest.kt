/*
 * Robolectric test of ViewResizeAnimation driving an AwesomeDiagonal that starts at 100 by 40.
 * With rotate on, a linear 1000 ms run must grow the view's layout params toward 300 by 200 while
 * the diagonal's angle falls from 15 to 0. With rotate off and a target width of 0, the width
 * stays and the angle is untouched. Frames are produced by calling getTransformation at chosen
 * times.
 */
package com.zennorel.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.widget.FrameLayout
import awesome.fusion.R
import com.zennorel.layouts.AwesomeDiagonal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewResizeAnimationTest {

    /** ViewResizeAnimation is internal to the app's module, so it is built by reflection. */
    private fun resize(view: View, width: Int, height: Int, rotate: Boolean) = Class.forName("com.zennorel.utils.ViewResizeAnimation")
            .getDeclaredConstructor(View::class.java, Int::class.java, Int::class.java, Boolean::class.java)
            .newInstance(view, width, height, rotate) as Animation

    private fun diagonal() = AwesomeDiagonal(RuntimeEnvironment.getApplication()).apply {
        id = R.id.vSwitcherDiagonal
        layoutParams = FrameLayout.LayoutParams(100, 40)
        // The layout params give the starting size the animation grows from.
        layout(0, 0, 100, 40)
    }

    /**
     * Computes the frame for time ms, which applies the size and angle to the view.
     */
    private fun Animation.at(ms: Long) {
        getTransformation(ms, Transformation())
    }

    @Test
    fun resizesTheViewAndTurnsTheDiagonalsAngle() {
        val diagonal = diagonal()
        resize(diagonal, 300, 200, true).apply { duration = 1000; interpolator = LinearInterpolator(); startTime = 0 }.run {
            at(500)
            // Halfway means 100 + (300 - 100) × 0.5 = 200 wide and 40 + (200 - 40) × 0.5 = 120
            // tall.
            assertEquals(listOf(200, 120), listOf(diagonal.layoutParams.width, diagonal.layoutParams.height))
            // The angle goes from 15 toward 0, so halfway gives 15 × 0.5 = 7.5.
            assertEquals(7.5f, diagonal.angle, 0f)
            // Many small steps must still end exactly on the target size and an angle of 0.
            for (ms in 501L..1000L) at(ms) // a frame every millisecond, as a fast screen draws them
            assertEquals(listOf(300, 200), listOf(diagonal.layoutParams.width, diagonal.layoutParams.height))
            assertEquals(0f, diagonal.angle, 0f)
            reset(); startTime = 2000 // run again, the angle starts over
            at(2250)
            // A quarter into the second run gives 15 × 0.75 = 11.25, so the angle starts again
            // from 15.
            assertEquals(11.25f, diagonal.angle, 0f)
        }

        val still = diagonal()
        resize(still, 0, 200, false).apply { duration = 1000; interpolator = LinearInterpolator(); startTime = 0 }.at(1000)
        // A target width of 0 leaves the width at 100 while the height still reaches 200.
        assertEquals(listOf(100, 200), listOf(still.layoutParams.width, still.layoutParams.height))
        // With rotate false the angle stays at its starting 15.
        assertEquals(15f, still.angle, 0f)
    }
}

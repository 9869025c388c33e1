package com.zennorel.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import awesome.fusion.R
import com.zennorel.layouts.AwesomeDiagonal

/**
 * Resizes a view's layout size linearly from the size it had when constructed to the target size;
 * a target of 0 leaves that dimension unchanged.
 */
internal class ViewResizeAnimation
/**
 * Initialize the animation
 *
 * @param view    The layout we want to resize
 * @param targetWidth   The desired width
 * @param targetHeight  The desired height
 * @param rotateDiagonal Whether the switcher diagonal's angle shrinks while its height changes
 */
(private val view: View, private val targetWidth: Int, private val targetHeight: Int, private val rotateDiagonal: Boolean) : Animation() {
    private val startWidth: Int = view.width
    private val startHeight: Int = view.height
    private var diagonalAngle: Float = 15f

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // For example, a start of 100, a target of 300 and an interpolated time of 0.5 give 200.
        val newWidth = (startWidth + (targetWidth - startWidth) * interpolatedTime).toInt()
        val newHeight = (startHeight + (targetHeight - startHeight) * interpolatedTime).toInt()

        if (targetWidth != 0) {
            // Set the new size
            view.layoutParams.width = newWidth
        }
        if (targetHeight != 0) {
            if (rotateDiagonal && view.id == R.id.vSwitcherDiagonal){
                // The angle follows the elapsed time, from 15 at the start to 0 at the end, whatever
                // the frame count.
                diagonalAngle = 15f * (1 - interpolatedTime)
                (view as AwesomeDiagonal).angle = diagonalAngle
            }
            view.layoutParams.height = newHeight
        }
        view.requestLayout()
    }

    // The layout size changes on every frame.
    override fun willChangeBounds(): Boolean {
        return true
    }

}

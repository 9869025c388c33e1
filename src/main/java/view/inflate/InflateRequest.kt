/*
 * Bundles what one view inflation needs: tag name, context, optional attributes and parent, plus a
 * FallbackViewCreator.
 */
package view.inflate

import io.github.inflationx.viewpump.FallbackViewCreator

import android.content.Context
import android.util.AttributeSet
import android.view.View

data class InflateRequest(
    val name: String,
    val context: Context,
    val attrs: AttributeSet? = null,
    val parent: View? = null,
    val fallbackViewCreator: FallbackViewCreator
)

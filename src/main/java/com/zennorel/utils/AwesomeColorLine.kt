/*
 * Draws a palette as a strip of equal segments, either side by side or stacked. The selected
 * colour fills the whole cross-axis, while the other segments are shortened or inset. The segment
 * length is computed from the view size and the palette size in onSizeChanged and setColors, and
 * both drawing and hit-testing reuse that cached value. A touch maps its position to a colour
 * through colorAt, setSelectedColor accepts it only if the palette contains it, and then the view
 * redraws and the listener is told. SavedState carries the selected colour and its flag across a
 * configuration change.
 */
package com.zennorel.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import awesome.fusion.R

class AwesomeColorLine(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Set on ACTION_DOWN and cleared on cancel or outside. ACTION_UP calls performClick only while
     * this is true.
     */
    private var pressed: Boolean = false
    /**
     * Stays false until a selection is made, and while it is false no segment is drawn at full
     * length.
     */
    private var colorSelected: Boolean = false
    private var colorChangedListener: OnColorChangedListener? = null
    /**
     * Cached by evenSegmentSize. It is 0 until the view first gets a size, so nothing is drawn and
     * no touch matches before then.
     */
    private var segmentSize: Int = 0
    private val rect: Rect
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private val paint: Paint
    private var selectedColor: Int = 0
    /**
     * 0 means horizontal, and any other value draws and hit-tests vertically.
     */
    private var orientation = HORIZONTAL
    /**
     * Outside edit mode this starts as a single 0 entry until the colors attribute or setColors
     * replaces it.
     */
    internal var colors: IntArray

    internal var isColorSelected:Boolean
        get() = colorSelected
        set(colorSelected){
            this.colorSelected = colorSelected
        }


    init {
        rect = Rect()
        colors = if (isInEditMode)
            ColorPalette.defaultColors()
        else
            IntArray(1)
        paint = Paint()
        paint.style = Paint.Style.FILL
        val styledAttrs = context
                .theme
                .obtainStyledAttributes(
                        attrs,
                        R.styleable.AwesomeColorLine,
                        0,
                        0)
        try {
            orientation = styledAttrs
                    .getInteger(
                            R.styleable.AwesomeColorLine_orientation,
                            HORIZONTAL)
            if (!isInEditMode) {
                val colorsArrayRes = styledAttrs
                        .getResourceId(
                                R.styleable.AwesomeColorLine_colors,
                                -1)
                // The default of -1 means the attribute was not set, so only a real resource id
                // replaces the palette.
                if (colorsArrayRes > 0) {
                    val colors = context
                            .resources
                            .getIntArray(colorsArrayRes)
                    setColors(colors)
                }
            }
            val selectedColorIndex =
                    styledAttrs.getInteger(R.styleable.AwesomeColorLine_selectedColorIndex, -1)
            // Out-of-range indexes are ignored. With 3 colours, index 3 leaves nothing selected.
            if (selectedColorIndex != -1 && selectedColorIndex < colors.size) {
                setSelectedColorPosition((selectedColorIndex))
            }
        } finally {
            styledAttrs.recycle()
        }
    }

    private fun containsColor(
            colors: IntArray,
            color: Int):Boolean {
        for (c in colors) {
            if (c == color) {
                return true
            }
        }
        return false
    }

    /**
     * Each segment starts where the previous one ended. Unselected segments lose 8% of the height
     * at the bottom. For example, a height of 50 gives round(4.0) = 4, so unselected bars are 46
     * tall. Because of rounding, a width of 100 with 3 colours gives 33 each, and the last pixel
     * column stays empty.
     */
    private fun drawHorizontal(canvas: Canvas) {
        rect.left = 5
        rect.top = 0
        rect.right = 0
        rect.bottom = canvas.height
        val segmentHeight = Math.round(canvas.height * .08f)
        for (i in colors.indices) {
            paint.color = colors[i]
            rect.left = rect.right
            rect.right = rect.left + segmentSize
            if (colorSelected && colors[i] == selectedColor) {
                rect.top = 0
                rect.bottom = canvas.height
            } else {
                rect.top = 0
                rect.bottom = canvas.height - segmentHeight
            }
            canvas.drawRect(rect, paint)
        }
    }

    /**
     * Unselected segments are inset by 8% of the width on both sides. A width of 100 draws them
     * from 8 to 92.
     */
    private fun drawVertical(canvas: Canvas) {
        rect.left = 0
        rect.top = 0
        rect.right = canvas.width
        rect.bottom = 0
        val segmentWidth = Math.round(canvas.width * .08f)
        for (i in colors.indices) {
            paint.color = colors[i]
            rect.top = rect.bottom
            rect.bottom = rect.top + segmentSize
            if (colorSelected && colors[i] == selectedColor) {
                rect.left = 0
                rect.right = canvas.width
            } else {
                rect.left = segmentWidth
                rect.right = canvas.width - segmentWidth
            }
            canvas.drawRect(rect, paint)
        }
    }

    /**
     * Both segment edges are inclusive, so a shared edge goes to the earlier colour. With a
     * segment size of 100, x=100 gives the first colour and x=150 the second. A position past the
     * last segment returns the current selection unchanged.
     */
    private fun colorAt(x: Float, y: Float):Int {
        var color = selectedColor
        if (orientation == HORIZONTAL) {
            var start = 0
            var end: Int
            for (i in colors.indices) {
                end = start + segmentSize
                if (start <= x && end >= x) {
                    return colors[i]
                }
                start = end
            }
        } else {
            var start = 0
            var end: Int
            for (i in colors.indices) {
                end = start + segmentSize
                if (y >= start && y <= end) {
                    return colors[i]
                }
                start = end
            }
        }
        return color
    }

    private fun notifyColorChanged(color: Int) {
        if (colorChangedListener != null) {
            colorChangedListener!!.onColorChanged(color)
        }
    }

    // Recomputes the size of one color segment from the current view size
    private val evenSegmentSize: Int
        get() {
            // This getter writes segmentSize as a side effect, and callers read it only for that.
            // The palette size divides the width or the height, depending on orientation.
            if (orientation == HORIZONTAL) {
                // Segment size, for example: width 300 and 3 colours give 100; vertically, height
                // 300 and 3 colours give 100.
                segmentSize = Math.round(viewWidth / (colors.size * 1f))
            } else {
                segmentSize = Math.round(viewHeight / (colors.size * 1f))
            }
            return segmentSize
        }

    /**
     * Unlike setSelectedColor, setting this does not check the palette, set colorSelected, redraw
     * or notify the listener.
     */
    var color: Int
        get() = selectedColor
        set(color) {
            selectedColor = color
        }

    fun getColors(): IntArray? {
        return colors
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (orientation == HORIZONTAL) {
            drawHorizontal(canvas)
        } else {
            drawVertical(canvas)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.getSuperState())
        selectedColor = state.getSavedColor()
        colorSelected = state.isSavedColorSelected()
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val ss = SavedState(superState!!)
        ss.setSavedColor(selectedColor)
        ss.setSavedColorSelected(colorSelected)
        return ss
    }

    /**
     * The size is stored first because evenSegmentSize reads viewWidth and viewHeight.
     */
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        viewWidth = w
        viewHeight = h
        evenSegmentSize
        super.onSizeChanged(w, h, oldW, oldH)
    }

    /**
     * Returning true for every action keeps the rest of the gesture coming to this view. MOVE and
     * UP both select, so a drag changes the colour as it goes.
     */
    override fun onTouchEvent(event: MotionEvent):Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> pressed = true
            MotionEvent.ACTION_MOVE -> setSelectedColor(
                    colorAt(event.x,
                            event.y))
            MotionEvent.ACTION_UP -> {
                setSelectedColor(
                        colorAt(event.x,
                                event.y))
                if (pressed) {
                    performClick()
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE -> pressed = false
        }
        return true
    }

    /**
     * The palette must not be empty, because colors[0] is read when the current colour is missing.
     * A fallback to the first colour does not notify the listener or change colorSelected.
     */
    fun setColors(colors: IntArray) {
        this.colors = colors
        if (!containsColor(colors, selectedColor)) {
            selectedColor = colors[0]
        }
        evenSegmentSize
        invalidate()
    }

    fun setOnColorChangedListener(listener: OnColorChangedListener) {
        colorChangedListener = listener
    }

    /**
     * Colours outside the palette are ignored. Choosing the colour that is already selected does
     * nothing, so the listener fires only on a real change.
     */
    fun setSelectedColor(color: Int) {
        if (!containsColor(colors, color)) {
            return
        }
        if (!colorSelected || selectedColor != color) {
            selectedColor = color
            colorSelected = true
            invalidate()
            notifyColorChanged(color)
        }
    }

    /**
     * position must be in 0 until colors.size, or the array access throws.
     */
    fun setSelectedColorPosition(position: Int) {
        setSelectedColor(colors[position])
    }

    /**
     * Carries only the selected colour and its flag. The palette and orientation come back from
     * the layout attributes instead.
     */
    class SavedState : View.BaseSavedState {
        private var savedColor: Int = 0
        private var savedColorSelected: Boolean = false

        constructor(superState: Parcelable) : super(superState)

        // Reads back what writeToParcel writes, in the same order.
        private constructor(source: Parcel) : super(source) {
            savedColor = source.readInt()
            savedColorSelected = source.readInt() == 1
        }

        fun getSavedColor(): Int {
            return savedColor
        }

        fun setSavedColor(savedColor: Int) {
            this.savedColor = savedColor
        }

        fun isSavedColorSelected(): Boolean {
            return savedColorSelected
        }

        fun setSavedColorSelected(savedSelected: Boolean) {
            this.savedColorSelected = savedSelected
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(savedColor)
            // The Boolean is written as 1 or 0, which the Parcel constructor reads back with == 1.
            out.writeInt(if (savedColorSelected) 1 else 0)
        }

        companion object {
            // Without its own CREATOR, a parcelled state comes back as the inherited BaseSavedState and the selection is lost.
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel) = SavedState(source)
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    companion object {
        /**
         * Any orientation value other than this one counts as vertical.
         */
        private val HORIZONTAL = 0
    }
}
